/*
 * A small red round counter label drawn over the top right corner of another view. The constructor
 * styles the label, starts it hidden and moves the target into a new FrameLayout. That frame takes
 * the target's old slot and layout params and stacks the target and the badge. show, hide and
 * toggle only change the badge's visibility.
 */
package com.solrotia.gwtclient.GwtClient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件上的计数标记
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.RED);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		// 18dp is converted to pixels so the badge stays round for one or two digits; at density 2
		// it is 36 pixels.
		int size = (int) (18 * getResources().getDisplayMetrics().density);
		setMinWidth(size);
		setMinHeight(size);
		setVisibility(View.GONE);
		// 用一个 FrameLayout 替换目标控件的位置,目标和标记叠放在里面,标记在右上角
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(context);
		// A target without a parent is still wrapped, but the frame is then left unattached.
		if (parent != null) {
			// Index and params are read before removeView so the frame lands in exactly the slot
			// the target held.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(frame, index, lp);
		}
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
