/*
 * Stand-in for the cloud camera SDK and its device (not rebuilt): the SDK's settings, kept in the
 * shared preferences the app hands in. Only the members the app calls.
 */
package com.cms.iermu;

import android.content.SharedPreferences;

public class Settings {

    public enum START_ACTIVITY {
        MAIN_VIEW
    }

    private START_ACTIVITY startActivity;
    private String accessToken;

    public static Settings createFromSharedPreferences(SharedPreferences prefs) {
        Settings s = new Settings();
        String start = prefs.getString("start_activity", null);
        s.startActivity = start == null ? null : START_ACTIVITY.valueOf(start);
        s.accessToken = prefs.getString("access_token", null);
        return s;
    }

    public void saveToSharedPreferences(SharedPreferences prefs) {
        prefs.edit().putString("start_activity", startActivity == null ? null : startActivity.name())
                .putString("access_token", accessToken).commit();
    }

    public START_ACTIVITY getStartActivity() {
        return startActivity;
    }

    public void setStartActivity(START_ACTIVITY startActivity) {
        this.startActivity = startActivity;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
