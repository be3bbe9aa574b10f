/*
 * Shared harness for app tests: it resets the school server before each test and drives activities
 * the way Android would. Started intents are built through ActivityControllers, and a singleTask
 * activity that is already running is reused. Activities are paused, stopped and destroyed when
 * another shows or back() is called. controller is the activity on top, built lists every
 * controller in start order, and resumed tracks which are resumed, so the lifecycle calls never
 * repeat. waitFor runs the main looper and sleeps for real time so worker threads and server
 * replies can finish. After each test, pending requests are cancelled, the built activities are
 * torn down, the test waits for background work, and it fails if a worker thread threw.
 */
package com.lannerio.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;

import schoolserver.SchoolServer;

/**
 * Test support: the school-server replacement (started by TestApp before Robolectric creates the
 * app) reset to its seed for each test, and the app driven from the manifest's launcher activity
 * as Android would start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test in the sandbox; resetServer clears it to its seed before each test.
     */
    protected static SchoolServer server;

    /**
     * Controller of the activity showing now; null until the first show().
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Every activity built in this test, oldest first; back() searches it from the end for the
     * screen to show again.
     */
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    /** The replacement, started once per Robolectric sandbox, by TestApp before the app is created. */
    static synchronized SchoolServer server() {
        // Synchronized so only one server is started even if two threads ask at once.
        if (server == null) {
            server = SchoolServer.start();
        }
        return server;
    }

    /** What the app's threads threw and did not catch (TestApp hands them here). */
    static final List<Throwable> UNCAUGHT = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void resetServer() {
        server.reset();
        // Installed for each test's application instance.
        RobolectricHost.install(app());
        UNCAUGHT.clear();
    }

    /**
     * Destroys the activities built here, so that their receivers go with them, and waits for the
     * work the test set going, so that none of it runs on into the next test.
     */
    @After
    public void closeActivities() {
        // a test that logged out leaves no AppContext, which the screens' onDestroy reads
        AppContext.initialize(app());
        // replies still on their way belong to this test: the next one must not get them
        if (AppContext.getInstance().mNetManager != null) {
            // Cancels every request still queued, so a late reply cannot reach the next test.
            AppContext.getInstance().mNetManager.getRequestQueue().cancelAll(request -> true);
        }
        for (ActivityController<? extends Activity> c : built) {
            // Only controllers still resumed are paused and stopped, so no activity gets those
            // calls twice.
            if (resumed.remove(c)) {
                c.pause().stop();
            }
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        // Waits for the app's background work before checking for crashes, so a throw late in this
        // test is not missed.
        TestApp.awaitWork();
        // Locked because isEmpty and get must see the same list while worker threads may still add
        // to it.
        synchronized (UNCAUGHT) {
            if (!UNCAUGHT.isEmpty()) {
                throw new AssertionError("the app crashed on a worker thread", UNCAUGHT.get(0));
            }
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and runs the looper until it has handed on to the next one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() {
        // The same intent the home screen uses, so the manifest decides the first activity.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        final Activity splash = show(intent);
        // The launcher activity starts the next screen itself; the wait ends once another activity
        // is on top.
        waitFor(() -> current() != splash);
        return (T) current();
    }

    /** The built activities that are resumed now. */
    private final Set<ActivityController<? extends Activity>> resumed = new HashSet<>();

    /**
     * The manifest's launch mode for the intent's activity; show() reuses an activity only when
     * this is singleTask.
     */
    private int launchMode(Intent intent) {
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intents for other apps (gallery, cropper, phone), which are not started here, in order. */
    protected final List<Intent> otherApps = new ArrayList<>();

    /** The activity showing now, after building each one that was started since. */
    protected Activity current() {
        Intent next;
        // Intents without a component are implicit, for other apps, so they are recorded rather
        // than built.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                otherApps.add(next);
            } else {
                show(next);
            }
        }
        // as Android does, an activity that finished goes once the next one shows
        for (ActivityController<? extends Activity> c : built) {
            // Every finishing activity except the one on top is destroyed, as Android does once
            // the next screen shows.
            if (c != controller && c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
        return controller == null ? null : controller.get();
    }

    /** Closes the activity showing, unless it finished itself, and shows again the one under it. */
    protected Activity back() {
        // An activity that already finished is not finished again.
        if (!current().isFinishing()) {
            controller.get().finish();
        }
        if (resumed.remove(controller)) {
            controller.pause().stop();
        }
        controller.destroy();
        // The newest activity that is neither finishing nor destroyed is restarted and resumed, as
        // the screen under it.
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isFinishing() && !built.get(i).get().isDestroyed()) {
                controller = built.get(i);
                controller.restart().resume();
                resumed.add(controller);
                break;
            }
        }
        return controller.get();
    }

    private Activity show(Intent intent) {
        // The activity leaving the top is paused and stopped only if still resumed.
        if (controller != null && resumed.remove(controller)) {
            controller.pause().stop();
        }
        // a singleTask activity already running gets the intent in onNewIntent
        for (ActivityController<? extends Activity> c : built) {
            // Matches by class name; a finishing or destroyed instance is never reused.
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName()) && !c.get().isFinishing()
                    && !c.get().isDestroyed() && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                controller = c;
                if (c.get() instanceof ActivityGroup) {
                    // Robolectric answers an ActivityGroup's current tab from a field of its own
                    ActivityGroup group = (ActivityGroup) c.get();
                    ((ShadowActivityGroup) Shadow.extract(group)).setCurrentActivity(
                            group.getLocalActivityManager().getCurrentActivity());
                }
                // The intent reaches the running activity through onNewIntent; it is resumed again
                // only if it did not finish while handling it.
                c.newIntent(intent);
                if (!c.get().isFinishing()) {
                    c.restart().resume();
                    resumed.add(c);
                }
                return c.get();
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the activity, so it joins resumed right away.
            controller = Robolectric.buildActivity(type, intent).setup();
            built.add(controller);
            resumed.add(controller);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return controller.get();
    }

    /** Runs the main looper (its clock advancing) with short waits for other threads, up to 20 s. */
    protected void waitFor(BooleanSupplier cond) {
        // A real-time limit of 20 seconds; on timeout the message names the activity showing.
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting; showing " + current());
            }
            // Advances the looper's clock by 50 ms each round so posted delays expire, then sleeps
            // 10 ms so other threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's own login screen and picks the first class. */
    protected void loginAs(String mobile, String password) {
        // the home asks for the profile; its reply must not land after a test has logged out
        // (the last test's requests, cancelled, may still finish on the same queue)
        Set<String> finished = Collections.synchronizedSet(new HashSet<>());
        // Records only requests that were not cancelled, so a cancelled leftover from the last
        // test does not count.
        AppContext.getInstance().mNetManager.getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) r -> {
                    if (!r.isCanceled()) {
                        finished.add(r.getUrl());
                    }
                });
        Activity login = launch();
        ((EditText) login.findViewById(id("et_login_phone"))).setText(mobile);
        ((EditText) login.findViewById(id("et_login_password"))).setText(password);
        login.findViewById(id("bt_login_login")).performClick();
        waitFor(() -> current().getClass().getSimpleName().equals("ClassListActivity"));
        ListView list = current().findViewById(id("lv_classes_list"));
        // The first class's row is built from the adapter and clicked with its own item id, as a
        // tap would.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        waitFor(() -> current().getClass().getSimpleName().equals("MainTabsActivity"));
        // Waits for the profile request to finish before returning, so its reply does not land
        // after the test has moved on.
        waitFor(() -> finished.stream().anyMatch(url -> url.contains("/profile")));
        // Runs the work the profile reply posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int id(String name) {
        // Looks an id up by name; getIdentifier gives 0 when the name is unknown, and findViewById
        // then finds nothing.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }
}
