/*
 * Covers the app start: GalvaFenApplication loading the developer config and relaying its four
 * callbacks to proxy listeners named in manifest meta-data, the splash showing two images in turn,
 * asking for permissions and then starting MainActivity, lifecycle forwarding to IActivityCallback
 * listeners, the demo's reward-video ad, and the default ids when the developer config asset is
 * absent. Tests drive the main looper by hand, through ShadowLooper or TestEnv.waitFor, because
 * work posted from background threads runs only when the looper idles. Shared statics
 * (Listener.CALLS, listeners on the SDK singleton, AssetPropConfig fields) are cleared before use
 * or restored in finally blocks.
 */
package com.galvafen.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galvafen.sdk.common.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Application start, the splash, lifecycle forwarding and the demo's reward-video ad. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Named in GALVAFEN_APPLICATION_PROXY_NAME; records the callbacks it gets. */
    public static class Listener implements IApplicationListener {
        /**
         * Static because the application creates the listeners itself from their names, so the
         * test never holds the instances; all of them append here.
         */
        static final List<String> CALLS = new ArrayList<>();

        public void onProxyAttachBaseContext(Context base) {
            CALLS.add("attach");
        }

        public void onProxyConfigurationChanged(Configuration config) {
            CALLS.add("configuration");
        }

        public void onProxyCreate() {
            CALLS.add("create");
        }

        public void onProxyTerminate() {
            CALLS.add("terminate");
        }
    }

    @Test
    public void applicationLoadsConfigsAndStartsProxyListeners() throws Exception {
        // the Application named in the manifest, with the developer config loaded
        assertTrue(RuntimeEnvironment.getApplication() instanceof GalvaFenApplication);
        // The value must match the developer config shipped with the test app.
        assertEquals("1001_2", GalvaFenGameSDK.getInstance().getSdkParams().getString("galvafen_channel"));

        Context base = RuntimeEnvironment.getApplication();
        // Two names separated by '#': a dot-relative one and the full one. The expected list below
        // shows both resolve to this class, giving two listeners.
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).applicationInfo
                .metaData.putString("GALVAFEN_APPLICATION_PROXY_NAME", ".StartupTest$Listener#" + Listener.class.getName());
        // Cleared so only calls from the application built below are counted.
        Listener.CALLS.clear();
        // The lifecycle is driven by hand in platform order; each callback reaches both listeners
        // before the next one starts.
        GalvaFenApplication app = new GalvaFenApplication();
        app.attachBaseContext(base);
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();
        // two listeners (short and full name), each called four times
        assertEquals(Arrays.asList("attach", "attach", "create", "create", "configuration", "configuration",
                "terminate", "terminate"), Listener.CALLS);
    }

    @Test
    public void splashShowsImagesAsksPermissionsThenStartsTheGame() throws Exception {
        // Reading SERVER runs TestEnv's static setup, which installs the SecurityManager that
        // turns a System.exit called from com.galvafen code into a SecurityException.
        assertNotNull(TestEnv.SERVER); // the exit trap
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        GalvaFenSplashActivity splash = Robolectric.buildActivity(GalvaFenSplashActivity.class).setup().get();
        // The first child of the content view is the splash view whose background is swapped.
        View view = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // Runs the posted task that sets the first image.
        looper.idle();
        // Resources hand out a new Drawable on each lookup, so the shared ConstantState is
        // compared instead of the objects.
        assertSame(drawable("xy_splash_flash_screen").getConstantState(), view.getBackground().getConstantState());
        // After 2000 ms the second image replaces the first.
        looper.idleFor(Duration.ofMillis(2000));
        assertSame(drawable("xy_splash_health_advice").getConstantState(), view.getBackground().getConstantState());

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.toString(), asked.contains(Manifest.permission.READ_PHONE_STATE));
        // INTERNET is a normal permission and is not part of the runtime request.
        assertFalse(asked.contains(Manifest.permission.INTERNET));
        // the images are done, but the game waits for the user's answer (only the system's permission dialog is up)
        looper.idleFor(Duration.ofMillis(2000));
        // Gives background work time to post to the looper before it is idled.
        Thread.sleep(100);
        looper.idle();
        // Robolectric records the system permission dialog as a started activity; the null that
        // follows shows the game was not started yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        int[] granted = new int[asked.size()];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting on the shadow makes later permission checks pass; the callback alone would only
        // report the answer.
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        String exit = null;
        Intent started = null;
        // Up to 100 rounds of 20 ms, about 2 s. An idle may throw the exit trap's
        // SecurityException when the splash calls System.exit; its message is kept and polling
        // goes on until an activity start appears.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            try {
                looper.idle();
            } catch (SecurityException e) {
                exit = e.getMessage();
            }
            started = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash starts the game, finishes itself and then ends the process with status 0.
        assertEquals("System.exit(0)", exit);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getDrawable then throws
     * Resources.NotFoundException, so a renamed image fails loudly.
     */
    private static Drawable drawable(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getDrawable(app.getResources().getIdentifier(name, "drawable", app.getPackageName()));
    }

    @Test
    public void lifecycleReachesActivityCallbacks() {
        final List<String> calls = new ArrayList<>();
        IActivityCallback callback = new ActivityCallbackAdapter() {
            public void onStart() {
                calls.add("start");
            }

            public void onResume() {
                calls.add("resume");
            }

            public void onPause() {
                calls.add("pause");
            }

            public void onStop() {
                calls.add("stop");
            }

            public void onRestart() {
                calls.add("restart");
            }

            public void onDestroy() {
                calls.add("destroy");
            }
        };
        // init itself forwards onStart/onResume when the user component reports 100001: wait for it first
        final List<Integer> results = new CopyOnWriteArrayList<>();
        // The list is read by waitFor's condition while callbacks append to it.
        IGalvaFenSDKListener sdkListener = (code, result) -> results.add(code);
        GalvaFenGameSDK.getInstance().addSDKListener(sdkListener);
        TestEnv.grantAll();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> results.contains(100001));
        // The activity callback is added only after init answered, so the onStart and onResume
        // that init forwards are not recorded.
        GalvaFenGameSDK.getInstance().removeListener(IGalvaFenSDKListener.class, sdkListener);
        GalvaFenGameSDK.getInstance().addListener(IActivityCallback.class, callback);
        try {
            // restart() in Robolectric runs onRestart then onStart, hence "restart", "start" in
            // the expected list.
            game.pause().stop().restart().resume().pause().stop().destroy();
        } finally {
            // Removed even on failure so the singleton does not carry this callback into later
            // tests.
            GalvaFenGameSDK.getInstance().removeListener(IActivityCallback.class, callback);
        }
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), calls);
    }

    @Test
    public void demoLoadsAndShowsRewardVideo() {
        // startGame grants permissions, resets the callback handler and waits until the label
        // shows the init result.
        final MainActivity game = TestEnv.startGame();
        TestEnv.tap(game, "btn_show_reward_video");
        // Showing before any load only puts a message on the label, not an ad.
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("激励视频尚未就绪"));
        TestEnv.tap(game, "btn_load_reward_video");
        // Loading is done once the cached callback reaches the label.
        TestEnv.waitFor(() -> TestEnv.label(game).contains("onVideoCached"));
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("激励视频: onADLoad"));
        TestEnv.tap(game, "btn_show_reward_video");
        // Showing the cached ad runs through to close, and the reward callback must have reached
        // the label on the way.
        TestEnv.waitFor(() -> TestEnv.label(game).contains("onADClose"));
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("激励视频: onReward"));
    }

    @Test
    public void developerConfigMissingGivesTheDefaults() throws Exception {
        // a game that ships no xy_developer_config.properties
        Field key = DeviceUtils.App.AssetPropConfig.class.getDeclaredField("KEY");
        Field loaded = DeviceUtils.App.AssetPropConfig.class.getDeclaredField("assetPropConfig");
        key.setAccessible(true);
        loaded.setAccessible(true);
        // The shipped name is kept so the finally block can put it back.
        Object shipped = key.get(null);
        key.set(null, "absent_developer_config.properties");
        loaded.set(null, null);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // With the file absent each getter returns its default: "0", 1000, 1 and 25.
            assertEquals("0", DeviceUtils.App.AssetPropConfig.A_ID(app));
            assertEquals(1000, DeviceUtils.App.AssetPropConfig.CHANNEL_ID(app));
            assertEquals(1, DeviceUtils.App.AssetPropConfig.PACKAGE_ID(app));
            assertEquals(25, DeviceUtils.App.AssetPropConfig.MASTER_ID(app));
        } finally {
            key.set(null, shipped);
            // The cache is cleared again so the next reader loads the shipped file instead of
            // keeping these defaults.
            loaded.set(null, null);
        }
    }
}
