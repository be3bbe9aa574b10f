/*
 * Lets the user pick one of two camera types and sends them into the matching setup flow. The back
 * button and both list entries share one click handler. Each entry starts its flow and then closes
 * this screen, so it is not left behind on the back stack.
 */
package com.lannerio.android.addcamera;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.BaseActivity;
import com.lannerio.android.ui.CameraInfoListActvity;
import com.cms.iermu.SetupDevActivity;
import com.cms.iermu.cmsUtils;

public class CamTypeListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mImageBtnBack;
    private TextView mTitleView;
    private TextView mTitleClass;

    private TextView tv_type_1;
    private TextView tv_type_2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cam_type_list;
    }

    /**
     * Relies on mTitleView, which is assigned only in findViewById, so that hook must already have
     * run.
     */
    @Override
    protected void initTitle() {
        mTitleView.setText(R.string.cam_type);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mImageBtnBack = (ImageButton) findViewById(R.id.back);
        mImageBtnBack.setVisibility(View.VISIBLE);
        mImageBtnBack.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.title_name);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleClass = (TextView) findViewById(R.id.title_class);
        mTitleClass.setVisibility(View.GONE);

        /** 摄像机内容   */

        tv_type_1 = (TextView) findViewById(R.id.cam_item_1);
        tv_type_1.setOnClickListener(this);

        // Both entries register this activity as their listener, so onClick tells them apart by
        // view id.
        tv_type_2 = (TextView) findViewById(R.id.cam_item_2);
        tv_type_2.setOnClickListener(this);


    }



    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setBroadcastFilter(IntentFilter broadcastFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.back) {
            finish();
        } else if (viewid == R.id.cam_item_1) {
            //进入摄像机配置流程
            cmsUtils.setNextActivity(CameraInfoListActvity.class);
            // CameraInfoListActvity is handed to cmsUtils.setNextActivity before SetupDevActivity
            // starts. The intent then carries add_new_dev set to "add".
            Intent intent = new Intent(this, SetupDevActivity.class);
            intent.putExtra("add_new_dev","add");
            startActivity(intent);
            finish();
        } else if (viewid == R.id.cam_item_2) {
            //进入摄像机配置流程
            Intent intent_qy = new Intent(this, CameraWiFiRadarActivity.class);
            // The second entry opens CameraWiFiRadarActivity with no extras and, like the first,
            // finishes this screen.
            startActivity(intent_qy);
            finish();
        }
    }
}
