/*
 * Drives the capture screens end to end under Robolectric. It covers the tab bar's camera, photos
 * saved to files, notice mode, the local photo and video pickers fed by a fake media store,
 * recording to MP4, and publishing through the upload service to the fake server. Preview frames
 * go in through the shadow camera and sound through a ShadowAudioRecord source. The main looper is
 * idled by hand so posted work runs. Private fields of the camera controller and the recorder are
 * read by reflection to get the taken paths and the recorded file.
 */
package com.lannerio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannerio.android.AppTest;
import com.lannerio.android.QueryOnlyProvider;
import com.lannerio.android.R;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.PublishScopeDbUtils;
import com.lannerio.android.localvideo.LocalVideoListViewActivity;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.ui.widget.AlbumViewPager;
import com.lannerio.android.ui.widget.CustomImageView;
import com.lannerio.android.utils.ImageLoader;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Taking photos, notice mode, local photos, recording, local videos, publishing, removing. */
public class CaptureTest extends AppTest {

    /** The device's media store: the images and videos the test puts in. */
    public static class MediaStoreProvider extends QueryOnlyProvider {
        /**
         * Rows for the two tables. An image row holds only a DATA path; a video row holds TITLE,
         * DATA and SIZE in that order, matching the columns query builds.
         */
        final List<Object[]> images = new ArrayList<>();
        final List<Object[]> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The two tables are told apart by the URI path alone, and projection, selection and
            // order are ignored. Every query therefore returns all rows of its kind in the order
            // they were added.
            boolean video = uri.getPath().contains("video");
            MatrixCursor cursor = new MatrixCursor(video
                    ? new String[] {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE}
                    : new String[] {MediaStore.Images.Media.DATA});
            for (Object[] row : video ? videos : images) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private MediaStoreProvider mediaStore() {
        MediaStoreProvider provider = new MediaStoreProvider();
        // Registering under MediaStore.AUTHORITY sends the app's media queries to this provider,
        // so it must happen before the screen that queries is opened.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return provider;
    }

    /** A 640x480 NV21 preview frame of one grey. */
    private static byte[] frame(int luma) {
        // An NV21 frame is a full luma plane followed by interleaved chroma at a quarter of the
        // size each, so 640 × 480 × 3/2 = 460800 bytes. Chroma 128 is neutral, which makes the
        // whole frame the grey of the given luma.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, 0, 640 * 480, (byte) luma);
        Arrays.fill(data, 640 * 480, data.length, (byte) 128);
        return data;
    }

    /** The window system creates the surface of the preview view. */
    private static void createSurface(Activity activity, int id) {
        SurfaceView view = activity.findViewById(id);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterating over a copy keeps the loop valid even if a callback changes the holder's
        // callback list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static Camera cameraOf(CameraActivity activity) {
        // Reads the camera controller's private camera so the shadow can feed it preview frames.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCameraControler"), "mCamera");
    }

