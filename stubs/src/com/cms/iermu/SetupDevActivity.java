/*
 * Stand-in for the cloud camera SDK and its device (not rebuilt): the SDK's device set-up screen.
 * It sets up one new device (a fresh device id and stream id) and finishes by starting the screen
 * cmsUtils.setNextActivity named, with "scan_dev" and "scan_dev_streamid". Only the members the
 * app calls.
 */
package com.cms.iermu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SetupDevActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cmsUtils.getNextActivity() != null) {
            String deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            Intent intent = new Intent(this, cmsUtils.getNextActivity());
            intent.putExtra("scan_dev", deviceId);
            intent.putExtra("scan_dev_streamid", "cam" + deviceId.substring(0, 6));
            startActivity(intent);
        }
        finish();
    }
}
