/*
 * Sends the connectivity broadcast before and after login and checks which services the receiver
 * starts. startedServices drains Robolectric's queue of started service intents. Calling it and
 * discarding the result therefore clears whatever launch or login started before each broadcast.
 * The main looper is idled after each broadcast so the receiver runs before the queue is read.
 */
package com.lannerio.android.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lannerio.android.AppTest;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The manifest's connectivity receiver restarts the background work of a logged-in teacher. */
public class NetworkChangedReceiverTest extends AppTest {

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        Intent service;
        // getNextStartedService removes each intent it returns, and null means the queue is empty.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void aNetworkChangeRestartsTheServicesOnlyWhenLoggedIn() {
        launch();
        startedServices();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> none = startedServices();
        // The list's text is the failure message, so a failure names any service started while
        // logged out.
        assertTrue(none.toString(), none.isEmpty());

        loginAs("13800000001", "123456");
        startedServices();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().containsAll(Arrays.asList(UploadService.class.getName(),
                SendChatMessageService.class.getName(), WebSocketService.class.getName(), PullService.class.getName())));
    }
}
