/*
 * Shows expert audio albums in a list that loads more at its end. It starts with the albums
 * already stored in MediaAlbumDbUtils, then fetches page 0 in LoadAlbumsTask. Each fetched album
 * is stored along with its track list, and a later pull asks for the page after the adapter's
 * smallest media id. Tapping an album reads its tracks back from the track table and lists their
 * titles in a dialog. The chosen album and track go to the MediaPlayManager singleton.
 */
package com.lannerio.android.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumDbUtils;
import com.lannerio.android.db.jz.MediaAlbumTrack;
import com.lannerio.android.db.jz.MediaAlbumTrackDbUtils;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.MediaAlbumHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.ProfessionClassListAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;

import java.util.List;
import java.util.TreeMap;

/**
 * 专家课堂: the expert audio albums from GET cp (type media_album), cached with their tracks; an
 * album offers its tracks, and the chosen one plays through MediaPlayManager.
 */
public class ProfessionalClassFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The pull-to-refresh wrapper; only pulling from the end is enabled, so a pull loads the next
	 * page.
	 */
	private PullToRefreshListView mListView;
	private ProfessionClassListAdapter mAdapter;
	private JzDefaultPageUtils mDefaultPageUtils;
	private MediaAlbumDbUtils mMediaAlbumDbUtils;
	private MediaAlbumTrackDbUtils mTrackDbUtils;

	public ProfessionalClassFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_list;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		((TextView) viewcontainer.findViewById(R.id.title_name)).setText(R.string.jz_professional_title);
		mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_content);
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mMediaAlbumDbUtils = new MediaAlbumDbUtils();
		mTrackDbUtils = new MediaAlbumTrackDbUtils();
		mAdapter = new ProfessionClassListAdapter(mCurrentActivity, mImageLoader);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				new LoadAlbumsTask().execute(mAdapter.getSmallestMediaId());
			}
		});
		// Cached albums fill the list before the network answers; the fetched first page is then
		// appended after them.
		mAdapter.appendAlbumList(mMediaAlbumDbUtils.queryMediaAlbums());
		// The progress bar shows even over cached albums, until onPostExecute calls goneALl.
		mDefaultPageUtils.showProgressBar();
		new LoadAlbumsTask().execute(0L);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one higher than adapter indices.
		final MediaAlbum album = mAdapter.getItem(position - 1);
		// Tracks come from the local table, not from the list item, so an album lists tracks only
		// once a load has stored them; with none the dialog has no items.
		final List<MediaAlbumTrack> tracks = mTrackDbUtils.queryMediaAlbumTrackByMediaAlbumId(album.getCp_media_album_id());
		// Titles are built in the same order as the tracks, so the dialog's which index picks the
		// matching track.
		String[] titles = new String[tracks.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = tracks.get(i).getTitle();
		}
		new AlertDialog.Builder(mCurrentActivity).setTitle(album.getTitle())
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MediaPlayManager.getInstance().play(album, tracks.get(which));
					}
				}).show();
	}

	/**
	 * One page of albums older than the given id (0: the newest), stored with their tracks.
	 */
	class LoadAlbumsTask extends AsyncTask<Long, Void, List<MediaAlbum>> {

		@Override
		protected List<MediaAlbum> doInBackground(Long... lastId) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put(ApiParams.CP.TYPE, Config.CPTYPE.MEDIAALBUM);
			// A null handler or null data is treated as a failed request and returned as null,
			// which onPostExecute tells apart from an empty page.
			MediaAlbumHandler handler = getPage(Config.API.API_CP, params, ApiParams.CP.LAST_ID, lastId[0], MediaAlbumHandler.class);
			if (handler == null || handler.data == null) {
				return null;
			}
			for (MediaAlbum album : handler.data) {
				// Every album and its tracks are written on the worker thread before the list sees
				// them, so the next initData can show them from the cache.
				mMediaAlbumDbUtils.insertMediaAlbum(album);
				mTrackDbUtils.bulkInsert(album.data);
			}
			return handler.data;
		}

		@Override
		protected void onPostExecute(List<MediaAlbum> albums) {
			// Always ends the pull animation so the list can be pulled again.
			mListView.onRefreshComplete();
			mDefaultPageUtils.goneALl();
			if (albums != null) {
				mAdapter.appendAlbumList(albums);
			}
			// The empty page appears only when nothing at all is listed: no network if the request
			// failed, no content if it returned an empty page.
			if (mAdapter.getCount() == 0) {
				mDefaultPageUtils.showLoadingResult(albums == null ? R.string.jz_tips_default_no_network : R.string.jz_tips_default_no_content);
			}
		}
	}
}
