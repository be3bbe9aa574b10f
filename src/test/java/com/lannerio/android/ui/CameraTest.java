/*
 * Drives the camera screens through the shared app test harness and its fake server store. It logs
 * in, opens the camera list from the album wall tab, uses the per-camera menu, and adds cameras or
 * assigns them to classes. Helpers find the list activity, a camera row by device id, dialogs,
 * toasts and box files stored by path. The tests compare the app's views with the rows and files
 * the store holds after each action. Most steps finish later, so each action is followed by
 * waitFor on the state it should produce.
 */
package com.lannerio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.lannerio.android.AppTest;
import com.lannerio.android.R;
import com.lannerio.android.addcamera.CamTypeListActivity;
import com.lannerio.android.addcamera.CameraWiFiRadarActivity;
import com.lannerio.android.addcamera.QYCamMessageActivity;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.jboxipnc.SettingBoxIpncActivity;
import com.lannerio.android.jboxipnc.SettingIpncClassActivity;
import com.lannerio.android.ui.widget.AddDeviceSelectClassesListDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera jobs: the list, live view, the cloud camera controls, adding and the box cameras. */
public class CameraTest extends AppTest {
    /**
     * Device id of the cloud camera the tests reach through its row menu.
     */
    static final String CLOUD = "a1b2c3d4e5f6";

    private void openList() {
        loginAs("13800000001", "123456");
        live();
        // Waits for the access token and all three cameras (two cloud and the jbox01 box camera),
        // so tests start from a fully loaded list.
        waitFor(() -> current() instanceof CameraInfoListActvity && list().mAccessToken != null
                && list().mAdapter.getCount() == 3);
    }

    /** The album wall tab's live button. */
    private void live() {
        ActivityGroup tabs = (ActivityGroup) current();
        // The tabs are an ActivityGroup, so the live button is looked up in the album wall tab's
        // embedded activity, not in the group's own views.
        tabs.getLocalActivityManager().getActivity(MainTabsActivity.TAB_ALBUMWALL).findViewById(R.id.live).performClick();
    }

    private CameraInfoListActvity list() {
        return (CameraInfoListActvity) current();
    }

    private CameraInfo camera(String deviceId) {
        // Returns null when no row has the id, which the tests use to see that a camera was
        // removed.
        for (int i = 0; i < list().mAdapter.getCount(); i++) {
            if (list().mAdapter.getItem(i).device_id.equals(deviceId)) {
                return list().mAdapter.getItem(i);
            }
        }
        return null;
    }

