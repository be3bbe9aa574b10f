/*
 * End-to-end tests of the class album wall, run through the real screens under Robolectric against
 * the seeded school server. Each test either seeds server albums with serverAlbum or stores a
 * phone album with pendingAlbum, then logs in, waits for the wall, and drives rows, dialogs and
 * follow-on screens. Assertions check both the screen and the server's tables. wall() keeps the
 * last tabs screen seen so the wall stays reachable while another activity is on top. Upload tests
 * run the service starts the app queued by hand with runStartedServices, because Robolectric does
 * not run started services itself.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.ui.AlbumBrowerActivity;
import com.lannerio.android.ui.AlbumCommentActivity;
import com.lannerio.android.ui.AlbumWallActivity;
import com.lannerio.android.ui.CameraInfoListActvity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.MainTabsFragmentActivity;
import com.lannerio.android.ui.VideoPlayActivity;
import com.lannerio.android.ui.adapter.AlbumWallAdapter;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** The album wall's jobs: list, upload, comments, photos, video, share, delete, its buttons. */
public class AlbumTest extends AppTest {

    /** A published album of class 101 on the server, with one media per url. */
    private JsonObject serverAlbum(int id, String type, long userId, String... urls) {
        JsonObject album = new JsonObject();
        album.addProperty("g_album_id", id);
        album.addProperty("client_album_id", 0);
        album.addProperty("type", type);
        album.addProperty("title", "相册" + id);
        album.addProperty("text", "描述" + id);
        // created_at grows with id, so a higher id is a newer album; the wall test expects id 12
        // at the top of twelve.
        album.addProperty("created_at", 1700000000 + id);
        // numbers always equals the count of media built below, so an album with three urls
        // reports 3.
        album.addProperty("numbers", urls.length);
        album.addProperty("total_discussions", 0);
        album.addProperty("owned", "public");
        album.addProperty("status", 1);
        album.addProperty("clase_id", 101);
        album.addProperty("user_id", userId);
        JsonArray data = new JsonArray();
        for (String url : urls) {
            JsonObject media = new JsonObject();
            // The media id comes from the table's current size, so it is unique across all albums
            // seeded in one test: the first media gets 1, the next 2, and so on.
            media.addProperty("g_media_id", server.store.table("album_media").size() + 1);
            media.addProperty("g_album_id", id);
            // Only a type starting with "video" gives video media; "photo_album" gives photo
            // media.
            media.addProperty("type", type.startsWith("video") ? "video" : "photo");
            media.addProperty("url", url);
            media.addProperty("cover_url", url + ".png");
            media.addProperty("discussions", 0);
            server.store.table("album_media").add(media);
            data.add(media);
        }
        album.add("data", data);
        // The album row is stored with its data array already filled, so the server answers it
        // with all its media.
        server.store.table("albums").add(album);
        return album;
    }

    /**
     * Last tabs screen seen by wall(); it is kept so wall() still works after a comment or browser
     * screen has come on top.
     */
    private ActivityGroup tabs;

    /** The album wall tab of the tabs screen shown last. */
    private AlbumWallActivity wall() {
        // current() also builds any activity started since the last call, so this check sees the
        // screen actually on top.
        if (current() instanceof ActivityGroup) {
            tabs = (ActivityGroup) current();
        }
        return (AlbumWallActivity) tabs.getLocalActivityManager().getActivity(MainTabsActivity.TAB_ALBUMWALL);
    }

    private ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private AlbumWallAdapter wallAdapter() {
        // The pull-to-refresh list wraps the wall's adapter in a HeaderViewListAdapter, so the
        // AlbumWallAdapter has to be unwrapped to read its albums.
        return (AlbumWallAdapter) ((HeaderViewListAdapter) list(wall(), R.id.albumwall_listview).getAdapter()).getWrappedAdapter();
    }

