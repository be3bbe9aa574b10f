/*
 * Wraps a WebView that has JavaScript and DOM storage turned on in a FrameLayout, which also holds
 * a hidden full-screen container. When a page asks to show a custom view, such as full-screen
 * video, the chrome client moves it into that container and hides the WebView. onHideCustomView
 * reverses this and tells the page through the saved callback; it is reached from the page or from
 * hideCustomView. The host adds getLayout() to its views rather than the WebView, because the
 * constructor already made the WebView a child of that layout.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannerio.android.ui.NotifyDetailActivity;

/**
 * 支持HTML5的WebView：页面在本View内打开，网页视频可全屏播放（全屏View盖在页面上，返回键收起），
 * 通知详情页加载完后关闭其加载框。getLayout() 是要放进界面的容器。
 */
public class HTML5WebView extends WebView {

	/**
	 * Holds both this WebView and the full-screen container, stacked at full size.
	 */
	private final FrameLayout mLayout;
	private final FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private final WebChromeClient mChromeClient;

	public HTML5WebView(Context context) {
		super(context);
		mLayout = new FrameLayout(context);
		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setVisibility(View.GONE);
		mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// the notice page has loaded: its screen's loading dialog goes
				if (getContext() instanceof NotifyDetailActivity) {
					((NotifyDetailActivity) getContext()).closeProgressDialog();
				}
			}
		});
		mChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one custom view at a time: a second request is refused at once by reporting
				// it hidden.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomView = view;
				mCustomViewCallback = callback;
				mCustomViewContainer.addView(view);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				HTML5WebView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				// With no custom view showing, a hide request does nothing.
				if (mCustomView == null) {
					return;
				}
				mCustomViewContainer.removeView(mCustomView);
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomView = null;
				// The saved callback tells the page that its full-screen view has closed.
				mCustomViewCallback.onCustomViewHidden();
				HTML5WebView.this.setVisibility(View.VISIBLE);
			}
		};
		setWebChromeClient(mChromeClient);
	}

	/** 包含网页和全屏视频区域的容器 */
	public FrameLayout getLayout() {
		return mLayout;
	}

	/** 是否正在全屏显示网页视频 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		// Goes through the same chrome-client code as a hide request from the page.
		mChromeClient.onHideCustomView();
	}
}
