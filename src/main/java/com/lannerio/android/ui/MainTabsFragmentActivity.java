/*
 * Hosts the main screen as four fragment tabs, plus an audio player panel that can slide in to
 * take the tab bar's place. Two static maps, keyed by the same tab tags, give each tab its
 * indicator layout and its fragment class. A display_audiopanel broadcast swaps the tab bar and
 * the panel using paired translation animations. login_out or signature_error closes the activity,
 * and a flag set on back press lets onPause apply a custom exit transition.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.ui.fragment.HomeWorkTabsFragment;
import com.lannerio.android.ui.fragment.ParentingInfoFragment;
import com.lannerio.android.ui.fragment.ProfessionalClassFragment;
import com.lannerio.android.ui.fragment.QaTabsFragment;
import com.lannerio.android.utils.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainTabsFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{

	private static final Integer TABTAG_YRZX = 0;
	private static final Integer TABTAG_KLYZ = 1;
	private static final Integer TABTAG_ZJKT = 2;
	private static final Integer TABTAG_YRWD = 3;

	/**
	 * Both maps must hold the same keys. inittabs walks sMapTabs and looks each key up in
	 * sMapTabsClass, so a key missing from the second map would add a tab with a null fragment
	 * class.
	 */
	private static Map<Integer,Integer> sMapTabs = new HashMap<Integer,Integer>();
	private static Map<Integer,Class<?>> sMapTabsClass = new HashMap<Integer,Class<?>>();
	static {
		sMapTabs.put(TABTAG_YRZX, R.layout.jz_yrzxtabfragment_indicator);
		sMapTabs.put(TABTAG_KLYZ, R.layout.jz_klyztabfragment_indicator);
		sMapTabs.put(TABTAG_ZJKT, R.layout.jz_zjkttabfragment_indicator);
		sMapTabs.put(TABTAG_YRWD, R.layout.jz_yrwdtabfragment_indicator);
		
		sMapTabsClass.put(TABTAG_YRZX, ParentingInfoFragment.class);
		sMapTabsClass.put(TABTAG_KLYZ, HomeWorkTabsFragment.class);
		sMapTabsClass.put(TABTAG_YRWD, QaTabsFragment.class);
		sMapTabsClass.put(TABTAG_ZJKT, ProfessionalClassFragment.class);
	}
	
	private FragmentTabHost mTabHost = null;
	private AccountDbUtils mAccountDbUtils;
	
	private RelativeLayout mAudioPlayPanel;
	private TextView mAudioPanelAlbumTitle;
	private TextView mAudioPanelTrackTitle;
	private ImageView mAudipPlayView;
	
	ObjectAnimator mAnimTabDis;
	ObjectAnimator mAnimTabApperar;
	ObjectAnimator mAnimAudioPanelApperar;
	ObjectAnimator mAnimAudioPanelDis;
	
	/**
	 * Set only by onBackPressed and cleared in onResume. The custom transition in onPause
	 * therefore applies when leaving through the back key, not when another screen opens on top.
	 */
	private boolean mIsBackUseAnimation;
	
	@Override
	protected int getLayoutId() {
		return R.layout.jz_activity_maintabsfragment_layout;
	}
	
	@Override
	protected void findViewById() {
		mAudioPlayPanel = (RelativeLayout)findViewById(R.id.audio_panel);
		mAudioPlayPanel.setVisibility(View.GONE);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mAudipPlayView = (ImageView)findViewById(R.id.audio_play);
		mAudioPanelAlbumTitle = (TextView)findViewById(R.id.mediaalbum_title);
		mAudioPanelTrackTitle = (TextView)findViewById(R.id.mediatrack_title);
		mAudipPlayView.setOnClickListener(this);
	}
	
	@Override
	protected void initTitle() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsBackUseAnimation = false;
		MobclickAgent.onResume(mCurrentActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mCurrentActivity);
		if (mIsBackUseAnimation) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed. The pause that follows finishing arrives later through
		// the lifecycle, so onPause still sees the flag as true.
		mIsBackUseAnimation = true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		
		// The tab host must be set up with the fragment manager and content container before
		// inittabs adds tabs to it.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		inittabs();
		initAnimation();
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
	
	}
	
	/**
	 * Builds four 300 ms translationY animators, measured in pixels. The tab bar and the panel
	 * each leave by moving from 0 to -180 and enter by moving from 180 to 0. The leaving animators
	 * set GONE when they end. The entering ones set VISIBLE, and the panel's entering animator
	 * also resizes the panel to the tab host's current width and height.
	 */
	private void initAnimation(){
		mAnimTabDis = ObjectAnimator.ofFloat(mTabHost,
				"translationY", 0, -180).setDuration(300);
		mAnimTabDis.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mTabHost.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		
		mAnimTabApperar = ObjectAnimator.ofFloat(mTabHost,
				"translationY", 180, 0).setDuration(300);
		mAnimTabApperar.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mTabHost.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		
		mAnimAudioPanelApperar = ObjectAnimator.ofFloat(mAudioPlayPanel,
				"translationY", 180, 0).setDuration(300);
		mAnimAudioPanelApperar.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mAudioPlayPanel.setLayoutParams(new FrameLayout.LayoutParams(mTabHost.getWidth(),mTabHost.getHeight()));
				mAudioPlayPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		
		mAnimAudioPanelDis = ObjectAnimator.ofFloat(mAudioPlayPanel,
				"translationY", 0, -180).setDuration(300);
		mAnimAudioPanelDis.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mAudioPlayPanel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("display_audiopanel");
		filter.addAction("login_out");
		filter.addAction("signature_error");
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if(action.equalsIgnoreCase("display_audiopanel")){
			boolean isdisplay = bundle.getBoolean("is_display_audiopanel", false);
			if(isdisplay){
				// On show, the panel is filled, made visible and sized to the tab host before both
				// animations start, so it rises into place as the tab bar rises out.
				initAudioPanel(MediaPlayManager.getInstance().getMediaAlbum());
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				mAudioPlayPanel.setLayoutParams(new FrameLayout.LayoutParams(mTabHost.getWidth(),mTabHost.getHeight()));
				mAnimTabDis.start();
				mAnimAudioPanelApperar.start();
			}else{
				// On hide, the tab bar is made visible before its animation so it is seen sliding
				// back. The panel becomes GONE only when its own animation ends.
				mTabHost.setVisibility(View.VISIBLE);
				mAnimTabApperar.start();
				mAnimAudioPanelDis.start();
			}
		}
		if(action.equalsIgnoreCase("login_out")){
			finish();
		}else if("signature_error".equalsIgnoreCase(action)){
			finish();

		}
	}

    private View getIndicatorView(int layoutId ){
		View v = getLayoutInflater().inflate(layoutId, null);
		return v;
	}
	
	private void inittabs(){
		//增加相应的tab
		for(Map.Entry<Integer, Integer> entry : sMapTabs.entrySet()){
			mTabHost.addTab(mTabHost.newTabSpec(entry.getKey().toString()).setIndicator(getIndicatorView(entry.getValue())),
					sMapTabsClass.get(entry.getKey()), null);
		}
		mTabHost.setCurrentTab(0);
	}

	/**
	 * Expects a non-null album with a current track, since both titles are read without checks.
	 */
	private void initAudioPanel(MediaAlbum album){
		mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
		mAudioPanelAlbumTitle.setText(album.getTitle());
		mAudioPanelTrackTitle.setText(album.getCurrentPlayingTrack().getTitle());
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		UIUtils.startActivityWrapper(this, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_play:
			if(MediaPlayManager.getInstance().isPlaying()){
				MediaPlayManager.getInstance().pause();
			}else{
				MediaPlayManager.getInstance().start();
			}
			// The play state is read again after the toggle, so the icon reflects what the player
			// reports rather than what was requested.
			mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
			break;
		}
	}
}