    private void idle(long millis) {
        // Runs the main-looper tasks due within millis of fake time. Nothing posted runs until the
        // test idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog(int messageRes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(messageRes), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void waitToast(int resId) {
        waitFor(() -> app().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void wifi(boolean available) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a WiFi NetworkInfo in the connected or disconnected state. Only a connected one
        // is made the active network; a disconnected one just replaces the WiFi entry.
        NetworkInfo info = ShadowNetworkInfo.newInstance(available ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, available,
                available ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        if (available) {
            shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    /**
     * The main tab group found at login, kept so a test can switch tabs while the camera is open
     * on top.
     */
    private ActivityGroup home;

    /** Logged in, the tab bar's camera button, its surface created. */
    private CameraActivity openCamera() {
        // Registers camera 0 with the shadow so the activity has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        loginAs("13800000001", "123456");
        home = (ActivityGroup) current();
        current().findViewById(R.id.camera_tab).performClick();
        CameraActivity camera = (CameraActivity) current();
        // No window system runs, so the surface callbacks are fired here. The first test then
        // finds the preview running.
        createSurface(camera, R.id.surfaceview);
        return camera;
    }

    private void takePhoto(CameraActivity camera, int luma) {
        // The frame is delivered before the capture click so the capture has preview data to save.
        // idle(100) then lets the posted save run.
        shadowOf(cameraOf(camera)).invokePreviewCallback(frame(luma));
        camera.findViewById(R.id.capture).performClick();
        idle(100);
    }

    private List<String> taken(CameraActivity camera) {
        // Returns the controller's own list of saved paths in the order taken, not a copy.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCameraControler"), "mAllPicPaths");
    }

    /**
     * The wall-clock time the record button was held during the last record call, used to bound
     * the time-left display.
     */
    private long heldMillis;

    /** From the camera to the recorder, which records the given tenths of a second of frames and sound. */
    private MediaRecorderActivity record(CameraActivity camera, int tenths) throws InterruptedException {
        // Every read is filled completely with a sine wave of amplitude 8000 that restarts at each
        // read, so the recorder always has sound.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    audioData[offset + i] = (short) (8000 * Math.sin(i / 10.0));
                }
                return size;
            }
        });
        camera.findViewById(R.id.video_button).performClick();
        MediaRecorderActivity recorder = (MediaRecorderActivity) current();
        createSurface(recorder, R.id.record_preview);
        Camera device = ReflectionHelpers.getField(recorder, "mCamera");
        View button = recorder.findViewById(R.id.record_button);
        // The up event later shares downTime t with this down event, so both form one held press.
        // The recorder records while the button is held.
        long t = SystemClock.uptimeMillis();
        long pressed = System.currentTimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // tenths + 1 frames are fed 100 ms apart: for example, 15 gives 16 frames over at least
        // 1.5 s. idle(0) runs what each frame posted.
        for (int i = 0; i <= tenths; i++) {
            shadowOf(device).invokePreviewCallback(frame(60 + i));
            idle(0);
            if (i < tenths) {
                Thread.sleep(100); // the recorder times the frames by the wall clock
            }
        }
        heldMillis = System.currentTimeMillis() - pressed;
        // The up event is stamped at the current uptime, after all frames, so the press spans the
        // whole recording.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(10);
        return recorder;
    }

    /** Saves a clip under 5 s, which asks first, and shows the publish screen. */
    private SendAlbumActivity saveShortClip(MediaRecorderActivity recorder) {
        assertTrue(recorder.findViewById(R.id.save_button).isEnabled());
        recorder.findViewById(R.id.save_button).performClick();
        // The short-clip question is checked by its message before its positive button saves the
        // clip.
        dialog(R.string.tips_video_capture_short).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        waitFor(() -> current() instanceof SendAlbumActivity);
        return (SendAlbumActivity) current();
    }

    @Test
    public void takesPhotosIntoFilesAndSavesThemToPublishOrCancelDeletesThem() {
        CameraActivity camera = openCamera();
        assertTrue(shadowOf(cameraOf(camera)).isPreviewing());
        takePhoto(camera, 100);
        takePhoto(camera, 200);
        // Two of the 30 allowed photos are taken.
        assertEquals("2/30", text(camera, R.id.camera_leftpiccount));
        // Copied because taken() returns the controller's own list, and the paths are still needed
        // after the camera finishes.
        List<String> paths = new ArrayList<>(taken(camera));
        assertEquals(2, paths.size());
        for (String path : paths) {
            assertTrue(new File(path).length() > 0);
        }

        camera.findViewById(R.id.camera_save).performClick();
        assertTrue(current() instanceof SendAlbumActivity);
        // The publish screen receives the same paths, in the order taken, as the allpics extra.
        assertEquals(paths, current().getIntent().getStringArrayListExtra("allpics"));

        assertEquals(camera, back());
        camera.findViewById(R.id.camera_cancel).performClick();
        // Cancel asks first, and confirming finishes the camera. The photo files are then checked
        // with waitFor because they disappear only later.
        dialog(R.string.camera_alertdialg_warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(camera.isFinishing());
        waitFor(() -> !new File(paths.get(0)).exists() && !new File(paths.get(1)).exists());
    }

    @Test
    public void noticeModeTipsOnceAndReturnsThePhotosAtTheNoticeLimit() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        loginAs("13800000001", "123456");
        ActivityGroup home = (ActivityGroup) current();
        home.findViewById(R.id.notify_tab).performClick();
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.send_notice).performClick();
        SendNoticeActivity notice = (SendNoticeActivity) current();
        notice.findViewById(1).performClick();
        CameraActivity camera = (CameraActivity) current();
        // Notice mode shows the camera tip dialog and hides the video button. The tip is dismissed
        // before the surface is created.
        dialog(R.string.tips_camera_skill).dismiss();
        assertEquals(View.GONE, camera.findViewById(R.id.video_button).getVisibility());
        createSurface(camera, R.id.surfaceview);

