/*
 * Shows the media passed in the "medias" extra one per page in a ViewPager, opening at
 * "album_position". The title shows the one-based page number and the total, and it updates on
 * each page change. initData relies on the adapter and title view created in findViewById, so
 * findViewById must run before it. The adapter reports zero pages until mAllMedias is loaded. The
 * reply button opens AlbumCommentActivity for the media on the current page and is hidden when
 * "album_send_flag" is true.
 */
package com.lannerio.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.localcache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看相册界面
 */
public class AlbumBrowerActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewPager mViewPager;
	/**
	 * Zero-based index of the page shown. It is set from the intent and by onPageSelected, and
	 * StartCommentActivity reads it to pick the media.
	 */
	public int mCurPosition;
	private ImageFetcher mImageFetcher;
	private LayoutInflater mLayoutInflater;

	private ImageLoader mImageLoader;
	private ImageButton mBackBtn;
	private Button mReplyBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private List<Media> mAllMedias;
	public PagerViewAdapter mPageViewAdapter;
	private String mAlbumTitle;
	private String mAlbumDescribe;
	private boolean mIsSendBrowerFlag = false;
	public  MediaDbUtils mMediaDbUtils;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumbrower_layout;
	}

	@Override
	protected void findViewById() {
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);

		mReplyBtn = (Button) findViewById(R.id.btn_reply);
		mReplyBtn.setOnClickListener(this);

		mTitleBar = findViewById(R.id.title_bar);
		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);

		mViewPager = (ViewPager) findViewById(R.id.album_viewpager);
		mPageViewAdapter = new PagerViewAdapter();
		mImageFetcher = AppContext.getInstance().mImageFetcher;
		mViewPager.setAdapter(mPageViewAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the third of five pages sets mCurPosition to 2, and the title gets 3
				// and 5.
				mCurPosition = position;
				mTitleNameView.setText(getString(R.string.album_titledis,
						mCurPosition + 1, mAllMedias.size()));

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Read here rather than in initData because it only decides whether the reply button is
		// shown.
		mIsSendBrowerFlag = getIntent().getBooleanExtra(
				"album_send_flag", false);
		if (mIsSendBrowerFlag) {
			mReplyBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		AppContext.getInstance();
		// The shared bitmap cache is cleared before this album's images start loading.
		AppContext.mBitmapCache.clearCache();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.albumbrower_thumbnail);
		
		mMediaDbUtils = new MediaDbUtils();

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		mCurPosition = intent.getIntExtra("album_position", 0);
		mAlbumTitle = intent.getStringExtra("album_title");
		mAlbumDescribe = intent.getStringExtra("album_describe");
		mAllMedias = (ArrayList<Media>) getIntent().getSerializableExtra(
				"medias");
		// A null or empty list shows a toast, finishes and returns before the title is set.
		if (mAllMedias == null || mAllMedias.size() <= 0) {
			ToastUtils
					.showLongToast(mCurrentActivity, R.string.notfind_album);
			finish();
			return;
		} else {
			// The adapter was attached while mAllMedias was still null, when its count was 0, so
			// it must be told that the data changed before the start page is selected.
			mPageViewAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mCurPosition);
		}
		mTitleNameView.setText(getString(R.string.album_titledis,
				mCurPosition + 1,mAllMedias.size()));
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_reply:
			StartCommentActivity();
			break;
		}
	}

	public void StartCommentActivity() {
		Intent intent = new Intent(mCurrentActivity, AlbumCommentActivity.class);
		// The media on the current page is passed on, and the comment type is always "photo".
		Media media = mAllMedias.get(mCurPosition);
		intent.putExtra("album_comment_media", media);
		intent.putExtra("album_comment_type", "photo");
		intent.putExtra("album_title", mAlbumTitle);
		intent.putExtra("album_describe", mAlbumDescribe);
		startActivity(intent);
	}

	class PagerViewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count is 0 while mAllMedias is null, which is its state between findViewById and
			// initData.
			return mAllMedias == null ? 0 : mAllMedias.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated layout itself, which instantiateItem returns.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default from PagerAdapter returns POSITION_UNCHANGED, so notifyDataSetChanged
			// does not rebuild pages that already exist.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public View instantiateItem(View container, int position) {
			FrameLayout layout = (FrameLayout) mLayoutInflater.inflate(
					R.layout.viewpageritem_image_layout, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.image);
			ProgressBar progressbar = (ProgressBar) layout
					.findViewById(R.id.loading);
			// A local path is preferred and is loaded through ImageFetcher with the progress bar
			// hidden. Otherwise ImageLoader fetches the url and is given the progress bar along
			// with the image view.
			if (!TextUtils.isEmpty(mAllMedias.get(position).getLocalpath())) {
				progressbar.setVisibility(View.GONE);
				mImageFetcher.loadImage(mAllMedias.get(position).getLocalpath(), imageView,
						R.drawable.photo_thumbnail, true);
			} else {
				mImageLoader.get(mAllMedias.get(position).getUrl(), imageView,progressbar);
			}
			((ViewPager) container).addView(layout);
			return layout;
		}
	}
}
