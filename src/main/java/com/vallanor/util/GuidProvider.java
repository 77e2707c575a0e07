/*
 * Returns a random UUID string that is created on the first call and stored in private
 * SharedPreferences, so later calls see the same value while the app's data is kept.
 */
package com.vallanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GuidProvider {
    private final Context context;

    public GuidProvider(Context context) {
        this.context = context;
    }

    public String getGuid() {
        SharedPreferences prefs = context.getSharedPreferences("com.vallanor.VALLANOR_GUID", Context.MODE_PRIVATE);
        String guid = null;
        // The key exists here, so the "no guid" default is not used for a stored string.
        if (prefs.contains("guid")) {
            guid = prefs.getString("guid", "no guid");
        } else {
            guid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("guid", guid);
            // commit writes synchronously, so the new value is stored before it is returned.
            editor.commit();
        }

        return guid;
    }

}
