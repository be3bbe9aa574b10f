/*
 * Shows the device's local videos in a list and, on a tap, hands the chosen file to
 * SendAlbumActivity for sending. The list is read once from VideoProvider in initData. The adapter
 * and the click handler share it, and the handler indexes it by row position. Sending needs a
 * connected Wi-Fi network and a file under the size limit; otherwise a toast or a reusable dialog
 * is shown and nothing is sent.
 */
package com.lannerio.android.localvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.BaseActivity;
import com.lannerio.android.ui.SendAlbumActivity;
import com.lannerio.android.utils.ToastUtils;

import java.util.List;

/**
 * 功   能：本地视频列表类
 *
 */
public class LocalVideoListViewActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton mImageBtnBack;
	
	private TextView mTitleView;
	
	private TextView mTitleClass;
	
	ListView mJieVideoListView;	
	
	int videoSize;
	
	LocalVideoListViewAdapter  mJieVideoListViewAdapter;
	
	List<Video> listVideos;
	
	public Dialog tipDialog;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_localvideo_list;
	}
	
	@Override
	protected void initTitle() {
		// Relies on findViewById having run, since mTitleView is assigned there.
		mTitleView.setText(R.string.localvideo_title);
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
	
	    mImageBtnBack = (ImageButton)findViewById(R.id.back);
	    mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);			
		mTitleView = (TextView)findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE); 
		mTitleClass=(TextView)findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);  
		mJieVideoListView = (ListView)findViewById(R.id.jievideolistfile);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
        AbstructProvider p = new VideoProvider(mCurrentActivity);
        listVideos = p.getList();
        // size() is called on the result directly, so getList must return a list, possibly empty,
        // never null.
        videoSize = listVideos.size();
         
        mJieVideoListViewAdapter = new LocalVideoListViewAdapter(this, listVideos);
		mJieVideoListView.setAdapter(mJieVideoListViewAdapter);
		mJieVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
                // Only Wi-Fi counts, so a device on mobile data alone gets the dialog instead.
                boolean bret = checkNetworkConnection(mCurrentActivity);
				
				if (bret) {
					// The limit is 300 × 1024 × 1024 = 314,572,800 bytes, and the test is strict,
					// so a file of exactly that size is refused with the toast.
					Video avideo = listVideos.get(position);
					// 最大上传大小 300MB
					if (avideo.getSize() < 314572800L) {
						String ffmpeg_link = avideo.getPath();
						// The capture path extra is always sent as an empty string from this
						// screen.
						String mVideCapturePath = "";
						Intent intent = new Intent(mCurrentActivity, SendAlbumActivity.class);
						intent.putExtra("album_media_video_path", ffmpeg_link);
						intent.putExtra("album_media_video_capture", mVideCapturePath);
						mCurrentActivity.startActivity(intent);
					}
					else {
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_localvideo_size);
					}
				}
				else {
					showTipDialog();
				}
				
			
			}
		});
		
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
		    case R.id.back:{
			     this.finish();
			     break;
		   }
		}
	}
	
	/**
	 * 如果没有网络，提示并请用户去设置网络
	 * 
	 */
	private void showTipDialog() {
		// The dialog is built once and kept in tipDialog, so later calls reuse the same instance.
		if (tipDialog==null){
			tipDialog = new AlertDialog.Builder(mCurrentActivity).setMessage(R.string.tips_localvideo_send).setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tipDialog.dismiss();
				}
			}).create();
		}
		// A call while the dialog is showing closes it instead of showing it again.
		if(tipDialog.isShowing()){
			tipDialog.dismiss();
		}else{
			tipDialog.show();
		}
	}
	
	
	/**
	 * 检查WiFi网络是否可用
	 * 
	 */
	public static boolean checkNetworkConnection(Context context) {
        // Static so any Context can use it. It asks only about the Wi-Fi network, so other
        // connection types are not considered.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns true only when Wi-Fi is present and actually connected.
        if (wifiInfo != null && wifiInfo.isConnected()) {
        	return true;
        }

        return false;
	}
	
}
