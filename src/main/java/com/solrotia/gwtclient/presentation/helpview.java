/*
 * Help screen that only inflates its layout. The static esc flag is set through setesc, and
 * nothing in this class reads it.
 */
package com.solrotia.gwtclient.presentation;

import android.app.Activity;
import android.os.Bundle;

import com.solrotia.gwtclient.R;

/**
 * 帮助页
 */
public class helpview extends Activity {
	// 1 表示帮助页在标签页中打开
	static int esc = 0;

	public static void setesc(int flag) {
		esc = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpview);
	}
}
