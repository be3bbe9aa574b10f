/*
 * Shows a list of media as swipeable pages of image grids, with 1, 4 or 9 thumbnails per page
 * depending on the item count, plus a row of page dots over the bottom. setMediaList stores the
 * list and installs a fresh PagerViewAdapter, whose instantiateItem calls getAutoSplitView to
 * build each page's CustomImageViews and start their image loads. Tapping a thumbnail opens a
 * photo browser or video player through onClick, and a delete on a thumbnail comes back through
 * deleteCallback, which removes the item and rebuilds the adapter and dots. The dot container is
 * not a child view, so onMeasure, onLayout, onScrollChanged and dispatchDraw size, place and draw
 * it by hand.
 */
package com.lannerio.teacher.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Media;
import com.lannerio.teacher.android.ui.AlbumBrowerActivity;
import com.lannerio.teacher.android.ui.VideoPlayActivity;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册的viewpager，最多只显示9张图片，超过9张后，自动切换下一个页面显示
 * 
 */
public class AlbumViewPager extends ViewPager implements View.OnClickListener,
		CustomImageView.DeleteInterface {

	/**
	 * Ties a thumbnail to its media item, its index in mAllMedias and the album type, so onClick
	 * and deleteCallback know which item was touched.
	 */
	public class ValueContainer {

		public Media media;
		public int position = 0;
		public String albumtype;

	}

	private static final String TAG = "AlbumViewPager";

	class PagerViewAdapter extends PagerAdapter {

		private int mMediaCount;
		private int mPageSize;

		/**
		 * Snapshots the item count and per-page size from mAllMedias, so it must run after the
		 * list is assigned; for a null or empty list both stay 0.
		 */
		public void init() {
			if (mAllMedias != null && mAllMedias.size() > 0) {
				mMediaCount = mAllMedias.size();//图片总数量
				mPageSize = getPageSize(mMediaCount);
			}
		}

		@Override
		public int getCount() {
			// Recomputed from the current list on every call, and 0 for a null or empty list.
			return mAllMedias != null && mAllMedias.size() > 0 ? getPageCount(mAllMedias
					.size()) : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returns the PagerAdapter default, so existing pages keep their views on
			// notifyDataSetChanged; data changes install a new adapter instead.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View viewpager, int position, Object object) {
			((ViewPager) viewpager).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View viewpager, int position) {
			// Each page is built fresh when the pager asks for it and removed again in
			// destroyItem.
			AutoSplitGraidView view = getAutoSplitView(mMediaCount, mPageSize,
					position);
			((ViewPager) viewpager).addView(view);
			return view;
		}

	}
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	private List<Media> mAllMedias;
	LinearLayout mPageIndicateContainer;
	public int mPageIndicateWidth;
	public int mPageIndicateHeight;
	private ImageLoader mImageloader;
	private int mPagecount;

	private PagerViewAdapter mAdapter;

	public String mAlbumType = "photo_album";// 默认是相册
	
	public String mAlbumTitle;
	public String mAlbumDescribe;



	public int mImageSize =200;

	public boolean mIsLocal = false;
	public boolean mIsSendFlag = false;
	
	public AlbumViewPager(Context context) {
		super(context);
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateViews(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mAdapter = new PagerViewAdapter();
		mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);

		// mAdapter holds a strong reference, so get() returns that adapter; it has not run init
		// and reports no pages until setMediaList is called.
		setAdapter(mAdapterRef.get());
	}

	private WeakReference<PagerViewAdapter> mAdapterRef;
	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateViews(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mAdapter = new PagerViewAdapter();
		mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
		setAdapter(mAdapterRef.get());

	}
	/**
	 * Sets both flags together; deleteMediaRefresh may later clear mIsLocal while mIsSendFlag
	 * keeps its value.
	 */
	public void setIsLocal(boolean islocal){
		mIsSendFlag = islocal;
		mIsLocal = islocal;
	}

	
	
	/**
	 * Picks the thumbnail size from the grid: one per page takes the full width, four take half,
	 * nine a third; e.g. 5 items in a 600 px view give a 4-grid and 300. getPageSize returns only
	 * 1, 4 or 9, so the default branch keeps the previous size.
	 */
	public void initImageSize(int mediacount,int viewwidth){
		int pagesize = getPageSize(mediacount);
		switch (pagesize) {
		case 1:
			mImageSize = viewwidth;
			break;
		case 4:
			mImageSize = viewwidth/2;
			break;
		case 9:
			mImageSize = viewwidth/3;
			break;
		default:
			break;
		}
	}

private String getCropImageUrl(String url){
	// Appends the thumbnail size to the URL, e.g. "a" with mImageSize 200 becomes "a_200.jpg".
	StringBuilder builder = new StringBuilder(url);
	builder.append("_").append(mImageSize).append(".jpg");
	return builder.toString();
	
}
	
	/**
	 * 页码的指示条
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(mPageIndicateContainer!=null){
			int pagewidth = getMeasuredWidth();
			int pageheight = getMeasuredHeight();

			// Centers the dot bar horizontally at the bottom and shifts it by getScrollX because
			// the page content scrolls; e.g. a 720x400 pager with the 300x100 bar gives 210,300 to
			// 510,400 before the scroll offset.
			int pageindicateleft = (pagewidth - mPageIndicateWidth) / 2;
			int pageindicatetop = pageheight - mPageIndicateHeight;
			int pageindicateright = pageindicateleft + mPageIndicateWidth;
			int pageindicatebottom = pageindicatetop + mPageIndicateHeight;
			mPageIndicateContainer.layout(getScrollX()+pageindicateleft,
					pageindicatetop, getScrollX()+pageindicateright,
					pageindicatebottom);
		}
		
	}

	/**
	 * Called from the page-change listener with the selected page; that dot gets the selected
	 * background and the others the unselected one.
	 */
	public void updateViews(int index) {
		for (int i = 0; i < mPagecount; i++) {
			mImageViews.get(i).setBackgroundResource(
					i == index ? R.drawable.page_selected
							: R.drawable.page_notselected);
		}
	}

	public void setMediaList(List<Media> allmedias) {
		cleardata();
		// The caller's list is kept by reference, so deleteMediaRefresh removes items from that
		// same list.
		mAllMedias = allmedias;
		// A new adapter is needed because the old one's counts were fixed by its init, and init
		// must run after mAllMedias is set.
		mAdapter = new PagerViewAdapter();
		mAdapter.init();
		mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
		setAdapter(mAdapterRef.get());
		mAdapter.notifyDataSetChanged();
		initPageIndicateView();
		requestLayout();
	}
	
	
	/**删除图片接口回调
	 * @param position
	 */
	public void deleteMediaRefresh(int position){
		// Requires a valid index and at least two items, so the last remaining item is never
		// deleted.
		if (mAllMedias != null && mAllMedias.size() > position
				&& mAllMedias.size() > 1) {
			mAllMedias.remove(position);
			// Pages are rebuilt because the grid size and every later position shift; e.g.
			// deleting one of 4 items turns one 2x2 page into three single-image pages.
			removeAllViews();
			if (mAllMedias.size() == 1) {
				// With one item left, the rebuilt thumbnail is created without a delete option.
				mIsLocal = false;
			}
			mAdapter = new PagerViewAdapter();
			mAdapter.init();
			setAdapter(mAdapter);
			initPageIndicateView();
			requestLayout();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only drops this view's reference; the list itself is not emptied.
	 */
	public void cleardata() {
		if (mAllMedias != null && mAllMedias.size() > 0) {
			mAllMedias = null;
		}
	}
	
	
	public void setmAlbumTitle(String albumtitle){
		mAlbumTitle = albumtitle;
	}
	
	public void setmAlbumDescribe(String albumdescribe){
		mAlbumDescribe = albumdescribe;
	}

	public void setImageLoader(ImageLoader imageloader) {
		mImageloader = imageloader;
	}

	/**
	 * Rebuilds the dot row for the current list. For a null or empty list the old container is
	 * emptied but kept, and mPagecount is left unchanged.
	 */
	public void initPageIndicateView() {
		mImageViews.clear();
		if(mPageIndicateContainer!=null){
			mPageIndicateContainer.removeAllViews();
		}
		
		switch (mAllMedias != null && mAllMedias.size() > 0 ? mAllMedias
				.size() : 0) {
		case 0:
			break;
		default:
			mPagecount = getPageCount(mAllMedias.size());
			// A new container is made each time, replacing the one that onMeasure, onLayout and
			// dispatchDraw work with.
			mPageIndicateContainer = new LinearLayout(getContext());
			mPageIndicateContainer.setGravity(Gravity.CENTER);
			// A single page gets an empty container, so no dots show.
			if (mPagecount > 1) {
				for (int i = 0; i < mPagecount; i++) {
					ImageView imageview = new ImageView(getContext());
					imageview.setLayoutParams(new LinearLayout.LayoutParams(5, 5));
					// These 15 px params replace the 5x5 ones set above when passed to addView;
					// the first dot starts selected to match page 0.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							new ViewGroup.LayoutParams(15, 15));
					params.leftMargin = 15;
					params.rightMargin = 15;
					mPageIndicateContainer.addView(imageview, params);
					mImageViews.add(imageview);
					imageview
							.setBackgroundResource(i == 0 ? R.drawable.page_selected
									: R.drawable.page_notselected);
				}
			}

			break;
		}

	}

	/**
	 * Ceiling division, e.g. 10 items at 9 per page give 2 containers and 8 at 4 give 2; pagesize
	 * must not be 0.
	 */
	public int getContainerCount(int size, int pagesize) {
		return size % pagesize == 0 ? size / pagesize : size / pagesize + 1;
	}

	/**
	 * 获取viewpager需要显示的页面个数，以及自动布局处理
	 * 
	 * @param size
	 * @return
	 */
	private int getPageCount(int size) {
		int pagecount = 0;
		// Up to 3 items get one page each, 4 to 8 fill pages of 4, and 9 or more fill pages of 9;
		// e.g. 3 items give 3 pages, 5 give 2 and 10 give 2. These thresholds must match
		// getPageSize, which sets how each page is filled.
		if (size <= 3) {
			pagecount = size;
		} else if (size > 3 && size < 9) {
			pagecount = getContainerCount(size, AutoSplitGraidView.FOUR);
		} else {
			pagecount = getContainerCount(size, AutoSplitGraidView.NINE);
		}
		return pagecount;
	}

	/**
	 * 获取每个页面需要显示的个数
	 * 
	 * @param size
	 * @return
	 */
	public int getPageSize(int size) {
		int pagesize = 0;
		// For 0 items this still returns 1, so getContainerCount never receives 0 from this
		// method.
		if (size <= 3) {
			pagesize = 1;
		} else if (size > 3 && size < 9) {
			pagesize = 4;
		} else {
			pagesize = 9;
		}
		return pagesize;
	}

	private List<View> mAllViews = new ArrayList<View>();

	/**
	 * 添加显示页面
	 * 
	 * @param count
	 * @param pagesize
	 */
	private void addAutoSplitView(int count, int pagesize) {
		// Builds every page up front into mAllViews, with placeholder images only for indexes
		// below count.
		int pagecount = getContainerCount(count, pagesize);
		for (int i = 0; i < pagecount; i++) {
			AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
			splitview.setGraidCount(pagesize);
			for (int j = 0; j < pagesize; j++) {
				int curindex = i * pagesize + j;
				if (curindex < count) {
					ImageView imageview = new ImageView(getContext());
					imageview
							.setBackgroundResource(R.drawable.customer_service_icon);
					splitview.addView(imageview);
				}
			}
			mAllViews.add(splitview);
		}
	}

	private AutoSplitGraidView getAutoSplitView(int count, int pagesize,
			int pageindex) {
		AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
		splitview.setGraidCount(pagesize);
		for (int j = 0; j < pagesize; j++) {
			// Page pageindex covers indexes from pageindex*pagesize up to the next page; e.g. 10
			// items at 9 per page put only index 9 on page 1, leaving that grid with one image.
			int curindex = pageindex * pagesize + j;
			if (curindex < count) {
				// Local albums get deletable thumbnails that report deletes back to
				// deleteCallback.
				CustomImageView imageview = mIsLocal ? new CustomImageView(
						getContext(), true) : new CustomImageView(getContext());
				if (mIsLocal) {
					imageview.setDeleteInterface(this);
				}

				// Without either loader the thumbnail is added blank, with no container and no
				// click listener.
				if (mImageloader != null
						|| AppContext.getInstance().mImageFetcher != null) {
					ValueContainer container = new ValueContainer();
					container.media = this.mAllMedias.get(curindex);
					container.position = curindex;
					imageview.mValueContainer = container;
					imageview.setOnClickListener(this);

					if (mAlbumType.equalsIgnoreCase("photo_album")) {// 图片
						container.albumtype = "photo_album";
						imageview.mIsVideo = false;
						// A local file path goes to the app-wide fetcher with a placeholder;
						// otherwise the remote URL, suffixed by getCropImageUrl, goes to
						// mImageloader.
						if (!TextUtils.isEmpty(mAllMedias.get(curindex)
								.getLocalpath())) {
							imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
							AppContext
									.getInstance()
									.mImageFetcher
									.loadImage(
											mAllMedias.get(curindex)
													.getLocalpath(), imageview,
											R.drawable.photo_thumbnail);
						} else if (mImageloader != null
								&& !TextUtils.isEmpty(mAllMedias.get(curindex)
								.getUrl())) {
							mImageloader
									.get(getCropImageUrl(mAllMedias.get(curindex).getUrl()),
											imageview);
						}
					} else if (mAlbumType.equalsIgnoreCase("video_album")) {// 视频，显示封面图
						imageview.mIsVideo = true;
						container.albumtype = "video_album";
						// Both branches load the cover URL; the local path and the URL only decide
						// which loader is used.
						if (!TextUtils.isEmpty(mAllMedias.get(curindex)
								.getLocalpath())) {
							imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
							AppContext
									.getInstance()
									.mImageFetcher
									.loadImage(
											mAllMedias.get(curindex)
													.getCover_url(),
											imageview, R.drawable.photo_thumbnail);
						} else if (!TextUtils.isEmpty(mAllMedias.get(curindex)
								.getUrl())) {
							mImageloader.get(mAllMedias.get(curindex).getCover_url(),
									imageview);
						}
					}
				}
				// Added even when no image load started, so every index keeps its grid cell.
				splitview.addView(imageview);
			}
		}
		return splitview;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The dots are drawn after the pages so they appear on top, using drawChild because the
		// container is not a child.
		super.dispatchDraw(canvas);
		Log.d("Album", "dispatchDraw");
		if (mPageIndicateContainer != null) {
			drawChild(canvas, mPageIndicateContainer, getDrawingTime());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The bar is measured with the pager's own specs, but the size used to place it is fixed
		// at 300x100.
		if (mPageIndicateContainer != null) {
			mPageIndicateContainer
					.measure(widthMeasureSpec, heightMeasureSpec);
			mPageIndicateWidth = 300;
			mPageIndicateHeight = 100;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Repeats the onLayout placement so the dots stay fixed on screen while the pages scroll.
		if(mPageIndicateContainer!=null){
			int pagewidth = getMeasuredWidth();
			int pageheight = getMeasuredHeight();

			int pageindicateleft = (pagewidth - mPageIndicateWidth) / 2;
			int pageindicatetop = pageheight - mPageIndicateHeight;
			int pageindicateright = pageindicateleft + mPageIndicateWidth;
			int pageindicatebottom = pageindicatetop + mPageIndicateHeight;
			mPageIndicateContainer.layout(getScrollX() + pageindicateleft,
					pageindicatetop, getScrollX() + pageindicateright,
					pageindicatebottom);
		
		}
		

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return super.onTouchEvent(arg0);
	}
	
	
	/**
	 类型:photo_album照片,video_album视频
	 */
	public void setAlbumType(String type){
		mAlbumType = type;
	}

	@Override
	public void onClick(View v) {
		// Only the CustomImageViews built in getAutoSplitView register this listener here, so the
		// cast holds for those clicks.
		ValueContainer container = ((CustomImageView) v).mValueContainer;
		if (container != null) {
			if (container.albumtype.equalsIgnoreCase("photo_album")) {

				Intent intent = new Intent(getContext(),
						AlbumBrowerActivity.class);
				
				intent.putExtra("album_send_flag", mIsSendFlag);
				intent.putExtra("album_position",
						container.position);
				
				intent.putExtra("album_title", mAlbumTitle);
				intent.putExtra("album_describe", mAlbumDescribe);
				
				// Passes the whole list as a Serializable extra; the cast requires the list given
				// to setMediaList to be an ArrayList.
				intent.putExtra("medias",
						(ArrayList)mAllMedias);
				UIUtils.startActivityWrapper(getContext(),intent);
			
			} else if (container.albumtype.equalsIgnoreCase("video_album")) {

				Intent intent = new Intent(getContext(),
						VideoPlayActivity.class);
				intent.putExtra("album_title", mAlbumTitle);
				intent.putExtra("album_describe", mAlbumDescribe);
				// The player gets the media URL, not the cover image shown in the grid.
				intent.putExtra("video_path",
						container.media.getUrl());
				UIUtils.startActivityWrapper(getContext(),intent);
			}
		}
	}

	@Override
	public void deleteCallback(CustomImageView c) {
		 // Uses the position stored when the page was built; pages are rebuilt after each delete,
		 // which keeps positions in step with mAllMedias.
		 ValueContainer container = c.mValueContainer;
		 if (container != null) {
			 deleteMediaRefresh(container.position);
		 }
	}

}
