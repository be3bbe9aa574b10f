/*
 * Feeds a list of Album objects to a list view as album-wall rows. Each row shows a title,
 * creation date, description, item count, a square AlbumViewPager of the album's media and a
 * comment-count label. setAlbumList takes a list as given, while the append methods re-sort with
 * TimeComparator so newer albums come first; all of them then refresh the view. Tapping the
 * comment label opens AlbumCommentActivity through startAllbumCommentAcitivity, but only for
 * albums that have a positive server id. ComentCountRefreshTask updates comment totals off the UI
 * thread by looking an album up by server id, then refreshes the rows on the UI thread.
 */
package com.lannerio.teacher.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Album;
import com.lannerio.teacher.android.db.common.Media;
import com.lannerio.teacher.android.db.common.MediaDbUtils;
import com.lannerio.teacher.android.ui.AlbumCommentActivity;
import com.lannerio.teacher.android.ui.widget.AlbumViewPager;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.ToastUtils;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumWallAdapter extends BaseAdapter {

    private static final String TAG = "AlbumWallAdapter";

    private MediaDbUtils mDbUtils;

    public Context mContext;

    private ImageLoader mImageLoader;

    public LayoutInflater mLayoutInflater;

    /**
     * The albums being shown. setAlbumList replaces this reference with the caller's list, so
     * later appends and sorts modify that same list object.
     */
    public List<Album> mAllAlbums = new ArrayList<Album>();

    /**
     * A single comparator instance, shared by every re-sort in the append methods.
     */
    private TimeComparator mTimeComparator;

    public String mAlbumTitle;

    public String mAlbumDescribe;

    public AlbumWallAdapter(Context context, ImageLoader imageloader) {
        this.mContext = context;
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.mImageLoader = imageloader;
        this.mDbUtils = new MediaDbUtils();
        this.mTimeComparator = new TimeComparator();
        Collections.sort(mAllAlbums, mTimeComparator);
    }

    @Override
    public int getCount() {
        return mAllAlbums != null ? mAllAlbums.size() : 0;
    }

    @Override
    public Album getItem(int position) {
        // Returns null when the list is empty; otherwise the position must be within range.
        return mAllAlbums != null && mAllAlbums.size() > 0 ? mAllAlbums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Album album = getItem(position);
        ViewHolder viewholder;
        // When the album is null, view stays null and the method returns null.
        if (album != null) {
            // A new row is inflated and its child views are cached in a ViewHolder in the tag. A
            // recycled row takes its holder back from the tag.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.listitem_albumwall_layout, null);
                viewholder = new ViewHolder();

                viewholder.photo_count = (TextView) convertView.findViewById(R.id.tv_photo_photo_count);
                viewholder.album = (AlbumViewPager) convertView.findViewById(R.id.album_show);
                viewholder.time = (TextView) convertView.findViewById(R.id.tv_item_time_detial);

                viewholder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
                viewholder.comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);

                viewholder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);

                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            initViewByPhotoOrView(viewholder, album);
            initTimeByFormat(viewholder, album);
            if (TextUtils.isEmpty(album.getText())) {
                viewholder.tv_description.setVisibility(View.GONE);
            } else {
                viewholder.tv_description.setVisibility(View.VISIBLE);
                viewholder.tv_description.setText(album.getText());
            }
            // 大图展示
            if (album.data != null && album.data.size() > 0) {
                AppContext.getInstance();
                // The pager is made square at the screen width minus 24 dp. For example, with a
                // 1080 px screen and dip2px returning 72 for 24 dp, each side is 1008 px. The
                // pager is sized and filled only when the album has media; otherwise it is hidden.
                int targetWidth = AppContext.mScreenWidth - UIUtils.dip2px(mContext, 24.0F);
                ViewGroup.LayoutParams params = viewholder.album.getLayoutParams();
                params.height = targetWidth;
                params.width = targetWidth;
                viewholder.album.setAlbumType(album.getType());
                viewholder.album.setmAlbumTitle(album.getTitle());
                viewholder.album.setmAlbumDescribe(album.getText());
                viewholder.album.setMediaList(album.data);
                viewholder.album.initImageSize(album.data.size(), targetWidth);

                viewholder.album.setImageLoader(mImageLoader);
                // The params object was edited in place above, and setting it back on the view
                // applies the new size.
                viewholder.album.setLayoutParams(params);
                viewholder.album.setVisibility(View.VISIBLE);
            } else {
                viewholder.album.setVisibility(View.GONE);
            }

            viewholder.title.setText(album.getTitle());

            // The album is stored in the label's tag, so the shared click handler reads the album
            // currently bound to the row, even after the view is recycled for a different album.
            viewholder.comment_count.setTag(album);
            viewholder.comment_count.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Album mAlbum = (Album) v.getTag();
                    // Only an album whose server id is positive opens the comment screen. Any
                    // other album shows a toast with the album_donotupload string.
                    if (mAlbum != null && mAlbum.getG_album_id().intValue() > 0) {
                        startAllbumCommentAcitivity(mAlbum);
                    } else {
                        ToastUtils.showLongToast(mContext, R.string.album_donotupload);
                    }

                }
            });
            // A null discussion total is shown as 0 in the album_replay string.
            int i = 0;
            if (album.getTotal_discussions() != null) {
                i = album.getTotal_discussions();
            }
            viewholder.comment_count.setText(mContext.getString(R.string.album_replay, Integer.valueOf(i)));
            view = convertView;
        }
        return view;
    }

    private void initTimeByFormat(ViewHolder viewholder, Album album) {
        // 时间
        long time = album.getCreated_at() * 1000L;
        // created_at holds seconds and is multiplied by 1000 into the milliseconds that
        // DateFormat.format takes, then shown with the time_month_day pattern.
        viewholder.time.setText(DateFormat.format(mContext.getString(R.string.time_month_day), time));
    }

    private void initViewByPhotoOrView(ViewHolder viewholder, Album album) {
        // Video albums hide the count label, and photo albums show getNumbers as text. This type
        // match ignores case, unlike the exact matches in startAllbumCommentAcitivity.
        if (album.getType().equalsIgnoreCase("video_album")) {
            viewholder.photo_count.setVisibility(View.GONE);
        } else if (album.getType().equalsIgnoreCase("photo_album")) {
            viewholder.photo_count.setVisibility(View.VISIBLE);
            viewholder.photo_count.setText(album.getNumbers() + "");
        }
    }

    /**
     * Takes the list as given, without sorting it, and refreshes the rows.
     */
    public void setAlbumList(List<Album> list) {
        this.mAllAlbums = list;
        notifyDataSetChanged();
    }

    /**
     * The append methods add first and sort afterwards, so the final order depends on created_at
     * and not on where a batch went in. Albums with equal times keep their relative order, because
     * Collections.sort is stable.
     */
    public void appendAlbumListLast(List<Album> list) {
        this.mAllAlbums.addAll(mAllAlbums.size(), list);
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    public void appendAlbumListFirst(List<Album> list) {
        this.mAllAlbums.addAll(0, list);
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    public void appendAlbumFirst(Album album) {
        this.mAllAlbums.add(0, album);
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * 获取相册中最小的服务器id
     */
    public int getMinGlobalId() {
        // Zero serves both as "nothing found yet" and as the result when no album has a positive
        // id. Ids of zero or below are skipped, so for ids [7, -1, 3, 0] the scan keeps 7, then 3,
        // and returns 3.
        int theleastglobalid = 0;
        int count = mAllAlbums.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if ((theleastglobalid > mAllAlbums.get(i).getG_album_id() || theleastglobalid == 0) && mAllAlbums.get(i).getG_album_id() > 0) {
                    theleastglobalid = mAllAlbums.get(i).getG_album_id();
                }
            }
        }
        return theleastglobalid;
    }

    /***
     * 跳转相册详情页面
     */
    public void startAllbumCommentAcitivity(Album album) {
        Intent intent = new Intent(mContext, AlbumCommentActivity.class);

        // The album_comment_type extra is set only for the two exact type strings; for any other
        // type it is left out.
        if ("photo_album".equals(album.getType())) {
            // 是图片
            intent.putExtra("album_comment_type", "photo");
        } else if ("video_album".equals(album.getType())) {
            // 是视频
            intent.putExtra("album_comment_type", "video");
        }
        // The Media attached here is whatever mDbUtils.getMaxCommentMedia returns for the album's
        // server id. It is added to the intent only when that result is non-null.
        Media media = mDbUtils.getMaxCommentMedia(album.getG_album_id());
        if (media != null) {
            intent.putExtra("album_comment_media", media);
        }

        intent.putExtra("album_title", album.getTitle());
        intent.putExtra("album_describe", album.getText());
        mContext.startActivity(intent);
    }

    /**
     * Expects at least two Integers: params[0] is the server album id and params[1] is the new
     * discussion total. doInBackground updates the matching Album off the UI thread. onPostExecute
     * runs on the UI thread and calls notifyDataSetChanged so the label is redrawn.
     */
    class ComentCountRefreshTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int albumId = params[0];
            int albumCommentCount = params[1];
            Album mAlbum = getAlbumByAlbumId(albumId);
            if (mAlbum != null) {
                mAlbum.setTotal_discussions(albumCommentCount);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }

        /**
         * A binary search that moves toward lower indexes when the sought id is larger than the
         * middle one. It therefore finds an album only when server ids decrease along the list.
         * For ids [9, 6, 2] and a target of 6, the first middle index, 1, matches at once. The
         * search holds the lock of the current list object while it runs.
         */
        private Album getAlbumByAlbumId(int albumId) {
            synchronized (mAllAlbums) {
                int low = 0;
                int high = mAllAlbums.size() - 1;
                while (low <= high) {
                    int mid = (low + high) / 2;
                    if (albumId > mAllAlbums.get(mid).getG_album_id()) {
                        high = mid - 1;
                    } else if (albumId < mAllAlbums.get(mid).getG_album_id()) {
                        low = mid + 1;
                    } else {
                        return mAllAlbums.get(mid);
                    }
                }
            }
            return null;
        }
    }

    /**
     * 刷新相册评论数量
     */
    public void refreshAlbumDiscusses(Integer[] mIntegers) {
        // The array is passed straight to the task as its params, so it must hold the album id
        // first and the count second.
        new ComentCountRefreshTask().execute(mIntegers);
    }

    /**
     * Orders albums by created_at, newest first: 200 against 100 gives -1, so the album with 200
     * sorts ahead. A null album or a null time on either side compares as equal, which leaves such
     * pairs where they are.
     */
    public class TimeComparator implements Comparator<Album> {

        @Override
        public int compare(Album album1, Album album2) {
            int i = 0;
            if (album1 != null && album2 != null) {
                if (album1.getCreated_at() != null && album2.getCreated_at() != null) {
                    if (album1.getCreated_at() > album2.getCreated_at()) {
                        i = -1;
                    } else if (album1.getCreated_at() < album2.getCreated_at()) {
                        i = 1;
                    }
                }
            }
            return i;
        }
    }

    /**
     * Caches the child views of one inflated row, so recycled rows are rebound without calling
     * findViewById.
     */
    static class ViewHolder {

        TextView photo_count;

        TextView time;

        TextView tv_description;

        AlbumViewPager album;

        TextView title;

        TextView comment_count;
    }
}
