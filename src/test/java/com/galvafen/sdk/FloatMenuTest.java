/*
 * Drives the demo game through a guest login until the float ball shows, then opens each menu
 * entry and checks the outcome. Without QQ it expects a toast and no activity, and with a QQ
 * package installed it expects the chat page. It then expects the user center showing a guest
 * name, and the ball staying hidden across onResume. The ball and its menu live in their own
 * windows, so findInWindows searches every root view known to WindowManagerGlobal rather than the
 * activity's tree. Hiding sets a flag on the FloatPresentImpl singleton that outlives the test, so
 * the test resets it.
 */
package com.galvafen.sdk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.widget.FloatPresentImpl;
import com.galvafen.sdk.p.view.widget.XYSafeWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float button shown after login, and its menu (customer service, user center, hide).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    /** the view with this id name in any window (the float ball and its menu are windows of their own) */
    private static View findInWindows(MainActivity game, String idName) {
        // Ids are looked up by name at run time from the game's resources.
        int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            // Only a shown view counts, so an attached view that is hidden or gone reads as
            // absent; the hide check relies on this to assert null.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** a tap on the ball: finger down and up in place */
    private static void tapBall(MainActivity game) {
        View ball = findInWindows(game, "xy_fw_icon");
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point (5,5), 50 ms apart, read as a tap rather than a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the work posted by the touch, so the menu window exists before the caller looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMenu(MainActivity game, String idName) {
        // The menu entries are reached only through the ball, so every tap on an entry opens the
        // menu first.
        tapBall(game);
        findInWindows(game, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatMenuOpensCustomerServiceAndUserCenterAndHides() throws Exception {
        MainActivity game = TestEnv.startGame();
        TestEnv.tap(game, "btn_silence_login");
        TestEnv.waitFor(() -> TestEnv.label(game).contains("登录结果: code=1"));
        TestEnv.waitFor(() -> findInWindows(game, "xy_fw_icon") != null);
        TestEnv.skipRealNameForm(game);

        // customer service without QQ or TIM
        tapMenu(game, "xy_fw_body_menu_customer");
        assertEquals("请先安装QQ或TIM后再联系客服", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the QQ check stopped the flow before any launch.
        assertNull(shadowOf(game).getNextStartedActivity());

        // with QQ installed: the settings' chat page
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package under QQ's name with Robolectric's package manager is enough for
        // the check to pass.
        shadowOf(game.getPackageManager()).installPackage(qq);
        tapMenu(game, "xy_fw_body_menu_customer");
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(XYSafeWebViewActivity.class.getName(), chat.getComponent().getClassName());
        // The intent is turned into a real activity so that the URL its web view loads can be
        // read.
        XYSafeWebViewActivity page = Robolectric.buildActivity(XYSafeWebViewActivity.class, chat).setup().get();
        String chatUrl = "http://127.0.0.1:" + TestEnv.SERVER.port() + "/im";
        assertEquals(chatUrl, shadowOf((android.webkit.WebView) TestEnv.find(page, "xy_web_view")).getLastLoadedUrl());

        // user center
        tapMenu(game, "xy_fw_body_menu_user");
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(GalvaFenMainActivity.class.getName(), center.getComponent().getClassName());
        GalvaFenMainActivity user = Robolectric.buildActivity(GalvaFenMainActivity.class, center).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String username = ((android.widget.TextView) TestEnv.find(user, "xy_user_center_username")).getText().toString();
        // The username is the failure message; a guest login gives a name starting with "guest".
        assertTrue(username, username.startsWith("guest"));

        // hide: the ball goes and does not come back on resume
        try {
            tapMenu(game, "xy_fw_body_menu_hidden");
            assertNull(findInWindows(game, "xy_fw_icon"));
            // onResume is where the ball would come back, and the hide flag must survive it.
            GalvaFenGameSDK.getInstance().onResume();
            assertNull(findInWindows(game, "xy_fw_icon"));
        } finally {
            // "hide" lasts for the process; the JVM goes on with other tests
            Field hidden = FloatPresentImpl.class.getDeclaredField("floatNoLongerDisplay");
            // The field is private, so it is set by reflection. Doing this in finally restores the
            // flag even when an assertion above fails.
            hidden.setAccessible(true);
            hidden.set(FloatPresentImpl.getInstance(), false);
        }
    }

    @Test
    public void customerServicePageDropsItsLoadingDialogOnceLoaded() {
        String url = "http://127.0.0.1:" + TestEnv.SERVER.port() + "/im";
        Intent chat = new Intent().putExtra(XYSafeWebViewActivity.KEY_WEB_VIEW_URL, url);
        XYSafeWebViewActivity page = Robolectric.buildActivity(XYSafeWebViewActivity.class, chat).setup().get();
        // The page shows its loading dialog as soon as it is set up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the WebView tells its client when the page has loaded
        android.webkit.WebView web = (android.webkit.WebView) TestEnv.find(page, "xy_web_view");
        // The test calls the registered client's onPageFinished itself, in place of a finished
        // load.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