        for (int i = 1; i <= 3; i++) {
            takePhoto(camera, 50 * i);
        }
        // In notice mode the limit is 4. After three photos the counter reads 3/4 and the camera
        // stays open, and the fourth photo finishes it with RESULT_OK and every path in
        // sendnotice_insert_pics.
        assertEquals("3/4", text(camera, R.id.camera_leftpiccount));
        assertFalse(camera.isFinishing());
        takePhoto(camera, 250);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(taken(camera), shadowOf(camera).getResultIntent().getStringArrayListExtra("sendnotice_insert_pics"));
    }

    @Test
    public void picksLocalPhotosByFolderAndReturnsTheSelection() {
        MediaStoreProvider store = mediaStore();
        // Three images in two media-store folders. Together with the photo taken below, the picker
        // is expected to list three folders.
        store.images.add(new Object[] {"/sdcard/DCIM/Camera/a.jpg"});
        store.images.add(new Object[] {"/sdcard/DCIM/Camera/b.jpg"});
        store.images.add(new Object[] {"/sdcard/Pictures/Screenshots/c.png"});
        CameraActivity camera = openCamera();
        takePhoto(camera, 100);
        String taken = taken(camera).get(0);

        camera.findViewById(R.id.camera_goto_localalbum).performClick();
        LocalPhotosActivity photos = (LocalPhotosActivity) current();
        GridView grid = photos.findViewById(R.id.gv_local_photos);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The title counts the selection out of 30, and starts at 1 because the photo already
        // taken counts.
        assertEquals("1/30", text(photos, R.id.title_name));
        ListView dirs = photos.findViewById(R.id.lv_local_photo_dir);
        assertEquals(3, dirs.getAdapter().getCount());

        dirs.performItemClick(null, 1, 1);
        assertEquals("Screenshots", text(photos, R.id.tv_current_dir));
        assertEquals(1, grid.getAdapter().getCount());
        // Screenshots holds only c.png, so this tap selects it and the count becomes 2.
        grid.performItemClick(null, 0, 0);
        assertEquals("2/30", text(photos, R.id.title_name));

        dirs.performItemClick(null, 2, 2);
        assertEquals(3, grid.getAdapter().getCount());
        // Two taps in the third folder leave the count at 2. The result shows c.png dropped and
        // a.jpg added after the taken photo.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        assertEquals("2/30", text(photos, R.id.title_name));
        photos.findViewById(R.id.sure).performClick();
        assertTrue(photos.isFinishing());
        Intent result = shadowOf(photos).getResultIntent();
        assertEquals(Arrays.asList(taken, "/sdcard/DCIM/Camera/a.jpg"), result.getStringArrayListExtra("allpics"));

        back();
        // receiveResult hands the picker's request and result to the camera the way
        // onActivityResult would, and the camera's counter takes the returned selection.
        shadowOf(camera).receiveResult(photos.getIntent(), Activity.RESULT_OK, result);
        assertEquals("2/30", text(camera, R.id.camera_leftpiccount));
    }

