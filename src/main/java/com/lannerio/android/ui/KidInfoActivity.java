/*
 * Shows the details of one kid, taken from the Serializable extra "kids_info" of the launching
 * intent. onCreate inflates the layout, binds the views, sets the title and then copies the Kid's
 * fields into them. The avatar is fetched through ImageLoader, which shows a placeholder until the
 * image arrives. The title-bar back button finishes the screen through onBackPressed.
 */
package com.lannerio.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.utils.ImageLoader;

public class KidInfoActivity extends Activity implements View.OnClickListener
{
	private TextView title_name, kid_name, kid_guardian, kid_guardian_mobile, kid_address;

	private TextView kid_nick, kid_ethnic, kid_birth;

	private ImageView kid_avatar;

	private ImageButton back;

	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kids_info);
		// The loader must exist before fillData calls get on it; image_in_loading is what the
		// avatar view shows while the image is being fetched.
		mImageLoader = new ImageLoader(this, R.drawable.image_in_loading);
		initView();
		initTitle();
		// fillData must run after initView, because it writes into the views that initView binds.
		fillData();
	}

	private void initView()
	{
		View view = findViewById(R.id.title_bar);
		// The back button and title are looked up inside the title bar view; the other views are
		// looked up in the whole layout.
		back = (ImageButton) view.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title_name = (TextView) view.findViewById(R.id.title_name);
		kid_avatar = (ImageView) findViewById(R.id.iv_kid_avatar);
		kid_address = (TextView) findViewById(R.id.tv_kid_address);
		kid_birth = (TextView) findViewById(R.id.tv_kid_birth);
		kid_ethnic = (TextView) findViewById(R.id.tv_kid_ethnic);
		kid_guardian = (TextView) findViewById(R.id.tv_kid_guardian);
		kid_guardian_mobile = (TextView) findViewById(R.id.tv_kid_guardian_mobile);
		kid_name = (TextView) findViewById(R.id.tv_kid_name);
		kid_nick = (TextView) findViewById(R.id.tv_kid_nick);
	}

	private void initTitle()
	{
		title_name.setText(R.string.title_kids_info);
	}

	private void fillData()
	{
		Intent intent = getIntent();
		// This needs an extras bundle holding a Kid under "kids_info", as
		// KidsRecordActivity.onItemClick supplies. Without one the chain fails on null.
		Kid kid = (Kid) intent.getExtras().getSerializable("kids_info");
		kid_name.setText(kid.getName());
		kid_address.setText(kid.getAddress());
		kid_birth.setText(kid.getBirth());
		kid_ethnic.setText(kid.getEthnic());
		kid_nick.setText(kid.getNick());
		kid_guardian.setText(kid.getGuardian());
		kid_guardian_mobile.setText(kid.getGuardian_mobile());
		mImageLoader.get(kid.getAvatar(), kid_avatar);
	}

	@Override
	public void onClick(final View v)
	{
		// Only the back button registers this listener, so every click means going back.
		onBackPressed();
	}
}
