/*
 * Shows the notification settings from R.xml.preferences2; the "filter" entry opens the filter
 * sub-screen, which lets the user set the warning filters.
 */
package com.valnevan.dwd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;

public class einstellungen_benachrichtigung extends PreferenceActivity
{
    SharedPreferences.OnSharedPreferenceChangeListener listener;
	private String TAG = "com.valnevan.dwd";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences2);
		Log.d(TAG, "einstellungen_benachrichtigung aufgerufen");

		// The key must exist in preferences2, or findPreference returns null and the next call
		// fails.
		Preference filter = findPreference("filter");
		filter.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG,"Filtereinstellungen starten");
				Intent auswahlActivity = new Intent(getBaseContext(), einstellungen_filter.class);
				// Request code 2, the same code the main settings screen uses.
				startActivityForResult(auswahlActivity ,2);
				return true;
			}

		});
	}
}