    @Test
    public void thirtyPhotosAreTheLimitOfThePickerAndOpenThePublishScreen() {
        MediaStoreProvider store = mediaStore();
        // 31 images, one more than the 30 limit, so the last tap is refused with the over-max
        // toast and the title stops at 30/30.
        for (int i = 0; i < 31; i++) {
            store.images.add(new Object[] {"/sdcard/DCIM/Camera/p" + i + ".jpg"});
        }
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.camera_goto_localalbum).performClick();
        LocalPhotosActivity photos = (LocalPhotosActivity) current();
        GridView grid = photos.findViewById(R.id.gv_local_photos);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 31);
        for (int i = 0; i < 31; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("30/30", text(photos, R.id.title_name));
        assertEquals(app().getString(R.string.tips_over_maxcount), ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.sure).performClick();
        Intent result = shadowOf(photos).getResultIntent();
        assertEquals(30, result.getStringArrayListExtra("allpics").size());

        back();
        shadowOf(camera).receiveResult(photos.getIntent(), Activity.RESULT_OK, result);
        // Returning a full selection of 30 sends the camera straight to the publish screen with
        // the same list.
        assertTrue(current() instanceof SendAlbumActivity);
        assertEquals(result.getStringArrayListExtra("allpics"), current().getIntent().getStringArrayListExtra("allpics"));
    }

    @Test
    public void recordsFramesAndSoundIntoAnMp4WithItsCoverAndSavesIt() throws Exception {
        CameraActivity camera = openCamera();
        // 15 tenths feed 16 frames over at least 1.5 s of wall time. Opening the recorder has
        // already finished the camera activity.
        MediaRecorderActivity recorder = record(camera, 15);
        assertTrue(camera.isFinishing());
        // 1.5 s held at least: the time left counts down from 60 s
        int left = Integer.parseInt(text(recorder, R.id.record_lefttime).replace("''", ""));
        // The display shows whole seconds followed by two quotes. For a hold of 1620 ms the lower
        // bound is (60000 − 1620) / 1000 = 58 in integer division, so the display must read 58
        // exactly; a longer hold lowers the bound.
        assertTrue(left <= 58 && left >= (60_000 - heldMillis) / 1000);

        SendAlbumActivity send = saveShortClip(recorder);
        String video = send.getIntent().getStringExtra("album_media_video_path");
        assertTrue(video.endsWith(".mp4"));
        // The cover image path comes as a separate extra and must name a file that isn't empty.
        assertTrue(new File(send.getIntent().getStringExtra("album_media_video_capture")).length() > 0);
        // The saved MP4 is opened again to check a 480 × 480 picture, mono sound, and a length
        // over 1 s. getLengthInTime is in microseconds, hence 1_000_000.
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        assertEquals(480, grabber.getImageWidth());
        assertEquals(480, grabber.getImageHeight());
        assertEquals(1, grabber.getAudioChannels());
        assertTrue(grabber.getLengthInTime() > 1_000_000);
        grabber.stop();
        grabber.release();
    }

    @Test
    public void leavingARecordingForTheCameraAsksThenDeletesOnlyItsOwnFiles() throws Exception {
        CameraActivity camera = openCamera();
        // A DCIM file the recorder didn't make, used to show that leaving deletes only the
        // recording's own file.
        File photo = new File(ImageLoader.getDCIMPath(app()), "family.jpg");
        assertTrue(photo.createNewFile());
        MediaRecorderActivity recorder = record(camera, 5);
        // ffmpeg_link holds the recorder's output path. It is read before leaving so its deletion
        // can be checked.
        File video = new File((String) ReflectionHelpers.getField(recorder, "ffmpeg_link"));
        recorder.findViewById(R.id.camera_button).performClick();
        assertFalse(recorder.isFinishing());
        // Leaving asks first, so the recorder finishes only after the warning's positive button is
        // pressed.
        dialog(R.string.camera_alertdialg_warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(recorder.isFinishing());
        assertTrue(current() instanceof CameraActivity);
        waitFor(() -> !video.exists());
        assertTrue(photo.exists());
    }

    @Test
    public void sendsAStoredVideoUnder300MbOverWifi() {
        MediaStoreProvider store = mediaStore();
        // v1 is 1000000 bytes. v2 is 400 << 20 = 419430400 bytes, that is 400 MB, above the 300 MB
        // the test name allows.
        store.videos.add(new Object[] {"春游", "/sdcard/DCIM/Camera/v1.mp4", 1_000_000L});
        store.videos.add(new Object[] {"运动会", "/sdcard/DCIM/Camera/v2.mp4", 400L << 20});
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.video_button).performClick();
        current().findViewById(R.id.localvideo_button).performClick();
        LocalVideoListViewActivity list = (LocalVideoListViewActivity) current();
        ListView videos = list.findViewById(R.id.jievideolistfile);
        assertEquals(2, videos.getAdapter().getCount());
        // Row 0 is built straight from the adapter to read its title.
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("春游", ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString());

        // Without WiFi, a tap shows the tips_localvideo_send question instead of the publish
        // screen, and the question is dismissed.
        wifi(false);
        videos.performItemClick(null, 0, 0);
        dialog(R.string.tips_localvideo_send).dismiss();
        wifi(true);
        // With WiFi, the 400 MB video is refused with the size toast and the list stays on top.
        // The 1 MB video then opens the publish screen.
        videos.performItemClick(null, 1, 1);
        waitToast(R.string.tips_localvideo_size);
        assertEquals(list, current());
        videos.performItemClick(null, 0, 0);
        Intent send = current().getIntent();
        assertTrue(current() instanceof SendAlbumActivity);
        assertEquals("/sdcard/DCIM/Camera/v1.mp4", send.getStringExtra("album_media_video_path"));
        // A video picked from storage has no cover, so its capture path is the empty string.
        assertEquals("", send.getStringExtra("album_media_video_capture"));
    }

    @Test
    public void publishesWithTitleAndScopeStoresUploadsAndShowsTheAlbumTab() {
        CameraActivity camera = openCamera();
        home.findViewById(R.id.notify_tab).performClick();
        // The notify tab loads the publish scopes. Waiting for two stored scopes makes sure the
        // scope picker below has its choices.
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof NotifyActivity);
        waitFor(() -> new PublishScopeDbUtils().queryAllPublishScope().size() == 2);
        takePhoto(camera, 120);
        camera.findViewById(R.id.camera_save).performClick();
        SendAlbumActivity send = (SendAlbumActivity) current();
        // The default scope text shows until a scope is picked.
        assertEquals(app().getString(R.string.album_defaultscope), text(send, R.id.tv_publishscope));

        send.findViewById(R.id.send).performClick();
        // Sending without a title is refused with a toast and stores no local album.
        waitToast(R.string.album_titlenotnull);
        assertEquals(0, new AlbumDbUtils().queryAlbumByStatusLocal().size());

        ((EditText) send.findViewById(R.id.et_title)).setText("春游");
        ((EditText) send.findViewById(R.id.et_text)).setText("公园里");
        send.findViewById(R.id.tv_publishscope).performClick();
        // Item 1 of the scope dialog shows as the only-me text here and reaches the server as the
        // private scope.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("仅自己可见", text(send, R.id.tv_publishscope));
        send.findViewById(R.id.send).performClick();
        idle(10);
        assertTrue(send.isFinishing());
        assertTrue(camera.isFinishing());
        // Sending stores one album locally, finishes both the publish screen and the camera, and
        // brings the album wall tab forward.
        assertEquals(1, new AlbumDbUtils().queryAlbumByStatusLocal().size());
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof AlbumWallActivity);

        // Robolectric doesn't run started services by itself. The started intents are drained, and
        // the one with an album extra is built and started by hand with WiFi on.
        wifi(true);
        Intent intent;
        boolean started = false;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.hasExtra("album")) {
                started = true;
                Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
            }
        }
        assertTrue(started);
        // The upload reaches the server later; then its scope, its text and its single media item
        // are checked.
        waitFor(() -> server.store.find("albums", "title", "春游") != null);
        JsonObject album = server.store.find("albums", "title", "春游");
        assertEquals("private", album.get("scope").getAsString());
        assertEquals("公园里", album.get("text").getAsString());
        assertEquals(1, album.getAsJsonArray("data").size());
    }

    @Test
    public void removesPhotosBeforePublishingAndBacksOutOfAVideoToRecordAgain() throws Exception {
        CameraActivity camera = openCamera();
        takePhoto(camera, 100);
        takePhoto(camera, 200);
        camera.findViewById(R.id.camera_save).performClick();
        SendAlbumActivity send = (SendAlbumActivity) current();
        AlbumViewPager pager = send.findViewById(R.id.pager_photos);
        idle(100);
        // deleteCallback removes the given image's media. After the first call the pager holds one
        // photo and the screen stays open.
        pager.deleteCallback(firstImage(pager));
        assertEquals(1, pager.mAllMedias.size());
        assertFalse(send.isFinishing());
        idle(100);
        pager.deleteCallback(firstImage(pager));
        idle(100);
        // Removing the last photo closes the publish screen and empties the camera's photos too,
        // so its counter reads 0/30.
        assertTrue(send.isFinishing());
        assertEquals("0/30", text(camera, R.id.camera_leftpiccount));

        assertEquals(camera, back());
        // 10 tenths make a clip of about 1 s, short enough for saveShortClip's question.
        MediaRecorderActivity recorder = record(camera, 10);
        String file = ReflectionHelpers.getField(recorder, "ffmpeg_link");
        send = saveShortClip(recorder);
        send.onBackPressed();
        // Backing out of a video's publish screen asks first, and the negative button returns to
        // the recorder. The recorder is reset to 60 s with saving disabled but keeps the same
        // output path.
        dialog(R.string.camera_alertdialg_sendalbumwarning).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(send.isFinishing());
        assertEquals(recorder, back());
        assertEquals("60''", text(recorder, R.id.record_lefttime));
        assertFalse(recorder.findViewById(R.id.save_button).isEnabled());
        assertEquals(file, ReflectionHelpers.getField(recorder, "ffmpeg_link"));
    }

    /**
     * Depth-first search for the first CustomImageView in child order. Returns null when the tree
     * has none.
     */
    private static CustomImageView firstImage(View view) {
        if (view instanceof CustomImageView) {
            return (CustomImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomImageView found = firstImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
