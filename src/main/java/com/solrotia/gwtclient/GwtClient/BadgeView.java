package com.solrotia.gwtclient.GwtClient;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 显示在目标控件上的计数标记
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
	}

	public void show() {
	}

	public void hide() {
	}

	public void toggle() {
	}
}
