/*
 * Lets the user write a notice with a title, body and up to four camera photos, then sends it to
 * the server in two steps. On send, any photos are first uploaded one by one on the shared
 * ThreadPoolManager by UpdateRunnable, which collects each returned URL into imageLabels and takes
 * the first photo's filename as the cover; postMessages then posts the notice to "messages".
 * onReceive takes the reply and, on code "e0000", calls publisMessage with the new g_message_id,
 * and a successful "publish_messages" reply closes the screen. insertImages drives both the
 * thumbnail grid and the upload list, so every add or remove rebuilds or edits the grid to match.
 */
package com.lannerio.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.net.handler.UpdateNoticeHandler;
import com.lannerio.android.ui.widget.AutoSplitGraidView;
import com.lannerio.android.ui.widget.CancellableImageView;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.localcache.ImageFetcher;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 发布通知界面
 */
public class SendNoticeActivity extends BaseActivity implements View.OnClickListener,
		DialogFactory.WarningDialogListener {

	/**
	 * Caps the attached photos; it is also the column count given to the grid and the base of the
	 * free-slot count sent to the camera screen.
	 */
	public static final int INSERT_IMAGECOUNT_LIMT = 4;// 添加图片数量

	private EditText mTitleEt;// 通知的标题
	private EditText mContentEt;// 通知的内容

	private AutoSplitGraidView mAutoSplitGraidView;// 装载附件图片的容器组件

	public static final String CAMERA_AVAILABLE_COUNT = "available_count";// 相机中传递可存储图片数量的key
	public static final String CAMERA_TAG = "SendNoticeActivity";
	public static final int REQUEST_CODE = 201;// 调用相机的请求码

	/**
	 * Id given to the trailing add button so onClick can tell it apart; thumbnails get no id here
	 * and fall through to the default branch.
	 */
	private static final int add = 1;// 最后一个ImageView的id
	private static final String TYPE_SINGLE_TEXT = "single_text";// 仅仅发送文字的类型
	private static final String TYPE_IMAGE = "image";// 表示上传图片
	private ProgressDialog mDialog;// 通知发送中的加载动画

	/**
	 * Local paths of attached photos; each thumbnail's tag is the same path string, which is how
	 * the default click branch finds the entry to drop.
	 */
	private ArrayList<String> insertImages;// 选择的用于插入内容中的图片文件路径

	private String noticeTitle;// 输入框中的标题文字
	private String noticeContent;// 通知内容
	private Dialog mQuitCameraDialog;// 返回键时触发的dialog
	private ThreadPoolManager mManager;// 线程管理类，用于发送图片通知时，提交线程
	/**
	 * URLs returned by successful uploads in upload order; postMessages appends them to the
	 * content as img tags.
	 */
	private ArrayList<String> imageLabels;// 通知中的图片地址

	/**
	 * Reset to true at the start of each upload run and set false once any photo fails both
	 * attempts.
	 */
	private boolean uploadAttTag = true;// 标记上传图片是否成功
	/**
	 * Filename of the first photo when its upload succeeds; reset to empty for a text-only send.
	 */
	private String coverImage = "";// 封面图片
	private ImageFetcher mImFetcher;// 图片加载器

	private TextView mTitleName;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendnotice_layout;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleEt = (EditText) findViewById(R.id.et_title);
		mContentEt = (EditText) findViewById(R.id.et_text);
		mAutoSplitGraidView = (AutoSplitGraidView) findViewById(R.id.insert_image);
		mAutoSplitGraidView.setGraidCount(INSERT_IMAGECOUNT_LIMT);

		// 发送
		final Button sendBtn = (Button) findViewById(R.id.send);
		sendBtn.setOnClickListener(this);
		sendBtn.setVisibility(View.VISIBLE);
		// 返回
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_send_notice);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		mManager = ThreadPoolManager.getInstance();
		imageLabels = new ArrayList<String>();

		// Created once and reused: shown on send, dismissed on the final success or on any
		// failure.
		mDialog = new ProgressDialog(mCurrentActivity);
		mDialog.setTitle("通知发布");
		mDialog.setMessage("正在上传通知…");
		mDialog.setCanceledOnTouchOutside(false);
		insertImages = new ArrayList<String>();
		// With the list still empty this builds a grid holding only the add button.
		setAutoSplitGraidView(insertImages);

		mImFetcher = AppContext.getInstance().mImageFetcher;

		// 初始化dialog
		mQuitCameraDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0,
				R.string.common_alert, R.string.camera_alertdialg_warning,
				R.string.common_notedit, R.string.common_goonedit, 0, 0, this, true);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Actions of the two server replies in the send flow: creating the notice and then
		// publishing it.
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
		case R.id.back:
			// 如果用户改动或修改了标题或者内容的话。更新dialog可以显示
			noticeTitle = mTitleEt.getText().toString();
			noticeContent = mContentEt.getText().toString();
			// Leaves at once only when both fields are empty; any typed text brings up the
			// confirmation dialog instead.
			if ("".equals(noticeTitle) && "".equals(noticeContent)) {
				finish();
			} else {
				mQuitCameraDialog.show();
			}
			break;

		case R.id.send:

			noticeTitle = mTitleEt.getText().toString();
			noticeContent = mContentEt.getText().toString();
			if (TextUtils.isEmpty(noticeTitle)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_title_null);
			} else if (TextUtils.isEmpty(noticeContent)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_notice_content_null);
			} else {
				mDialog.show();
				// 假如没有插入图片则执行这里的代码,避免空指针
				if (insertImages != null && insertImages.size() > 0) {
					mManager.addTask(new UpdateRunnable());
				} else {
					// Clears labels and cover left by an earlier photo send so they are not
					// attached to this text-only notice.
					imageLabels.clear();
					coverImage="";
					postMessages();
				}
			}
			break;
		default:
			// remove(Object) returns false when the tag is not a listed path, for example a view
			// with no tag, so such a view stays.
			if (insertImages.remove(v.getTag())) {
				mAutoSplitGraidView.removeView(v);
			}
			break;
		}
	}

	@Override
	public void onReceive(String intentAction, int type, Bundle data) {
		super.onReceive(intentAction, type, data);
		// A broadcast of type 1048580 counts as failure whatever its action.
		if (type == 1048580) {
			// 有异常表示上传失败
			onUploadFailed();
		} else {
			UpdateNoticeHandler mNoticeHandler = (UpdateNoticeHandler) data
					.get("update_notice_key");
			// A successful create reply carries g_message_id, which still has to be published in a
			// second request before the notice counts as sent.
			if (intentAction.equalsIgnoreCase("messages") && mNoticeHandler != null) {
				if ("e0000".equals(mNoticeHandler.code)) {
					publisMessage(mNoticeHandler.data.g_message_id);
				} else {
					onUploadFailed();
				}
			}

			if (intentAction.equalsIgnoreCase("publish_messages")
					&& mNoticeHandler != null) {
				// Only a successful publish reply shows the success toast and closes the screen.
				if ("e0000".equals(mNoticeHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_notice_send_success);
					mDialog.dismiss();
					finish();
				} else {
					onUploadFailed();
				}
			}
		}
	}

	// 上传失败时调用的方法
	private void onUploadFailed() {
		mDialog.dismiss();
		ToastUtils.showLongToast(mCurrentActivity, R.string.tips_notice_send_false);
	}

	/**
	 * 发送通知
	 */
	public void postMessages() {
		final TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("title", noticeTitle);
		// Summary is the first 140 characters of the body; the full body plus img tags goes in
		// content.
		params.put("summary", getSumary(noticeContent));
		params.put("content", noticeContent + buildImageLables(imageLabels));
		params.put("cover_image", coverImage);
		// The type stays single_text even when photos were uploaded; they travel only as img tags
		// and the cover image.
		params.put("type", TYPE_SINGLE_TEXT);
		// Its reply is handled in onReceive under the "messages" action.
		AppContext.getInstance().mNetManager
				.sendPostRequest("messages", params, 1048584);
	}

	/**
	 * 发布通知
	 */
	public void publisMessage(String g_message_id) {
		final TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_message_id", g_message_id);
		// Its reply is handled in onReceive under the "publish_messages" action.
		AppContext.getInstance().mNetManager
				.sendPostRequest("messages/publish", params);
	}

	// 拍照
	private void startCameraActivity() {

		// Free slots left for the camera, e.g. with 3 photos attached it receives 1.
		int availableCount = INSERT_IMAGECOUNT_LIMT - insertImages.size();
		Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
		intent.putExtra("camera_tag", CAMERA_TAG);
		intent.putExtra(CAMERA_AVAILABLE_COUNT, availableCount);
		startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// New paths are appended to those already chosen, then the whole grid is rebuilt from
			// the full list.
			List<String> datas = data.getExtras().getStringArrayList("sendnotice_insert_pics");
			insertImages.addAll(datas);
			if (insertImages != null) {
				setAutoSplitGraidView(insertImages);
			}
		}
	}

	// 摘要取内容的前140个字符
	private String getSumary(String content) {
		// A 200-character body gives a summary of characters 0 to 139; a 140-character body is
		// returned whole.
		if (content.length() <= 140) {
			return content;
		} else {
			return content.substring(0, 140);
		}
	}

	// 拼接图片的img标签
	private String buildImageLables(List<String> urls) {

		String imageLables = "";
		if (urls != null) {
			for (String url : urls) {
				// For URLs "a" and "b" this yields "<img src=a/> <img src=b/> "; a null list
				// yields an empty string.
				imageLables += "<img src=" + url + "/> ";
			}
			return imageLables;
		}
		return imageLables;

	}

	@Override
	public void onWarningDialogOK(int id) {
		// 删除缓存中的照片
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

	// 删除插入的图片文件
	private void deleteFile(List<String> allfilepaths) {
		// Holds the list's lock while iterating over the stored paths.
		synchronized (allfilepaths) {
			if (allfilepaths != null && allfilepaths.size() > 0) {
				for (String path : allfilepaths) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	// 设置自适应的view包括插入图片和添加的按钮
	private void setAutoSplitGraidView(List<String> images) {
		if (images != null) {
			// Rebuilds from scratch: every thumbnail in list order, then the add button last, e.g.
			// 2 paths give 3 children.
			mAutoSplitGraidView.removeAllViews();
			for (int i=0;i<images.size();i++) {
				CancellableImageView mView = generateImageView(images.get(i));
				// The path tag lets a click on this thumbnail remove the matching entry from
				// insertImages.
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
	 * 生成CancellableImageView
	 * 
	 * @param imagePath 图片的存储路径
	 */
	private CancellableImageView generateImageView(String imagePath) {

		CancellableImageView mCancellableImageView = new CancellableImageView(mCurrentActivity);
		mCancellableImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Hands loading of the file into the view to the shared ImageFetcher.
		mImFetcher.loadImage(imagePath, mCancellableImageView, null);
		// Clicks reach the default branch of onClick, which removes this photo.
		mCancellableImageView.setOnClickListener(this);
		return mCancellableImageView;
	}

	/**
	 * Runs on a pool thread: uploads every photo in order with up to two attempts each, then posts
	 * the notice only if all succeeded, otherwise reports failure.
	 */
	public class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			uploadAttTag = true;
			imageLabels.clear();
			// 逐张上传图片，每张最多尝试两次
			for (int i = 0; i < insertImages.size(); i++) {
				String filePath = insertImages.get(i);
				final int MAX_RECONNECT_TIME = 2;
				int mRetryConnectTime = 0;

				while (mRetryConnectTime < MAX_RECONNECT_TIME) {
					UpdateNoticeHandler mNoticeHandler = uploadAtt(filePath, buildParams(TYPE_IMAGE));
					boolean isUpdateSuccess = handlerResult(mNoticeHandler, i);
					if (isUpdateSuccess) {
						// Setting the counter above the limit ends the while loop after a success.
						mRetryConnectTime = MAX_RECONNECT_TIME + 1;
					} else {
						mRetryConnectTime++;
						// After the second failed attempt the run is marked failed, but the loop
						// still goes on to upload the remaining photos.
						if (mRetryConnectTime == MAX_RECONNECT_TIME) {
							uploadAttTag = false;
						}
					}
				}
			}

			// A single photo failing both attempts fails the whole send; the notice is not posted.
			if (uploadAttTag) {
				postMessages();
			} else {
				onUploadFailed();
			}
		}

		private boolean handlerResult(UpdateNoticeHandler handler, int position) {
			boolean isUpdateSuccess = false;
			// Success needs a parsed reply with code "e0000"; a null reply from a failed or
			// unparsable upload counts as failure.
			if (handler != null && "e0000".equals(handler.code)) {
				// 如果上传图片成功，第一张就是封面
				if (position == 0)
					coverImage = handler.data.filename;
				System.out.println(handler.data.url);
				imageLabels.add(handler.data.url);
				isUpdateSuccess = true;
			}
			return isUpdateSuccess;
		}
	
		private UpdateNoticeHandler uploadAtt(String filePath, TreeMap<String, String> params) {
			String response = AppContext.getInstance().mNetManager
					.uploadMedia("messages/upload_att", params, filePath);
			UpdateNoticeHandler mNoticeHandler = null;
			// Returns null when the response is empty or Gson cannot parse it, which handlerResult
			// treats as a failed attempt.
			if (!TextUtils.isEmpty(response)) {
				try {
					mNoticeHandler = new Gson().fromJson(response,
							UpdateNoticeHandler.class);
				} catch (Exception e) {
					mNoticeHandler = null;
				}
			}
			return mNoticeHandler;
		}

		private TreeMap<String, String> buildParams(String typeImage) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("type", typeImage);
			return params;

		}
	}
}
