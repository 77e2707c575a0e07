/*
 * Fills the about screen's two text views, one from a string resource and one from the package
 * manager, when the activity is created.
 */
package com.vallanor.android.dc;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        ((TextView) findViewById(R.id.about_podcast_title)).setText(R.string.app_name);
        // The version is the installed package's versionName; if the lookup throws, the layout's
        // own text for that view stays in place.
        try {
            ((TextView) findViewById(R.id.version_string)).setText(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always installed
        }
    }
}
