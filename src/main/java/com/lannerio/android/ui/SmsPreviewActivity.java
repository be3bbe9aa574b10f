package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.ContactBean;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.common.Contacts;
import com.lannerio.android.db.common.ContactsDbUtils;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

/**
 * Confirms sending an invitation SMS to contacts chosen on the previous screen. initData fills a
 * preview line with the current user's name and the school and class names, and reads the chosen
 * contacts from the "seleted_contacts" intent extra. The confirm button shows a non-cancelable
 * dialog and runs PostContactTask, which posts the comma-joined numbers to "class/invite_kids". On
 * code "e0000" it broadcasts "invate_success" and runs BulkInsertTask to record the numbers in the
 * local contacts table.
 */
public class SmsPreviewActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private TextView mSmsInfo;
	private ProgressDialog mLoadingDialog;
	private ContactsDbUtils mDbUtils;
	private List<ContactBean> datas;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sms_preview;
	}

	@Override
	protected void initTitle() {
		title.setText(R.string.title_select_contact);
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.title_name);
		Button mSureBtn = (Button) findViewById(R.id.send_notice);
		mSureBtn.setVisibility(View.VISIBLE);
		mSureBtn.setText(R.string.btn_sure);
		mSureBtn.setOnClickListener(this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mSmsInfo = (TextView) findViewById(R.id.tv_sms_info);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 获取当前用户、学校和班级
		Account mCurrentAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		String mCurrentUserName = UIUtils.trimName(mCurrentAccount.getName());
		String mCurrentClassName = AppContext.getInstance().mAccountManager.getCurrentClassesName();
		String mCurrentSchoolName=AppContext.getInstance().mAccountManager.getCurrentSchoolName();
		
		// School and class names are joined into a single format argument, after the trimmed user
		// name.
		mSmsInfo.setText(getString(R.string.sms_preview_info, mCurrentUserName,mCurrentSchoolName+mCurrentClassName));
		// Both tasks iterate this list, so the extra must hold a list for sending to work.
		datas = (List<ContactBean>) getIntent().getSerializableExtra("seleted_contacts");
		mDbUtils = new ContactsDbUtils();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	private void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(mCurrentActivity);
			mLoadingDialog.setMessage(getString(R.string.tips_sending_phonenumber));
		}
		// Set on every call because the same dialog instance is reused after the first creation.
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.back == v.getId()) {
			finish();
		} else if (R.id.send_notice == v.getId()) {
			// Both calls run on the UI thread, so onPostExecute cannot run before this handler
			// returns and the dialog is always shown before it is dismissed.
			new PostContactTask().execute();
			showLoadingDialog();
		}
	}

	/**
	 * 将被邀请人信息存入数据库，避免重复发送信息
	 */
	class BulkInsertTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 加入数据库，以后不再进行选择
			for (ContactBean mContact : datas) {
				// Numbers already stored are skipped, so sending to the same contact twice adds no
				// duplicate row.
				Contacts mHasSendedContact = mDbUtils.queryContactsByPhoneNumber(mContact.phoneNumber);
				if (mHasSendedContact == null) {
					Contacts newContact = new Contacts();
					newContact.setPhone_number(mContact.phoneNumber);
					mDbUtils.insertContact(newContact);
				}
			}
			return null;
		}

	}

	class PostContactTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return postPhoneNumber();
		}

		/**
		 * 上传电话
		 */
		private String postPhoneNumber() {
			TreeMap<String, String> params = new TreeMap<String, String>();
			StringBuffer sb = new StringBuffer();
			// Each trimmed number is followed by a comma, e.g. numbers a and b build "a,b,", and
			// the next line cuts the trailing comma to give "a,b".
			for (ContactBean contact : datas) {
				sb.append(UIUtils.trimPhonNumber(contact.phoneNumber)).append(
						",");
			}
			String mobiles = sb.substring(0, sb.length() - 1);
			params.put("mobiles", mobiles);
			String json = AppContext.getInstance().mNetManager.sendHttpPostRequest(
					"class/invite_kids", params);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen is closed before the result is reported; the toasts below still use
			// mCurrentActivity as their context.
			dismissLoadingDialog();
			finish();

			// 判断是否网络的问题
			if (!TextUtils.isEmpty(result)) {
				JsonHandler mJsonHandler = new Gson().fromJson(result, JsonHandler.class);
				if ("e0000".equals(mJsonHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_msg_send_success);
					// Tells other listeners the invitation went through, with type 1048581.
					AppContext.getInstance().sendBroadcast(
							"invate_success",
							1048581);

					// 将被邀请人插入数据库，以便邀请列表中排除这些人
					new BulkInsertTask().execute();

				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_unknown_error);
				}
			} else {
				if (!NetUtils.hasNetwork(mCurrentActivity)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
				}
			}

		}

	}
}
