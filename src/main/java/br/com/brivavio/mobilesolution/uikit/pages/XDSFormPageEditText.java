/*
 * An EditText for form pages whose keyboard class comes from a numeric field type, with word
 * suggestions always turned off. Only the constructor taking a field type sets that type. The
 * others leave it at 0, which falls to the text default. Layout parameters are always a new
 * full-width, wrap-height LinearLayout set.
 */
package br.com.brivavio.mobilesolution.uikit.pages;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XDSFormPageEditText extends EditText {

	private int fieldType;

	public XDSFormPageEditText(Context context, int fieldType) {
		super(context);
		// The type must be set before initialize runs, since the switch reads it.
		this.fieldType = fieldType;
		initialize();
	}

	public XDSFormPageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public XDSFormPageEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// field types: 1 text, 2 date/time, 3 and 4 numeric
		switch (fieldType) {
		case 1:
			setInputType(InputType.TYPE_CLASS_TEXT);
			break;

		case 2:
			setInputType(InputType.TYPE_CLASS_DATETIME);
			break;

		case 3:
			setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		case 4:
			setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		default:
			setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		// setInputType replaces the whole type, so the no-suggestions flag is ORed onto the chosen
		// class here.
		setRawInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// A new object is built on each call, so any params set on the view are never returned.
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return param;
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
	}

}