    /** Taps the camera's row and the menu entry. */
    private void menu(String deviceId, int entry) {
        ListView view = list().findViewById(R.id.camera_listview);
        // The device id must be in the list, since the scan from the last row down stops only on a
        // match.
        int position = list().mAdapter.getCount() - 1;
        while (!list().mAdapter.getItem(position).device_id.equals(deviceId)) {
            position--;
        }
        // The row click opens a list dialog, and its item at index entry is clicked. The same
        // index can mean different actions as the camera's state changes: 2 opens the audio
        // setting while live is on, but reopens live once it is closed.
        view.performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    private void waitToast(int resId) {
        waitFor(() -> ShadowToast.showedToast(app().getString(resId)));
        // Resetting after a match stops a later wait for the same text from passing on this toast.
        ShadowToast.reset();
    }

    private AlertDialog waitDialog() {
        // Clearing first means the menu's list dialog, just clicked, doesn't count, so the wait
        // holds until the settings dialog loaded after it is shown.
        ShadowAlertDialog.reset();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string instead of null when there is no dialog or message, so the string
        // comparisons inside waits never fail on null.
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    /** The start's question about unassigned cameras, asked in this test's app (not by an earlier test's late check). */
    private AlertDialog tips() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.getContext().getApplicationContext() == app()
                    && app().getString(R.string.tips_ipnc_classes).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private String boxFile(String path) {
        JsonObject f = server.store.find("box_files", "path", path);
        // Returns the stored XML content of the box file at path, or null when the store has no
        // such file, as after a delete.
        return f == null ? null : f.get("content").getAsString();
    }

    @Test
    public void listsTheClassAndSchoolCloudCamerasAndTheClassBoxCameras() {
        openList();
        // The token must reach the list exactly as the store serves it, compared as one whole
        // string.
        assertEquals("21.8f3c0a5e2b7d4c19e6a0f1b2c3d4e5f6.2592000.1420617600.1001", list().mAccessToken);
        // The cloud camera has an empty cam_type, while the box camera is typed jbox and carries
        // class 101.
        assertEquals("", camera(CLOUD).cam_type);
        assertEquals("school", camera("0f9e8d7c6b5a").scope);
        assertEquals("jbox", camera("jbox01").cam_type);
        assertEquals(101, camera("jbox01").class_id);
    }

    @Test
    public void withoutTheSchoolsCloudKeysTheListCloses() {
        // Removing the first camera_pcs row takes away the school's cloud keys, so the list shows
        // the server error toast and closes.
        server.store.table("camera_pcs").remove(0);
        loginAs("13800000001", "123456");
        live();
        waitFor(() -> current() instanceof CameraInfoListActvity);
        waitToast(R.string.server_exception);
        assertTrue(current().isFinishing());
    }

    @Test
    public void watchingLiveOpensThePlayerWithTheCameraAndTheToken() {
        openList();
        String token = list().mAccessToken;
        menu(CLOUD, 0);
        waitFor(() -> current() instanceof VideoViewPlayingActivity);
        // The player receives the camera and the list's token as extras, and the VideoView's URI
        // is the live base followed by the device id.
        Intent intent = current().getIntent();
        assertEquals(CLOUD, ((CameraInfo) intent.getSerializableExtra("camerainfo")).device_id);
        assertEquals(token, intent.getStringExtra("ierm_access_token"));
        assertEquals("rtmp://live.school.example/" + CLOUD,
                shadowOf((VideoView) current().findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void renamesSetsTheAudioAndTheBitrateOnTheDevice() {
        openList();
        menu(CLOUD, 1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.input_cameraname)).setText("新教室");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.camera_modifycameraname_success);
        assertEquals("新教室", camera(CLOUD).desc);

        menu(CLOUD, 2);
        AlertDialog audio = waitDialog();
        ImageView sw = audio.findViewById(R.id.iv_audio_setting);
        // The switch drawable starts at level 1 and one click flips it. The assert after reopening
        // reads this same ImageView, so it holds only if the menu shows the same dialog again,
        // refreshed to level 0.
        assertEquals(1, sw.getDrawable().getLevel());
        sw.performClick();
        audio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.tips_audio_set_success);
        menu(CLOUD, 2);
        waitDialog();
        assertEquals(0, sw.getDrawable().getLevel());

        menu(CLOUD, 3);
        AlertDialog stream = waitDialog();
        EditText value = stream.findViewById(R.id.input_streamvalue);
        // The bitrate field starts at 200. Then 600 is refused with the range toast, 300 is
        // accepted, and reopening the dialog shows 300.
        assertEquals("200", value.getText().toString());
        value.setText("600");
        stream.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.camera_setvideostreamvalue_range_alert);
        menu(CLOUD, 3);
        waitDialog();
        value.setText("300");
        stream.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.camera_setvideostreamvalue_success);
        menu(CLOUD, 3);
        waitDialog();
        assertEquals("300", value.getText().toString());
    }

