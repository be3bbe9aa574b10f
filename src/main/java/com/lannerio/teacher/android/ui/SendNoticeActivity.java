/*
 * Composes and sends a notice with a title, text and up to four camera images. Images picked in
 * CameraActivity are kept as file paths and shown as removable thumbnails, with an add tile at the
 * end. On send, any images are first uploaded on a pool thread, two tries each. The first image's
 * filename becomes the cover, and every returned URL is added to the content as an img tag. Then
 * postMessages posts to "messages". Replies arrive in onReceive: a successful "messages" reply
 * triggers publisMessage, and a successful "publish_messages" reply closes the screen.
 */
package com.lannerio.teacher.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.net.hanlder.UpdateNoticeHandler;
import com.lannerio.teacher.android.ui.widget.AutoSplitGraidView;
import com.lannerio.teacher.android.ui.widget.CancellableImageView;
import com.lannerio.teacher.android.utils.DialogFactory;
import com.lannerio.teacher.android.utils.DialogFactory.WarningDialogListener;
import com.lannerio.teacher.android.utils.ThreadPoolManager;
import com.lannerio.teacher.android.utils.ToastUtils;
import com.lannerio.teacher.android.utils.localcache.ImageFetcher;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>
 * Description: 发通知界面
 * </p>
 * 
 */
