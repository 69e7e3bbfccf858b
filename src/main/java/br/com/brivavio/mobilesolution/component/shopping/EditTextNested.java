/*
 * Text field whose keyboard is set to numbers or plain text, both without suggestions, and whose
 * layout params always fill the parent's width and wrap the content's height.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

public class EditTextNested extends EditText {

	/**
	 * Only the (Context, boolean) constructor sets this; the XML constructors leave it false, so
	 * those fields get text input.
	 */
	private boolean isNumber;

	public EditTextNested(Context context, boolean isNumber) {

		super(context);
		this.isNumber = isNumber;
		initialize();
	}

	public EditTextNested(Context context, AttributeSet attrs) {

		super(context, attrs);
		initialize();
	}

	public EditTextNested(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Runs last in each constructor, after isNumber is assigned. The later setInputType call
	 * replaces the raw type set first, so the branch decides the final keyboard.
	 */
	private void initialize() {
		
		setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if (isNumber) {
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}
	
	/**
	 * Returns full-width, wrap-height params, reusing the params set on the view when there are any.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {

		ViewGroup.LayoutParams params = super.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// The view's own params object is changed in place, so the parent's layout sees these
			// sizes as well.
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		return params;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		super.setText(text, type);
	}
}
