/*
 * Hosts four tab screens in one window with ActivityGroup's LocalActivityManager. The static maps
 * turn a tab index into a child activity class and a tag. gotoTab runs that child and puts its
 * decor view into the content container, then marks the matching icon selected. Startup starts
 * UploadService, registers a receiver with the app-wide DataBroadcast, opens tab 1 and schedules
 * RefreshMessageService every ten minutes. onDestroy cancels that schedule, and a "login_out"
 * intent swaps this screen for LoginActivity.
 */
package com.lannerio.teacher.android.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.broadcast.DataBroadcast;
import com.lannerio.teacher.android.service.RefreshMessageService;
import com.lannerio.teacher.android.service.UploadService;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MainTabsActivity extends ActivityGroup implements DataBroadcast.DataBroadcasterListener, View.OnClickListener
{
	public static final String TAB_NOTIFY = "tab_nofity";
	public static final String TAB_ALBUMWALL = "tab_albumwall";
	public static final String TAB_BABYRECORD = "tab_babyrecord";
	public static final String TAB_CHAT = "tab_chat";

	/**
	 * Keys 0 to 3 must match the mTabViews order and the indexes used in onClick.
	 */
	public static Map<Integer, Class<?>> TAB_ACTIVITY = new HashMap<Integer, Class<?>>();

	public static Map<Integer, String> ACTIVITY_TAG = new HashMap<Integer, String>();

	/**
	 * The order is notify, album wall, kids record and chat, the same as the map keys.
	 */
	public ImageView[] mTabViews = new ImageView[4];

	/**
	 * Only onClick changes this, so the gotoTab(1) at startup leaves it at 0.
	 */
	public int mCurrentSelectTabIndex = 0;

	private ViewGroup mBodyContainers;

	private TextView mNotifyCountView;

	private BroadcastReceiver mReceiver;

	static
	{
		TAB_ACTIVITY.put(0, NotifyActivity.class);
		TAB_ACTIVITY.put(1, AlbumWallActivity.class); // 班级相册
		TAB_ACTIVITY.put(2, KidsRecordActivity.class);
		TAB_ACTIVITY.put(3, GroupsChatSessionActivity.class);

		ACTIVITY_TAG.put(0, TAB_NOTIFY);
		ACTIVITY_TAG.put(1, TAB_ALBUMWALL);
		ACTIVITY_TAG.put(2, TAB_BABYRECORD);
		ACTIVITY_TAG.put(3, TAB_CHAT);

	}

	public static final int LOGIN_OUT = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab_layout);

		// initView must come first because gotoTab needs mBodyContainers and mTabViews already
		// set.
		initView();
		initData();
		initTabIndicateRegion();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopMessageRefreshServie();
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		// A missing extra reads as 0 and is ignored; only the value LOGIN_OUT finishes the tabs
		// and opens the login screen.
		if (intent.getIntExtra("login_out", 0) == LOGIN_OUT)
		{
			finish();
			Intent intentlogin = new Intent(this, LoginActivity.class);
			UIUtils.startActivityWrapper(getCurrentActivity(), intentlogin);
		}
	}

	private void initView()
	{
		mBodyContainers = (ViewGroup) findViewById(R.id.content);
		initTabIndicateRegion();

		ImageView camera = (ImageView) findViewById(R.id.camera_tab);
		camera.setOnClickListener(this);

		mNotifyCountView = (TextView) findViewById(R.id.tv_new_msg_count);

		/** 加载tab内容 */
		ImageView notifytab = (ImageView) findViewById(R.id.notify_tab);
		notifytab.setOnClickListener(this);

		ImageView albummwalltab = (ImageView) findViewById(R.id.albumwall_tab);
		albummwalltab.setOnClickListener(this);

		ImageView babyrecordtab = (ImageView) findViewById(R.id.babyrecord_tab);
		babyrecordtab.setOnClickListener(this);

		ImageView chattab = (ImageView) findViewById(R.id.chat_tab);
		chattab.setOnClickListener(this);

		ImageView camerabtn = (ImageView) findViewById(R.id.camera_tab);
		camerabtn.setOnClickListener(this);

		mTabViews[0] = notifytab;
		mTabViews[1] = albummwalltab;
		mTabViews[2] = babyrecordtab;
		mTabViews[3] = chattab;

	}

	private void initData()
	{
		startUploadService();
		initIntentFilter();

		gotoTab(1);
		//启动通知刷新服务
		startMessageRefreshService();
	}

	// 设置层高,根据屏幕宽度计算高度
	private void initTabIndicateRegion()
	{
		TableRow navigation = (TableRow) findViewById(R.id.tr_bottom_navigation);
		ViewGroup.LayoutParams layoutParams = navigation.getLayoutParams();
		// The bar keeps a 120:640 ratio to the screen width; for a width of 1080 this gives 129600
		// / 640 = 202 pixels, with the fraction dropped by integer division.
		int hight = AppContext.getInstance().mScreenWidth * 120 / 640;
		layoutParams.height = hight;
		layoutParams.width = AppContext.getInstance().mScreenWidth;
		navigation.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(final View v)
	{
		int viewid = v.getId();
		switch (viewid)
		{
			case R.id.notify_tab:
				mCurrentSelectTabIndex = 0;
				gotoTab(0);
				break;
			case R.id.albumwall_tab:
				mCurrentSelectTabIndex = 1;
				gotoTab(1);
				break;
			// The camera icon is not a tab: it starts a separate activity and leaves the selected
			// tab unchanged.
			case R.id.camera_tab:
				Intent intent = new Intent(MainTabsActivity.this, CameraActivity.class);
				UIUtils.startActivityWrapper(MainTabsActivity.this, intent);
				break;
			case R.id.babyrecord_tab:
				mCurrentSelectTabIndex = 2;
				gotoTab(2);
				break;
			case R.id.chat_tab:
				mCurrentSelectTabIndex = 3;
				gotoTab(3);
				break;
			default:
				break;
		}
	}

	@Override
	public void onReceive(final String action, final int type, final Bundle bundle)
	{

	}

	/**
	 * 返回值：Broadcast <br>
	 */
	private DataBroadcast getBroadCast()
	{
		return AppContext.getInstance().getBroadcast();
	}

	private void initIntentFilter()
	{
		// The receiver comes from the shared DataBroadcast and delivers to this activity's
		// onReceive.
		mReceiver = getBroadCast().getReceiver(this);
		IntentFilter filter = new IntentFilter();

		setBroadCastIntenFilter(filter);
		getBroadCast().registerReceiver(mReceiver, filter);

	}

	private void setBroadCastIntenFilter(final IntentFilter intentfilter)
	{
	}

	private void gotoTab(final int index)
	{
		if (mBodyContainers != null)
		{
			// The previous tab's view is removed so that only one child view fills the container.
			// The manager reuses an existing child with the same tag and intent, so a tab keeps
			// its state across switches.
			mBodyContainers.removeAllViews();
			Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG.get(index),
					new Intent(MainTabsActivity.this, TAB_ACTIVITY.get(index)));
			View decorview = window.getDecorView();

			if (decorview != null)
			{
				decorview.setFocusable(true);
				decorview.setFocusableInTouchMode(true);
				decorview.requestFocus();
				mBodyContainers.addView(decorview);
			}

			decorview.requestFocus();
			final int tabcount = mTabViews.length;
			// Exactly one icon, the one at index, ends up selected.
			for (int i = 0; i < tabcount; i++)
			{
				if (index == i)
				{
					mTabViews[i].setSelected(true);
				}
				else
				{
					mTabViews[i].setSelected(false);
				}
			}
		}
	}

	/**
	 * 描述：启动上传服务
	 */
	public void startUploadService()
	{
		Intent intent = new Intent(this, UploadService.class);
		// The service is started here and nothing in this class stops it.
		startService(intent);

	}
	/**
	 * 启动消息通知刷新服务
	 */
	private void startMessageRefreshService()
	{
		// elapsedRealtime为系统开机以来的毫秒数，

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(this, RefreshMessageService.class);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same service and request
		// code 0, so repeated starts leave only one schedule.
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		long triggerAtTime = SystemClock.elapsedRealtime();

		// ELAPSED_REALTIME counts from boot and does not wake the device. The first run is due
		// immediately, then one every 600000 ms.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, 10 * 60 * 1000, pi); // 10m

	}
	/**
	 * 关闭消息刷新服务
	 */
	private void stopMessageRefreshServie()
	{
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(this, RefreshMessageService.class);

		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		// The pending intent is rebuilt with the same service and request code, so it matches the
		// one scheduled at startup and cancel removes that alarm.
		am.cancel(pi);

		// Cancelling stops future runs only; this also stops an instance that is already running.
		stopService(i);
	}

}
