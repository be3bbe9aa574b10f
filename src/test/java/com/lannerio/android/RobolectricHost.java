/*
 * Patches the Robolectric runtime so the tab host and the service binding work. install swaps the
 * package manager in ActivityThread's system context for one whose IPackageManager answers every
 * call with null. It also registers a started WebSocketService's binder as the answer to binding
 * that service. The ActivityGroup shadow reads the current activity from the LocalActivityManager.
 * install needs the Application to exist, and it must run before any tab is embedded or the
 * service is bound.
 */
package com.lannerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.lannerio.android.service.WebSocketService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: the part of Android's host that Robolectric leaves out and the home screen needs.
 * An ActivityGroup embeds its tabs through ActivityThread, which asks its system context whether an
 * intent is for the SDK sandbox (there is none here), and its current activity is the tab shown
 * (robolectric.properties names the shadow); a bound service hands its binder to the screen that
 * binds it.
 */
final class RobolectricHost {
    private RobolectricHost() {
    }

    /** The ActivityGroup's current activity: the one its LocalActivityManager shows. */
    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivityGroup {
        @RealObject
        private ActivityGroup group;

        @Implementation
        @Override
        protected Activity getCurrentActivity() {
            return group.getLocalActivityManager().getCurrentActivity();
        }
    }

    static void install(Application app) {
        Context base = ((ContextWrapper) app).getBaseContext();
        try {
            Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
            // A dynamic proxy implements the hidden IPackageManager interface and returns null
            // from every method.
            Object noSandbox = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm}, (p, m, a) -> null);
            // The ApplicationPackageManager constructor is hidden and takes a ContextImpl and an
            // IPackageManager, so it is reached by reflection and made accessible.
            Constructor<?> c = Class.forName("android.app.ApplicationPackageManager")
                    .getDeclaredConstructor(Class.forName("android.app.ContextImpl"), ipm);
            c.setAccessible(true);
            // A configuration context is a separate context object, so its mPackageManager can be
            // replaced without touching the app's base context.
            Context system = base.createConfigurationContext(base.getResources().getConfiguration());
            ReflectionHelpers.setField(system, "mPackageManager", (PackageManager) c.newInstance(system, noSandbox));
            // Replacing ActivityThread's mSystemContext makes later system-context lookups use the
            // patched package manager.
            ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", system);
        } catch (ReflectiveOperationException e) {
            // A missing hidden class, constructor or field stops the run at once as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        // The service goes through Robolectric's create lifecycle, and its onBind(null) binder is
        // registered, so bindService for that component connects the caller to this instance.
        WebSocketService socket = Robolectric.setupService(WebSocketService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
                socket.onBind(null));
    }
}
