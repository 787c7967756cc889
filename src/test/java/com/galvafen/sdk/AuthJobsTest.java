/*
 * Robolectric tests of the features reached after a guest login: binding a guest account, binding
 * and changing a phone, binding an ID card, the game-facing auth, query, anti-addiction,
 * server-list and data-report calls, and screen restore. Most tests start through loginGuest,
 * which resets the float ball's static instance, starts the game and logs in silently. SDK screens
 * are built from the intents the game queued, chosen by their action extra. The user center is
 * reached by tapping the float ball and its menu in the game's windows. Results are read from
 * toasts, the game's label, the user object in LocalBuffer and the test server's records.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.widget.FloatPresentImpl;
import com.galvafen.sdk.p.view.widget.LocalBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    /**
     * Seeded from the clock so each run starts from a different counter value; fresh and
     * freshPhone share it.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    private static String fresh(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    private static String freshPhone() {
        // Pads the counter to eight digits after "139": 54321 gives "13900054321".
        return String.format("139%08d", SEQ.incrementAndGet());
    }

    /** The demo's guest button: logs a new guest in and answers the game. */
    private static MainActivity loginGuest() {
        // a new process: a float hidden by an earlier test ("不再显示") is shown again
        try {
            // set(null, null) clears the static field, whose receiver argument is ignored. A
            // missing field or an access failure becomes an unchecked exception, so callers
            // declare nothing.
            java.lang.reflect.Field instance = FloatPresentImpl.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final MainActivity game = TestEnv.startGame();
        TestEnv.tap(game, "btn_silence_login");
        // Waits for a success line: the prefix with code=1 followed by a comma.
        TestEnv.waitFor(() -> TestEnv.label(game).contains("登录结果: code=1, "));
        return game;
    }

    /** The next activity the game started with the given action, skipping the others. */
    private static Intent started(Activity from, int action) {
        Intent intent;
        // Drains the queue: intents with other actions are consumed and dropped, so a later call
        // cannot find them. Reaching the end without a match fails the test.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getIntExtra("action", 0) == action) {
                return intent;
            }
        }
        throw new AssertionError("no activity started with action " + action);
    }

    private static View findIn(List<View> roots, Activity activity, String idName) {
        // The id is resolved from the given activity's resources, and roots are searched in list
        // order. The first match wins, and null means no root holds the id.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Taps the float ball, then the menu's user button: the user center opens. */
    private static GalvaFenMainActivity openUserCenter(MainActivity game) {
        // The float ball and its menu live in windows added through the game's window manager, so
        // they are searched among the shadow's views, not in the activity's layout.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        View ball = findIn(wm.getViews(), game, "xy_fw_icon");
        assertNotNull("float ball shown", ball);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. Idling the main looper lets
        // the menu open before it is looked up.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View user = findIn(wm.getViews(), game, "xy_fw_body_menu_user");
        assertNotNull("float menu open", user);
        user.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu click queues an intent, and only the one with the user-center action is built.
        return Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, GalvaFenMainActivity.FLAG_USER_CENTER)).setup().get();
    }

    private static void type(Activity activity, String idName, String text) {
        ((EditText) TestEnv.find(activity, idName)).setText(text);
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) TestEnv.find(activity, idName)).getText().toString();
    }

    private static void waitFinished(final Activity activity) {
        TestEnv.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void userCenterBindsGuestAccount() {
        MainActivity game = loginGuest();
        GalvaFenMainActivity center = openUserCenter(game);
        // For a guest the user center shows the flag view, and the account status button leads to
        // the bind form.
        assertEquals(View.VISIBLE, TestEnv.find(center, "xy_user_center_flag").getVisibility());
        TestEnv.tap(center, "xy_user_center_account_status");
        String username = fresh("bind");
        type(center, "xy_account_bind_username", username);
        type(center, "xy_account_bind_pwd", "secret123");
        type(center, "xy_account_bind_pwd_2", "secret123");
        TestEnv.tap(center, "xy_account_bind_bind");
        waitFinished(center);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());

        // the next login is the bound account's, not a new guest's
        TestEnv.tap(game, "btn_login");
        // The login button's screen has action 0, and building it runs the remembered-account
        // login. That must add a second success line, which is why the split must yield more than
        // two pieces. The stored user must then be the bound name with type 0.
        Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, 0)).setup();
        TestEnv.waitFor(() -> TestEnv.label(game).split("登录结果: code=1, ").length > 2);
        assertEquals(username, LocalBuffer.getUserObject().optString("username"));
        assertEquals(0, LocalBuffer.getUserObject().optInt("type"));
    }

    @Test
    public void userCenterBindsPhoneThenChangesIt() {
        MainActivity game = loginGuest();
        GalvaFenMainActivity center = openUserCenter(game);
        // The phone value stays hidden while no phone is bound.
        assertEquals(View.GONE, TestEnv.find(center, "xy_user_center_phone_value").getVisibility());
        TestEnv.tap(center, "xy_user_center_phone_status");
        String phone = freshPhone();
        // Dropping the leading digit leaves ten digits, which the form refuses before asking for a
        // code.
        type(center, "xyw_fm_phone_number_et", phone.substring(1));
        TestEnv.tap(center, "xyw_fm_phone_getcode_bt");
        assertEquals("手机号有误", ShadowToast.getTextOfLatestToast());
        type(center, "xyw_fm_phone_number_et", phone);
        TestEnv.tap(center, "xyw_fm_phone_getcode_bt");
        TestEnv.waitFor(() -> TestEnv.SERVER.smsCode(phone) != null);
        type(center, "xyw_fm_phone_code_et", TestEnv.SERVER.smsCode(phone));
        TestEnv.tap(center, "xyw_fm_phone_bind_bt");
        waitFinished(center);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());

        // step 1: the code sent to the bound phone; step 2: the new phone and its code
        center = openUserCenter(game);
        // The masked form keeps the first three and last four digits: "13900054321" becomes
        // "139****4321".
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        assertEquals(masked, text(center, "xy_user_center_phone_value"));
        TestEnv.tap(center, "xy_user_center_phone_status");
        assertEquals(masked, text(center, "xy_change_phone_number_current"));
        // The first code goes to the bound phone; the same captcha field then takes the new
        // phone's code.
        type(center, "xy_change_phone_number_captcha", TestEnv.sendCode(center, "xy_change_phone_number_send_sms", phone));
        TestEnv.tap(center, "xy_change_phone_number_next");
        // center is reassigned, so the lambda needs this final copy.
        final GalvaFenMainActivity c = center;
        TestEnv.waitFor(() -> TestEnv.find(c, "xy_change_phone_number_new") != null);
        String newPhone = freshPhone();
        type(center, "xy_change_phone_number_new", newPhone);
        type(center, "xy_change_phone_number_captcha", TestEnv.sendCode(center, "xy_change_phone_number_send_sms", newPhone));
        TestEnv.tap(center, "xy_change_phone_number_confirm");
        waitFinished(center);
        assertEquals("修改绑定手机号成功", ShadowToast.getTextOfLatestToast());
        // The stored user keeps the new phone in the same masked form.
        assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7),
                LocalBuffer.getUserObject().optString("auth_phone"));
    }

    @Test
    public void userCenterBindsIdCard() {
        MainActivity game = loginGuest();
        // Opening user auth and closing it at once reports a bind status to the game's listener
        // before the user center is used.
        TestEnv.tap(game, "btn_user_auth");
        TestEnv.tap(Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, GalvaFenMainActivity.FLAG_USER_AUTH)).setup().get(), "xyw_nav_close");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("onBind status=2097156"));
        GalvaFenMainActivity center = openUserCenter(game);
        TestEnv.tap(center, "xy_user_center_id_status");
        type(center, "xyw_fm_usercard_name_et", "张三");
        String valid = AuthRulesTest.idCard("11010119900307001");
        // Keeps the first 17 characters of a valid number and puts a different last digit in
        // place, "3" for "2" and otherwise "2". The refusal toast is the string resource's text,
        // and no card is stored.
        type(center, "xyw_fm_usercard_namecard_et", valid.substring(0, 17) + (valid.endsWith("2") ? "3" : "2"));
        TestEnv.tap(center, "xyw_fm_usercard_bind_bt");
        assertEquals(center.getString(center.getResources().getIdentifier("xy_realname_idcard_info", "string",
                center.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertEquals("", LocalBuffer.getUserObject().optString("auth_idcard"));
        type(center, "xyw_fm_usercard_namecard_et", valid);
        TestEnv.tap(center, "xyw_fm_usercard_bind_bt");
        waitFinished(center);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        // After the valid number, fcm reads "2" and the stored card is masked: "1101" followed by
        // ten asterisks in its first 14 characters.
        assertEquals("2", LocalBuffer.getUserObject().optString("fcm"));
        assertEquals("1101**********", LocalBuffer.getUserObject().optString("auth_idcard").substring(0, 14));
        // the bind is the user's own: the game's listener, which userAuth used, is not called again
        assertEquals(TestEnv.label(game), 1, TestEnv.label(game).split("onBind").length - 1);

        // the user center's sync logs no ID card
        openUserCenter(game);
        String idCard = LocalBuffer.getUserObject().optString("auth_idcard");
        assertFalse(ShadowLog.getLogsForTag("GalvaFenUserCenterFragment").isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GalvaFenUserCenterFragment")) {
            assertFalse(item.msg, item.msg.contains(idCard));
        }
    }

    @Test
    public void userAuthOpensIdentityAuthAndReportsBind() {
        MainActivity game = loginGuest();
        TestEnv.tap(game, "btn_user_auth");
        GalvaFenMainActivity auth = Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, GalvaFenMainActivity.FLAG_USER_AUTH)).setup().get();
        TestEnv.tap(auth, "xyw_nav_close");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("onBind status=2097156"));
        assertTrue(auth.isFinishing());

        TestEnv.tap(game, "btn_user_auth");
        auth = Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, GalvaFenMainActivity.FLAG_USER_AUTH)).setup().get();
        // with both pages, the switch names the page shown: the phone page first
        assertEquals("当前：手机认证（点击切换）", text(auth, "xy_identity_auth_switch"));
        // The phone page is the one shown first, and the switch moves to the ID card page.
        assertTrue(TestEnv.find(auth, "xyw_fm_phone_number_et").isShown());
        TestEnv.tap(auth, "xy_identity_auth_switch");
        assertEquals("当前：身份证认证（点击切换）", text(auth, "xy_identity_auth_switch"));
        assertTrue(TestEnv.find(auth, "xyw_fm_usercard_name_et").isShown());
        type(auth, "xyw_fm_usercard_name_et", "李四");
        type(auth, "xyw_fm_usercard_namecard_et", AuthRulesTest.idCard("44030420000101002"));
        TestEnv.tap(auth, "xyw_fm_usercard_bind_bt");
        // Binding on the ID card page reports a different bind status from the one the close
        // reported.
        TestEnv.waitFor(() -> TestEnv.label(game).contains("onBind status=2097155"));
    }

    @Test
    public void queryAuthReportsBoundOnlyAfterBinding() {
        MainActivity game = loginGuest();
        TestEnv.tap(game, "btn_query_user_auth");
        // Before any bind, the phone query and the ID card query report the same status.
        TestEnv.waitFor(() -> TestEnv.label(game).contains("手机绑定查询: onQuery status=2097153")
                && TestEnv.label(game).contains("身份证认证查询: onQuery status=2097153"));

        GalvaFenMainActivity center = openUserCenter(game);
        TestEnv.tap(center, "xy_user_center_phone_status");
        String phone = freshPhone();
        type(center, "xyw_fm_phone_number_et", phone);
        TestEnv.tap(center, "xyw_fm_phone_getcode_bt");
        TestEnv.waitFor(() -> TestEnv.SERVER.smsCode(phone) != null);
        type(center, "xyw_fm_phone_code_et", TestEnv.SERVER.smsCode(phone));
        TestEnv.tap(center, "xyw_fm_phone_bind_bt");
        waitFinished(center);

        // After the phone bind the phone query reports a new status. The ID card status must now
        // appear at least twice, once for each query, which is why the split must yield more than
        // two pieces.
        TestEnv.tap(game, "btn_query_user_auth");
        TestEnv.waitFor(() -> TestEnv.label(game).contains("手机绑定查询: onQuery status=2097154")
                && TestEnv.label(game).split("身份证认证查询: onQuery status=2097153").length > 2);
    }

    @Test
    public void antiAddictionFollowsRealNameForm() {
        MainActivity game = loginGuest();
        // The anti-addiction query also queues the real-name form, which is built below from its
        // action.
        TestEnv.tap(game, "btn_anti_addiction");
        TestEnv.waitFor(() -> TestEnv.label(game).contains("防沉迷查询结果: result=1, msg=Query anti addiction success!, code=1000019"));

        GalvaFenMainActivity form = Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, GalvaFenMainActivity.FLAG_REAL_NAME_AUTH)).setup().get();
        type(form, "xy_realname_name", "王五");
        type(form, "xy_realname_idcard", AuthRulesTest.idCard("11010520100101003"));
        TestEnv.tap(form, "xy_realname_auth");
        // Submitting the form gives the game a new code and makes the form's third layout visible;
        // a second query must report that same code again.
        TestEnv.waitFor(() -> TestEnv.label(game).contains("code=1000020"));
        assertEquals(View.VISIBLE, TestEnv.find(form, "xy_realname_layout_3").getVisibility());

        TestEnv.tap(game, "btn_anti_addiction");
        TestEnv.waitFor(() -> TestEnv.label(game).split("code=1000020").length > 2);
    }

    @Test
    public void antiAddictionSwitchedOffAsksNoRealName() {
        // GameServer's setting is static, so the finally block sets it back to 1 for later tests
        // even when an assertion fails.
        gameserver.GameServer.setAntiAddiction(0);
        try {
            MainActivity game = loginGuest();
            TestEnv.tap(game, "btn_anti_addiction");
            // With the switch at 0 the result is on the label with no wait, and no queued intent
            // may open the real-name form.
            assertTrue(TestEnv.label(game), TestEnv.label(game).contains("code=1000021"));
            Intent intent;
            while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
                assertTrue(intent.getIntExtra("action", 0) != GalvaFenMainActivity.FLAG_REAL_NAME_AUTH);
            }
        } finally {
            gameserver.GameServer.setAntiAddiction(1);
        }
    }

    @Test
    public void serverListNeedsLogin() {
        final MainActivity game = TestEnv.startGame();
        // Asking before any login gives its own code. After the silent login the list must contain
        // three named entries and must leave out one other.
        TestEnv.tap(game, "btn_obtain_server_list");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("服务器列表结果: code=1000025"));

        TestEnv.tap(game, "btn_silence_login");
        TestEnv.waitFor(() -> TestEnv.label(game).contains("登录结果: code=1, "));
        TestEnv.tap(game, "btn_obtain_server_list");
        TestEnv.waitFor(() -> TestEnv.label(game).contains("服务器列表结果: code=1, "));
        String label = TestEnv.label(game);
        assertTrue(label, label.contains("12服 新服") && label.contains("推荐服") && label.contains("1-10服"));
        assertTrue(label, !label.contains("测试服"));
    }

    @Test
    public void extraDataCachesRoleAndReachesServer() {
        MainActivity game = loginGuest();
        gldevice.GlDevice.createSurfaces(game);
        TestEnv.tap(game, "btn_data_report");
        // Looks for the first extraData post that carries the current openId and passes only if
        // that post's role name matches. Posts from other logins are skipped by the openid check.
        TestEnv.waitFor(() -> {
            for (gameserver.GameServer.Post post : TestEnv.SERVER.posts()) {
                if (post.path.equals("report/extraData") && GalvaFenGameSDK.getInstance().getOpenId().equals(post.params.get("openid"))) {
                    return "测试角色".equals(post.params.get("rname"));
                }
            }
            return false;
        });

        // The pay parameters' vip is set to "9"; after pay and an idle main looper, the same
        // object must read "0".
        com.galvafen.sdk.model.PayParams params = new com.galvafen.sdk.model.PayParams();
        params.setPrice(600);
        params.setVip("9");
        GalvaFenGameSDK.getInstance().pay(params);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", params.getVip());
    }

    /** Android brings the SDK's screen back after ending the process in the background. */
    @Test
    public void userScreensComeBackAfterTheProcessIsRestored() {
        MainActivity game = loginGuest();
        // The real-name form is queued only some time after the login, so the wait for any queued
        // intent comes before started searches for it.
        TestEnv.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        GalvaFenMainActivity form = Robolectric.buildActivity(GalvaFenMainActivity.class, started(game, GalvaFenMainActivity.FLAG_REAL_NAME_AUTH)).setup().get();
        assertTrue(TestEnv.find(TestEnv.restore(form), "xy_realname_name").isShown());

        GalvaFenMainActivity center = openUserCenter(game);
        // Restoring the user center, before and after the account page is opened, must still show
        // the username field.
        assertTrue(TestEnv.find(TestEnv.restore(center), "xy_user_center_username").isShown());
        TestEnv.tap(center, "xy_user_center_account_status");
        assertTrue(TestEnv.find(TestEnv.restore(center), "xy_user_center_username").isShown());
        // Back leaves the account page so the phone status button can be tapped on the user
        // center.
        center.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.tap(center, "xy_user_center_phone_status");
        assertTrue(TestEnv.find(TestEnv.restore(center), "xy_user_center_username").isShown());
    }
}