    @Test
    public void switchesLiveSharingAndPowerAndUnregisters() {
        openList();
        menu(CLOUD, 4);
        // Entry 4 closes live after a confirm, which clears available in both the list and the
        // store. Afterwards entry 2 reopens it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.camera_live_hasclosed);
        assertFalse(camera(CLOUD).available);
        assertFalse(server.store.find("cameras", "device_id", CLOUD).get("available").getAsBoolean());
        menu(CLOUD, 2);
        waitToast(R.string.camera_live_hasopened);
        assertTrue(server.store.find("cameras", "device_id", CLOUD).get("available").getAsBoolean());

        // Entry 5 powers the device off. Once device_sw is 0, entry 0 becomes power on, which the
        // next wait sees as device_sw 1 in the store.
        menu(CLOUD, 5);
        waitToast(R.string.camera_closedevice_success);
        waitFor(() -> server.store.find("cameras", "device_id", CLOUD).get("device_sw").getAsInt() == 0);
        assertEquals(0, camera(CLOUD).device_sw);
        menu(CLOUD, 0);
        waitToast(R.string.camera_opendevice_success);
        waitFor(() -> server.store.find("cameras", "device_id", CLOUD).get("device_sw").getAsInt() == 1);

        // Entry 6 unregisters after a confirm, which removes the camera from the list and its row
        // from the store.
        menu(CLOUD, 6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.camera_device_unregister_success);
        waitFor(() -> camera(CLOUD) == null);
        assertNull(server.store.find("cameras", "device_id", CLOUD));
    }

    @Test
    public void deletesABoxCameraFromTheClassAndTheTeacher() {
        openList();
        // For a box camera, entry 1 deletes it, and both of its XML files, under the class path
        // and under the teacher path, must be gone.
        menu("jbox01", 1);
        waitToast(R.string.camera_device_delete_success);
        assertNull(camera("jbox01"));
        assertNull(boxFile("chjy/class/101/jbox01.xml"));
        assertNull(boxFile("chjy/teacher/13800000001/jbox01.xml"));
    }