    /** The wall's row of an album, laid out in its list. */
    private View row(int position) {
        ListView list = list(wall(), R.id.albumwall_listview);
        // Positions are shifted by one for the list's header: album 0 is list entry 1.
        list.setSelection(position + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The child index is relative to the first visible entry: after setSelection(1) with first
        // visible 1, album 0 is child 0.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    /** A pull up at the end of a list, as the finger does it. */
    private void pullUp(Activity activity, int id) {
        PullToRefreshListView view = activity.findViewById(id);
        ListView list = view.getRefreshableView();
        // Selecting the second-to-last entry and then scrolling by a full height puts the list at
        // its end, where a pull up can start.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400 and up at y 0 within 100 ms, so it drags upward by 400
        // pixels on the outer view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    private void waitToast(int resId) {
        // Compares against the latest toast's text, so an older toast with the same text can also
        // satisfy the wait.
        waitFor(() -> app().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the upload service for each start the app asked for, as Android would. */
    private void runStartedServices() {
        Intent intent;
        // Drains every queued start; a start for another service is taken off the queue and
        // ignored.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(UploadService.class.getName())) {
                // Each start gets a fresh service instance that is created and given one
                // onStartCommand with start id 1.
                Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the connectivity manager report a connected active network of the given type, such
        // as wifi or mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The server's published album of a phone's album. */
    private JsonObject published(Album album) {
        // Null until the upload has reached the server, which is why callers wait on it.
        return server.store.find("albums", "client_album_id", album.getClient_album_id());
    }

    /** A photo album taken on the phone and stored, not yet uploaded. */
    private Album pendingAlbum(int photos) throws IOException {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            // Files go into the app cache so the album refers to real paths on the device.
            File file = new File(app().getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths are 4 + i, so each photo differs: two photos are 4x4 and 5x4.
                Bitmap.createBitmap(4 + i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        Album album = Album.getLocalAlbumByLocalMedia(paths);
        album.setTitle("春游");
        album.setText("公园里");
        album.setScope("class");
        album.setClase_id(101);
        // Stored with the flag set to true; the tests expect a stored album like this to be
        // uploaded later by the service.
        new AlbumDbUtils().insertAlbum(album, true);
        return album;
    }

    @Test
    public void wallListsTheClassAlbumsAndPullUpBringsOlderOnes() {
        // Twelve albums of the same class and user, numbered 1 to 12.
        for (int id = 1; id <= 12; id++) {
            serverAlbum(id, "photo_album", 1001, "http://127.0.0.1:1/p" + id + ".jpg");
        }
        loginAs("13800000001", "123456");
        // The first page holds ten albums, so two stay on the server until the pull up.
        waitFor(() -> wall() != null && wallAdapter().getCount() == 10);
        assertEquals("相册12", wallAdapter().getItem(0).getTitle());
        // Both the adapter and the laid-out row show the newest album first.
        assertEquals("相册12", ((TextView) row(0).findViewById(R.id.tv_item_title)).getText().toString());

        pullUp(wall(), R.id.albumwall_listview);
        waitFor(() -> wallAdapter().getCount() == 12);
        assertEquals("相册1", wallAdapter().getItem(11).getTitle());
        // After the pull up, the database gives two albums for the page after id 3, which only the
        // stored albums 1 and 2 can fill; so the older page was stored, not just shown.
        waitFor(() -> new AlbumDbUtils().getNextPageAlbmsByGlobalId(3, false, false).size() == 2);

        // started again, the wall shows its stored first page and pages through the stored ones
        serverAlbum(13, "video_album", 1001, "http://127.0.0.1:1/v13.mp4");
        // back() closes the tabs screen before launch() starts the app from its launcher activity.
        back(); // the teacher leaves the app and starts it again
        launch();
        // After the restart the wall first shows 6 albums, with the newly seeded album 13 at the
        // top.
        waitFor(() -> wallAdapter().getCount() == 6);
        assertEquals("相册13", wallAdapter().getItem(0).getTitle());
        // The delete icon is visible on the video album's row.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_video_delete).getVisibility());
        pullUp(wall(), R.id.albumwall_listview);
        // A pull up on the restarted wall grows it from 6 to 11 albums.
        waitFor(() -> wallAdapter().getCount() == 11);
    }

    @Test
    public void pendingAlbumUploadsInTheBackgroundOnceAndLeavesItsMask() throws IOException {
        loginAs("13800000001", "123456");
        // The album is stored after login, so it first shows when the wall starts again.
        Album album = pendingAlbum(2);
        // Wifi is set before the restart, so the upload can run once the service starts.
        network(ConnectivityManager.TYPE_WIFI);
        back(); // the teacher leaves the app and starts it again
        launch();
        waitFor(() -> wallAdapter().getCount() == 1);
        // While the album is not uploaded, its row shows the upload mask.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_upload_mask).getVisibility());

        // started by the tabs and at once again, as a class switch or the network would
        ((MainTabsActivity) current()).startUploadService();
        // Runs both queued starts, the app's own and the one from startUploadService, so the test
        // checks that two starts still publish the album only once.
        runStartedServices();
        // Status 1 on the wall's item marks the album as published.
        waitFor(() -> published(album) != null && wallAdapter().getItem(0).getStatus() == 1);
        JsonObject published = published(album);
        // Two media on the server, not four: the second start did not upload the photos again.
        assertEquals(2, published.getAsJsonArray("data").size());
        assertEquals("class", published.get("scope").getAsString());
        assertEquals(101, published.get("clase_id").getAsInt());
        assertEquals(published.get("g_album_id").getAsInt(), (int) wallAdapter().getItem(0).getG_album_id());
        // The stored album and each of its media must also show status 1, so a later start does
        // not send them again.
        Album stored = new AlbumDbUtils().queryAlbumByClientId(album.getClient_album_id()).get(0);
        assertEquals(1, (int) stored.getStatus());
        for (Media media : stored.data) {
            assertEquals(1, (int) media.getStatus());
        }
        // The mask goes away once the row is drawn again with the new status.
        waitFor(() -> row(0).findViewById(R.id.iv_upload_mask).getVisibility() == View.GONE);
    }

    @Test
    public void aVideoAlbumSendsItsUploadPercentToTheWall() throws IOException {
        loginAs("13800000001", "123456");
        File video = new File(app().getCacheDir(), Album.VIDEO_FILENAME);
        File capture = new File(app().getCacheDir(), Album.VIDEO_CAPTUREFILENAME);
        // Records a one-frame 64x64 mp4, so the server can take a cover from a real video.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(video, 64, 64)) {
            recorder.setFormat("mp4");
            recorder.start();
            recorder.record(new Frame(64, 64, Frame.DEPTH_UBYTE, 3));
        }
        try (FileOutputStream out = new FileOutputStream(capture)) {
            // The 4x4 capture image differs in size from the video frame, so the cover's width
            // shows which one the server used.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album album = Album.getLocalAlbumByLocalMedia(video.getPath(), capture.getPath());
        album.setTitle("运动会");
        album.setText("");
        album.setClase_id(101);
        new AlbumDbUtils().insertAlbum(album, true);
        List<Integer> percents = new ArrayList<>();
        DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
        // Each broadcast carries a map keyed by client album id; the receiver records this album's
        // current upload percent.
        BroadcastReceiver receiver = broadcast.getReceiver((action, type, data) -> percents.add(((Album) ((Map<?, ?>)
                data.getSerializable("refresh_videoalbum_list")).get(album.getClient_album_id())).uploadpercent.get()));
        // Registered before the restart, so no percent sent during the upload is missed.
        broadcast.registerReceiver(receiver, new IntentFilter("update_videoalbum_uploadpercent"));
        network(ConnectivityManager.TYPE_WIFI);
        back(); // the teacher leaves the app and starts it again
        launch();
        // Runs the upload service started during launch.
        runStartedServices();
        // Done only when the album is on the server and the last percent recorded is 100.
        waitFor(() -> published(album) != null && !percents.isEmpty() && percents.get(percents.size() - 1) == 100);
        broadcast.unregisterReceiver(receiver);

        assertEquals("video_album", published(album).get("type").getAsString());
        // the wall shows the album as sent once the app has the publishing's reply
        waitFor(() -> row(0).findViewById(R.id.iv_video_delete).getVisibility() == View.VISIBLE);
        // the server made the cover that the wall reads back: the video's first frame
        String cover = published(album).getAsJsonArray("data").get(0).getAsJsonObject().get("cover_url").getAsString();
        // Width 64 matches the video frame, not the 4x4 capture, so the cover came from the video.
        assertEquals(64, ImageIO.read(new URL(cover)).getWidth());
    }

    @Test
    public void overMobileDataItUploadsOnlyWhenTheAccountAllowsIt() throws Exception {
        loginAs("13800000001", "123456");
        Album album = pendingAlbum(1);
        // Mobile data instead of wifi, with the account's setting untouched so far.
        network(ConnectivityManager.TYPE_MOBILE);
        // Runs any start already queued, then the start asked for below, so every path tries to
        // upload.
        runStartedServices();
        ((MainTabsActivity) current()).startUploadService();
        runStartedServices();
        // A real one-second sleep gives a wrongly started upload time to reach the server.
        Thread.sleep(1000); // time for an upload that must not start
        // No media with this client album id reached the server.
        assertTrue(server.store.all("album_media", "client_album_id", album.getClient_album_id()).isEmpty());

        // With the setting changed to 1 | 4 (5), the test expects the same start to upload over
        // mobile data.
        AppContext.getInstance().mSettingManager.getCurrentLoginAccount().setSetting(1 | 4);
        ((MainTabsActivity) current()).startUploadService();
        runStartedServices();
        waitFor(() -> published(album) != null);
    }

    @Test
    public void commentsOfAnAlbumPageAndANewOneCountsOnTheWall() {
        JsonObject album = serverAlbum(1, "photo_album", 1001, "http://127.0.0.1:1/p1.jpg");
        JsonObject media = album.getAsJsonArray("data").get(0).getAsJsonObject();
        // Twelve comments on the album's only media, two more than one page of ten.
        for (int i = 1; i <= 12; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("discussion_id", i);
            d.add("g_media_id", media.get("g_media_id"));
            d.addProperty("name", "小明妈妈");
            d.addProperty("text", "评论" + i);
            d.addProperty("created_at", 1700000000 + i);
            server.store.add("album_discussions", d);
        }
        // The server's counts are set to match the seeded comments, so the wall shows 12.
        media.addProperty("discussions", 12);
        album.addProperty("total_discussions", 12);
        loginAs("13800000001", "123456");
        waitFor(() -> wallAdapter().getCount() == 1);
        assertEquals("12", ((TextView) row(0).findViewById(R.id.tv_comment_count)).getText().toString());

        row(0).findViewById(R.id.tv_comment_count).performClick();
        waitFor(() -> current() instanceof AlbumCommentActivity);
        Activity comments = current();
        // The count holds two entries besides the comments, so 12 means the first ten comments.
        waitFor(() -> list(comments, R.id.lv_content).getAdapter().getCount() == 10 + 2);
        pullUp(comments, R.id.lv_content);
        // One pull up loads the two remaining comments.
        waitFor(() -> list(comments, R.id.lv_content).getAdapter().getCount() == 12 + 2);
        pullUp(comments, R.id.lv_content);
        // A further pull up finds nothing more and reports it with a toast.
        waitToast(R.string.response_pulltorefresh_no_more);

        EditText input = comments.findViewById(R.id.et_sendmessage);
        // Input of only spaces is treated as empty and is not sent.
        input.setText("  ");
        comments.findViewById(R.id.btn_send).performClick();
        waitToast(R.string.comment_content_is_null);
        // The server still has the twelve seeded comments.
        assertEquals(12, server.store.table("album_discussions").size());

        input.setText("真好看");
        comments.findViewById(R.id.btn_send).performClick();
        // The new comment is added to the list, which now shows 13.
        waitFor(() -> list(comments, R.id.lv_content).getAdapter().getCount() == 13 + 2);
        assertEquals("真好看", server.store.table("album_discussions").get(12).getAsJsonObject().get("text").getAsString());
        // The wall's album picks up the new total without a reload by the test.
        waitFor(() -> wallAdapter().getItem(0).getTotal_discussions() == 13);
        assertEquals("13", ((TextView) row(0).findViewById(R.id.tv_comment_count)).getText().toString());
    }

    @Test
    public void aPhotoTileOpensTheBrowserAtItWithItsReply() {
        serverAlbum(1, "photo_album", 1001, "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg",
                "http://127.0.0.1:1/c.jpg");
        loginAs("13800000001", "123456");
        waitFor(() -> wallAdapter().getCount() == 1);
        ViewGroup pager = row(0).findViewById(R.id.album_show);
        View second = null;
        // Each page of the pager wraps its tile as its first child; the loop finds the tile at
        // position 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View tile = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (((com.lannerio.android.ui.widget.CustomImageView) tile).mValueContainer.position == 1) {
                second = tile;
            }
        }
        // Position 1 is the second of three photos, so the browser's title reads 2/3.
        second.performClick();
        waitFor(() -> current() instanceof AlbumBrowerActivity);
        assertEquals("2/3", ((TextView) current().findViewById(R.id.title_name)).getText().toString());

        current().findViewById(R.id.btn_reply).performClick();
        waitFor(() -> current() instanceof AlbumCommentActivity);
        Media media = (Media) current().getIntent().getSerializableExtra("album_comment_media");
        // The reply button passes the media being shown, which is the second url.
        assertEquals("http://127.0.0.1:1/b.jpg", media.getUrl());
    }

    @Test
    public void aVideoTileOpensThePlayerWithTheAlbumText() {
        serverAlbum(1, "video_album", 1001, "http://127.0.0.1:1/v.mp4");
        loginAs("13800000001", "123456");
        waitFor(() -> wallAdapter().getCount() == 1);
        ViewGroup pager = row(0).findViewById(R.id.album_show);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        // The video tile opens the player with the media url, the album title and the album text.
        waitFor(() -> current() instanceof VideoPlayActivity);
        assertEquals("http://127.0.0.1:1/v.mp4",
                shadowOf((android.widget.VideoView) current().findViewById(R.id.video_view)).getVideoURIString());
        assertEquals("相册1", ((TextView) current().findViewById(R.id.video_album_title)).getText().toString());
        assertEquals("描述1", ((TextView) current().findViewById(R.id.video_album_describe)).getText().toString());
    }

    @Test
    public void sharingAnswersThroughTheStandIns() {
        serverAlbum(1, "photo_album", 1001, "http://127.0.0.1:1/p1.jpg");
        loginAs("13800000001", "123456");
        waitFor(() -> wallAdapter().getCount() == 1);

        row(0).findViewById(R.id.tv_share).performClick();
        // Sharing opens a dialog; the QQ choice ends in a failure toast and closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shared_qq).performClick();
        waitToast(R.string.tips_share_fail);
        assertFalse(dialog.isShowing());

        row(0).findViewById(R.id.tv_share).performClick();
        // The friends choice ends in a toast saying WeChat is not there.
        ShadowDialog.getLatestDialog().findViewById(R.id.shared_friends).performClick();
        waitToast(R.string.tips_no_wechat);
    }

    /** The delete icon of the wall's first row, and yes in the question it asks. */
    private void deleteFirstRow() {
        row(0).findViewById(R.id.iv_video_delete).performClick();
        // Waits until an alert is showing with the wall's delete question, so the yes button
        // belongs to that question.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app().getString(R.string.tips_albumwall_video_delete).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingAVideoAlbumTakesItOffTheWallUnlessItIsAnothersAlbum() {
        // Album 2 is newer, so it tops the wall; its user_id is 1001, while album 1 has 1002.
        serverAlbum(1, "video_album", 1002, "http://127.0.0.1:1/v1.mp4");
        serverAlbum(2, "video_album", 1001, "http://127.0.0.1:1/v2.mp4");
        loginAs("13800000001", "123456");
        waitFor(() -> wallAdapter().getCount() == 2);

        // Deleting the album with user_id 1001 removes it from the wall and from the server.
        deleteFirstRow();
        waitFor(() -> wallAdapter().getCount() == 1);
        assertEquals(1, server.store.table("albums").size());
        assertEquals("相册1", wallAdapter().getItem(0).getTitle());

        // Album 1, with user_id 1002, is now first; the delete is refused with a permission toast.
        deleteFirstRow();
        waitToast(R.string.tips_deletephoto_permissiondeny);
        assertEquals(1, wallAdapter().getCount());
        // The refused album stays on the wall and on the server.
        assertTrue(server.store.find("albums", "g_album_id", 1) != null);
    }

    @Test
    public void liveOpensTheCamerasAndJingzhunTheParentingArea() {
        loginAs("13800000001", "123456");
        waitFor(() -> wall() != null);
        wall().findViewById(R.id.live).performClick();
        // Reads the started-activity queue directly, before current() could take the intent from
        // it and build the screen.
        assertEquals(CameraInfoListActvity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        wall().findViewById(R.id.jingzhun).performClick();
        assertEquals(MainTabsFragmentActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
