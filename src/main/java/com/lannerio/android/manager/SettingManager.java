package com.lannerio.android.manager;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;

/**
 * Reads and writes the per-account switches as bit flags packed into the int from
 * Account.getSetting(): the mobile-network image, video and upload switches and the two chat push
 * switches.
 */
public class SettingManager {
	/**
	 * Each flag is a distinct bit, so both fit in one setting value: image is 1, video is 2.
	 */
	public static final int MARK_NET_SWITCH_IMAGE = 1;
	public static final int MARK_NET_SWITCH_VIDEO = 1<<1;
	public static final int MARK_NET_SWITCH_UPLOAD = 1<<2;
	public static final int MARK_GROUP_PUSH = 1<<3;
	public static final int MARK_GROUP_PUSH_SINGLE = 1<<5;

	/**
	 * The setting of an account that has none stored: only the image switch on.
	 */
	public static final int DEFAULT_SETTING = MARK_NET_SWITCH_IMAGE;
	
	private AccountDbUtils mAccountDbUtils;
	private Account mAccount;
	private AccountManager mAccountManager;
	
	public SettingManager(DBManager dbManager) {
		this.mAccountDbUtils = new AccountDbUtils(dbManager);
		this.mAccount = this.mAccountDbUtils.getCurrentLoginAccount();
	}

	/**
	 * Works on the account manager's current account, so a switch set here is seen by every
	 * holder of that account.
	 */
	public SettingManager(AccountManager accountManager) {
		this.mAccountManager = accountManager;
		this.mAccountDbUtils = accountManager.getAccountDbUtils();
	}

	/**
	 * For the account just logged in, through the app's account manager.
	 */
	public SettingManager() {
		this(AppContext.getInstance().mAccountManager);
	}
	
	public AccountDbUtils getAccountDbUtils() {
		// Falls back to the app-wide DBManager whenever the field is null.
		if(mAccountDbUtils == null) {
			mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		}
		
		return mAccountDbUtils;
	}
	/**
	 * 雷，这样没有通知更改 的 状态就不一致
	 */
	public Account getCurrentLoginAccount() {
		// The account is loaded once and then cached; a null result is retried on the next call.
		if(mAccount == null) {
			mAccount = mAccountManager != null ? mAccountManager.getCurrentAccount()
					: getAccountDbUtils().getCurrentLoginAccount();
		}
		return mAccount;
	}
	
	public boolean getImageSwitchState() {
		// With no stored setting, image defaults to on and video to off; with no account both fall
		// through to the same defaults.
		if(getCurrentLoginAccount()!=null && 
				getCurrentLoginAccount().getSetting()==null) {
			return true;
		}
		if(getCurrentLoginAccount()!=null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_IMAGE);
		}
		return true;
	}
	
	public boolean getVedioSwitchState() {
		
		if(getCurrentLoginAccount()!=null && 
				getCurrentLoginAccount().getSetting()==null) {
			return false;
		}
		if(getCurrentLoginAccount()!=null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_VIDEO);
		}
		return false;
	}
	
	
	/**
	 * 开启时设置 setting 中的 mark 位，关闭时清除该位
	 * @param isOn 是否开启
	 * @param mark 标志位
	 * @param setting 原设置值
	 * @return 新的设置值
	 */
	public static int getSettingCode(boolean isOn, int mark, int setting) {
		// Example: setting 3 with mark 2 turned off gives 1; setting 1 with mark 2 turned on gives
		// 3.
		if(isOn) {
			setting = setting | mark; 
		} else {
			setting = setting & ~mark;
		}
		return setting;
	}
	
	public boolean getPreferenceTag(int setting, int mark) {
		// True only when every bit of mark is set; a mark of 0 is always true.
		if((setting & mark) == mark) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getGroupPushSwitchState() {
		return getPreferenceTag(getCurrentSetting(), MARK_GROUP_PUSH);
	}

	public boolean getGroupPushSingleSwitchState() {
		return getPreferenceTag(getCurrentSetting(), MARK_GROUP_PUSH_SINGLE);
	}

	public void setImageSwitchStatus(boolean isOn) {
		setSwitchStatus(isOn, MARK_NET_SWITCH_IMAGE);
	}

	public void setVideoSwitchStatus(boolean isOn) {
		setSwitchStatus(isOn, MARK_NET_SWITCH_VIDEO);
	}

	public void setUploadDataSwitchStatus(boolean isOn) {
		setSwitchStatus(isOn, MARK_NET_SWITCH_UPLOAD);
	}

	public void setGroupPushSwitchStatus(boolean isOn) {
		setSwitchStatus(isOn, MARK_GROUP_PUSH);
	}

	public void setGroupPushSingleSwitchStatus(boolean isOn) {
		setSwitchStatus(isOn, MARK_GROUP_PUSH_SINGLE);
	}

	private int getCurrentSetting() {
		Account account = getCurrentLoginAccount();
		return account != null && account.getSetting() != null ? account.getSetting() : DEFAULT_SETTING;
	}

	/**
	 * Sets or clears the bit in the current account's setting and stores the account (with
	 * insertAccount, as updateAccount would keep the stored setting). Without an account it does
	 * nothing.
	 */
	private void setSwitchStatus(boolean isOn, int mark) {
		Account account = getCurrentLoginAccount();
		if (account != null) {
			account.setSetting(getSettingCode(isOn, mark, getCurrentSetting()));
			getAccountDbUtils().insertAccount(account, false);
		}
	}

	/**
	 * 获取需要 Update 的 account
	 */
	public Account getCurrentAccount() {
		return getCurrentLoginAccount();
	}
}
