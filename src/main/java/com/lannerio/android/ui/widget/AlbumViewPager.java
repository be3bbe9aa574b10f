/*
 * Shows a list of Media as pages of thumbnails. Three or fewer items get one page each, four to
 * eight are packed four to a page, and nine or more nine to a page, with a row of dots under the
 * pages marking the current one. setMediaList stores the list, installs a freshly initialised
 * PagerViewAdapter and rebuilds the dots. The adapter builds each page on demand through
 * getAutoSplitView, which picks an image source per item from the album type and whether a local
 * file exists. Tapping a thumbnail opens the album browser or video player, a local thumbnail's
 * delete callback removes that item and rebuilds adapter and dots, and the dot row is sized and
 * drawn by hand in the measure, layout, scroll and draw overrides.
 */
package com.lannerio.android.ui.widget;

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

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.ui.AlbumBrowerActivity;
import com.lannerio.android.ui.VideoPlayActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumViewPager extends ViewPager implements View.OnClickListener,
        CustomImageView.DeleteInterface {

    private static final String TAG = "AlbumViewPager";
    /**
     * Number of pages, and so of dots, computed by initPageIndicateView; updateViews walks this
     * many entries of mImageViews.
     */
    private int mPagecount;
    /**
     * Dot row, replaced by each initPageIndicateView call on a non-empty list and null before
     * that, so the measure, layout, scroll and draw overrides skip it while null.
     */
    LinearLayout mPageIndicateContainer;
    private ImageLoader mImageloader;

    /**
     * Size of the dot row in pixels, set in onMeasure once the row exists and used to centre it on
     * the bottom edge.
     */
    public int mPageIndicateWidth;
    public int mPageIndicateHeight;

    /**
     * One dot per page in page order; filled only when there is more than one page.
     */
    private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    private PagerViewAdapter mAdapter;
    private WeakReference<PagerViewAdapter> mAdapterRef;
    /**
     * Holds the caller's list object itself, so removals in deleteMediaRefresh change the list the
     * caller passed in.
     */
    public List<Media> mAllMedias;// 相册列表
    public String mAlbumTitle;
    public String mAlbumDescribe;
    public String mAlbumType = "photo_album";
    /**
     * Thumbnail edge in pixels, chosen by initImageSize and appended to remote photo URLs by
     * getCropImageUrl; 200 until initImageSize runs.
     */
    public int mImageSize = 200;
    /**
     * When true, thumbnails are built with the delete control and report deletions to
     * deleteCallback.
     */
    public boolean mIsLocal = false;
    private boolean mIsCanOperate = true;

    /**
     * Sent to the album browser as album_send_flag; setIsLocal sets it together with mIsLocal,
     * while deleteMediaRefresh clears only mIsLocal.
     */
    public boolean mIsSendFlag = false;
    /**
     * While true the video player is not opened; the album browser receives it as album_status.
     */
    public boolean mIsUploadding = false;

    private List<View> mAllViews = new ArrayList<View>();

    public void setIsLocal(boolean islocal) {
        this.mIsSendFlag = islocal;
        this.mIsLocal = islocal;
    }

    public void isUploading(boolean status) {
        this.mIsUploadding = status;
    }

    /**
     * 根据多图或单图调整 展示图片大小
     *
     * @param mediacount
     * @param viewwidth
     */
    public void initImageSize(int mediacount, int viewwidth) {
        // Divides the width by the grid's row length, e.g. 600 px wide with 5 media gives page
        // size 4 and so 300 px thumbnails. Call it before pages are built, because getCropImageUrl
        // reads mImageSize as each page is instantiated.
        int pagesize = getPageSize(mediacount);
        switch (pagesize) {
            case 1://每页一张，直接使用
                mImageSize = viewwidth;
                break;
            case 4://每行两张，使用 1/2
                mImageSize = viewwidth / 2;
                break;
            case 9://每行三张，使用 1/3
                mImageSize = viewwidth / 3;
                break;
        }
    }

    /**
     * 获取裁剪图片地址
     *
     * @param url 原始图片地址
     * @return
     */
    private String getCropImageUrl(String url) {
        // Appends the size suffix: with mImageSize 300, a URL u becomes u_300.jpg.
        StringBuilder builder = new StringBuilder(url);
        builder.append("_").append(mImageSize).append(".jpg");
        return builder.toString();
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the dots in step with swipes; the other two callbacks do nothing.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateViews(position);
            }

        });
        // Starts with an adapter whose init was never called; with mAllMedias null its getCount is
        // 0 until setMediaList installs a new one.
        mAdapter = new PagerViewAdapter();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());
    }

    public AlbumViewPager(Context context) {
        super(context);
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateViews(position);
            }

        });
        mAdapter = new PagerViewAdapter();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the dot row horizontally, flush with the bottom edge; adding getScrollX keeps it
        // at the same on-screen spot as the pager scrolls sideways. E.g. width 1080 with dot width
        // 300 gives left 390 and right 690, and height 800 with dot height 100 gives top 700.
        if (mPageIndicateContainer != null) {
            int pagewidth = getMeasuredWidth();
            int pageheight = getMeasuredHeight();

            int pageindicateleft = (pagewidth - this.mPageIndicateWidth) / 2;
            int pageindicatetop = pageheight - this.mPageIndicateHeight;
            int pageindicateright = pageindicateleft + this.mPageIndicateWidth;
            int pageindicatebottom = pageindicatetop + this.mPageIndicateHeight;
            mPageIndicateContainer.layout(getScrollX() + pageindicateleft,
                    pageindicatetop, getScrollX() + pageindicateright,
                    pageindicatebottom);
        }
    }

    /**
     * Marks the dot at index as selected and every other dot as not selected; relies on
     * mImageViews holding at least mPagecount entries.
     */
    public void updateViews(int index) {
        for (int i = 0; i < mPagecount; i++) {
            mImageViews.get(i).setBackgroundResource(
                    i == index ? R.drawable.page_selected
                            : R.drawable.page_notselected);
        }
    }

    /**
     * Order matters: the list is stored before init, which snapshots its size and page size, and
     * the dots are rebuilt from the same list before requestLayout so the next measure and layout
     * pass sizes and places them.
     */
    public void setMediaList(List<Media> allmedias) {
        cleardata();
        mAllMedias = allmedias;
        mAdapter = new PagerViewAdapter();
        mAdapter.init();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());
        mAdapter.notifyDataSetChanged();
        initPageIndicateView();
        requestLayout();
    }

    /**
     * 删除并刷新 图片列表
     *
     * @param position
     */
    public void deleteMediaRefresh(int position) {
        // Does nothing when position is past the end of the list or the list is null or empty.
        if (mAllMedias != null && mAllMedias.size() > position
                && mAllMedias.size() > 0) {
            mAllMedias.remove(position);
            // Removes every page view so the new adapter rebuilds all pages with indices
            // renumbered after the removal.
            removeAllViews();
            // Once the last item is gone, local mode is turned off and a broadcast announces the
            // album is empty.
            if (mAllMedias.size() == 0) {// 删完了
                mIsLocal = false;
                AppContext.getInstance().sendBroadcast(
                        "send_album_delete_all_photo",
                        1048581);
            }
            // A new adapter is needed because init snapshotted the old count; this one snapshots
            // the shortened list.
            mAdapter = new PagerViewAdapter();
            mAdapter.init();
            setAdapter(mAdapter);
            initPageIndicateView();
            requestLayout();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void cleardata() {
        // Only a non-empty list is dropped; an empty list reference is kept.
        if (mAllMedias != null && mAllMedias.size() > 0)
            mAllMedias = null;
    }

    public void setmAlbumTitle(String mAlbumTitle) {
        this.mAlbumTitle = mAlbumTitle;
    }

    public void setmAlbumDescribe(String mAlbumDescribe) {
        this.mAlbumDescribe = mAlbumDescribe;
    }

    public void setImageLoader(ImageLoader imageloader) {
        this.mImageloader = imageloader;
    }

    public void initPageIndicateView() {
        // Old dots are cleared first; for a null or empty list nothing is rebuilt and the
        // previous, now empty, row stays in mPageIndicateContainer.
        mImageViews.clear();
        if (mPageIndicateContainer != null)
            mPageIndicateContainer.removeAllViews();
        if (mAllMedias != null && mAllMedias.size() > 0) {
            this.mPagecount = getPageCount(mAllMedias.size());
            mPageIndicateContainer = new LinearLayout(getContext());
            mPageIndicateContainer.setGravity(Gravity.CENTER);

            // A single page gets no dots, leaving the row empty.
            if (mPagecount > 1) {
                for (int i = 0; i < mPagecount; i++) {
                    ImageView imageView = new ImageView(getContext());

                    // These 5x5 params are replaced by the 15x15 params passed to addView, which
                    // also add 15 px margins on each side.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(5, 5));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(15, 15));
                    params.leftMargin = 15;
                    params.rightMargin = 15;
                    mPageIndicateContainer.addView(imageView, params);
                    mImageViews.add(imageView);
                    // The first dot starts selected, matching page 0 of a newly set adapter.
                    imageView
                            .setBackgroundResource(i == 0 ? R.drawable.page_selected
                                    : R.drawable.page_notselected);
                }
            }
        }
    }

    /**
     * Ceiling division: 10 items at 9 per page give 2, and 8 at 4 per page give 2; pageSize must
     * not be 0.
     */
    public int getContainerCount(int count, int pageSize) {
        if (count % pageSize == 0) {
            return count / pageSize;
        } else {
            return (count / pageSize) + 1;
        }
    }

    /**
     * 根据媒体个数 获取 页数
     *
     * @param mediacount
     * @return
     */
    private int getPageCount(int mediacount) {
        // Uses the same thresholds as getPageSize: 3 items give 3 pages, 5 give 2, 9 give 1 and 10
        // give 2.
        int pagecount = 0;
        if (mediacount <= 3) {
            pagecount = mediacount;
        } else if (mediacount > 3 && mediacount < 9) {
            pagecount = this.getContainerCount(mediacount, 4);
        } else {
            pagecount = this.getContainerCount(mediacount, 9);
        }
        return pagecount;
    }

    public int getPageSize(int mediacount) {
        // Items per page for a given count; a count of 0 gives 1.
        int pagesize = 1;
        if (mediacount <= 3) {
            pagesize = 1;
        } else if (mediacount > 3 && mediacount < 9) {
            pagesize = 4;
        } else {
            pagesize = 9;
        }
        return pagesize;
    }

    private void addAutoSplitView(int mediacount, int pagesize) {
        int pagecount = getContainerCount(mediacount, pagesize);
        for (int i = 0; i < pagecount; i++) {
            AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
            splitview.setGraidCount(pagesize);
            for (int j = 0; j < pagesize; j++) {
                int curindex = i * pagesize + j;
                if (curindex < mediacount) {
                    ImageView imageview = new ImageView(getContext());
                    imageview
                            .setBackgroundResource(R.drawable.customer_service_icon);
                    splitview.addView(imageview);
                }
            }
            mAllViews.add(splitview);
        }
    }

    private AutoSplitGraidView getAutoSplitView(int mediacount, int pagesize,
                                                int pageindex) {
        // Slot j of page pageindex shows item pageindex*pagesize+j, and slots past the end are
        // left out, so with 5 items at 4 per page, page 1 holds only item 4.
        AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
        splitview.setGraidCount(pagesize);
        for (int j = 0; j < pagesize; j++) {
            int curindex = pageindex * pagesize + j;
            if (curindex < mediacount) {
                CustomImageView imageview;
                // Local thumbnails get the deletable variant and report back through
                // deleteCallback.
                if (mIsLocal) {
                    imageview = new CustomImageView(getContext(), true);
                    imageview.setDeleteInterface(this);
                } else {
                    imageview = new CustomImageView(getContext());
                }

                // With neither loader present, the view is added with no image, click handler or
                // ValueContainer, so taps do nothing and its delete callbacks are ignored.
                if (mImageloader != null
                        || AppContext.getInstance().mImageFetcher != null) {
                    // Carries the item, its index in the whole list and the album type to onClick
                    // and deleteCallback.
                    ValueContainer container = new ValueContainer();
                    container.media = mAllMedias.get(curindex);
                    container.position = curindex;
                    imageview.mValueContainer = container;
                    imageview.setOnClickListener(this);
                    if (mAlbumType.equalsIgnoreCase("photo_album")) {
                        container.albumtype = "photo_album";
                        imageview.mIsVideo = false;
                        // A photo that exists on disk loads from its path through the app's image
                        // fetcher with a placeholder; otherwise a non-empty remote URL is fetched
                        // at thumbnail size through mImageloader.
                        if (!TextUtils.isEmpty(mAllMedias.get(curindex)
                                .getLocalpath())
                                && new File(mAllMedias.get(curindex)
                                .getLocalpath()).exists()) {
                            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (AppContext.getInstance().mImageFetcher != null)
                                AppContext.getInstance().mImageFetcher.loadImage(
                                        mAllMedias.get(curindex).getLocalpath(),
                                        imageview, R.drawable.photo_thumbnail);
                        } else if (!TextUtils.isEmpty(mAllMedias.get(curindex)
                                .getUrl())) {
                            if (mImageloader != null)
                                mImageloader.get(
                                        getCropImageUrl(mAllMedias.get(curindex)
                                                .getUrl()), imageview);
                        }
                    } else if (mAlbumType
                            .equalsIgnoreCase("video_album")) {
                        imageview.mIsVideo = true;
                        container.albumtype = "video_album";
                        // Videos show only their cover: with a local file and a cover, a cover
                        // containing http goes through mImageloader and any other through the
                        // image fetcher; without the local file only an http cover is loaded.
                        if (!TextUtils.isEmpty(mAllMedias.get(curindex)
                                .getLocalpath())
                                && new File(mAllMedias.get(curindex)
                                .getLocalpath()).exists()
                                && !TextUtils.isEmpty(mAllMedias.get(curindex)
                                .getCover_url())) {
                            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (mAllMedias.get(curindex).getCover_url()
                                    .contains("http")) {// 网络图片
                                if (mImageloader != null)
                                    mImageloader.get(mAllMedias.get(curindex)
                                            .getCover_url(), imageview);
                            } else if (AppContext.getInstance().mImageFetcher != null) {
                                AppContext.getInstance().mImageFetcher
                                        .loadImage(
                                                mAllMedias.get(curindex)
                                                        .getCover_url(),
                                                imageview,
                                                R.drawable.photo_thumbnail);
                            }

                        } else if (!TextUtils.isEmpty(mAllMedias
                                .get(curindex).getCover_url())
                                && mAllMedias.get(curindex).getCover_url()
                                .contains("http") && mImageloader != null) {
                            mImageloader.get(mAllMedias.get(curindex)
                                    .getCover_url(), imageview);
                        }
                    }
                }
                splitview.addView(imageview);
            }
        }
        return splitview;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dot row is drawn after the pages so it sits on top of them.
        super.dispatchDraw(canvas);
        Log.d("Album", "dispatchDraw");
        if (mPageIndicateContainer != null) {
            drawChild(canvas, mPageIndicateContainer, getDrawingTime());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the dot row with the pager's own specs, then fixes its size at 300 by 100 px,
        // which onLayout and onScrollChanged use to place it.
        if (mPageIndicateContainer != null) {
            mPageIndicateContainer.measure(widthMeasureSpec, heightMeasureSpec);
            this.mPageIndicateWidth = 300;
            this.mPageIndicateHeight = 100;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Repeats the onLayout placement on every scroll, so the dots follow getScrollX and stay
        // still on screen while pages slide.
        if (mPageIndicateContainer != null) {
            int pagewidth = getMeasuredWidth();
            int pageheight = getMeasuredHeight();
            int pageindicateleft = (pagewidth - this.mPageIndicateWidth) / 2;
            int pageindicatetop = pageheight - this.mPageIndicateHeight;
            int pageindicateright = pageindicateleft + this.mPageIndicateWidth;
            int pageindicatebottom = pageindicatetop + this.mPageIndicateHeight;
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
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setAlbumType(String type) {
        mAlbumType = type;
    }

    @Override
    public void onClick(View v) {
        // The cast holds because this listener is set only on CustomImageView thumbnails in
        // getAutoSplitView.
        ValueContainer container = ((CustomImageView) v).mValueContainer;
        if (container != null) {
            if (container.albumtype.equalsIgnoreCase("photo_album")) {
                Intent intent = new Intent(getContext(),
                        AlbumBrowerActivity.class);
                intent.putExtra("album_send_flag", mIsSendFlag);
                // islocalalbum is sent only when the first item has a local path; the browser gets
                // the whole list and the tapped item's index, and the cast requires the stored
                // list to be an ArrayList.
                if (mAllMedias != null
                        && mAllMedias.size() > 0
                        && !TextUtils.isEmpty(mAllMedias.get(0).getLocalpath())) {
                    intent.putExtra("islocalalbum", true);
                }
                intent.putExtra("is_can_operate", mIsCanOperate);
                intent.putExtra("album_position", container.position);
                intent.putExtra("album_title", mAlbumTitle);
                intent.putExtra("album_describe", mAlbumDescribe);
                intent.putExtra("album_status", mIsUploadding);
                intent.putExtra("medias", (ArrayList<Media>) mAllMedias);
                UIUtils.startActivityWrapper(getContext(), intent);
            } else if (container.albumtype
                    .equalsIgnoreCase("video_album")) {
                Intent intent = new Intent(getContext(),
                        VideoPlayActivity.class);
                intent.putExtra("album_title", mAlbumTitle);
                intent.putExtra("album_describe", mAlbumDescribe);
                intent.putExtra("video_path", container.media.getUrl());
                intent.putExtra("album_media_video", container.media);
                // The player is not opened while an upload is in progress.
                if (!mIsUploadding) {
                    UIUtils.startActivityWrapper(getContext(), intent);
                }
            }
        }
    }

    /**
     * Per-thumbnail payload; position indexes the full media list, not the page.
     */
    public class ValueContainer {
        public int position = 0;
        public Media media;
        public String albumtype;
    }

    /**
     * Builds a new page on each instantiateItem and removes it on destroyItem, using the page view
     * itself as its key.
     */
    class PagerViewAdapter extends PagerAdapter {
        private int mPageSize;
        private int mMediaCount;

        /**
         * Snapshots count and page size; must run after mAllMedias is set, since instantiateItem
         * reads these fields while getCount reads the list directly.
         */
        public void init() {
            if (mAllMedias != null && mAllMedias.size() > 0) {
                mMediaCount = mAllMedias.size();
                mPageSize = getPageSize(mMediaCount);
            }
        }

        @Override
        public int getCount() {
            int pagecount = 0;
            if (mAllMedias != null && mAllMedias.size() > 0) {
                pagecount = getPageCount(mAllMedias.size());
            }
            return pagecount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default reports every page as unchanged, so notifyDataSetChanged alone keeps
            // existing pages; deletion therefore installs a new adapter.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View viewpager, int position, Object object) {
            ((ViewPager) viewpager).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View viewpager, int position) {
            AutoSplitGraidView view = getAutoSplitView(mMediaCount, mPageSize,
                    position);
            ((ViewPager) viewpager).addView(view);
            return view;
        }

    }

    @Override
    public void deleteCallback(CustomImageView view) {
        // Called by a deletable thumbnail; a view without a container is ignored.
        ValueContainer container = view.mValueContainer;
        if (container != null) {
            deleteMediaRefresh(container.position);
        }
    }

    //inalbumbrowser 设置是否可操作，比如删除等
    public void setInAlbumBrowserCanOperate(boolean isCanOperate){
        // Sent to the album browser as is_can_operate.
        mIsCanOperate = isCanOperate;
    }
}
