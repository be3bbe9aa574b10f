/*
 * A bare activity: creating it runs only the platform's own setup, so it has no layout or
 * behaviour of its own.
 */
package com.lannerio.android.wifiSignIn;

import android.app.Activity;
import android.os.Bundle;

/**
 * 家长签到
 */
public class ParentSignInActivity extends Activity {

	/**
	 * No content view is set, so the screen shows only the default window.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
