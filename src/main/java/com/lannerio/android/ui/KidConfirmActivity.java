/*
 * Shows one child's details and family list in one of two modes, chosen by the "kids_confirm_tag"
 * extra. In "from_title" mode the page offers accept and deny buttons and fetches fresh details
 * from the server on each resume. In "from_content" mode it offers remove and move buttons and
 * fills the views from the passed Kid and the local parent records. Accepting or denying posts
 * through ConfirmTask. Removal is posted without waiting, and its answer arrives later as a
 * "remove_kid" broadcast handled in onReceive. Tapping the avatar runs gallery, then crop, then
 * UploadAvatarTask, and every task reads the shared children field.
 */
package com.lannerio.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.db.common.ParentDbUtils;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.KidHandler;
import com.lannerio.android.net.handler.UpdateHandler;
import com.lannerio.android.ui.adapter.FamilyListAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 入园确认页面
 */
public class KidConfirmActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 孩子信息对象
	 */
	private Kid children;

	/**
	 * Mode extra read in initData and checked again in onResume; a value matching neither mode
	 * leaves every button and row as the layout defines it.
	 */
	private String tag;

	private Button mSureBtn;
	private Button mDenyBtn;
	private ListView mFmaliyInfoListView;
	private FamilyListAdapter mAdapter;

	private TextView mFamilyInfoTag;
	private TextView mKidName;
	private TextView mKidNick;
	private TextView mKidBirth;
	private TextView mKidEthnic;
	private TextView mKidAddress;
	private TextView mKidHealth;
	private TextView mTitleName;
	private ImageView mAvatar;
	private Button mSendMessageBtn;
	private Button mRemoveBtn;
	private Button mRemoveOtherBtn;
	private Button mCoppyBtn;
	private View tips;
	private View addressView;
	private View ethnicView;
	private View healthView;
	/**
	 * One progress dialog shared by ConfirmTask and GetKidInfoByKid; each task dismisses it in its
	 * onPostExecute.
	 */
	ProgressDialog mDialog;

	private ImageLoader mImageloaLoader;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kid_info;
	}

	@Override
	protected void findViewById() {
		mKidName = (TextView) findViewById(R.id.tv_kid_name);
		mKidNick = (TextView) findViewById(R.id.tv_kid_nick);
		mKidBirth = (TextView) findViewById(R.id.tv_kid_birthday);
		mKidEthnic = (TextView) findViewById(R.id.tv_kid_ethnic);
		mKidAddress = (TextView) findViewById(R.id.tv_kid_address);
		mKidHealth = (TextView) findViewById(R.id.tv_kid_health);
		tips = findViewById(R.id.tips);

		View mBack = findViewById(R.id.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mFamilyInfoTag = (TextView) findViewById(R.id.family_info_tag);

		mAvatar = (ImageView) findViewById(R.id.iv_kid_avatar);

		mSureBtn = (Button) findViewById(R.id.bt_kidconfirm_sure);
		mDenyBtn = (Button) findViewById(R.id.bt_kidconfirm_deny);
		mSendMessageBtn = (Button) findViewById(R.id.bt_kidconfirm_sendmessage);
		mRemoveOtherBtn = (Button) findViewById(R.id.bt_kidconfirm_remove_other);
		mCoppyBtn = (Button) findViewById(R.id.bt_kidconfirm_copy);
		mSendMessageBtn = (Button) findViewById(R.id.bt_kidconfirm_sendmessage);
		// Every action button reports to this activity's onClick, which dispatches on the view id.
		mSureBtn.setOnClickListener(this);
		mDenyBtn.setOnClickListener(this);
		mSendMessageBtn.setOnClickListener(this);
		mRemoveOtherBtn.setOnClickListener(this);
		mCoppyBtn.setOnClickListener(this);
		mFmaliyInfoListView = (ListView) findViewById(R.id.lv_familyinfo_list);

		addressView = findViewById(R.id.rl_address);
		healthView = findViewById(R.id.rl_health);
		ethnicView = findViewById(R.id.rl_ethnic);
		mRemoveBtn = (Button) findViewById(R.id.bt_kidconfirm_remove);
		mRemoveBtn.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
	}

	/**
	 * when initialize the performance title info, you can define it in here
	 */
	@Override
	protected void initTitle() {
		// The title is the name of the Kid read from the intent in initData.
		mTitleName.setText(children.getName());
	}

	/**
	 * handles the broadcasts registered in setBroadcastFilter
	 * */
	@Override
	public void onReceive(String action, int key, Bundle bundle) {
		super.onReceive(action, key, bundle);
		// This broadcast carries the reply to removeKid's post, so the removal progress dialog is
		// closed first, whatever the outcome. Code "e0000" closes the page, "e2022" shows the
		// denied message, and any other code shows the generic failure message.
		if ("remove_kid".equalsIgnoreCase(action)) {
			dismissProgressDialog();
			JsonHandler handler = (JsonHandler) bundle.get("class_kids_key");
			if ("e0000".equals(handler.code)) {
				finish();
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_remove_success);
			} else if ("e2022".equals(handler.code)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_remove_fail_deny);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_remove_fail);
			}
		} else if ("set_class_remove".equalsIgnoreCase(action)) {
			finish();
		}
	}

	/**
	 * in here you can initialize the datas Object of this page
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Loader used by initKidInfoView to fetch the avatar into mAvatar.
		mImageloaLoader = new ImageLoader(mCurrentActivity, -1);	
		ParentDbUtils mParentDbUtils = new ParentDbUtils();
		mKidRecordDbUtils = new KidRecordDbUtils();
		Intent intent = getIntent();
		// Both modes and all three tasks rely on this Kid; its id is the key of every request the
		// page sends.
		children = (Kid) intent.getSerializableExtra("kids_info");
		tag = intent.getExtras().getString("kids_confirm_tag");
		// The confirm mode hides the address and health rows and restyles the ethnic row as the
		// last of its group. The detail text is filled later by GetKidInfoByKid.
		if ("from_title".equalsIgnoreCase(tag)) {
			mSureBtn.setVisibility(View.VISIBLE);
			mDenyBtn.setVisibility(View.VISIBLE);
			mRemoveBtn.setVisibility(View.GONE);
			mSendMessageBtn.setVisibility(View.GONE);
			mRemoveOtherBtn.setVisibility(View.GONE);
			mCoppyBtn.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			healthView.setVisibility(View.GONE);
			ethnicView.setBackgroundResource(R.drawable.setting_last_normal);
			
		} else if ("from_content".equalsIgnoreCase(tag)) {
			mSureBtn.setVisibility(View.GONE);
			mDenyBtn.setVisibility(View.GONE);
			mRemoveBtn.setVisibility(View.VISIBLE);
			mSendMessageBtn.setVisibility(View.GONE);
			mRemoveOtherBtn.setVisibility(View.VISIBLE);
			mCoppyBtn.setVisibility(View.GONE);
			tips.setVisibility(View.GONE);
			initKidInfoView();
			children.family_info = mParentDbUtils.queryAllParentsByKid(children.getId());
		}
		// Gives the adapter an empty list in place of null and hides the family heading;
		// GetKidInfoByKid may show it again after a successful fetch.
		if (children.family_info == null) {
			mFamilyInfoTag.setVisibility(View.GONE);
			children.family_info = new ArrayList<>();
		}

		mAdapter = new FamilyListAdapter(children.family_info, mCurrentActivity);
		mFmaliyInfoListView.setAdapter(mAdapter);
		mDialog = new ProgressDialog(mCurrentActivity);
		mDialog.setTitle(R.string.title_kid_confirm_post);
		mDialog.setMessage(getString(R.string.tips_kid_confirm_posting));
		mDialog.setIndeterminate(false);
	}

	/**
	 * 初始化孩子信息视图
	 */
	private void initKidInfoView() {
		mKidName.setText(children.getName());
		mKidNick.setText(children.getNick());
		mKidBirth.setText(children.getBirth());
		mKidEthnic.setText(children.getEthnic());
		mKidAddress.setText(children.getAddress());
		mKidHealth.setText(children.getHealth());
		mImageloaLoader.get(children.getAvatar(), mAvatar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the gallery or crop screen in confirm mode
		// starts another fetch and shows the dialog again.
		if ("from_title".equalsIgnoreCase(tag)) {
			new GetKidInfoByKid().execute();
			mDialog.show();
		}
	}

	/**
	 * when you want to listen to some request from server, you just add there,
	 * you can add more than one
	 */
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("remove_kid");
		filter.addAction("set_class_remove");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.bt_kidconfirm_deny) {
			// Deny sends "0" as the permitted value and accept sends "1"; both go through the same
			// task and dialog.
			mDialog.show();
			new ConfirmTask(mCurrentActivity).execute("0");
		} else if (id == R.id.bt_kidconfirm_sure) {
			mDialog.show();
			new ConfirmTask(mCurrentActivity).execute("1");
		} else if (id == R.id.bt_kidconfirm_sendmessage) {
			startChatActivity();
		} else if (id == R.id.bt_kidconfirm_remove) {
			showTipsDialog();
		} else if (id == R.id.bt_kidconfirm_remove_other) {
			startSelectClasses("remove_to_other_class");
		} else if (id == R.id.bt_kidconfirm_copy) {
			startSelectClasses("copy_to_other_class");
		} else if (id == R.id.iv_kid_avatar) {
			// The picked image returns to onActivityResult under RESULT_LOAD_IMAGE.
			ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);
		}
	}

	/**
	 * 跳转选择班级页面
	 * 
	 * @param operationType
	 * 
	 */
	public void startSelectClasses(String operationType) {
		// SelectClassActivity receives the operation type ("remove_to_other_class" or
		// "copy_to_other_class") and the kid id.
		Intent intent = new Intent(mCurrentActivity, SelectClassActivity.class);
		intent.putExtra("classes_operation_type", operationType);
		intent.putExtra("kid_id", children.getId());
		startActivity(intent);
	}

	/**
	 * 跳入群聊天
	 */
	public void startChatActivity() {
		Intent intent = new Intent(mCurrentActivity, GroupsChatActivity.class);
		// intValue is called on the group id, so the Kid must carry one for the chat screen to
		// open.
		intent.putExtra("group_id", children.getCgroup_id().intValue());
		intent.putExtra("group_name", children.getName());
		startActivity(intent);
	}

	/**
	 * Posts the accept or deny decision for children. A null reply counts as a server error. Only
	 * a parsed reply with code "e0000" shows success and closes the page; anything else shows the
	 * failure toast.
	 */
	class ConfirmTask extends AsyncTask<String, Void, String> {

		private Context mContext;

		public ConfirmTask(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Both request fields are sent as strings, with the kid id turned into text by
			// concatenation.
			TreeMap<String, String> param = new TreeMap<String, String>();
			param.put("kid_id", children.getId() + "");
			param.put("permitted", params[0]);
			return AppContext.getInstance().mNetManager.sendHttpPostRequest("class/kids", param);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result == null) {
				ToastUtils.showLongToast(mContext, R.string.tips_server_error);
			} else {
				Gson gson = new Gson();
				JsonHandler handler = gson.fromJson(result, JsonHandler.class);
				if (handler != null && "e0000".equals(handler.code)) {
					ToastUtils.showLongToast(mContext, R.string.kid_confirm_ok);
					mCurrentActivity.finish();
				} else {
					ToastUtils.showLongToast(mContext, R.string.kid_confirm_faile);
				}
			}
		}

	}

	/**
	 * 获取孩子信息
	 */
	class GetKidInfoByKid extends AsyncTask<Void, Void, Kid> {

		@Override
		protected Kid doInBackground(Void... params) {
			// Fetches "class/kid" for the current id and attaches the reply's family_info to its
			// kid_info. It returns null when the reply, the handler, data or kid_info is missing,
			// and onPostExecute reports that as a network error.
			TreeMap<String, String> param = new TreeMap<String, String>();
			param.put("kid_id", children.getId() + "");
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("class/kid", param);
			if (result != null) {
				System.out.println(result);
				Gson gson = new Gson();
				KidHandler handler = gson.fromJson(result, KidHandler.class);
				// Each link in the chain is checked, so a reply without data yields null rather
				// than an exception.
				Kid kid_info = (handler != null && handler.data != null) ? handler.data.kid_info : null;
				if (kid_info != null) {
					kid_info.family_info = handler.data.family_info;
					return kid_info;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Kid kid) {
			super.onPostExecute(kid);
			mDialog.dismiss();
			if (kid != null) {
				// The local avatar and id are copied onto the fetched Kid before it replaces
				// children, so later requests keep the same id and the displayed avatar is not
				// swapped for the server's.
				kid.setAvatar(children.getAvatar());
				kid.setId(children.getId());
				children = kid;
				// The list is reset only when the reply has at least one family member; an empty
				// or missing list leaves the previous adapter data and heading untouched.
				if (kid.family_info != null && kid.family_info.size() > 0) {
					mFamilyInfoTag.setVisibility(View.VISIBLE);
					mAdapter.resetDatas(kid.family_info);
				}
				initKidInfoView();
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
			}
		}
	}

	/**
	 * 请求服务器将孩子移出班级
	 */
	private void removeKid() {
		// Asks the server to take the kid out of the class with quit set to "1". The call returns
		// nothing here; the answer is delivered as the "remove_kid" broadcast.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("kid_id", children.getId() + "");
		params.put("quit", "1");
		AppContext.getInstance().mNetManager.sendPostRequest("class/kids", params, 1048582);
	}

	private AlertDialog mTipsDialog;
	private ProgressDialog mProgress;
	/**
	 * Request codes that let onActivityResult tell the gallery result (120) from the crop result
	 * (121).
	 */
	public static final int RESULT_LOAD_IMAGE = 120;
	public static final int RESULT_CROP_IMAGE = 121;
	private KidRecordDbUtils mKidRecordDbUtils;

	private void showTipsDialog() {
		// The dialog is built once and reused on later taps.
		if (mTipsDialog == null) {
			mTipsDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips).setMessage(R.string.tips_remove_kid).setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request goes out before the progress dialog appears; onReceive closes
					// that dialog when the reply broadcast arrives.
					removeKid();
					mTipsDialog.dismiss();
					showProgressDialog();
				}
			}).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mTipsDialog.dismiss();
				}
			}).create();
		}
		mTipsDialog.show();
	}

	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.tips_remove_kid_inrequesting));
		}
		mProgress.show();
	}

	private void dismissProgressDialog() {
		// The check lets onReceive call this even when no removal dialog was ever created or
		// shown.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled gallery or crop screen may return no intent, and then nothing happens.
		if (data == null)
			return;
		// Any Exception or Error from starting the crop or reading its bitmap is only printed, and
		// the page stays open.
		try {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, uri);
			} else if (requestCode == RESULT_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
				getImageToView(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示裁剪后的图片并上传
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// The crop result carries the bitmap in the "data" extra. Without extras nothing happens,
		// and a missing bitmap shows a failure toast.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			} else {
				// The new picture is shown before the upload starts and stays shown even if the
				// upload later fails.
				mAvatar.setImageBitmap(photo);
				new UploadAvatarTask().execute(photo);
			}
		}
	}

	/**
	 * 上传孩子头像
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// The bitmap is saved to a file first because the upload call takes a file path.
			String filePath = ImageUtils.saveImage(params[0], mCurrentActivity);
			String result = uploadAvatar(filePath);
			return result;
		}

		private String uploadAvatar(String filePath) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("kid_id", children.getId() + "");
			return AppContext.getInstance().mNetManager.uploadMedia("class/set_kid_avatar", params, filePath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a reply with code "e0000" stores the returned URL on children, writes the kid
			// to the local record database and broadcasts "refresh_kidrecrod". Any other reply is
			// ignored without a message.
			if (result != null) {
				Gson gson = new Gson();
				UpdateHandler handler = gson.fromJson(result, UpdateHandler.class);
				if (handler != null && "e0000".equals(handler.code)) {
					children.setAvatar(handler.data.url);
					mKidRecordDbUtils.updateKid(children);
					AppContext.getInstance().getBroadcast().sendBroadcast("refresh_kidrecrod", 1048578);
				}
			}
		}

	}
}
