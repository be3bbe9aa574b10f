/*
 * Shows media albums as rows with a cover image, a text line and a title. Appends skip albums
 * already present and re-sort the list by descending album id with TimeComparator. setAlbumList
 * installs the caller's list as given, without sorting. getSmallestMediaId scans for the smallest
 * positive album id, for example to serve as a paging key.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumDbUtils;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfessionClassListAdapter extends BaseAdapter {

	/**
	 * setAlbumList replaces this with the caller's own list object, so later appends and clear act
	 * on that object.
	 */
	public List<MediaAlbum> mAllMediaAlbums = new ArrayList<MediaAlbum>();
	private MediaAlbumDbUtils mDbUtils;

	public LayoutInflater mLayoutInflater;
	public Context mContext;
	private ImageLoader mImageLoader;
	private TimeComparator mTimeComparator;

	/**
	 * A null context leaves mLayoutInflater null, and getView inflates with it for a new row.
	 */
	public ProfessionClassListAdapter(Context context, ImageLoader imageloade) {
		mContext = context;
		if (context != null) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mImageLoader =  imageloade;
		mDbUtils = new MediaAlbumDbUtils();
		mTimeComparator = new TimeComparator();
		Collections.sort(mAllMediaAlbums, mTimeComparator);
	}

	public ProfessionClassListAdapter(Context context, ImageLoader imageloade,
			boolean isAlbumBrowserOperate) {
		mContext = context;
		if (context != null) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mImageLoader =  imageloade;
		mDbUtils = new MediaAlbumDbUtils();
		mTimeComparator = new TimeComparator();
		Collections.sort(mAllMediaAlbums, mTimeComparator);
	}

	@Override
	public int getCount() {
		// A list set to null through setAlbumList counts as empty.
		return mAllMediaAlbums != null ? mAllMediaAlbums.size() : 0;
	}

	@Override
	public MediaAlbum getItem(int position) {
		// Returns null for a null or empty list. An out-of-range position on a non-empty list
		// still makes List.get throw.
		return mAllMediaAlbums == null || mAllMediaAlbums.size() == 0 ? null :
			mAllMediaAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;
		final MediaAlbum entry = getItem(position);
		if (entry != null) {
			contentView = convertView;
			ViewHolder viewHolder;
			if (contentView == null) {
				contentView = mLayoutInflater.inflate(
						R.layout.jz_listitem_professionalclass, null);
				viewHolder = new ViewHolder();
				viewHolder.cover = (ImageView) contentView
						.findViewById(R.id.pc_cover);
				viewHolder.author = (TextView) contentView
						.findViewById(R.id.pc_author);
				viewHolder.title = (TextView) contentView
						.findViewById(R.id.pc_title);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			// An empty cover, text or title skips its setter, so a recycled row keeps what it
			// showed before for that field.
			if (!TextUtils.isEmpty(entry.cover_image))
				mImageLoader.get(entry.cover_image, viewHolder.cover);
			if (!TextUtils.isEmpty(entry.getText())) {
				viewHolder.author.setText(entry.getText());
			}
			if (!TextUtils.isEmpty(entry.getTitle())) {
				viewHolder.title.setText(entry.getTitle());
			}
			
		}
		return contentView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView author;
		TextView title;

	}

	public void setAlbumList(List<MediaAlbum> list) {
		// Installs the list without sorting it, then redraws.
		mAllMediaAlbums = list;
		notifyDataSetChanged();
	}

	public void appendAlbumList(List<MediaAlbum> list) {
		// appendAlbum sorts after each insert; the list is sorted once more and notified a single
		// time at the end.
		for (MediaAlbum album : list) {
			appendAlbum(album);
		}
		Collections.sort(mAllMediaAlbums, mTimeComparator);
		notifyDataSetChanged();
	}

	public void appendAlbum(MediaAlbum album) {
		// Uses equals to detect duplicates. The album is inserted at the front and then moved into
		// place by the sort. No redraw happens here.
		if (!mAllMediaAlbums.contains(album)) {		
			mAllMediaAlbums.add(0, album);
			Collections.sort(mAllMediaAlbums, mTimeComparator);
		}
	}
	
	/**
	 * Returns the smallest non-null id above 0, or 0 if there is none. Example: ids
	 * [null,12,5,0,8] take 12 while the result is still 0, then 5; 0 fails the positive test and 8
	 * is not below 5, so the result is 5.
	 */
	public long getSmallestMediaId(){
		long oldestmediaId = 0;
		final int mSize = mAllMediaAlbums.size();
		if (mSize>0) {
			for (int i =0;i<mSize;i++) {
				if(((mAllMediaAlbums.get(i).getCp_media_album_id()!=null && (oldestmediaId > mAllMediaAlbums.get(i).getCp_media_album_id() )) 
						|| oldestmediaId ==0) && mAllMediaAlbums.get(i).getCp_media_album_id()!=null && (mAllMediaAlbums.get(i).getCp_media_album_id()>0)){
						oldestmediaId = mAllMediaAlbums.get(i).getCp_media_album_id();
				}
			}
		}
		return oldestmediaId;
	}

	public void clear() {

		// Does not notify, so the rows stay on screen until the next notifyDataSetChanged.
		if (mAllMediaAlbums.size() > 0)
			mAllMediaAlbums.clear();
	}
	
	// sorts albums by descending album id
	public class TimeComparator implements Comparator<MediaAlbum> {

		@Override
		public int compare(MediaAlbum lhs, MediaAlbum rhs) {
			// A null album or null id sorts after every album with an id, and such entries compare
			// equal to each other.
			boolean lhsNull = lhs == null || lhs.getCp_media_album_id() == null;
			boolean rhsNull = rhs == null || rhs.getCp_media_album_id() == null;
			if (lhsNull || rhsNull)
				return lhsNull == rhsNull ? 0 : (lhsNull ? 1 : -1);
			// A larger id returns -1 and so sorts first; for example, 9 against 4 gives -1.
			return lhs.getCp_media_album_id() > rhs.getCp_media_album_id() ? -1 : (lhs.getCp_media_album_id() < rhs.getCp_media_album_id() ? 1 : 0);
		}
	}

}
