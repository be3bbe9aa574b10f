/*
 * Loads the device's contacts that have phone numbers on a background task and shows them in a
 * selectable list. Each contact whose number is already in the local contacts database is flagged
 * as sent. Tapping rows adds or removes them from the contacts list, which enables the confirm
 * button and is handed to SmsPreviewActivity. initData must build the pinyin format and the shared
 * polyphone map before starting the task, because getPhoneContacts reads both. onResume reads
 * mSpUtils, which initData creates, so it relies on initData having run first.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.ContactBean;
import com.lannerio.android.db.common.Contacts;
import com.lannerio.android.db.common.ContactsDbUtils;
import com.lannerio.android.ui.adapter.SelectContactAdapter;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class SelectContactsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener
{
	private ListView mContentLv;
	private SelectContactAdapter mAdapter;
	/**
	 * Holds only the contacts the user has selected; the full loaded list lives in the adapter.
	 */
	private ArrayList<ContactBean> contacts;
	private TextView title, mNoDataTips;
	private ProgressDialog mLoadingDialog;
	private Button mSureBtn;
	private SharePreferenceUtil mSpUtils;
	private ContactsDbUtils mDbUtils;
	/**
	 * Numbers already recorded in the local database; the loading task uses them to set hasSended
	 * on matching contacts.
	 */
	private List<Contacts> hasSendedDatas;
	/**
	 * Static, so it is shared by every instance and filled only once per process. It maps a name's
	 * first character to a reading whose first letter becomes the list initial.
	 */
	public static Map<String,String> mDuoyinxingMap=new HashMap<String, String>();
	private HanyuPinyinOutputFormat mFormat;
	private AlertDialog mTips;
	/**
	 * Column order matters: the loading loop reads the ID at index 0, the name at 1 and the
	 * phone-number count at 2.
	 */
	private final String[] selectCol = new String[] { ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER };

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_select_contacts;
	}

	@Override
	protected void initTitle()
	{
		title.setText(R.string.title_select_contact);
	}

	@Override
	protected void findViewById()
	{
		mContentLv = (ListView) findViewById(R.id.lv_content);
		mAdapter = new SelectContactAdapter(mCurrentActivity);
		mContentLv.setAdapter(mAdapter);
		mContentLv.setOnItemClickListener(this);
		title = (TextView) findViewById(R.id.title_name);
		mSureBtn = (Button) findViewById(R.id.send_notice);
		mSureBtn.setVisibility(View.VISIBLE);
		mSureBtn.setText(R.string.btn_sure);
		mSureBtn.setOnClickListener(this);
		mSureBtn.setEnabled(false);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mNoDataTips = (TextView) findViewById(R.id.tv_tips_no_datas);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag defaults to true. Inside the branch the stored value is always false, so the
		// tip dialog appears only on the first visit.
		boolean	mFirstOpenFlag = mSpUtils.getBooleanValue(
				"select_is_first_open", true);
		if (mFirstOpenFlag)
		{	
			showFirstOpenDialog();
			mSpUtils.writeBooleanValue("select_is_first_open",
					mFirstOpenFlag?false:true);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		showLoadingDialog();
		mDbUtils=new ContactsDbUtils();
		hasSendedDatas=mDbUtils.queryAllContacts();
		contacts = new ArrayList<ContactBean>();
		mSpUtils=new SharePreferenceUtil(mCurrentActivity,"homeworkarticle");
		//初始化名字转换成拼音的格式变量
		mFormat=new HanyuPinyinOutputFormat();
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Filled only when empty. Each array entry is split on the first comma into key and value,
		// so later activities reuse the existing map.
		if(mDuoyinxingMap!=null&&mDuoyinxingMap.size()==0)
		{
			String strs[]=getResources().getStringArray(R.array.duoyinxing_array);
			for (String string : strs)
			{
				String[] namepinyin=string.split(",");
				mDuoyinxingMap.put(namepinyin[0], namepinyin[1]);
			}
		}
		// started once the pinyin format and the polyphone map it reads are ready
		new LoadingContactsTask().execute();
	}

	class LoadingContactsTask extends AsyncTask<Void, Void, ArrayList<ContactBean>>
	{

		@Override
		protected ArrayList<ContactBean> doInBackground(Void... params)
		{
			ArrayList<ContactBean> datas = getPhoneContacts();
			// This is an exact string match against numbers that getPhoneContacts has already
			// trimmed. It compares every contact with every stored row, and duplicate matches just
			// set the flag again.
			if(hasSendedDatas!=null&&hasSendedDatas.size()>0)
			{
				for (ContactBean contact : datas)
				{
					for (Contacts temp : hasSendedDatas)
					{
						if(temp.getPhone_number().equals(contact.phoneNumber))
						{
							contact.hasSended=true;
						}
					}
				}
			}
			return datas;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactBean> result)
		{
			super.onPostExecute(result);
			dismissLoadingDialog();
			// result is never null, because getPhoneContacts always returns a new list, possibly
			// empty.
			if(result.size()==0)
			{
				mNoDataTips.setVisibility(View.VISIBLE);
			}else
			{
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}
		}

		private ArrayList<ContactBean> getPhoneContacts()
		{
			ContentResolver resolver = mCurrentActivity.getContentResolver();
			// Sorted ascending by the primary sort key, and the adapter receives the rows in this
			// order.
			Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, selectCol,
					null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " asc");
			ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
			if (phoneCursor != null)
			{
				if (phoneCursor.moveToFirst())
				{
					do
					{
						String contactId = phoneCursor.getString(0);
						String userName = phoneCursor.getString(1);
						int count = phoneCursor.getInt(2);
						// Contacts without a phone number are skipped, so they cost no second
						// query.
						if (count > 0)
						{
							// Runs one extra query per contact, with the contact ID written
							// straight into the selection.
							Cursor phones = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
									null, null);
							if (phones != null)
							{
								if (phones.moveToFirst())
								{
									do
									{
										String phoneNumber = phones
												.getString(phones
														.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
										String phoneType = phones
												.getString(phones
														.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
										// Numbers are trimmed before validation. Invalid ones are
										// dropped, and a contact with two valid numbers yields two
										// beans.
										phoneNumber=UIUtils.trimPhonNumber(phoneNumber);
										if(UIUtils.isValidPhoneNumber(phoneNumber))
										{
											ContactBean mContact=new ContactBean();
											mContact.phoneNumber=phoneNumber;
											mContact.desplayName=userName;
											mContact.type=phoneType;
											// If the first character of the name has a polyphone
											// entry, the initial is the lowercased first letter of
											// that entry. Otherwise it is computed from the
											// lowercased name with the toneless pinyin format.
											String lastName=mDuoyinxingMap.get(userName.substring(0, 1));
											if(TextUtils.isEmpty(lastName))
											{
												mContact.initial=UIUtils.getInivial(userName.toLowerCase(),mFormat);
											}else
											{
												mContact.initial=lastName.substring(0, 1).toLowerCase();
											}
											contacts.add(mContact);
										}
									} while (phones.moveToNext());
								}
								phones.close();
							}
						}
					} while (phoneCursor.moveToNext());
				}
				phoneCursor.close();
			}
			return contacts;
		}
	}

	private void showLoadingDialog()
	{
		if (null == mLoadingDialog)
		{
			mLoadingDialog = new ProgressDialog(mCurrentActivity);
			mLoadingDialog
					.setMessage(getString(R.string.tips_loading_phonenumber));
		}
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog()
	{
		if (null != mLoadingDialog && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Selection state lives on the bean itself, so the adapter redraw reflects the toggle. The
		// contains check keeps a removal from failing silently on a bean that isn't in the list.
		ContactBean contact=(ContactBean) mAdapter.getItem(position);
		if(contact.isSelected)
		{
			if(contacts.contains(contact))
			{
				contacts.remove(contact);
				
			}
		}else
		{
			contacts.add(contact);
		}
		// The flag is flipped only after the list is updated, because the branch above reads its
		// old value.
		contact.isSelected=!contact.isSelected;
		mAdapter.notifyDataSetChanged();
		changeSureBtnStatus();
	}
	
	private void changeSureBtnStatus()
	{
		// The confirm button is enabled exactly when at least one contact is selected.
		if(contacts.size()>0)
		{
			mSureBtn.setEnabled(true);
		}else
		{
			mSureBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.back == v.getId())
		{
			finish();
		}else if(R.id.send_notice==v.getId())
		{
			startSmsPreviewActivity();
		}
	}
	
	public void startSmsPreviewActivity()
	{
		Intent intent=new Intent(mCurrentActivity,SmsPreviewActivity.class);
		// The whole selection list travels as one extra under the key seleted_contacts.
		intent.putExtra("seleted_contacts", contacts);
		startActivity(intent);
	}

	/**
	 * 功  能: 第一次打开添加联系人界面时弹出提示
	 */
	public void showFirstOpenDialog()
	{
		// The dialog is kept in mTips so the button listener can dismiss it.
		mTips = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_sms_send_is_free)
				.setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mTips.dismiss();
					}
				}).create();
		mTips.show();
	}
	@Override
	protected void setBroadcastFilter(IntentFilter filter)
	{
		filter.addAction("invate_success");
	}
	
	@Override
	protected boolean registerReceiver()
	{
		return true;
	}
	
	@Override
	public void onReceive(String action, int resultCode, Bundle bundle)
	{
		super.onReceive(action, resultCode, bundle);
		// The invate_success broadcast closes this page.
		if("invate_success".equalsIgnoreCase(action))
		{
			finish();
		}
	}
}
