/*
 * Builds a toast from a resource id or from text, and shows it on the main thread. A call from a
 * worker thread is posted to the main thread.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: they are always shown on the main thread.
 */
public class ToastUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showLongToast(Context context, int resId) {
		// The resource is resolved on the caller's thread, before any posting.
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	private static void show(Context context, final String text, final int duration) {
		// The application context is used so that a posted toast does not keep a finished activity
		// alive.
		final Context appContext = context.getApplicationContext();
		// On the main thread the toast shows at once. From any other thread it is queued, so it
		// appears after the caller returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, text, duration).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, text, duration).show();
				}
			});
		}
	}
}
