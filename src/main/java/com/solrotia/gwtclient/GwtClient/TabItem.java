/*
 * Holds one tab's title, int icon and background values, and the Intent the tab opens. After
 * construction only the Intent can be replaced, through setIntent.
 */
package com.solrotia.gwtclient.GwtClient;

import android.content.Intent;

/**
 * 一个标签页: 标题, 图标, 背景和要打开的 Intent
 */
public class TabItem {
	private String title;
	private int icon;
	private int bg;
	private Intent intent;

	public TabItem(String title, int icon, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
