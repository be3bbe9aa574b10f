/*
 * Shows the album wall as a paged list. The first page comes from the local album database, newer
 * albums come from GetDataTask and a "public/statuses" request, and older pages come from
 * GetNextPageTask, which falls back to the server and writes what it gets back to the database.
 * onReceive reacts to broadcasts for refresh results, locally added albums, class switches, cache
 * clearing, upload progress, sharing and video deletion, and updates the adapter to match. A
 * background UpdateAsyncRunnable polls un-uploaded local albums every 500 ms, copies their upload
 * percentages into the adapter's albums, and messages the main-thread handler to redraw the
 * visible progress bars. onResume and onSwitchClasses start a fresh updater, and onPause stops it.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.SharedInfo;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshBase.Mode;
import com.lannerio.android.pulltolistview.PullToRefreshBase.OnRefreshListener2;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.AlbumWallAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.SocialSharedUtil;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the image-loader provider, the click listener for the title buttons, and the callback
 * for share results from the tauth library.
 */
public class AlbumWallActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, View.OnClickListener,
        IUiListener {

    private static final String TAG = "AlbumWallActivity";

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
     * within that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce;

    private PullToRefreshListView mListView;

    private ImageLoader mImageLoader;

    private AlbumWallAdapter mAlbumAdatper;

    private AppTipsManager mAppTipsManager;

    private AlbumDbUtils mAlbumDbUtils;

    private int mCollectAlbumId = -1;

    private TextView mTitleName;

    /**
     * Read by the progress handler, which touches progress bars only while this holds
     * SCROLL_STATE_IDLE.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private Button mBtnLive;

    private ImageButton mGaoToJz;

    private AlertDialog mDeleatePhotoDialog;

    private ProgressDialog mProgress;

    /**
     * Media named by the latest "albumwall_video_delete" broadcast; the confirm dialog and
     * DeleteVideoTask read it when they run, not when the dialog is built.
     */
    private Media mDeleteMedia;

    /**
     * Message code that the updater thread sends to mHandler to refresh visible progress bars.
     */
    private static final int UPDATE_PROGRESS = 0x1;

    /**
     * Video upload percentages keyed by client album id; onReceive writes them and the updater
     * thread reads them, and Hashtable's synchronized methods cover each single put and get.
     */
    private Hashtable<Integer, Album> mUploadingVideoAlbum = new Hashtable<>();

    /**
     * share
     */
    private SocialSharedUtil mSharedUtil;

    private View mDefaultPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_albumwall_layout;
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mListView = (PullToRefreshListView) findViewById(R.id.albumwall_listview);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mDefaultPage = findViewById(R.id.default_page);
        mBtnLive = (Button) findViewById(R.id.live);
        mBtnLive.setVisibility(View.VISIBLE);
        mBtnLive.setOnClickListener(this);
        mGaoToJz = (ImageButton) findViewById(R.id.jingzhun);
        mGaoToJz.setVisibility(View.VISIBLE);
        mGaoToJz.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_allbum_wall);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        mAlbumAdatper = new AlbumWallAdapter(mCurrentActivity, mImageLoader);
        mAppTipsManager = new AppTipsManager(mCurrentActivity);
        mAppTipsManager.init(mDefaultPage);
        mListView.setAdapter(mAlbumAdatper);
        mAlbumDbUtils = new AlbumDbUtils();
        mImageLoader = new ImageLoader(this, R.drawable.abc_ab_stacked_solid_dark_holo).setFadeInImage(true);
        // Only pulling from the end loads anything; the pull-down callback below is empty.
        mListView.setMode(Mode.PULL_FROM_END);
        OnRefreshListener2<com.lannerio.android.ui.widget.RefreshListView> refreshListener = new OnRefreshListener2<com.lannerio.android.ui.widget.RefreshListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<com.lannerio.android.ui.widget.RefreshListView> refreshView) {
                // 下拉刷新
            }

            // Loads albums older than the smallest global id the adapter holds; GetNextPageTask
            // ends the refresh animation when it finishes.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<com.lannerio.android.ui.widget.RefreshListView> refreshView) {

                // 上拉加载
                new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
            }

        };

        mThreadPooManager = ThreadPoolManager.getInstance();
        mListView.setOnRefreshListener(refreshListener);
        // Cached albums are shown at once; if there are none, a loading tip stays up until
        // onResume's tasks or a broadcast replace it.
        mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
        if (mAlbumAdatper.getCount() == 0) {
            mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
        }
        // 初始化分享工具类
        mSharedUtil = new SocialSharedUtil(mCurrentActivity);
        mSharedUtil.setIUiListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tips manager is told whether the list already has items before fresh data is
        // requested.
        if (mAlbumAdatper.getCount() > 0) {
            mAppTipsManager.showTips(4, -1, true);
        } else {
            mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
        }
        // GetDataTask first adds database rows newer than the adapter's max global id, then asks
        // the server for anything newer.
        new GetDataTask().execute(mAlbumAdatper.getMaxGlobalId());
        // 刷新相册列表的进度显示。
        if (mUpdater != null) {
            mUpdater.stop();
        }
        // The old updater is stopped first so that only one polling thread writes upload
        // percentages.
        mUpdater = new UpdateAsyncRunnable();
        new Thread(mUpdater).start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping only clears the loop flag, so the thread may run one more pass, for up to 500
        // ms, before it exits.
        if (mUpdater != null) {
            mUpdater.stop();
        }
    }

    @Override
    protected void setBroadcastFilter(final IntentFilter filter) {
        // Each action here has a branch in onReceive; "albumwall_update" is also sent by this
        // activity after a successful video delete.
        filter.addAction("albumwall_refresh_success");
        filter.addAction("addlocal_album");
        filter.addAction("switch_classes");
        filter.addAction("cache_clear");
        filter.addAction("album_upload_success");
        filter.addAction("albumwall_refresh_commentcount");
        filter.addAction("albumwall_update");
        filter.addAction("shared_album_wall");
        filter.addAction("shared_weixin_false");
        filter.addAction("media_upload_success");
        filter.addAction("albumwall_video_delete");
        filter.addAction("update_videoalbum_uploadpercent");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        // Any "albumwall_refresh_success" type other than 1048580 lands here; of these, only
        // 1048582 (prepend) and 1048583 (append) change the list.
        if (action.equals("albumwall_refresh_success")
                && type != 1048580) {
            if (type == 1048582) {// 下拉刷新
                AlbumHandler handler = (AlbumHandler) bundle.get("albums");
                // An empty newer-page result shows the empty-data tip only when the list has
                // nothing to show either.
                if (handler.data != null && handler.data.size() > 0) {
                    mAppTipsManager.showTips(4, -1, false);
                    mAlbumAdatper.appendAlbumListFirst(handler.data);
                } else {
                    if (mAlbumAdatper.getCount() == 0) {
                        mAppTipsManager.showTips(3, R.string.tips_data_null, false);
                    }
                }
            } else if (type == 1048583) {
                AlbumHandler handler = (AlbumHandler) bundle.get("albums");
                if (handler.data != null && handler.data.size() > 0) {
                    mAlbumAdatper.appendAlbumListLast(handler.data);
                }
            }

        } else if (action.equals("albumwall_refresh_success")
                && type == 1048580) {

            // For type 1048580 the network-error tip is shown; the last flag differs only by
            // whether albums are already listed.
            if (mAlbumAdatper.getCount() > 0) {
                mAppTipsManager.showTips(2, R.string.tips_network_error, true);
            } else {
                mAppTipsManager.showTips(2, R.string.tips_network_error, false);
            }

        } else if (action.equalsIgnoreCase("addlocal_album")) {
            mAppTipsManager.showTips(4, -1, false);
            Album album = (Album) bundle.getSerializable("albums");
            mAlbumAdatper.appendAlbumFirst(album);
        } else if (action.equalsIgnoreCase("switch_classes")) {
            onSwitchClasses();
        } else if (action.equalsIgnoreCase("cache_clear")) {
            clearCache();
        } else if (action.equals("album_upload_success")) {
            // The adapter gets the client id and the new global id as a two-element array, for
            // example {12, 3051}, so it can match the local album to its server id.
            int clientAlbumId = bundle.getInt("upload_success_albumid");
            int new_gobal_albumId = bundle.getInt("upload_success_global_albumid");
            mAlbumAdatper.refreshAlbumUploadMask(new Integer[] {
                    clientAlbumId, new_gobal_albumId
            });
        } else if (action.equalsIgnoreCase("albumwall_refresh_commentcount")) {
            Album album = (Album) bundle.getSerializable("album_discuss");
            if (album != null)
                mAlbumAdatper.refreshAlbumDiscusses(album);
        } else if (action.equalsIgnoreCase("albumwall_update")) {
            // Removes the media from the adapter, passing the database helper, so the list and
            // storage are updated together.
            Media mMedia = (Media) bundle.getSerializable("album_delete_media");
            mAlbumAdatper.deleteMedia(mAlbumDbUtils, mMedia);
        } else if (action.equalsIgnoreCase("shared_album_wall")) {
            SharedInfo info = (SharedInfo) bundle.get("shared_info");
            // The broadcast type picks the share target: 1048582 to 1048585 map to the four share
            // calls below.
            if (1048582 == type) {
                mSharedUtil.shareToQQ(info);
            } else if (1048583 == type) {
                mSharedUtil.shareToQzone(info);
            } else if (1048584 == type) {
                // The two messaging targets first check that the app is installed; if not, a toast
                // is shown and nothing is shared.
                if (mSharedUtil.isAppInstalled(3)) {
                    mSharedUtil.sharedToWxSession(info);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_wechat);
                }
            } else if (1048585 == type) {
                if (mSharedUtil.isAppInstalled(4)) {
                    mSharedUtil.sharedToFrends(info);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_wechat);
                }
            }
        } else if (action.equalsIgnoreCase("shared_weixin_false")) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_fail);
        } else if (action.equalsIgnoreCase("media_upload_success")) {
            Media media = (Media) bundle.getSerializable("uplaod_success_media");
            mAlbumAdatper.refreshMedia(media);
        } else if (action.equalsIgnoreCase("albumwall_video_delete")) {
            // The media is kept in a field because the dialog's confirm button and the delete task
            // read it later.
            mDeleteMedia = (Media) bundle.getSerializable("album_media");
            // Delete video from server.
            showDeleatVideoDialog();
        } else if (action.equalsIgnoreCase("update_videoalbum_uploadpercent")) {
            // The serialized table is merged, not replaced, so percentages for albums missing from
            // this broadcast keep their last value.
            Hashtable<Integer, Album> albums = (Hashtable<Integer, Album>) bundle
                    .getSerializable("refresh_videoalbum_list");
            if (albums != null && albums.size() > 0) {
                mUploadingVideoAlbum.putAll(albums);
            }
            LogUtils.d(TAG, "albums size = " + (albums != null ? albums.size() : 0)
                    + "albums first uploadprecent = " + mUploadingVideoAlbum);
        }
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }

    /**
     * Builds the query and hands it to the network manager together with type; onReceive checks
     * the same type values on "albumwall_refresh_success".
     */
    private void getAlbums(final int g_album_id, final int type, final boolean isNew) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A positive id adds a single bound. For example, (120, 1048582, true) sends
        // album_new=120, while an id of 0 or less sends no parameter at all.
        if (g_album_id > 0) {
            params.put(isNew ? "album_new" : "album_old", "" + g_album_id);
        }
        AppContext.getInstance().mNetManager.sendGetRequest("public/statuses", params, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_name_layout:
                break;
            case R.id.live:// 直播按钮
                Intent intent = new Intent(mCurrentActivity, CameraInfoListActvity.class);
                startActivity(intent);
                break;
            case R.id.jingzhun:
                Intent jzIntent = new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
                // The intent is started with FLAG_ACTIVITY_NEW_TASK through the UI helper.
                jzIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UIUtils.startActivityWrapper(mCurrentActivity, jzIntent);
            default:
                break;
        }
    }

    /**
     * 切换班级后onSwitchClasses
     */
    @Override
    protected void onSwitchClasses() {
        // Rebuilds the wall for the newly chosen class: title, adapter reset, new database helper,
        // cached first page, then a server request for newer albums.
        super.onSwitchClasses();
        setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
        mAlbumAdatper.onSwitchClass();
        // A fresh helper is created after the switch, and later reads such as getFirstPageAlbums
        // go through it.
        mAlbumDbUtils = new AlbumDbUtils();
        mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
        if (mAlbumAdatper.getCount() == 0) {
            mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
        } else {
            mAppTipsManager.showTips(4, -1, true);
        }
        // Uses the database's max global id, not the adapter's, so the request starts after the
        // newest stored album.
        getAlbums(mAlbumDbUtils.getMaxGlobalId(), 1048582, true);
        // 刷新相册列表的进度显示。
        if (mUpdater != null) {
            mUpdater.stop();
        }
        mUpdater = new UpdateAsyncRunnable();
        new Thread(mUpdater).start();
    }

    /**
     * 清理缓存
     */
    @Override
    public void clearCache() {
        super.clearCache();
        // The in-memory list is emptied before the cached first page is reloaded, so albums are
        // not duplicated.
        mAlbumAdatper.mAllAlbums.clear();
        mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
        if (mAlbumAdatper.mAllAlbums.size() > 0) {
            // With the first page back, the next older page is fetched at once; when the database
            // is empty, nothing is requested.
            new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
        }
        mAlbumAdatper.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
            // The handler is created on the calling thread, and the reset runs 2000 ms later on
            // that thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Object result) {
        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_success);
    }

    @Override
    public void onError(UiError error) {
        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_fail);
    }

    /**
     * Show delete video dialog.
     */
    private void showDeleatVideoDialog() {
        // The dialog is built once and reused, and each confirm click starts a new
        // DeleteVideoTask.
        if (mDeleatePhotoDialog == null) {
            mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setTitle(R.string.dialog_albumwall_video_delete_title)
                    .setMessage(R.string.tips_albumwall_video_delete)
                    .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog opens before the request starts and is closed in
                            // the task's onPostExecute.
                            showProgressDialog();
                            new DeleteVideoTask().execute(mDeleteMedia);
                        }
                    }).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        mDeleatePhotoDialog.show();
    }

    /**
     * Show delete photo progress dialog.
     */
    private void showProgressDialog() {
        // Built lazily once and reused for each delete.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setTitle(R.string.dialog_albumwall_photo_delete_title);
            mProgress.setMessage(getString(R.string.tips_photo_in_delete));
        }
        mProgress.show();
    }

    /**
     * Dismiss delete photo progress dialog.
     */
    private void dismissProgressDialog() {
        // Only closes a dialog that exists and is showing, so it can be called after any request
        // outcome.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Sends a delete request for one video to "album/media/delete" in the background, then reports
     * the result on the main thread.
     */
    private class DeleteVideoTask extends AsyncTask<Media, Void, String> {

        @Override
        protected String doInBackground(Media... params) {
            TreeMap<String, String> requestParams = new TreeMap<String, String>();
            Media mVideoMedia = params[0];
            requestParams.put("g_media_id", "" + mVideoMedia.getG_media_id());
            requestParams.put("g_album_id", "" + mVideoMedia.getG_album_id());
            requestParams.put("media_type", "video");
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("album/media/delete",
                    requestParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // An empty response is treated as a server error; no JSON parsing is tried.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
            } else {
                Gson gson = new Gson();
                JsonHandler mHandler = gson.fromJson(result, JsonHandler.class);
                // Code e0000 removes the video locally through a broadcast, and e1006 shows a
                // permission toast; any other code ends with only the progress dialog closed.
                if ("e0000".equalsIgnoreCase(mHandler.code)) {
                    deleateVideo(mDeleteMedia);
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_deletephoto_success);
                } else if ("e1006".equalsIgnoreCase(mHandler.code)) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_deletephoto_permissiondeny);
                }
            }
        }
    }

    /**
     * Reports the deletion as an "albumwall_update" broadcast with type 1048581; this activity
     * receives that action too and removes the media from the adapter and database.
     */
    private void deleateVideo(final Media mMedia) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_delete_media", mMedia);
        AppContext.getInstance().sendBroadcast("albumwall_update",
                1048581, bundle);
    }

    /**
     * Adds newer cached albums to the top, then always requests newer ones from the server, even
     * when the database gave nothing.
     */
    class GetDataTask extends AsyncTask<Integer, Void, List<Album>> {

        @Override
        protected List<Album> doInBackground(Integer... params) {
            // params[0] is the adapter's max global id; only rows with a greater global id are
            // returned.
            return mAlbumDbUtils.getAllDataGtGlobalId(params[0]);
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                mAlbumAdatper.appendAlbumListFirst(result);
            }
            if (mAlbumAdatper.mAllAlbums.size() > 0) {
                mAppTipsManager.showTips(4, -1, false);
            }
            // The request bound comes from the database's max global id, which can be greater than
            // the adapter's.
            getAlbums(mAlbumDbUtils.getMaxGlobalId(), 1048582, true);
        }

    }

    /**
     * Loads the page older than a given global id: the database first, and the server only when
     * the database has nothing.
     */
    class GetNextPageTask extends AsyncTask<Integer, Void, List<Album>> {

        @Override
        protected List<Album> doInBackground(Integer... params) {
            int min_album_globalId = params[0];
            List<Album> result = mAlbumDbUtils.getNextPageAlbmsByGlobalId(min_album_globalId, false, false);
            // The network call is blocking, which is allowed because doInBackground runs off the
            // main thread.
            if (result.size() == 0) {
                TreeMap<String, String> paramsmap = new TreeMap<String, String>();
                paramsmap.put("album_old", min_album_globalId + "");
                String response = AppContext.getInstance().mNetManager
                        .sendHttpGetRequest("public/statuses", paramsmap);
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    AlbumHandler handler = gson.fromJson(response, AlbumHandler.class);
                    // On code e0000 the server albums are shown at once, while a separate pool
                    // task stores them so the next pull finds them in the database.
                    if (handler != null && handler.code.equals("e0000")) {
                        InsertDBRunnable runnable = new InsertDBRunnable(handler.data);
                        mThreadPooManager.addTask(runnable);
                        result = handler.data;
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                mAlbumAdatper.appendAlbumListLast(result);
            }
            // Called on every outcome, so the pull-up footer is reset even when no albums were
            // found.
            mListView.onRefreshComplete();
        }

    }

    /**
     * Writes a batch of albums to the database on the thread pool; a null or empty list writes
     * nothing.
     */
    class InsertDBRunnable implements Runnable {
        private List<Album> mAlbum;

        public InsertDBRunnable(List<Album> album) {
            mAlbum = album;
        }

        @Override
        public void run() {
            if (mAlbum != null && mAlbum.size() > 0) {
                mAlbumDbUtils.batchInertAlbum(mAlbum);
            }

        }
    }

    // 刷新相册列表显示 的进度。
    private UpdateAsyncRunnable mUpdater;

    /**
     * Polling loop that keeps adapter upload percentages current; it runs until stop() is called.
     */
    public class UpdateAsyncRunnable implements Runnable {

        /**
         * Has its own database helper, separate from mAlbumDbUtils, which onSwitchClasses
         * replaces.
         */
        AlbumDbUtils albumdbUtils = new AlbumDbUtils();

        /**
         * Atomic so that a stop() from the main thread is seen by the polling thread.
         */
        private AtomicBoolean isRunning = new AtomicBoolean(true);

        @Override
        public void run() {
            while (isRunning.get()) {
                updateCurrentAdapterContent();
                // Pending refresh messages are removed first, so at most one UPDATE_PROGRESS waits
                // in the queue.
                mHandler.removeMessages(UPDATE_PROGRESS);
                mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                try {
                    // 500 ms between passes, so progress bars update about twice a second.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 不主动退出,会一直在监听是否有相册上传。
            }
        }

        /**
         * Only sets the flag; the loop sees it after its current sleep.
         */
        public void stop() {
            isRunning.set(false); // 同步性
        }

        /**
         * Builds a map of un-uploaded local albums and their percentages, then copies each
         * percentage onto the adapter album with the same client id.
         */
        private void updateCurrentAdapterContent() {
            Map<Integer, Album> hashmaps = new HashMap<Integer, Album>();
            List<Album> unuploadalbums = albumdbUtils.queryAlbumByStatusLocal();
            if (unuploadalbums != null && unuploadalbums.size() > 0) {
                for (Album album : unuploadalbums) {
                    // Photo albums compute their own percentage; video albums take theirs from the
                    // last broadcast value, if one exists for that client id.
                    if (album.getType().equals("photo_album")) {
                        album.calUploadPercent();
                    } else if (album.getType().equals("video_album")) {
                        Album tmpalbum = mUploadingVideoAlbum.get(album.getClient_album_id());
                        if (tmpalbum != null) {
                            LogUtils.d(TAG, "album.uploadpercent = " + album.uploadpercent);
                            album.uploadpercent = tmpalbum.uploadpercent;
                        }
                    }
                    // Keyed by client album id, so a later album with the same id replaces an
                    // earlier one.
                    hashmaps.put(album.getClient_album_id(), album);
                }
            }

            List<Album> adaperAlbums = mAlbumAdatper.mAllAlbums;
            if (adaperAlbums != null && adaperAlbums.size() > 0) {
                for (Album adaperalbum : adaperAlbums) {
                    // Adapter albums missing from the map are set to 0. For example, if client id
                    // 7 is still uploading at 40 and id 9 is not in the map, they get 40 and 0.
                    adaperalbum.uploadpercent.set(
                            hashmaps.get(adaperalbum.getClient_album_id()) != null ? hashmaps
                                    .get(adaperalbum.getClient_album_id()).uploadpercent.get()
                                    : 0);
                }
            }

        }

    }

    /**
     * Created when the activity is constructed, so its messages are handled on the main thread,
     * where views can be changed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case UPDATE_PROGRESS:
                    // Progress bars are changed only when the stored scroll state is idle.
                    if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        int start = ((RefreshListView) mListView.getRefreshableView()).getFirstVisiblePosition();
                        int last = ((RefreshListView) mListView.getRefreshableView()).getLastVisiblePosition();
                        // Visits each visible position and stops at the adapter's count.
                        for (int i = start; i <= last && i < mAlbumAdatper.getCount(); i++) {
                            // The child index is the position offset plus one. For example, with
                            // first visible position 3, position 5 uses child 3.
                            View view = ((RefreshListView) mListView.getRefreshableView()).getChildAt(i - start + 1);
                            // Only albums with a positive client id and status 0 get their bar
                            // updated; other rows are left as they are.
                            if (view != null &&
                                    mAlbumAdatper.getItem(i) != null &&
                                    mAlbumAdatper.getItem(i).getClient_album_id() > 0 &&
                                    mAlbumAdatper.getItem(i).getStatus() == 0) {
                                ProgressBar bar = (ProgressBar) view.findViewById(R.id.uploadprogress);
                                if (bar != null) {
                                    bar.setProgress(mAlbumAdatper.getItem(i).uploadpercent.get());
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