    @Test
    public void addsANewCloudCameraToTheSchool() {
        openList();
        list().findViewById(R.id.add_device).performClick();
        waitFor(() -> current() instanceof CamTypeListActivity);
        // The first camera type leads back to the list with a scanned device id in its intent and
        // the class picker dialog shown.
        current().findViewById(R.id.cam_item_1).performClick();
        waitFor(() -> current() instanceof CameraInfoListActvity && list().mAdapter.getCount() == 3);
        String deviceId = list().getIntent().getStringExtra("scan_dev");
        AddDeviceSelectClassesListDialog pick = null;
        // The loop keeps the last matching picker among the shown dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AddDeviceSelectClassesListDialog) {
                pick = (AddDeviceSelectClassesListDialog) d;
            }
        }
        ListView classes = pick.findViewById(R.id.lv_classes_list);
        assertEquals(3, classes.getAdapter().getCount());
        // Row 2 of the three choices is expected to add the camera to the whole school, as the
        // stored row's scope and school id show.
        classes.performItemClick(null, 2, 2);
        pick.findViewById(R.id.bt_ok).performClick();
        waitToast(R.string.camera_adddevice_surccess);

        JsonObject row = server.store.find("cameras", "device_id", deviceId);
        assertEquals("school", row.get("scope").getAsString());
        assertEquals(1, row.get("school_id").getAsInt());
        // The scanned stream id becomes the new camera's description, and the camera is appended
        // as the fourth list row.
        assertEquals(list().getIntent().getStringExtra("scan_dev_streamid"), row.get("desc").getAsString());
        assertEquals(deviceId, list().mAdapter.getItem(3).device_id);
        // watched at once, it plays its live url
        menu(deviceId, 0);
        waitFor(() -> current() instanceof VideoViewPlayingActivity);
        assertEquals("rtmp://live.school.example/" + deviceId,
                shadowOf((VideoView) current().findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void addsAWiFiCameraToTheClassThroughTheBox() {
        openList();
        list().findViewById(R.id.add_device).performClick();
        waitFor(() -> current() instanceof CamTypeListActivity);
        current().findViewById(R.id.cam_item_2).performClick();
        // The radar screen takes the network name and password. After confirm, the button text
        // counts elapsed seconds out of 60, at least 1, and the button stays disabled while the
        // search runs.
        waitFor(() -> current() instanceof CameraWiFiRadarActivity && current().findViewById(R.id.ssid_et) != null);
        ((EditText) current().findViewById(R.id.ssid_et)).setText("school-wifi");
        ((EditText) current().findViewById(R.id.password_et)).setText("secret");
        current().findViewById(R.id.confirm).performClick();
        waitFor(() -> current().findViewById(R.id.add_qy_device_2) != null
                && ((Button) current().findViewById(R.id.confirm)).getText().toString().matches("已用时[1-9]\\d*/60秒"));
        assertFalse(current().findViewById(R.id.confirm).isEnabled());

        // The add_qy_device_2 button shown during the search leads to entering the camera id and
        // description by hand.
        current().findViewById(R.id.add_qy_device_2).performClick();
        waitFor(() -> current() instanceof QYCamMessageActivity);
        ((EditText) current().findViewById(R.id.ed_cam_id)).setText("qy01");
        ((EditText) current().findViewById(R.id.ed_cam_desc)).setText("门口");
        current().findViewById(R.id.bt_add_qycam_msg).performClick();
        waitFor(() -> ShadowToast.showedToast("设置千衍摄像机成功！"));
        // The camera is written as an XML file under class 101's path, with its class,
        // description, camera type and teacher.
        String xml = boxFile("chjy/class/101/qy01.xml");
        assertTrue(xml, xml.contains("<class>101</class>") && xml.contains("<desc>门口</desc>")
                && xml.contains("<camera_type>qianyan</camera_type>") && xml.contains("<teacher>13800000001</teacher>"));

        // Going back and reopening the list reloads it, and the new camera appears with the
        // qianyan type.
        back();
        live();
        waitFor(() -> current() instanceof CameraInfoListActvity && camera("qy01") != null);
        assertEquals("qianyan", camera("qy01").cam_type);
    }

    @Test
    public void assignsAnUnassignedBoxCameraFoundAtStartToAClass() {
        // A second teacher file is made from jbox01's by renaming it and emptying its class, so
        // the check at login finds one unassigned camera.
        JsonObject f = new JsonObject();
        f.addProperty("path", "chjy/teacher/13800000001/jbox02.xml");
        f.addProperty("content", boxFile("chjy/teacher/13800000001/jbox01.xml").replace("jbox01", "jbox02")
                .replace("<class>101</class>", "<class></class>"));
        server.store.table("box_files").add(f);
        loginAs("13800000001", "123456");
        // The login asks about unassigned cameras, and confirming opens the screen that lists
        // them, here only jbox02.
        waitFor(() -> tips() != null);
        tips().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current() instanceof SettingBoxIpncActivity);
        ListView unassigned = current().findViewById(R.id.camera_listview);
        assertEquals(1, unassigned.getAdapter().getCount());

        unassigned.performItemClick(null, 0, 0);
        waitFor(() -> current() instanceof SettingIpncClassActivity);
        ((ListView) current().findViewById(R.id.lv_classes_list)).performItemClick(null, 1, 1);
        // Tapping row 1 of the class list assigns class 102. The file is then written under that
        // class's path, and the teacher's copy keeps the jbox type.
        waitFor(() -> "摄像机分配班级成功！".equals(dialogMessage()));
        assertTrue(boxFile("chjy/class/102/jbox02.xml").contains("<class>102</class>"));
        assertTrue(boxFile("chjy/teacher/13800000001/jbox02.xml").contains("<camera_type>jbox</camera_type>"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView left = back().findViewById(R.id.camera_listview);
        // After the success dialog is dismissed and the test goes back, the unassigned list must
        // empty because jbox02 now has a class.
        waitFor(() -> left.getAdapter().getCount() == 0);
    }
}
