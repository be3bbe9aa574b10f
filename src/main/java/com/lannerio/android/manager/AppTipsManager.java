/*
 * Shows or hides a screen's default page according to a tips state and whether the list already
 * has rows.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannerio.android.utils.ToastUtils;

/**
 * Drives a screen's default page (the TextView R.id.default_page over its list) through the
 * states of Config.AppTipsState: 1 loading, 2 network error, 3 no data, 4 dismiss, 5 server error.
 * When the list already has rows the page stays hidden and the message is a toast instead.
 */
public class AppTipsManager {

	/**
	 * 4 is the dismiss state, the only one that never shows a message.
	 */
	private static final int STATE_DISMISS = 4;

	private final Context mContext;

	private View mDefaultPage;

	public AppTipsManager(Context context) {
		mContext = context;
	}

	/**
	 * This must be called before showTips, which uses the page without a null check.
	 */
	public void init(View defaultPage) {
		mDefaultPage = defaultPage;
	}

	/**
	 * @param msgRes the message's string, or -1 for none
	 * @param hasContent true when the list already shows rows
	 */
	public void showTips(int state, int msgRes, boolean hasContent) {
		// Example: state 2 with hasContent true hides the page and shows msgRes as a toast; state
		// 4 hides it with no toast.
		if (state == STATE_DISMISS || hasContent) {
			mDefaultPage.setVisibility(View.GONE);
			if (state != STATE_DISMISS && msgRes > 0) {
				ToastUtils.showShortToast(mContext, msgRes);
			}
			return;
		}
		// msgRes > 0 skips -1, so the page keeps its previous text.
		if (msgRes > 0 && mDefaultPage instanceof TextView) {
			((TextView) mDefaultPage).setText(msgRes);
		}
		mDefaultPage.setVisibility(View.VISIBLE);
	}
}