public class SendNoticeActivity extends BaseActivity implements
		OnClickListener, WarningDialogListener {
	public static final String CAMERA_TAG = "SendNoticeActivity";
	private static final String TYPE_IMAGE = "image";
	private static final String TYPE_SINGLE_TEXT = "single_text";
	public static final String CAMERA_AVAILABLE_COUNT = "available_count" ;
	/**
	 * View id given to the add tile, so onClick routes it through the case for this value.
	 */
	private static final int add = 1 ;
	public static final int REQUEST_CODE = 201;
	/**
	 * Caps the images per notice: the grid is given this count, and the camera is told how many
	 * slots remain.
	 */
	public static final int INSERT_IMAGECOUNT_LIMT = 4 ;
	private TextView title_name;
	private EditText et_title;
	private ThreadPoolManager mManager;
	private EditText et_content;
	private ImageFetcher mImFetcher;
	private String noticeTitle;
	private ArrayList<String> insertImages;
	private String noticeContent;
	/**
	 * Stays true unless some image fails both upload attempts. The runnable then reports failure
	 * instead of posting.
	 */
	private boolean uploadAttTag = true;
	/**
	 * Filename of the first image's upload, or empty when the notice has no images.
	 */
	private String cover_image = "";
	private AutoSplitGraidView mAutoSplitGraidView;
	private Dialog mQuitCameraDialog;
	/**
	 * URLs returned by successful uploads, in upload order. They are appended to the content as
	 * img tags.
	 */
	private ArrayList<String> imageLabels;
	private ProgressDialog mDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendnotice_layout;
	}

	@Override
	protected void findViewById() {
		title_name = (TextView) findViewById(R.id.title_name);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_text);
		mAutoSplitGraidView = (AutoSplitGraidView) findViewById(R.id.insert_image);
		mAutoSplitGraidView.setGraidCount(INSERT_IMAGECOUNT_LIMT);
		Button send_btn = (Button) findViewById(R.id.send);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_send_notice);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mManager = ThreadPoolManager.getInstance();
		imageLabels = new ArrayList<String>();
		mDialog = new ProgressDialog(mCurrentActivity);
		mDialog.setTitle("通知发布");
		mDialog.setMessage("正在上传通知…");
		insertImages = new ArrayList<String>();
		// With the list still empty, the grid shows only the add tile.
		setAutoSplitGraidView(insertImages);
		mImFetcher = AppContext.getInstance().mImageFetcher;
		// Its OK callback deletes the picked image files and closes the screen. Cancel keeps
		// editing.
		mQuitCameraDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0,
				R.string.common_alert,
				R.string.camera_alertdialg_warning,
				R.string.common_notedit,R.string.common_goonedit, 0, 0, this, true);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These actions carry the replies handled in onReceive for the create and publish steps.
		filter.addAction("messages");
		filter.addAction("publish_messages");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case add:
			startCameraActivity();
			break;
		case R.id.back: // 后退
			noticeTitle = et_title.getText().toString();
			noticeContent = et_content.getText().toString();
			// The screen closes at once only when both title and content are empty. Otherwise the
			// discard dialog asks first.
			if ("".equals(noticeTitle) && "".equals(noticeContent)) {
				finish();
			} else {
				mQuitCameraDialog.show();
			}
			break;
		case R.id.send: // 发送
			noticeTitle = et_title.getText().toString();
			noticeContent = et_content.getText().toString();
			// Title is checked before content, so an empty title hides a missing-content message.
			if ("".equals(noticeTitle)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_title_null);

			} else if ("".equals(noticeContent)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_notice_content_null);

			} else {
				// 提交数据
				mDialog.show();
				// Labels are cleared before each attempt, so a resend does not repeat URLs from an
				// earlier try. Without images the cover is reset and the post goes out directly.
				if (insertImages != null && insertImages.size() > 0) {
					uploadAttTag = true;
					imageLabels.clear();
					mManager.addTask(new UpdateRunnable());
				} else {
					imageLabels.clear();
					cover_image = "";
					postMessages();
				}
			}
			break;
		// Thumbnails are tagged with their file path. A click on one removes that path and its
		// view. Views whose tag is not in the list are left alone.
		default:
			if(insertImages.remove(v.getTag())){
				mAutoSplitGraidView.removeView(v);
			}
			break;
		}
	}

	/**
	 * Runs on the thread pool. It uploads each image in order and then either reports failure or
	 * posts the notice. A failed image does not stop the later ones from uploading.
	 */
	public class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			for (int i = 0; i < insertImages.size(); i++) {
				boolean tag = true;
				String filePath = insertImages.get(i);
				// Each image gets at most two attempts. The inner loop stops at the first success.
				for (int j = 0; j < 2; j++) {// 每张图片上传不到上限,只传两次
					UpdateNoticeHandler mUpdateNoticeHandler = uploadAtt(
							filePath, buildParams(TYPE_IMAGE));
					tag = handlerResult(mUpdateNoticeHandler, i);
					if (tag) {
						break;
					} else if (j == 1) {
						uploadAttTag = false;
					}
				}
			}
			if (!uploadAttTag) {
				onUploadFailed();
			} else {
				postMessages();
			}
		}

		/**
		 * Returns true only for a parsed reply with code "e0000", adding its URL to imageLabels.
		 * Position 0 also sets the cover. So with images A and B, the cover is A's filename only
		 * if A succeeds, and stays as before if only B does.
		 */
		private boolean handlerResult(UpdateNoticeHandler mUpdateNoticeHandler,
				int position) {
			if (mUpdateNoticeHandler == null) {
				return false;
			} else {
				if ("e0000".equals(mUpdateNoticeHandler.code)) {
					if (position == 0) {
						cover_image = mUpdateNoticeHandler.data.filename;
					}
					System.out.println(mUpdateNoticeHandler.data.url);
					imageLabels.add(mUpdateNoticeHandler.data.url);
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * Returns null when the upload gives an empty reply or when Gson cannot parse it.
		 * handlerResult treats null as a failed attempt.
		 */
		private UpdateNoticeHandler uploadAtt(String filePath,
				TreeMap<String, String> params) {
			String data = AppContext
					.getInstance()
					.mNetManager
					.uploadMedia(
							"messages/upload_att",
							params, filePath);
			UpdateNoticeHandler mUpdateNoticeHandler = null;

			if (!TextUtils.isEmpty(data)) {
				try {
					mUpdateNoticeHandler = new Gson().fromJson(data,
							UpdateNoticeHandler.class);
				} catch (Exception e) {
				}

			}
			return mUpdateNoticeHandler;
		}

		private TreeMap<String, String> buildParams(String typeImage) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("type", typeImage);
			return params;
		}
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// A broadcast of type 1048580 counts as failure for either step, whatever its action is.
		if(type == 1048580){
			onUploadFailed();
		}else{
			UpdateNoticeHandler mPublishNoticeHandler = (UpdateNoticeHandler) bundle
					.get("update_notice_key");
			// A successful create reply starts the publish step using the returned message id.
			if (action.equalsIgnoreCase("messages") && mPublishNoticeHandler != null) {
				if ("e0000".equals(mPublishNoticeHandler.code)) {
					publisMessage(mPublishNoticeHandler.data.g_message_id);
				} else {
					onUploadFailed();
				}
			}
			// Only a successful publish reply dismisses the progress dialog and closes the screen.
			if (action.equalsIgnoreCase("publish_messages") && mPublishNoticeHandler != null) {
				if ("e0000".equals(mPublishNoticeHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_notice_send_success);
					mDialog.dismiss();
					finish();
				} else {
					onUploadFailed();
				}
			}
		}
	}
	
	private void onUploadFailed(){
		mDialog.dismiss();
		ToastUtils.showLongToast(mCurrentActivity,
				R.string.tips_notice_send_false);
	}

	/**
	 * For example, the content "hi" with one URL u gives "hi<img src=u/> ". The summary is the
	 * first 140 characters of the plain content.
	 */
	public void postMessages() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("title", noticeTitle);
		params.put("summary", getSumary(noticeContent));
		params.put(
				"content",
				noticeContent
						+ buildImageLables(imageLabels));
		params.put("cover_image", cover_image);
		params.put("type", TYPE_SINGLE_TEXT);
		AppContext.getInstance().mNetManager
				.sendPostRequest("messages", params, 1048584 );
	}

	/**
	 * Second step: publishes the message created by postMessages, using the id from its reply.
	 */
	public void publisMessage(String g_message_id) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_message_id", g_message_id);
		AppContext
				.getInstance()
				.mNetManager
				.sendPostRequest(
						"messages/publish", params);
	}
	
	private void startCameraActivity(){
		// For example, with one image already chosen the camera is told 3 slots remain.
		final int available_count = INSERT_IMAGECOUNT_LIMT-insertImages.size() ;
		Intent intent = new Intent(mCurrentActivity, CameraActivity.class) ;
		intent.putExtra("camera_tag", CAMERA_TAG);
		intent.putExtra(CAMERA_AVAILABLE_COUNT, available_count);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned paths are appended, then the whole grid is rebuilt so the add tile stays
		// last.
		if((resultCode == RESULT_OK)  ){
			List<String>  mlist = data.getExtras().getStringArrayList("sendnotice_insert_pics") ;
			insertImages.addAll(mlist);
			if(insertImages != null){
				setAutoSplitGraidView(insertImages);
			}
		}
	}

	/**
	 * Content longer than 140 characters is cut to its first 140. Shorter content is returned
	 * unchanged.
	 */
	private String getSumary(String content) {
		return content.length() > 140 ? content.substring(0, 140) : content;
	}

	/**
	 * Builds one "<img src=URL/> " fragment per URL in list order. A null or empty list gives the
	 * empty string.
	 */
	private String buildImageLables(List<String> urls) {
		String imageLables = "";
		if(urls != null){
			for (String str : urls) {
				imageLables = imageLables + "<img src=" + str + "/> ";
			}
			return imageLables;
		}
		return imageLables;
	}

	@Override
	public void onWarningDialogOK(int id) {
		// Deletes the picked image files on a new thread and closes the screen without waiting for
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteFile(insertImages);
			}
		}).start();
		finish();
	}

	@Override
	public void onWarningDialogCancel(int id) {
	
	}

	@Override
	public void onWarningDialogMiddle(int id) {
	}
	
	private void deleteFile(List<String> allfilepaths){
		// Deletes each listed path that still exists. Paths whose file is gone are skipped.
		synchronized (allfilepaths) {
			if(allfilepaths != null && allfilepaths.size() > 0){
				for (String string : allfilepaths) {
					File file = new File(string) ;
					if(file.exists()){
						file.delete() ;
					}
				}
			}
		}
	}
	
	/**
	 * Clears the grid and adds one tagged thumbnail per path, followed by the add tile. A null
	 * list leaves the grid as it was.
	 */
	private void setAutoSplitGraidView(List<String> images) {
		if (images != null) {
			mAutoSplitGraidView.removeAllViews();
			for (int i = 0; i < images.size(); i++) {
				// 添加有图片的缩图
				CancellableImageView mView = generateImageView(images.get(i));
				mView.setTag(images.get(i));
				mAutoSplitGraidView.addView(mView);
			}
			ImageView view = new ImageView(mCurrentActivity);
			view.setImageResource(R.drawable.photo_add);
			view.setBackgroundColor(getResources().getColor(R.color.blue));
			view.setOnClickListener(this);
			view.setId(add);
			mAutoSplitGraidView.addView(view);
		}
	}
	
	/**
	 * 生成ImageView
	 * 
	 * @param imagePath
	 * @return
	 */
	private CancellableImageView generateImageView(String imagePath) {
		// Each thumbnail loads its image through the shared ImageFetcher, and its clicks go to
		// onClick's default branch for removal.
		CancellableImageView mCancellableImageView = new CancellableImageView(
				mCurrentActivity);
		mCancellableImageView.setScaleType(ScaleType.CENTER_CROP);
		mImFetcher.loadImage(imagePath, mCancellableImageView,null);
		mCancellableImageView.setOnClickListener(this);
		return mCancellableImageView;
	}
}
