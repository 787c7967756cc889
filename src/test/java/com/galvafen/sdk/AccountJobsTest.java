/*
 * Robolectric tests drive the demo game's buttons, take the SDK screen intent each tap queues,
 * build that activity from it, then fill in and tap its login, register, password-reset and
 * agreement pages. Results are checked three ways: the latest toast, the lines the game writes to
 * its label, and whether the SDK activity is finishing. Login lines are picked out of the label by
 * their prefix, and their openId is read with a regular expression. Accounts a test needs
 * beforehand are made by form posts straight to the local test server, with the password sent as
 * an MD5 hex string. Names and phone numbers come from a shared counter plus the clock, so tests
 * do not reuse accounts on the same server.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the demo's buttons through the SDK's screens to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Shared by fresh and freshPhone; incrementing it makes two calls in the same nanosecond still
     * differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * Concatenates the digits rather than adding them: prefix "u", a nanoTime remainder of 123456
     * and counter 7 give "u1234567".
     */
    static String fresh(String prefix) {
        return prefix + System.nanoTime() % 1000000 + SEQ.incrementAndGet();
    }

    @Test
    public void loginWithUsernameAndPassword() throws Exception {
        String user = fresh("u");
        registerOnServer(user, "secret123");
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        // Every control of the login page must be visible before the form is used, including the
        // guest, sign-up, forgot-password and close buttons.
        for (String id : new String[]{"xy_login_phone", "xy_login_pwd", "xy_account_login_login",
                "xy_account_login_guest", "xy_account_login_sign", "xy_account_login_forgetpwd", "xy_btn_close"}) {
            assertTrue(id, TestEnv.find(sdk, id).isShown());
        }
        // loginWithForm already asserts the success line. Here the label must also carry a token,
        // and the openId must be non-empty because the pattern also accepts an empty one. The SDK
        // screen must close, and the float button must show in one of the game's windows.
        String openId = loginWithForm(game, sdk, user, "secret123");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("token="));
        assertTrue(openId.length() > 0);
        assertTrue(sdk.isFinishing());
        assertTrue("float button shown", floatShown(game));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        String user = fresh("w");
        registerOnServer(user, "secret123");
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        type(sdk, "xy_login_phone", user);
        type(sdk, "xy_login_pwd", "wrong123");
        TestEnv.tap(sdk, "xy_account_login_login");
        // Waits for the failure line first. The exact line then shows the server's own message
        // appended after the arrow, and the toast shows that same message alone.
        waitLabel(game, "登录结果: code=0");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("登录结果: code=0, msg=Login fail or cancel!->用户名或密码错误"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** The login form's own checks: nothing is sent while one fails. */
    @Test
    public void loginFormRefusesEmptyFieldsAndBadPasswordLength() {
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        // Each row is username, password and expected toast; the 5- and 17-character passwords sit
        // one below and one above the 6-to-16 range the toast names.
        String[][] cases = {{"", "secret123", "请输入用户名"}, {"someone", "", "请输入密码"},
                {"someone", "12345", "密码长度6到16位"}, {"someone", "12345678901234567", "密码长度6到16位"}};
        for (String[] c : cases) {
            type(sdk, "xy_login_phone", c[0]);
            type(sdk, "xy_login_pwd", c[1]);
            TestEnv.tap(sdk, "xy_account_login_login");
            // The assertion message names the row as username/password when a case fails.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        TestEnv.waitFor(() -> true);
        // After every refused case the screen must still be open and the label must hold no login
        // line.
        assertFalse(sdk.isFinishing());
        assertFalse(TestEnv.label(game), TestEnv.label(game).contains("登录结果"));
    }

    @Test
    public void nextLoginLogsTheRememberedAccountInWithoutTheForm() throws Exception {
        String user = fresh("r");
        registerOnServer(user, "secret123");
        MainActivity game = TestEnv.startGame();
        // The first login through the form stores the account. The second tap on the login button
        // then opens a screen without the form that logs the same account in, so the second login
        // line must carry the first openId.
        String openId = loginWithForm(game, openSdkScreen(game, "btn_login"), user, "secret123");
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        assertNull("no login form", TestEnv.find(sdk, "xy_login_phone"));
        // Size 2 counts the earlier form login plus this one.
        TestEnv.waitFor(() -> loginResults(game).size() == 2);
        assertEquals(openId, openIdOf(loginResults(game).get(1)));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void guestLoginFromTheButtonAndSilenceLogin() {
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_guest");
        TestEnv.waitFor(() -> loginResults(game).size() == 1);
        // The first login line's openId is the guest's; the silent login on the same device must
        // give it back.
        String guest = openIdOf(loginResults(game).get(0));
        assertTrue(loginResults(game).get(0), loginResults(game).get(0).contains("code=1"));
        assertTrue(sdk.isFinishing());

        // Clears intents queued earlier so the loop below sees only what the silent login starts.
        // Each of those must carry a non-zero action extra; an intent without the extra reads as
        // 0.
        shadowOf(game).clearNextStartedActivities();
        TestEnv.tap(game, "btn_silence_login");
        TestEnv.waitFor(() -> loginResults(game).size() == 2);
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertTrue("silence login shows no login screen", started.getIntExtra("action", 0) != 0);
        }
        assertEquals("same device, same guest", guest, openIdOf(loginResults(game).get(1)));
    }

    @Test
    public void registerByUsername() {
        String user = fresh("n");
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        // Opening register shows the phone form first; the switch moves to the username form,
        // whose field is checked before typing.
        TestEnv.tap(sdk, "xy_account_login_sign");
        TestEnv.tap(sdk, "xy_sign_switch_sign_up");
        assertTrue(TestEnv.find(sdk, "xy_sign_up_username").isShown());
        type(sdk, "xy_sign_up_username", user);
        type(sdk, "xy_sign_up_username_pwd", "secret123");
        type(sdk, "xy_sign_up_username_pwd2", "secret123");
        // The agreement box must be ticked or the form refuses, as the register checks further
        // down show.
        TestEnv.tap(sdk, "xy_sign_agreement_check_box");
        TestEnv.tap(sdk, "xy_sign_sign");
        waitLabel(game, "登录结果: code=1");
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void registerByPhoneWithTheSmsCode() {
        String phone = freshPhone();
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_sign");
        type(sdk, "xy_sign_up_phone_number", phone);
        TestEnv.tap(sdk, "xy_sign_up_phone_send_sms");
        // The SMS code is read from the test server's record for this phone, so the wait is on
        // that record, not on the screen.
        TestEnv.waitFor(() -> TestEnv.SERVER.smsCode(phone) != null);
        String code = TestEnv.SERVER.smsCode(phone);
        type(sdk, "xy_sign_up_phone_pwd", "secret123");
        TestEnv.tap(sdk, "xy_sign_agreement_check_box");

        // Picks a six-digit code that cannot equal the real one: "111111" when the real code is
        // "000000", otherwise "000000". The refusal must leave the screen open.
        type(sdk, "xy_sign_up_phone_captcha", code.equals("000000") ? "111111" : "000000");
        TestEnv.tap(sdk, "xy_sign_sign");
        TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.isFinishing());

        // The real code then registers the new account and logs it in.
        type(sdk, "xy_sign_up_phone_captcha", code);
        TestEnv.tap(sdk, "xy_sign_sign");
        waitLabel(game, "登录结果: code=1");
        assertTrue(sdk.isFinishing());
    }

    /** The register form's own checks, in phone mode then username mode. */
    @Test
    public void registerFormRefusesBadInput() {
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_sign");
        // A ten-digit number is refused before any code is requested.
        type(sdk, "xy_sign_up_phone_number", "1380013800");
        TestEnv.tap(sdk, "xy_sign_up_phone_send_sms");
        assertEquals("请输入11位数字手机号", ShadowToast.getTextOfLatestToast());
        // Each row is phone, code, password and expected toast. The last row has every field
        // valid, so only the agreement box, never ticked in this test, is left to refuse it.
        String[][] phoneCases = {{"", "123456", "secret123", "请输入手机号"}, {"13800138000", "", "secret123", "请输入验证码"},
                {"13800138000", "123456", "12345", "密码长度6到16位"}, {"13800138000", "1234", "secret123", "请输入6位验证码"},
                {"13800138000", "123456", "secret123", "请阅读《用户服务协议》"}};
        for (String[] c : phoneCases) {
            type(sdk, "xy_sign_up_phone_number", c[0]);
            type(sdk, "xy_sign_up_phone_captcha", c[1]);
            type(sdk, "xy_sign_up_phone_pwd", c[2]);
            TestEnv.tap(sdk, "xy_sign_sign");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // In the username form the two passwords differ only in their last character.
        TestEnv.tap(sdk, "xy_sign_switch_sign_up");
        type(sdk, "xy_sign_up_username", "someone");
        type(sdk, "xy_sign_up_username_pwd", "secret123");
        type(sdk, "xy_sign_up_username_pwd2", "secret124");
        TestEnv.tap(sdk, "xy_sign_sign");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.isFinishing());
    }

    @Test
    public void agreementPageOpensFromTheRegisterPage() {
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_sign");
        TestEnv.tap(sdk, "xy_sign_agreement_text");
        // The agreement page's body is a WebView whose last loaded URL must name the agreement.
        // Its back button must bring the register page's submit button back into view.
        WebView body = (WebView) TestEnv.find(sdk, "xy_agreement_body");
        assertTrue(body.isShown());
        assertTrue(shadowOf(body).getLastLoadedUrl(), shadowOf(body).getLastLoadedUrl().contains("agreement"));
        TestEnv.tap(sdk, "xy_agreement_back");
        assertTrue("back on the register page", TestEnv.find(sdk, "xy_sign_sign").isShown());
    }

    @Test
    public void findPasswordBySmsThenLogInWithTheNewOne() throws Exception {
        String phone = freshPhone();
        // The phone account is registered on the server directly, so only the reset flow goes
        // through the screens.
        registerPhoneOnServer(phone, "secret123");
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_forgetpwd");
        type(sdk, "xy_find_pwd_account", phone);
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        // The next page appears only after the account lookup answers, and it must show the phone
        // found for the account.
        TestEnv.waitFor(() -> TestEnv.find(sdk, "xy_find_pwd_send_sms") != null);
        assertEquals(phone, ((TextView) TestEnv.find(sdk, "xy_find_pwd_form_phone_or_mail")).getText().toString());
        String code = TestEnv.sendCode(sdk, "xy_find_pwd_send_sms", phone);

        // Same wrong-code choice as in phone registration.
        type(sdk, "xy_find_pwd_captcha", code.equals("000000") ? "111111" : "000000");
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The code is read again from the server, after the failed attempt.
        type(sdk, "xy_find_pwd_captcha", TestEnv.SERVER.smsCode(phone));
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        TestEnv.waitFor(() -> TestEnv.find(sdk, "xy_find_pwd_reset_submit") != null);
        type(sdk, "xy_find_pwd_new_pwd", "newpass456");
        type(sdk, "xy_find_pwd_confirm_pwd", "newpass456");
        TestEnv.tap(sdk, "xy_find_pwd_reset_submit");
        // A successful reset returns to the login form, where the new password must log in.
        TestEnv.waitFor(() -> TestEnv.find(sdk, "xy_login_phone") != null);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        type(sdk, "xy_login_phone", phone);
        type(sdk, "xy_login_pwd", "newpass456");
        TestEnv.tap(sdk, "xy_account_login_login");
        waitLabel(game, "登录结果: code=1");
    }

    @Test
    public void accountWithoutPhoneShowsTheContactPage() throws Exception {
        String user = fresh("p");
        registerOnServer(user, "secret123");
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_forgetpwd");
        type(sdk, "xy_find_pwd_account", user);
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        // An account registered by username has no phone, so the lookup leads to the contact page,
        // whose text names the account.
        TestEnv.waitFor(() -> TestEnv.find(sdk, "xy_find_pwd_online_customer") != null);
        assertTrue(((TextView) TestEnv.find(sdk, "xy_find_pwd_no_bind")).getText().toString().contains(user));
        assertTrue(TestEnv.find(sdk, "xy_find_pwd_online_customer").isShown());
    }

    /** The set-new-password page's checks, reached with a verified code. */
    @Test
    public void findPasswordRefusesBadNewPasswords() throws Exception {
        String phone = freshPhone();
        registerPhoneOnServer(phone, "secret123");
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        TestEnv.tap(sdk, "xy_account_login_forgetpwd");
        // Tapping next with the account field empty is refused before any lookup.
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(sdk, "xy_find_pwd_account", phone);
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        TestEnv.waitFor(() -> TestEnv.find(sdk, "xy_find_pwd_send_sms") != null);
        // Next without a code is refused too.
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // sendCode's result goes straight into the code field, and the verified code opens the
        // new-password page.
        type(sdk, "xy_find_pwd_captcha", TestEnv.sendCode(sdk, "xy_find_pwd_send_sms", phone));
        TestEnv.tap(sdk, "xy_find_pwd_next_step");
        TestEnv.waitFor(() -> TestEnv.find(sdk, "xy_find_pwd_reset_submit") != null);
        // Each row is new password, confirmation and expected toast: both empty, missing
        // confirmation, a mismatch, then five characters.
        String[][] cases = {{"", "", "请输入密码"}, {"newpass456", "", "请输入确认密码"},
                {"newpass456", "newpass457", "密码不一致"}, {"12345", "12345", "密码长度6到16位"}};
        for (String[] c : cases) {
            type(sdk, "xy_find_pwd_new_pwd", c[0]);
            type(sdk, "xy_find_pwd_confirm_pwd", c[1]);
            TestEnv.tap(sdk, "xy_find_pwd_reset_submit");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logoutThenSwitchToAnotherAccount() throws Exception {
        String first = fresh("a");
        // Two accounts with different passwords, so the second login can only pass with the second
        // account's own password.
        String second = fresh("b");
        registerOnServer(first, "secret123");
        registerOnServer(second, "secret456");
        MainActivity game = TestEnv.startGame();
        String firstOpenId = loginWithForm(game, openSdkScreen(game, "btn_login"), first, "secret123");

        // Logout must report success before the switch-account button is used.
        TestEnv.tap(game, "btn_logout");
        waitLabel(game, "登出结果: code=1");

        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_switch_account");
        // After logout the switch button shows the full form instead of logging the remembered
        // account in.
        assertTrue("login form after logout", TestEnv.find(sdk, "xy_login_phone").isShown());
        type(sdk, "xy_login_phone", second);
        type(sdk, "xy_login_pwd", "secret456");
        TestEnv.tap(sdk, "xy_account_login_login");
        TestEnv.waitFor(() -> loginResults(game).size() == 2);
        String secondOpenId = openIdOf(loginResults(game).get(1));
        assertTrue(loginResults(game).get(1), loginResults(game).get(1).contains("code=1"));
        // The openIds must differ, so the second login did not reach the first account again.
        assertFalse(firstOpenId.equals(secondOpenId));
    }

    @Test
    public void exitDialogCancelThenConfirm() {
        MainActivity game = TestEnv.startGame();
        // The exit button shows a dialog; its buttons are looked up with ids from the game's
        // resources.
        TestEnv.tap(game, "btn_finish");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id(game, "xy_btn_cancel")).isShown());
        assertTrue(dialog.findViewById(id(game, "xy_btn_confirm")).isShown());
        // Cancel closes the dialog and must leave no exit line on the label.
        dialog.findViewById(id(game, "xy_btn_cancel")).performClick();
        TestEnv.waitFor(() -> !dialog.isShowing());
        assertFalse(TestEnv.label(game), TestEnv.label(game).contains("退出结果"));

        TestEnv.tap(game, "btn_finish");
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Confirm writes the exit result and closes the second dialog.
        again.findViewById(id(game, "xy_btn_confirm")).performClick();
        waitLabel(game, "退出结果: code=1");
        assertFalse(again.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    static int id(Activity activity, String name) {
        // Resolves an id from its resource name; getIdentifier answers 0 when no id has that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static String freshPhone() {
        // Builds "139" plus eight zero-padded digits, an 11-character number: a value of 4567
        // after the modulo gives "13900004567".
        return String.format("139%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000);
    }

    /** Logs in through the login form; answers the openid the game got. */
    static String loginWithForm(MainActivity game, GalvaFenMainActivity sdk, String user, String password) {
        // Counting login lines first lets this helper run after earlier logins; the line at index
        // before is the first one this call caused.
        int before = loginResults(game).size();
        type(sdk, "xy_login_phone", user);
        type(sdk, "xy_login_pwd", password);
        TestEnv.tap(sdk, "xy_account_login_login");
        TestEnv.waitFor(() -> loginResults(game).size() > before);
        String result = loginResults(game).get(before);
        assertTrue(result, result.startsWith("登录结果: code=1, msg=Login success, openId="));
        TestEnv.skipRealNameForm(game);
        return openIdOf(result);
    }

    /**
     * Splits the label on newlines and keeps, in order, every line that starts with the
     * login-result prefix. An empty list means no login has been reported.
     */
    static List<String> loginResults(MainActivity game) {
        List<String> results = new ArrayList<>();
        for (String line : TestEnv.label(game).split("\n")) {
            if (line.startsWith("登录结果")) {
                results.add(line);
            }
        }
        return results;
    }

    static String openIdOf(String loginResult) {
        // \w* also matches nothing, so "openId=" with no id after it yields an empty string; a
        // line without "openId=" fails the assertion.
        Matcher m = Pattern.compile("openId=(\\w*)").matcher(loginResult);
        assertTrue(loginResult, m.find());
        return m.group(1);
    }

    /** An account registered by phone (SMS code from the server's log) before the job starts. */
    static void registerPhoneOnServer(String phone, String password) throws Exception {
        // The code must be requested first so the server has one to read for the register post.
        // The password goes as an MD5 hex string, as in registerOnServer.
        post("send_register_code", "mobile=" + phone);
        post("mobile_register", "mobile=" + phone + "&password=" + md5(password) + "&code=" + TestEnv.SERVER.smsCode(phone));
    }

    static GalvaFenMainActivity openSdkScreen(MainActivity game, String button) {
        TestEnv.tap(game, button);
        // In Robolectric the tap only queues the intent. The test checks that the intent targets
        // the SDK activity and builds that activity from it with setup (create, start, resume,
        // visible). It then idles the main looper so posted work runs before the caller looks at
        // views.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no SDK screen started", intent);
        assertEquals(GalvaFenMainActivity.class.getName(), intent.getComponent().getClassName());
        GalvaFenMainActivity sdk = Robolectric.buildActivity(GalvaFenMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    /**
     * An id with no view leaves null here, and setText then throws a NullPointerException.
     */
    static void type(Activity activity, String id, String text) {
        ((TextView) TestEnv.find(activity, id)).setText(text);
    }

    static void waitLabel(final MainActivity game, final String text) {
        // Matches anywhere in the label, so an earlier line holding the same text also satisfies
        // it.
        TestEnv.waitFor(() -> TestEnv.label(game).contains(text));
    }

    /** The float button is in a window of the game's activity. */
    static boolean floatShown(MainActivity game) {
        // Searches every window's root view. A root counts only when it is attached, belongs to
        // the game activity itself and holds a view with the float icon id.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isAttachedToWindow() && root.getContext() == game && root.findViewById(root.getResources().getIdentifier("xy_fw_icon", "id",
                    root.getContext().getPackageName())) != null) {
                return true;
            }
        }
        return false;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Produces lowercase hex, two characters per byte, so every digest gives 32 characters;
        // %02x prints a negative byte as its unsigned value, for example -1 as "ff".
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** An account that exists on the server before the job starts. */
    static void registerOnServer(String username, String password) throws Exception {
        // Only the username is URL-encoded; the hash is already hex.
        post("register", "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + md5(password));
    }

    static void post(String path, String form) throws Exception {
        // Posts to the test server on the loopback address; setDoOutput makes the request a POST
        // with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestEnv.SERVER.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        // The body stream is closed before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, failing the test before this check. A
        // successful response must still carry a status of 200 in its JSON body.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"status\":200"));
    }

    /** Android brings the SDK's screen back after ending the process in the background. */
    @Test
    public void accountScreensComeBackAfterTheProcessIsRestored() {
        MainActivity game = TestEnv.startGame();
        GalvaFenMainActivity sdk = openSdkScreen(game, "btn_login");
        // Whichever page is open, first login, then register, then agreement, the screen returned
        // by restore must show the login form's username field.
        assertTrue(TestEnv.find(TestEnv.restore(sdk), "xy_login_phone").isShown());
        TestEnv.tap(sdk, "xy_account_login_sign");
        assertTrue(TestEnv.find(TestEnv.restore(sdk), "xy_login_phone").isShown());
        TestEnv.tap(sdk, "xy_sign_agreement_text");
        assertTrue(TestEnv.find(TestEnv.restore(sdk), "xy_login_phone").isShown());
    }
}
