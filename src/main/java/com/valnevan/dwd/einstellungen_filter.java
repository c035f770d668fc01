/*
 * Displays the filter settings defined in R.xml.preferences3; the preference framework stores the
 * edits, and this class attaches no handlers of its own.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

public class einstellungen_filter extends PreferenceActivity
{
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    final Activity activity = this;
	private String TAG = "com.valnevan.dwd";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences3);
		Log.d(TAG, "einstellungen_filter aufgerufen");
	}

}
