/*
 * Checks app start-up against the in-test server. It covers the application's managers and account
 * database, the splash's update check, and how the server answers requests signed with the
 * logged-in user's token or with another. listen registers one receiver on the app's DataBroadcast
 * for the given actions. That receiver appends each action and its bundle to the shared lists in
 * arrival order, so tests wait on the list sizes and read the entries by index.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.lannerio.android.bean.UpdateInfo;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.manager.DBManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The start's jobs: the start, the update check, and the KS-Sig rule they rest on. */
public class StartUpTest extends AppTest {

    /**
     * Both lists grow together in the receiver, so the same index pairs an action with its bundle.
     */
    private final List<String> actions = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();

    private void listen(String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) {
            filter.addAction(name);
        }
        DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
        broadcast.registerReceiver(broadcast.getReceiver((action, type, data) -> {
            actions.add(action);
            bundles.add(data);
        }), filter);
    }

    /** With no stored login the app builds its context and the splash hands on to login. */
    @Test
    public void startWithoutLoginShowsLogin() {
        AppContext context = AppContext.getInstance();
        assertTrue(DBManager.mAccountDb.isOpen());
        assertNotNull(context.mNetManager);
        assertNotNull(context.mSettingManager);
        assertNotNull(context.mAppTipsManager);
        assertNull(context.mAccountManager.getCurrentAccount());
        assertTrue(launch() instanceof LoginActivity);
    }

    /** The splash's signed update check gets a newer stored version back as check_update. */
    @Test
    public void newerStoredVersionComesBackAsCheckUpdate() {
        JsonObject version = server.store.table("versions").get(0).getAsJsonObject();
        // Raising the stored version to 9.0 is what makes the check report an update.
        version.addProperty("version", "9.0");
        // The URL points at three bytes the server serves; the test only compares the URL, not the
        // download.
        String url = server.fileUrl("lannerio.apk", new byte[] {1, 2, 3});
        version.addProperty("url", url);
        listen("check_update");
        launch();
        waitFor(() -> !actions.isEmpty());
        // The check_update bundle carries an UpdateInfo under updateinfo; its message comes from
        // the stored row, and its url is the one just set.
        UpdateInfo info = (UpdateInfo) bundles.get(0).getSerializable("updateinfo");
        assertEquals(version.get("message").getAsString(), info.message);
        assertEquals(url, info.url);
    }

    /** A request signed with the user's token passes; one signed with another gets e1000. */
    @Test
    public void requestSignedWithAnotherTokenIsRefusedAsSignatureError() {
        JsonObject teacher = server.store.find("users", "mobile", "13800000001");
        // The account is built by hand from the teacher's server row and passed to LoginSuccess,
        // so requests are signed with that token without going through the login screen.
        Account account = new Account();
        account.setUser_id(teacher.get("id").getAsInt());
        account.setToken(teacher.get("token").getAsString());
        account.classes = new ArrayList<>();
        account.classes.add(new Classes(null, account.getUser_id(), 101, "小一班", 1, "阳光幼儿园", 1));
        AppContext.getInstance().mAccountManager.LoginSuccess(account, false);
        listen("class_kids", "signature_error");

        AppContext.getInstance().mNetManager.sendGetRequest("class/kids", null);
        waitFor(() -> actions.size() == 1);
        assertEquals("class_kids", actions.get(0));
        // The accepted request's reply arrives as class_kids, with a JsonHandler whose code is
        // e0000.
        assertEquals("e0000", ((JsonHandler) bundles.get(0).getSerializable("class_kids_key")).code);

        // Changing only the local token breaks the signature, so the reply comes as
        // signature_error instead of class_kids.
        account.setToken("tk-someone-else");
        AppContext.getInstance().mNetManager.sendGetRequest("class/kids", null);
        waitFor(() -> actions.size() == 2);
        assertEquals("signature_error", actions.get(1));
    }
}
