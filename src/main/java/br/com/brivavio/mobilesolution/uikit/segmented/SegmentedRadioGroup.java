package br.com.brivavio.mobilesolution.uikit.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.brivavio.mobilesolution.uikit.R;

/**
 * A horizontal RadioGroup drawn as a segmented control: its RadioButtons lose the radio circle
 * and show as side by side segments, the checked one dark with white text.
 */
@SuppressWarnings("deprecation")
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof RadioButton) {
			RadioButton segment = (RadioButton) child;
			segment.setButtonDrawable(null);
			segment.setBackgroundResource(R.drawable.segmented_radio_button);
			segment.setTextColor(getResources().getColorStateList(R.color.segmented_radio_text));
			segment.setGravity(Gravity.CENTER);
		}
	}
}
