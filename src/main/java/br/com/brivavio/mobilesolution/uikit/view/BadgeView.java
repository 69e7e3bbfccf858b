package br.com.brivavio.mobilesolution.uikit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small count badge (white text on a red rounded box) over the top right corner of a target
 * view. The constructor puts the target into a FrameLayout, in the target's place in its parent,
 * and the badge above it in that frame. The badge starts hidden; show and hide toggle it.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);

		float radius = dip(8);
		float[] radii = new float[8];
		Arrays.fill(radii, radius);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(dip(5), 0, dip(5), 0);
		setMinWidth(dip(16));
		setVisibility(View.GONE);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(params);
		setBadgeMargin(dip(5));

		// The frame takes the target's place and layout params; the target keeps its own size.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		FrameLayout frame = new FrameLayout(context);
		if (parent != null) {
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			parent.addView(frame, index, targetParams);
		}
		if (targetParams != null) {
			frame.addView(target, new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
		} else {
			frame.addView(target);
		}
		frame.addView(this);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Space in pixels between the badge and the target's top and right edges.
	 */
	public void setBadgeMargin(int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.topMargin = margin;
		params.rightMargin = margin;
		setLayoutParams(params);
	}

	public void show() {
		show(false);
	}

	public void show(boolean animate) {
		if (animate) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
