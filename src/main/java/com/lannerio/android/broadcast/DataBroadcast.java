/*
 * Thin layer over LocalBroadcastManager that carries an int type code beside a Bundle.
 * sendBroadcast copies the bundle into the intent and adds the code, and getReceiver wraps a
 * listener so that it gets the code split back out. registerReceiver and unregisterReceiver pass
 * straight through. A receiver hears only broadcasts sent after it is registered, and only for
 * actions its filter names.
 */
package com.lannerio.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's own broadcasts: an action, a type code and a Bundle of data, delivered inside the
 * app's process on the main thread, whatever thread sends them. The bundle is handed over as it
 * is, never parcelled, so it may carry any Serializable object (the reply handlers). All
 * instances share the process's one registry, so a receiver registered through one instance is
 * reached and unregistered through any later one.
 */
public class DataBroadcast {

	/** The extra that carries the type code. */
	private static final String EXTRA_TYPE = "data_broadcast_type";

	public interface DataBroadcasterListener {
		void onReceive(String action, int type, Bundle data);
	}

	private final LocalBroadcastManager mManager;

	public DataBroadcast(Context context) {
		mManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
	}

	public void sendBroadcast(String action, int type, Bundle data) {
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtras(data);
		}
		// Put after the data, so the type code replaces any key of the same name that the bundle
		// held.
		intent.putExtra(EXTRA_TYPE, type);
		mManager.sendBroadcast(intent);
	}

	public void sendBroadcast(String action, int type) {
		sendBroadcast(action, type, null);
	}

	/**
	 * A receiver that hands each broadcast to the listener, with the data at the top level of the
	 * bundle (never null).
	 */
	public BroadcastReceiver getReceiver(final DataBroadcasterListener listener) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
				// A broadcast sent by other code without the type extra reads as type 0, getInt's
				// default. The key is then removed so the listener sees only the sender's own
				// keys.
				int type = data.getInt(EXTRA_TYPE);
				data.remove(EXTRA_TYPE);
				listener.onReceive(intent.getAction(), type, data);
			}
		};
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mManager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		mManager.unregisterReceiver(receiver);
	}
}
