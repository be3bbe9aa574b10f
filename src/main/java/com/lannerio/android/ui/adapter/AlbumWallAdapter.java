/*
 * Supplies the rows of an album wall list, one card per Album with its media pager, date, title,
 * text, photo count, comment count and share, comment and video-delete buttons. The append methods
 * keep the album list in descending created_at order through TimeComparator. The synchronized
 * mutators share the adapter lock with the worker runnables that patch upload state and global
 * ids. Those runnables run on ThreadPoolManager threads and then post UPLOAD_REFRESH to the
 * handler, so notifyDataSetChanged runs on the thread whose looper built the adapter. Clicking
 * comment or share on a card whose album has a positive client id and status 0 shows a
 * not-uploaded toast instead.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.ui.AlbumCommentActivity;
import com.lannerio.android.ui.widget.AlbumViewPager;
import com.lannerio.android.ui.widget.SharedOptionDialog;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumWallAdapter extends BaseAdapter {
    /**
     * Message code the worker runnables post; it is the handler's only handled case and triggers
     * notifyDataSetChanged.
     */
    private static final int UPLOAD_REFRESH = 0;
    private static final String TAG="AlbumWallAdapter";
    private ImageLoader mImageLoader;
    public Context mContext;
    /**
     * Backing list for every row. Appends keep it newest-first, but setAlbumList installs the
     * caller's list object as is, so later changes through either reference are shared.
     */
    public List<Album> mAllAlbums = new ArrayList<Album>();
    private MediaDbUtils mDbUtils;
    public String mAlbumTitle;
    public String mAlbumDescribe;
    public LayoutInflater mLayoutInflater;

    public AlbumWallAdapter(Context context, ImageLoader imageLoader) {
        mContext = context;
        if(context != null){
        	mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mImageLoader = imageLoader;
        mDbUtils = new MediaDbUtils();
        mTimeComparator  =new TimeComparator();
        Collections.sort(mAllAlbums,mTimeComparator);
    }
    
    /**
     * Orders albums by created_at, newest first; every append path sorts with it.
     */
    private TimeComparator mTimeComparator;
    
    public class TimeComparator implements Comparator<Album>{  
        @Override  
        public int compare(Album album1, Album album2) {  
            int flag=0;
            if(album1 !=null && album2 !=null && album1.getCreated_at() != null
            		&& album2.getCreated_at() !=null){
            	if((album1.getCreated_at().intValue() > album2.getCreated_at().intValue())){
            		flag = -1;
            	}else if(album1.getCreated_at().intValue() < album2.getCreated_at().intValue()){
            		flag = 1;
            	}
            }
            return  flag;
        }   
	}  

    /**
     * Resets for another class with a fresh MediaDbUtils and an empty list. It does not call
     * notifyDataSetChanged, so the list redraws only on the next notify from another call.
     */
    public synchronized void onSwitchClass(){
    	mDbUtils = new MediaDbUtils();
    	mAllAlbums.clear();
    }

    @Override
    public int getCount() {
        return mAllAlbums != null ? mAllAlbums.size() : 0;
    }

    @Override
    public Album getItem(int position) {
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

        ViewHolder viewholder = null;

        if (album != null) {

            // A recycled row already carries its ViewHolder in its tag; only new rows inflate and
            // look up their child views.
            if (convertView == null) {

            	convertView = mLayoutInflater.inflate(R.layout.listitem_albumwall_layout,null);

                viewholder = new ViewHolder();
                viewholder.photoCount = (TextView) convertView.findViewById(R.id.tv_photo_photo_count);
                viewholder.album = (AlbumViewPager) convertView.findViewById(R.id.album_show);
                viewholder.time = (TextView) convertView.findViewById(R.id.tv_item_time_detial);
                viewholder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
                viewholder.mShareBtn = (TextView)convertView.findViewById(R.id.tv_share);
                viewholder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
                viewholder.mDescription = (TextView)convertView.findViewById(R.id.tv_description);
                viewholder.mUploadMaskIcon = (ImageView) convertView.findViewById(R.id.iv_upload_mask);
                viewholder.mVideoDeleteIcon =(ImageView)convertView.findViewById(R.id.iv_video_delete); 
                viewholder.uploadProgress = (ProgressBar)convertView.findViewById(R.id.uploadprogress); 

                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            
            // Every per-album setting below, including tags and listeners, is applied on each
            // call, because a recycled row still shows the state of the album it displayed before.
            initUploadMaskIcon(viewholder,album);
            
            initDeleteIcon(viewholder, album);
            
            initViewByPhotoOrView(viewholder, album);
            
            initTimeByFormat(viewholder,album);
            
            if(TextUtils.isEmpty(album.getText())){
                viewholder.mDescription.setVisibility(View.GONE);            	
            }
            else{
                viewholder.mDescription.setVisibility(View.VISIBLE);
            	viewholder.mDescription.setText(album.getText());
            }
            
            if(album.data != null && album.data.size() > 0){
	            // The pager is made square, with a side of the full screen width less 24dp of
	            // margin, and initImageSize gets the same side length together with the media
	            // count.
	            int screenWidth = AppContext.getInstance().mScreenWidth - UIUtils.dip2px(mContext,24);          
	            ViewGroup.LayoutParams layoutParams = viewholder.album.getLayoutParams();
	            layoutParams.height = screenWidth;
	            layoutParams.width = screenWidth;
	            
	            viewholder.album.setAlbumType(album.getType());
	            viewholder.album.setmAlbumTitle(album.getTitle());
	            viewholder.album.setmAlbumDescribe(album.getText());
	            viewholder.album.setMediaList(album.data);
	            viewholder.album.initImageSize(album.data.size(), screenWidth);
	            viewholder.album.setImageLoader(mImageLoader);
	            viewholder.album.setLayoutParams(layoutParams);
	            viewholder.album.setVisibility(View.VISIBLE);
	            // A client id above zero with status 0 marks an album still being uploaded. The
	            // same test drives the mask in initUploadMaskIcon and the toasts in the click
	            // handlers.
	            if(album != null && album.getClient_album_id()> 0 && album.getStatus() == 0){
	            	viewholder.album.isUploading(true);
	            }
	            else{
	            	viewholder.album.isUploading(false);
	            }
            }
            else{
            	viewholder.album.setVisibility(View.GONE);
            }
            viewholder.title.setText(album.getTitle());
            
            /** 评论超链接 */
            viewholder.commentCount.setTag(album);
            // The handler reads the album from the view tag rather than capturing it, so it acts
            // on the album last bound to this recycled row.
            viewholder.commentCount.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Album mAlbum = (Album) v.getTag();
					if (mAlbum != null && mAlbum.getClient_album_id() > 0 
							&& mAlbum.getStatus() == 0) {
						/** 提示用户还未上传成功 */
						ToastUtils.showLongToast(mContext, R.string.album_donotupload);
					} else {
						startAllbumCommentAcitivity(mAlbum);
					}
				}
            	
            });
            // A null discussion total shows as 0.
            int count = 0;
            if(album.getTotal_discussions() != null){
            	count = album.getTotal_discussions();
            }
            viewholder.commentCount.setText(count+"");
            
            viewholder.mShareBtn.setTag(album);
            viewholder.mShareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Album mCurrentAlbum = (Album) v.getTag();

					if (mCurrentAlbum != null 
							&& mCurrentAlbum.getClient_album_id() > 0
							&& mCurrentAlbum.getStatus() == 0) {
						/** 提示用户还未上传成功 */
						ToastUtils.showLongToast(mContext, R.string.album_donotupload);
					} else {
						showSharedOptionDialog(mCurrentAlbum);
					}
				}
			});
            
            viewholder.mVideoDeleteIcon.setTag(album);
            viewholder.mVideoDeleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Album mCurrentAlbum = (Album) v.getTag();

					// This test uses the global id instead of the upload status: an album without
					// a positive global id gets the not-uploaded toast.
					if (mCurrentAlbum != null  && mCurrentAlbum.getG_album_id() > 0) {
						Bundle bundle =new Bundle();
						// Only the first media of the video album goes into the bundle, under the
						// key album_media.
						bundle.putSerializable("album_media", mCurrentAlbum.data.get(0));
						AppContext.getInstance().sendBroadcast("albumwall_video_delete", 1048581,bundle);
					} else {
						/** 提示用户还未上传成功 */
						ToastUtils.showLongToast(mContext, R.string.album_donotupload);
					}
				}
			});
            // When getItem returns null, the method returns null instead of a row.
            view = convertView;
        }

        return view;
    }

	private void initTimeByFormat(ViewHolder viewholder, Album album) {
		
		// created_at holds seconds. The L suffix makes the product long, so 2,000,000,000 s
		// becomes 2,000,000,000,000 ms without int overflow.
		long timestamp =album.getCreated_at()*1000L;
        String mTimeFormat = DateFormat.format(mContext.getString(R.string.time_month_day), timestamp).toString();
        viewholder.time.setText(mTimeFormat);
	}

	private void initViewByPhotoOrView(ViewHolder viewholder, Album album) {
		
		// Photo albums show their count and video albums hide it; any other type keeps whatever
		// visibility the recycled row had.
		if(album.getType().equalsIgnoreCase("video_album")){
			viewholder.photoCount.setVisibility(View.GONE);
		}
		else if(album.getType().equalsIgnoreCase("photo_album")){
			viewholder.photoCount.setVisibility(View.VISIBLE);
			viewholder.photoCount.setText(""+album.getNumbers());
		}
	}
	
	private void initUploadMaskIcon(ViewHolder viewholder, Album album) {
		int record_status = album.getStatus();
		int client_album_id=album.getClient_album_id();
        // Mask and progress bar appear only while the album has a client id and status 0.
        // UploadMaskRefreshRunnable later sets status 1, which hides them on the next redraw.
        if (client_album_id !=0 && record_status == 0) {
        	viewholder.uploadProgress.setVisibility(View.VISIBLE);
        	viewholder.mUploadMaskIcon.setVisibility(View.VISIBLE);
        } else {
        	viewholder.uploadProgress.setVisibility(View.GONE);
        	viewholder.mUploadMaskIcon.setVisibility(View.GONE);
        }		
	}
	
	private void initDeleteIcon(ViewHolder viewholder, Album album) {
		int g_album_id =album.getG_album_id();
        // Delete is offered only for video albums that already have a global id.
        if (g_album_id != 0 && "video_album".equalsIgnoreCase(album.getType()) ) {
        	viewholder.mVideoDeleteIcon.setVisibility(View.VISIBLE);
        } else {
        	viewholder.mVideoDeleteIcon.setVisibility(View.GONE);
        }
	}
	
	
    /**
     * Replaces the backing list with the caller's object without sorting, deduplicating or taking
     * the adapter lock.
     */
    public void setAlbumList(List<Album> mAlbumList){
    	mAllAlbums = mAlbumList;
    	notifyDataSetChanged(); 
    }

    public synchronized void appendAlbumListLast(List<Album> mAlbumList){
    	// Appending at the end or at the start differs only before the sort; afterwards both paths
    	// leave the list in newest-first order.
    	addDatas(mAllAlbums.size(), mAlbumList);
    	Collections.sort(mAllAlbums,mTimeComparator);
    	notifyDataSetChanged(); 
    }
    
    public synchronized void appendAlbumListFirst(List<Album> mAlbumList){
    	addDatas(0, mAlbumList);
    	Collections.sort(mAllAlbums,mTimeComparator);
    	notifyDataSetChanged(); 
    }
    
    /**
     * Inserts each album not already present at the same index, so a block inserted at 0 ends up
     * reversed: [a, b] becomes [b, a, ...]. contains relies on Album.equals, and a duplicate
     * inside the new list is skipped because its first copy is already in mAllAlbums. Callers sort
     * afterwards.
     */
    public synchronized void addDatas(int index, List<Album> mAllAlbumsNew){
    	for(Album mAlbum : mAllAlbumsNew){
    		if(!mAllAlbums.contains(mAlbum)){
    			mAllAlbums.add(index, mAlbum);
    		}
    	}
    }
    
    
    /**
     * Adds one album if absent, then resorts and refreshes; a duplicate is ignored with no
     * refresh.
     */
    public synchronized void appendAlbumFirst(Album album){
    	if(!mAllAlbums.contains(album)){
	    	mAllAlbums.add(0,album);
	    	Collections.sort(mAllAlbums,mTimeComparator);
	    	notifyDataSetChanged(); 
    	}
    }

    /**本地相册中服务端相册的最小global id**/
    public int getMinGlobalId(){
    	// Zero means none found yet, and non-positive ids are skipped. For ids 0, 7, 3 the value
    	// becomes 7, then 3, so 3 is returned; a list with no positive id returns 0.
    	int theleastglobalid =0;
    	int count = mAllAlbums.size();
    	if(count > 0){
    		for(int i =0; i< count; i++){
    			if( (theleastglobalid > mAllAlbums.get(i).getG_album_id() || theleastglobalid == 0) 
    					&& mAllAlbums.get(i).getG_album_id()>0 ){
    				theleastglobalid = mAllAlbums.get(i).getG_album_id();
    			}
    		}
    		return theleastglobalid;
    	}
    	else{
    		return theleastglobalid;
    	}
    }
    
    
    /**本地相册中服务端相册的最大global id**/
    public int getMaxGlobalId(){
    	// Mirror of getMinGlobalId: ids 0, 7, 3 give 7, which stays because 3 is smaller. A list
    	// with no positive id returns 0.
    	int themaxglobalid =0;
    	int count = mAllAlbums.size();
    	if(count > 0){
    		for(int i =0; i< count; i++){
    			if( (themaxglobalid < mAllAlbums.get(i).getG_album_id() || themaxglobalid == 0) 
    					&& mAllAlbums.get(i).getG_album_id()>0 ){
    				themaxglobalid = mAllAlbums.get(i).getG_album_id();
    			}
    		}
    		return themaxglobalid;
    	}
    	else{
    		return themaxglobalid;
    	}
    }
    
    
    /**
     * 启动评论Activity
     * @param album
     */
    public void startAllbumCommentAcitivity(Album album){
        // The comment type extra is set only for the two known album types, so other types open
        // the activity without it. Whatever getMaxCommentMedia returns for this global id is
        // attached when it is not null.
        Intent intent = new Intent(mContext,AlbumCommentActivity.class);
        
        if("photo_album".equals(album.getType())){
        	intent.putExtra("album_comment_type", "photo");
        }
        else if("video_album".equals(album.getType())){
        	intent.putExtra("album_comment_type", "video");
        }
        
		Media media = mDbUtils.getMaxCommentMedia(album.getG_album_id());
        if(media != null){
        intent.putExtra("album_comment_media", media);
        }
        intent.putExtra("album_title", album.getTitle());
        intent.putExtra("album_describe", album.getText());
        mContext.startActivity(intent);
    }

    
    /**
     * 更新评论数
     * @param album
     */
    public void refreshAlbumDiscusses(Album album){
    	/** run background  */
    	new ComentCountRefreshTask().execute(album);
    }
    
    /**
     * Copies a discussion total onto the in-memory album with the same global id in the
     * background, then refreshes on the UI thread in onPostExecute.
     */
    class ComentCountRefreshTask extends AsyncTask<Album,Void,Void>{

		@Override
		protected Void doInBackground(Album... params) {
			Album mAlbum = getAlbumByAlbumId(params[0].getG_album_id());
			if (mAlbum != null) {
				mAlbum.setTotal_discussions(params[0].getTotal_discussions());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			notifyDataSetChanged();
		}

		/**
		 * Moves high down when the target id is larger, so it finds an album only when mAllAlbums
		 * is ordered by descending global id. It locks the list object, not the adapter.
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
     * 更新上传状态
     * @param mAlbumArray 相册client id与global id
     */
    public synchronized void refreshAlbumUploadMask(Integer[] mAlbumArray){
    	/** run background  */
    	ThreadPoolManager.getInstance().addTask(
    			new UploadMaskRefreshRunnable(mAlbumArray[0],mAlbumArray[1]));
    }
    
    /**
     * Marks the first album whose client id equals params[0] with status 1, then refreshes on the
     * UI thread.
     */
    class UploadMaskRefreshTask extends AsyncTask<Integer,Void,Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			int clientAlbumId =params[0];
			for(Album album :mAllAlbums){
				if(album.getClient_album_id().intValue() == clientAlbumId){
					LogUtils.d(TAG, "album.getClient_album_id() == clientAlbumId");
					album.setStatus(1);
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			notifyDataSetChanged();
		}
    }
    
    /**
     * Runs on a pool thread under the adapter lock, so it does not interleave with the
     * synchronized add, clear and delete methods. Because of the break, only the first album
     * matching clientId is updated.
     */
    class UploadMaskRefreshRunnable implements Runnable{
    	
    	int clientId =0;
    	int globalId =0;
    	
		public UploadMaskRefreshRunnable(Integer albumClientId, Integer albumGlobalId) {
			clientId = albumClientId;
			globalId = albumGlobalId;
		}

		@Override
		public void run() {
			synchronized (AlbumWallAdapter.this) {
			for(Album album :mAllAlbums){
				
				if(album.getClient_album_id() != clientId){
					continue;
				}
				
				LogUtils.d(TAG, "album.getClient_album_id() == clientAlbumId");
				album.setStatus(1);
				album.setG_album_id(globalId);
				album.resetGalbumId();
				// Video albums replace their media list with the database rows for this client id.
				if("video_album".equals(album.getType())){
					album.data = mDbUtils.queryMediaByAlbumClientId(clientId);
				}
				break;				
				
			}
			}
			// The worker posts a message instead of calling notifyDataSetChanged, so the refresh
			// happens on the handler's thread.
			handler.sendEmptyMessage(UPLOAD_REFRESH);
		}
    }

    /**
     * 更新媒体的global id
     * @param media
     */
    public synchronized void refreshMedia(Media media){
    	/** run background  */
    	ThreadPoolManager.getInstance().addTask(
    			new updateAlbumMediaRunnable(media));
    }
    
    /**
     * Copies a media's global album and media ids onto the in-memory copy matched by client album
     * id and client media id.
     */
    class updateAlbumMediaRunnable implements Runnable{
    	Media media;
		public updateAlbumMediaRunnable(Media media) {
			this.media =media;
		}

		@Override
		public void run() {
			synchronized (AlbumWallAdapter.this) {
			for(Album album :mAllAlbums){
				if(album.getClient_album_id().intValue() == media.getClient_album_id().intValue()){
					for(Media mMemoryMedia :album.data){
						if(mMemoryMedia.getClient_media_id().intValue() == media.getClient_media_id().intValue() ){
							album.setG_album_id(media.getG_album_id());
							mMemoryMedia.setG_album_id(media.getG_album_id());
							mMemoryMedia.setG_media_id(media.getG_media_id());
							// This break leaves only the media loop; the scan continues over the
							// remaining albums.
							break;		
						}
					}
				}
			}
			}
			handler.sendEmptyMessage(UPLOAD_REFRESH);
		}
    	
    }
    
    /**
     * Created with no Looper argument, so it binds to the looper of the thread constructing the
     * adapter, and messages from the runnables are handled there.
     */
    Handler handler =new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case UPLOAD_REFRESH:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
    	};
    };
    
    static class ViewHolder {
        TextView time;
        TextView title;
        TextView photoCount;
        TextView commentCount;
        ImageView mUploadMaskIcon;
        ImageView mVideoDeleteIcon;
        TextView mShareBtn;
        TextView mDescription;
        ProgressBar uploadProgress;
        AlbumViewPager album;
    }
    
    
    /**
     * 按global id遍历列表寻找数据
     * @param albumId
     * @return
     */
    public Album getAlbumByMessageId(int albumId) {
        // Linear scan, so unlike the binary searches it works in any list order; it returns the
        // first album with the global id, or null.
        for (Album album : mAllAlbums) {
            if (albumId == album.getG_album_id()) {
                return album;
            }
        }
        return null;
    }
    
	/**
	 * 删除相册中的媒体，相册为空时删除相册
	 * @param mMedia
	 */
	public synchronized void deleteMedia(AlbumDbUtils mAlbumDbUtils, Media mMedia){
    	// A null media or an unknown album changes nothing. When the album is found but its media
    	// id is not, nothing is removed, yet the refresh still runs.
    	if(mMedia !=null ){
    		Album mAlbum = getAlbumByMessageId(mMedia.getG_album_id());
    		if(mAlbum !=null){
    			Media media =getMediaByMediaId(mMedia.getG_media_id(),mAlbum);
    			if(media !=null){
    				mAlbum.data.remove(media);
    			}
    			// When the last media is gone, the album leaves both the list and the database
    			// through the passed AlbumDbUtils.
    			if(mAlbum.data.size() == 0){
	    			mAllAlbums.remove(mAlbum);
	    			mAlbumDbUtils.deleteAlbum(mAlbum);
    			} 
    			notifyDataSetChanged();
    		}
    	}
    }

    

    /**
     * 通过Binary Search寻找有顺序的数组寻找数据
     * @param mediaId
     * @return
     */
    private Media getMediaByMediaId(int mediaId, Album mAlbum) {
    	
        // Binary search in ascending g_media_id order; the media list must be sorted that way for
        // a present id to be found rather than null returned.
        int low = 0;
        int high = mAlbum.data.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (mAlbum.data.get(mid).getG_media_id() < mediaId) {
                low = mid + 1;
            } else if (mAlbum.data.get(mid).getG_media_id() > mediaId) {
                high = mid - 1;
            } else {
                return mAlbum.data.get(mid);
            }
        }
        return null;
    }
    
    /**
     * Opens a full-screen share dialog for the album in album-wall mode, with the show animation
     * set on its window before show.
     */
    private void showSharedOptionDialog(Album mAlbum){
    	SharedOptionDialog mDialog = new SharedOptionDialog(mContext,R.style.Dialog_Fullscreen);
        mDialog.setAlbumData(mAlbum);
        mDialog.isAlbumWall(true);
        
        Window win = mDialog.getWindow();
        win.setWindowAnimations(R.style.Dialog_Show_Anim);
        mDialog.show();
    }

    /**
     * 将视频相册的第一个媒体设为不可选并保存
     * */
    public void updateVideoMedia(Media media ,AlbumDbUtils mAlbumDbUtils){
    	// Finds the album by global id with the same descending-order binary search as
    	// getAlbumByAlbumId, but without a lock. A null media, or an album with no media, changes
    	// nothing.
    	if(null != media){
    		Album album = null;
    		/**
    		 * 通过Binary Search寻找有顺序的数组寻找数据
    		 */
            int low = 0;
            int high = mAllAlbums.size() - 1;
            int media_albumId = media.getG_album_id();
            int mid=0;
            while (low <= high) {
                 mid = (low + high) / 2;
                if (media_albumId > mAllAlbums.get(mid).getG_album_id()) {
                    high = mid - 1;
                } else if (media_albumId < mAllAlbums.get(mid).getG_album_id()) {
                    low = mid + 1;
                } else {
                    album = mAllAlbums.get(mid);
                    break;
                }
            }
    		// Only the first media is marked not pickable and written back through the media utils
    		// of the passed AlbumDbUtils.
    		if(null != album && album.data.size() > 0){
    			album.data.get(0).setPickable(false);
    			mAlbumDbUtils.getMediaUtils().updateMedia(
    					album.data.get(0));
    		}
    	}
    }
}
