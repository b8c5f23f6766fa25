/*
 * Shows the about screen: the activity only inflates the about layout when it is created and has
 * no other behavior.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.os.Bundle;

import com.solrotia.gwtclient.R;

/**
 * 关于
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
