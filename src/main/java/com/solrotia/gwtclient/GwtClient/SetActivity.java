package com.solrotia.gwtclient.GwtClient;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solrotia.gwtclient.R;

/**
 * A preference screen containing some known performance-related preferences.
 * */
public class SetActivity extends PreferenceActivity {
	/**
	 * Loads the preferences from performance_flags.xml
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every preference on this screen comes from the performance_flags resource; none is built
		// in code.
		addPreferencesFromResource(R.xml.performance_flags);
	}
}
