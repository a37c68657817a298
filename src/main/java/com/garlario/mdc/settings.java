package com.garlario.mdc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Every value is stored in the default SharedPreferences under the keys main
 * writes on first start, numbers as strings.
 */
public class settings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
