/*
 * Shows the help screen: onCreate inflates the help layout, installs its toolbar as the support
 * action bar, and gives that bar a home button, the launcher icon and a fixed title.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

public class help extends ActionBarActivity {

    private String TAG = "com.valnevan.dwd";

    Toolbar toolbar;

    private ActionBar actionBar;

    final Activity MyActivity = this;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        this.toolbar = (Toolbar) findViewById (R.id.toolbar_actionbar);
        // This must run before getSupportActionBar, so that the bar configured below wraps this
        // toolbar.
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setTitle("Wetterwarner - Hilfe");
        actionBar.setDisplayShowTitleEnabled(true);

    }
}
