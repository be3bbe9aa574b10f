/*
 * Wraps one private SharedPreferences file chosen by name at construction. Every write is
 * committed on its own, and every read falls back to the given default.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of one named SharedPreferences file.
 */
public class SharePreferenceUtil {

	private SharedPreferences mSp;

	public SharePreferenceUtil(Context context, String file) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mSp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void writeStringValue(String key, String value) {
		// commit writes the file synchronously, so the calling thread waits for the disk.
		mSp.edit().putString(key, value).commit();
	}

	public String getStringValue(String key, String defValue) {
		// A key stored under another type makes the typed getters throw ClassCastException rather
		// than return the default.
		return mSp.getString(key, defValue);
	}

	public void writeLongValue(String key, long value) {
		mSp.edit().putLong(key, value).commit();
	}

	public long getLongValue(String key, long defValue) {
		return mSp.getLong(key, defValue);
	}

	public void writeBooleanValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return mSp.getBoolean(key, defValue);
	}
}
