package com.solrotia.gwtclient.presentation;

import android.app.Activity;

/**
 * 帮助页
 */
public class helpview extends Activity {
	public static void setesc(int esc) {
	}
}
