/*
 * Shows the class album wall as a list. The list fills first from the local database, then asks
 * the server for newer albums on every resume and for older ones on pull-up. Server replies arrive
 * as "albumwall_refresh_success" broadcasts: 1048582 replies are prepended and 1048583 replies
 * appended, while AppTipsManager shows loading, no-data or network-error tips. Pull-up runs
 * GetNextPageTask, which reads the next local page below the adapter's smallest global id and
 * falls back to a blocking HTTP call, saving fetched albums through InsertDBRunnable on the thread
 * pool. Switching class or clearing the cache empties the adapter.
 */
package com.lannerio.teacher.android.ui;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Album;
import com.lannerio.teacher.android.db.common.AlbumDbUtils;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.net.hanlder.AlbumHandler;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase.Mode;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase.OnRefreshListener2;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshListView;
import com.lannerio.teacher.android.ui.adapter.AlbumWallAdapter;
import com.lannerio.teacher.android.ui.widget.RefreshListView;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.ImageLoader.ImageLoaderProvider;
import com.lannerio.teacher.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class AlbumWallActivity extends BaseActivity implements ImageLoaderProvider,OnClickListener{

	private PullToRefreshListView mListView;
	private AlbumWallAdapter mAlbumAdatper;
	private AlbumDbUtils mAlbumDbUtils;
	private ImageLoader mImageLoader;
	private TextView mTitleName;
	private View mDefaultPage;
	private AppTipsManager mAppTipsManager;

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
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_allbum_wall);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		// This loader, capped at 512 and fading in, is the one handed to the adapter; the field is
		// reassigned below, and getImageLoaderInstance returns that later instance.
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAlbumAdatper = new AlbumWallAdapter(mCurrentActivity,mImageLoader);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(mDefaultPage);
		mListView.setAdapter(mAlbumAdatper);
		mAlbumDbUtils = new AlbumDbUtils();
		mImageLoader = new ImageLoader(this,
				R.drawable.abc_ab_stacked_solid_dark_holo)
				.setFadeInImage(true);
		// Only pulling from the end is enabled, so onPullDownToRefresh is left empty.
		mListView.setMode(Mode.PULL_FROM_END);
		OnRefreshListener2<RefreshListView> listener = new OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				
				// The smallest global id in the adapter is the cursor for loading older albums.
				new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
			}

		};
		mThreadPooManager = ThreadPoolManager.getInstance();
		mListView.setOnRefreshListener(listener);
		// The local first page appears at once; if it is empty, the loading tip stays until a
		// server reply arrives.
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
		if(mAlbumAdatper.getCount()==0){
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		if (mAlbumAdatper.getCount() > 0) {
			mAppTipsManager.showTips(4, -1,
					true);
		} else {
			mAppTipsManager
					.showTips(1,
							R.string.tips_in_loading, true);
		}
		// Each resume asks for albums newer than the largest stored global id; getAlbums omits the
		// cursor when that id is 0 or less, e.g. with an empty database.
		getAlbums(mAlbumDbUtils.getMaxGlobalId(), 1048582,
				true);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("albumwall_refresh_success");
		intentFilter.addAction("addlocal_album");
		intentFilter.addAction("switch_classes");
		intentFilter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int statusCode, Bundle bundles) {
		super.onReceive(action, statusCode, bundles);
		// A 1048580 status goes to the network-error branch below; other statuses are split into
		// prepend (1048582) and append (1048583).
		if (action.equals("albumwall_refresh_success")
				&& statusCode != 1048580) {

			if (statusCode == 1048582) {
			
				AlbumHandler albumHandler = (AlbumHandler) bundles.get("albums");
				if(null!=albumHandler.data&&albumHandler.data.size()>0){
					mAppTipsManager.showTips(4, -1,
							false);
					mAlbumAdatper.appendAlbumListFirst(albumHandler.data);
				}else if(mAlbumAdatper.getCount()==0){
					mAppTipsManager.showTips(3, R.string.tips_data_null, false);
				}
			} else if (statusCode == 1048583) {
				AlbumHandler albumHandler = (AlbumHandler) bundles.get("albums");
				if(null!=albumHandler.data&&albumHandler.data.size()>0){
					mAlbumAdatper.appendAlbumListLast(albumHandler.data);
				}
			}
		} else if (action.equals("albumwall_refresh_success")
				&& statusCode == 1048580){
			if(mAlbumAdatper.getCount()>0){
				mAppTipsManager.showTips(2, R.string.tips_network_error, true);
			}else{
				mAppTipsManager.showTips(2, R.string.tips_network_error, false);
			}
		}else if (action.equalsIgnoreCase("addlocal_album")) {
			mAppTipsManager.showTips(4, -1, false);
			Album album = (Album) bundles.getSerializable("albums");
			mAlbumAdatper.appendAlbumFirst(album);
		}else if(action.equalsIgnoreCase("switch_classes")){
			onSwitchClasses();
		}else if(action.equalsIgnoreCase("cache_clear")){
			clearCache();
		}
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * The database read and any HTTP fallback run in doInBackground; the adapter is touched only
	 * in onPostExecute on the UI thread.
	 */
	class GetNextPageTask extends AsyncTask<Integer, Void, List<Album>> {

		@Override
		protected List<Album> doInBackground(Integer... params) {
			int min_album_globalId = params[0];
			List<Album> albums = mAlbumDbUtils.getNextPageAlbmsByGlobalId(
					min_album_globalId, false, false);
			// The server is asked only when no older page exists locally, with album_old set to
			// the cursor.
			if (albums.size() == 0) {
				TreeMap<String, String> paramsmap = new TreeMap<String, String>();
				paramsmap.put("album_old", min_album_globalId + "");
				String result = AppContext.getInstance().mNetManager
						.sendHttpGetRequest("public/statuses",
								paramsmap);

				if (!TextUtils.isEmpty(result)) {
					AlbumHandler albumHandler = new Gson().fromJson(result,
							AlbumHandler.class);
					// An empty result string, a null handler or a non-e0000 code leaves the empty
					// local list as the result, so nothing is appended.
					if (null != albumHandler
							&& albumHandler.code.equals("e0000")) {
						InsertDBRunnable runnable = new InsertDBRunnable(
								albumHandler.data);
						// The insert runs on the pool, so the fetched page is returned for display
						// without waiting for the database write.
						mThreadPooManager.addTask(runnable);
						albums = albumHandler.data;

					}
				}
			}

			return albums;
		}

		@Override
		protected void onPostExecute(List<Album> albums) {
			super.onPostExecute(albums);
			if (null != albums && albums.size() > 0) {
				mAlbumAdatper.appendAlbumListLast(albums);
			}
			// Called even when nothing was found, so the pull-up spinner always stops.
			mListView.onRefreshComplete();
		}

	}

	class InsertDBRunnable implements Runnable {
		private List<Album> mAlbum;

		public InsertDBRunnable(List<Album> album) {
			this.mAlbum = album;
		}

		@Override
		public void run() {
			// A null or empty list skips the insert.
			if (null != mAlbum && mAlbum.size() > 0) {
				mAlbumDbUtils.batchInertAlbum(mAlbum);
			}

		}
	}

	private void getAlbums(int g_album_id, int requestCode,boolean isNew) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Example: id 42 with isNew true sends album_new=42, with isNew false album_old=42; id 0
		// sends no cursor at all.
		if(g_album_id>0){
			params.put(isNew?"album_new":"album_old", g_album_id + "");
		}
		AppContext.getInstance().mNetManager.sendGetRequest(
				"public/statuses", params, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	protected void onSwitchClasses(){
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
		// The adapter list is emptied and AlbumDbUtils rebuilt before the first page is read again
		// for the switched class.
		mAlbumAdatper.mAllAlbums.clear();
		mAlbumDbUtils = new AlbumDbUtils();
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
		if(mAlbumAdatper.getCount()==0){
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}else{
			mAppTipsManager.showTips(4, -1, true);
		}
		getAlbums(mAlbumDbUtils.getMaxGlobalId(), 1048582,
				true);
	}
	
	public void clearCache(){
		super.clearCache();
		// The adapter's list is cleared directly, so notifyDataSetChanged is needed to redraw the
		// now empty list.
		mAlbumAdatper.mAllAlbums.clear();
		mAlbumAdatper.notifyDataSetChanged();
	}
}
