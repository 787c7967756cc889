package com.galvafen.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.Callable;

import demo.MainActivity;
import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: one server stand-in for the whole run (Constant's URLs are built once),
 * an exit trap (Android ends the process where the code calls System.exit), and the game's
 * activity started as the splash starts it.
 */
public final class TestEnv {

    public static final GameServer SERVER;

    static {
        try {
            SERVER = GameServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SERVER.pointSdk();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // only the app's own exits; the test runner's own exit goes ahead
                StackTraceElement[] frames = new Throwable().getStackTrace();
                for (int i = 1; i < frames.length; i++) {
                    if (frames[i].getClassName().startsWith("com.galvafen.")) {
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }

    private TestEnv() {
    }

    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The game's activity, started with the permissions granted, after init has answered. */
    public static MainActivity startGame() {
        grantAll();
        newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return label(activity).contains("初始化结果");
            }
        });
        return activity;
    }

    /**
     * Each start of the app is a new process on Android (the splash ends the old one), but the
     * JVM keeps the SDK's statics between tests. The callback handler keeps the first game
     * callback it is given and the switch flag, so it starts afresh here.
     */
    private static void newProcess() {
        try {
            java.lang.reflect.Field instance = com.galvafen.sdk.common.ProxyCallbackHandler.class.getDeclaredField("_INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** After the login of a user with no real name: waits for the real-name form it opens, left unopened. */
    public static void skipRealNameForm(final MainActivity game) {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        shadowOf(game).clearNextStartedActivities();
    }

    /** Runs the main looper until the condition holds (background HTTP threads post to it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Taps a send-code button; returns the code once the screen has shown the reply, so no later toast is taken for it. */
    public static String sendCode(Activity screen, String button, String phone) {
        int shown = ShadowToast.shownToastCount();
        tap(screen, button);
        waitFor(() -> ShadowToast.shownToastCount() > shown && "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return SERVER.smsCode(phone);
    }

    public static String label(MainActivity activity) {
        return ((TextView) find(activity, "tv_samples_label_msg")).getText().toString();
    }

    public static View find(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    public static void tap(Activity activity, String idName) {
        find(activity, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity as Android brings it back after ending the process in the background: the
     * state it saved is handed to a new instance.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restore(T activity) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(activity.getClassLoader());
        T restored = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        return restored;
    }
}
