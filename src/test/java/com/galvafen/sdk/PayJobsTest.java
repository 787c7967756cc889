/*
 * Covers fixed, free-amount and HTML5 pays end to end. startAndLogin logs in as a guest, and
 * openPay taps a demo button and builds GalvaFenPayActivity from the started intent. payWith picks
 * a method row by its displayed name, and closeResult reads the result dialog and closes the
 * screen before the test checks the game's label. As the mapping tests trace, 100009 means
 * success, 1000011 waiting, 1000010 failure and 1000012 cancel. PayTaskStatus, RatioCalc,
 * GameServer's real-name setting and listeners on the SDK singleton outlive a test, so each is set
 * before use or reset in finally.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskStatus;
import com.galvafen.sdk.p.common.IGalvaFenJsCallback;
import com.galvafen.sdk.p.common.IGalvaFenPayResult;
import com.galvafen.sdk.p.model.AliPay;
import com.galvafen.sdk.p.model.PayMethodType;
import com.galvafen.sdk.p.view.activity.GalvaFenPayActivity;
import com.galvafen.sdk.p.view.dialog.PayReslutDialog;
import com.galvafen.sdk.utils.RatioCalc;
import com.galvafen.sdk.widget.HTML5RootViewDialog;
import com.galvafen.sdk.widget.JavaScript;
import com.galvafen.sdk.widget.HTML5PayJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay jobs, from the demo's pay buttons (logged in as a guest) through the pay screens to
 * the server stand-in and back to the game's onPayResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Set by startAndLogin or by a test itself; every label check reads it.
     */
    private MainActivity game;

    @Before
    public void setUp() {
        // PayTaskStatus decides what the Alipay pay call answers. Each test starts from 6001, a
        // user cancel, and a test that wants another answer sets it before paying.
        PayTaskStatus.set("6001", "用户取消");
    }

    private void startAndLogin() {
        game = TestEnv.startGame();
        TestEnv.tap(game, "btn_silence_login");
        TestEnv.waitFor(() -> TestEnv.label(game).contains("登录结果: code=1"));
        TestEnv.skipRealNameForm(game);
        // the web-pay switch is sticky in RatioCalc (a pm:1 pay keeps it on for later pays)
        RatioCalc.getInstance().needSwitch("{\"pm\":0}");
    }

    private GalvaFenPayActivity openPay(String button) {
        TestEnv.tap(game, button);
        // Robolectric records the started intent instead of launching it. getNextStartedActivity
        // takes the intent, and building with setup runs the activity up to resumed so its views
        // exist.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GalvaFenPayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GalvaFenPayActivity.class, next).setup().get();
    }

    private static List<String> methodNames(Activity pay) {
        ListView list = (ListView) TestEnv.find(pay, "xy_pay_method_list");
        List<String> names = new ArrayList<>();
        // Names come from the list's current child views in display order, which the row index in
        // payWith relies on.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id(pay, "xy_pay_list_item_method_name"))).getText().toString());
        }
        return names;
    }

    /** taps the method's row, then 立即支付 */
    private static void payWith(Activity pay, String methodName) {
        ListView list = (ListView) TestEnv.find(pay, "xy_pay_method_list");
        int i = methodNames(pay).indexOf(methodName);
        // The row index serves as both the position and the id of the click that selects the
        // method; 立即支付 then pays with it.
        list.performItemClick(list.getChildAt(i), i, i);
        TestEnv.tap(pay, "xy_pay_goto_pay");
    }

    /** Pays by bank: the order page opens in the pay screen's web view. */
    private static WebView payOnWeb(Activity pay) {
        payWith(pay, "网银支付");
        // The web view is added only after the order request returns, so the test polls for it.
        TestEnv.waitFor(() -> TestEnv.find(pay, "xy_pay_webview") != null);
        return (WebView) TestEnv.find(pay, "xy_pay_webview");
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static PayReslutDialog waitForResultDialog() {
        // Polls until the newest dialog is the result dialog, not just any dialog.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayReslutDialog);
        return (PayReslutDialog) ShadowDialog.getLatestDialog();
    }

    /** taps the result dialog's button: the game gets onPayResult and the pay screen closes */
    private void closeResult(Activity pay, PayReslutDialog dialog) {
        dialog.findViewById(id(pay, "xy_pay_reslut_bt")).performClick();
        // Runs the posted click work, so the game's onPayResult and the screen's finish have
        // happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    /** waits for the result dialog, checks the status it shows, then closes it */
    private void closeResult(Activity pay, String status) {
        PayReslutDialog dialog = waitForResultDialog();
        assertEquals(status, ((TextView) dialog.findViewById(id(pay, "xyw_pay_reslut_statu_tv"))).getText().toString());
        closeResult(pay, dialog);
    }

    private static String get(String url) throws Exception {
        // Fetches the order page from TestEnv's server over plain HTTP and reads the whole body as
        // UTF-8, so tests can check the amount it prints.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ fixed pay

    @Test
    public void fixedPayByAlipayEndsUnpaidAndTellsTheGame() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        // The demo's fixed button charges 6.0 yuan.
        assertEquals("¥ 6.0", ((TextView) TestEnv.find(pay, "xy_pay_amount")).getText().toString());
        // This order matters: fixedPayPriceInYuanIsChargedToTheCent picks row 2 for bank pay.
        assertEquals(List.of("支付宝支付", "微信支付", "网银支付"), methodNames(pay));

        payWith(pay, "支付宝支付");
        // With the default 6001 answer the dialog shows 交易失败, while the game gets the cancel code
        // 1000012.
        closeResult(pay, "交易失败");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=1000012"));
    }

    @Test
    public void alipayPaidShowsSuccess() {
        // Set before login and paying, so the Alipay call answers paid.
        PayTaskStatus.set("9000", "");
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        payWith(pay, "支付宝支付");
        closeResult(pay, "交易成功");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=100009"));
    }

    @Test
    public void alipayAnswersMapToPayCodes() {
        game = TestEnv.startGame();
        List<Integer> codes = new ArrayList<>();
        // Records every pay code the SDK reports. It is removed in finally so it does not hear
        // later tests.
        IGalvaFenPayResult listener = (code, msg) -> codes.add(code);
        GalvaFenGameSDK.getInstance().addListener(IGalvaFenPayResult.class, listener);
        try {
            // Each status drives one pay: 9000 paid, 8000 and 6004 waiting, 6001 cancelled, 4000
            // failed.
            String[] statuses = {"9000", "8000", "6004", "6001", "4000"};
            for (String status : statuses) {
                PayTaskStatus.set(status, "");
                // The count is captured before each pay, so the wait ends only when this pay has
                // answered.
                int before = codes.size();
                AliPay.getInstance().pay("app_id=1&biz_content=x");
                TestEnv.waitFor(() -> codes.size() > before);
            }
            // A null order string reports failure; idling the main looper is enough for its code
            // to arrive.
            AliPay.getInstance().pay(null);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            GalvaFenGameSDK.getInstance().removeListener(IGalvaFenPayResult.class, listener);
        }
        // Six codes in call order, the last one coming from the null order.
        assertEquals(List.of(100009, 1000011, 1000011, 1000012, 1000010, 1000010), codes);
    }

    @Test
    public void weChatPaySaysWeChatIsNotInstalled() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        payWith(pay, "微信支付");
        // Robolectric's package manager holds no WeChat package, so a toast comes instead of a
        // launch; the test waits because the toast may follow other work.
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您尚未安装\"微信App\",请先安装后再返回支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPayOpensTheOrderPageAndReportsItsResult() throws Exception {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        WebView webView = payOnWeb(pay);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The web view loads the order page from TestEnv's server, with the order passed as a
        // query parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + TestEnv.SERVER.port() + "/pay/page?order="));
        assertTrue(get(url).contains("金额：6.00 元"));

        // the page's 确认支付 button calls xiyousdk.payCallback
        ((IGalvaFenJsCallback) shadowOf(webView).getJavascriptInterface("xiyousdk")).payCallback("{\"status\":\"success\"}");
        closeResult(pay, "交易成功");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=100009"));
    }

    @Test
    public void webPayPageAnswersMapToPayCodes() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        IGalvaFenJsCallback bridge = (IGalvaFenJsCallback) shadowOf(payOnWeb(pay))
                .getJavascriptInterface("xiyousdk");
        List<Integer> codes = new ArrayList<>();
        IGalvaFenPayResult listener = (code, msg) -> codes.add(code);
        GalvaFenGameSDK.getInstance().addListener(IGalvaFenPayResult.class, listener);
        try {
            // A waiting answer gives 1000011; fail, an empty answer and text that is not JSON all
            // give 1000010.
            for (String answer : new String[]{"{\"status\":\"wait\"}", "{\"status\":\"fail\"}", "", "not json"}) {
                bridge.payCallback(answer);
                // Each answer and its report are run before the next one, so the codes keep the
                // loop's order.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            GalvaFenGameSDK.getInstance().removeListener(IGalvaFenPayResult.class, listener);
        }
        assertEquals(List.of(1000011, 1000010, 1000010, 1000010), codes);
    }

    @Test
    public void leavingWebPayAsksAndReportsWaiting() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        payOnWeb(pay);

        // On the web page, back asks whether to leave.
        pay.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您是否要离开？", shadowOf(ask).getMessage().toString());
        // The negative button leaves; the pay is then reported as still processing, code 1000011.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closeResult(pay, "交易正在处理中");
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=1000011"));
    }

    @Test
    public void backingOutOfPayAsksThenReportsCancel() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        // On the method screen, back asks whether to cancel the unpaid order.
        pay.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的订单尚未支付，是否取消支付？", shadowOf(ask).getMessage().toString());
        // The negative button cancels: the screen finishes with code 1000012 and no result dialog.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=1000012"));
    }

    @Test
    public void payBeforeLoginOpensNothing() {
        game = TestEnv.startGame();
        // Before login the pay button starts no activity and reports nothing to the game.
        TestEnv.tap(game, "btn_pay_fixed");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(TestEnv.label(game).contains("支付结果"));
    }

    @Test
    public void realNameGateAsksForIdCardBeforePaying() {
        // Value 1 makes the server require a real name for recharges. The setting is reset right
        // after login, yet the gate still shows at pay time, so the SDK keeps what it received at
        // login.
        GameServer.setRechargeRealName(1);
        try {
            startAndLogin();
        } finally {
            GameServer.setRechargeRealName(0);
        }
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        payWith(pay, "支付宝支付");
        // The ID card form appears in the pay screen in place of the result dialog.
        TestEnv.waitFor(() -> TestEnv.find(pay, "xyw_fm_usercard_bind_bt") != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayReslutDialog);
        // Its close button is hidden, so with value 1 the form cannot be skipped.
        assertEquals(View.GONE, TestEnv.find(pay, "xyw_nav_close").getVisibility());

        TestEnv.tap(pay, "xy_identity_auth_switch"); // the phone page first, then the ID card
        assertTrue(TestEnv.find(pay, "xyw_fm_usercard_name_et").isShown());
        ((EditText) TestEnv.find(pay, "xyw_fm_usercard_name_et")).setText("张三");
        ((EditText) TestEnv.find(pay, "xyw_fm_usercard_namecard_et")).setText("11010519491231002X");
        TestEnv.tap(pay, "xyw_fm_usercard_bind_bt");
        PayReslutDialog dialog = waitForResultDialog();
        // After binding, the pay goes on to Alipay and ends with the default cancel answer, code
        // 1000012.
        closeResult(pay, dialog);
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=1000012"));
    }

    @Test
    public void skippableRealNameGateLetsTheUserPayWithoutIdCard() {
        GameServer.setRechargeRealName(2);
        try {
            startAndLogin();
        } finally {
            GameServer.setRechargeRealName(0);
        }
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        payWith(pay, "支付宝支付");
        TestEnv.waitFor(() -> TestEnv.find(pay, "xyw_fm_usercard_bind_bt") != null);
        // With value 2 the close button skips the form, and the pay goes on without an ID.
        TestEnv.tap(pay, "xyw_nav_close");
        closeResult(pay, waitForResultDialog());
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=1000012"));
    }

    // ------------------------------------------------------------------ unfixed pay

    @Test
    public void unfixedPayTakesTheTypedAmountInCents() throws Exception {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_unfixed");
        GridView grid = (GridView) TestEnv.find(pay, "xyw_pay_grid");
        // Seven cells; the last one, index 6, holds the field for an own amount.
        assertEquals(7, grid.getChildCount());
        ((EditText) grid.getChildAt(6).findViewById(id(pay, "xyw_amount_pay_et"))).setText("25");
        String url = shadowOf(payOnWeb(pay)).getLastLoadedUrl();
        assertTrue(get(url).contains("金额：25.00 元"));
    }

    @Test
    public void unfixedPayAsksForAnAmountWhenNoneIsChosen() throws Exception {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_unfixed");
        GridView grid = (GridView) TestEnv.find(pay, "xyw_pay_grid");
        // the own-amount cell, nothing typed
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        TestEnv.tap(pay, "xy_pay_goto_pay");
        assertEquals("请您选择或者输入一个金额", ShadowToast.getTextOfLatestToast());
        assertNull(TestEnv.find(pay, "xy_pay_webview"));

        // a preset cell: 30 yuan
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        String url = shadowOf(payOnWeb(pay)).getLastLoadedUrl();
        assertTrue(get(url).contains("金额：30.00 元"));
    }

    // ------------------------------------------------------------------ the web-pay switch (HTML5 pay)

    @Test
    public void webPaySwitchOpensTheHtml5PayDialog() throws Exception {
        startAndLogin();
        TestEnv.tap(game, "btn_pay_web");
        // The web-pay button opens the HTML5 pay dialog, whose web view loads /h5pay from
        // TestEnv's server.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HTML5RootViewDialog);
        HTML5RootViewDialog dialog = (HTML5RootViewDialog) ShadowDialog.getLatestDialog();
        WebView webView = (WebView) dialog.findViewById(id(game, "xy_h5_web_view"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + TestEnv.SERVER.port() + "/h5pay", url);

        // the page's 支付成功 link
        String page = get(url);
        int at = page.indexOf("galvafen://pay?");
        // The link is cut from the page source, running up to the single quote that closes it.
        String link = page.substring(at, page.indexOf('\'', at));
        assertTrue(link, link.endsWith("what=WHAT_PAY_SUCCESS"));
        ShadowWebView shadow = shadowOf(webView);
        // True means the client handles the galvafen link itself instead of loading it. Handling
        // WHAT_PAY_SUCCESS closes the dialog and reports success to the game.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("支付结果: code=100009, msg=支付成功"));
    }

    @Test
    public void html5PayResultNamesMapToPayCodes() {
        game = TestEnv.startGame();
        // The job is built on its own, with no dialog or page. Each onResult reports to the game,
        // and idling the main looper delivers the reports in call order.
        HTML5PayJob payJob = new HTML5PayJob(HTML5PayJob.newPayJob());
        payJob.onResult(JavaScript.What.WHAT_PAY_CANCEL, "c");
        payJob.onResult(JavaScript.What.WHAT_PAY_FAIL, "f");
        payJob.onResult(JavaScript.What.WHAT_PAY_WAIT, "w");
        payJob.onResult(JavaScript.What.WHAT_PAY_SUCCESS, "s");
        shadowOf(Looper.getMainLooper()).idle();
        String label = TestEnv.label(game);
        // Cancel, fail, wait and success give 1000012, 1000010, 1000011 and 100009, each carrying
        // its message.
        assertTrue(label, label.contains("code=1000012, msg=c\n支付结果: code=1000010, msg=f\n"
                + "支付结果: code=1000011, msg=w\n支付结果: code=100009, msg=s"));
    }

    // ------------------------------------------------------------------ pay rules

    @Test
    public void legacyPayValueLeavesTheCurrentOneKnown() {
        game = TestEnv.startGame();
        // a config naming the method by its old value, then by its current one
        assertSame(PayMethodType.ALIPAY, PayMethodType.getTypeByValue("alipay"));
        assertEquals("alipay", PayMethodType.ALIPAY.getPayValue());
        assertSame(PayMethodType.ALIPAY, PayMethodType.getTypeByValue("alipay_app"));
        assertEquals("alipay_app", PayMethodType.ALIPAY.getPayValue());
    }

    private WebView openHtml5Pay() {
        startAndLogin();
        TestEnv.tap(game, "btn_pay_web");
        return (WebView) ShadowDialog.getLatestDialog().findViewById(id(game, "xy_h5_web_view"));
    }

    @Test
    public void html5PayResultAlsoClosesTheLoadingSpinner() {
        WebView webView = openHtml5Pay();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // WHAT_LOADING_SHOW puts a ProgressDialog on top of the pay dialog.
        client.shouldOverrideUrlLoading(webView, "galvafen://pay?where=WHERE_PAY&what=WHAT_LOADING_SHOW");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        client.shouldOverrideUrlLoading(webView, "galvafen://pay?where=WHERE_PAY&what=WHAT_PAY_SUCCESS");
        shadowOf(Looper.getMainLooper()).idle();
        // One success link closes both the pay dialog and the spinner.
        assertFalse(dialog.isShowing());
        assertFalse(spinner.isShowing());
    }

    @Test
    public void html5PayErrorReloadsThePageThatFailed() {
        WebView webView = openHtml5Pay();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String base = "http://127.0.0.1:" + TestEnv.SERVER.port() + "/h5pay";
        for (String page : new String[]{base, base + "?step=2"}) {
            // Each error brings up an alert whose negative button reloads the page named in the
            // error. The second pass therefore expects the ?step=2 URL, not the base page.
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page);
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 刷新页面
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        }
    }

    // ------------------------------------------------------------------ fixed price in yuan, cleared own amount

    @Test
    public void fixedPayPriceInYuanIsChargedToTheCent() throws Exception {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        // The price is given as a yuan string with cents; the screen shows it and the order page
        // charges exactly 1.13.
        pay.gotoPayFragment("1.13");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("¥ 1.13", ((TextView) TestEnv.find(pay, "xy_pay_amount")).getText().toString());
        ListView list = (ListView) TestEnv.find(pay, "xy_pay_method_list");
        // Row 2 is bank pay, by the order checked in fixedPayByAlipayEndsUnpaidAndTellsTheGame.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("the list keeps its methods after a choice", 3, list.getCount());
        TestEnv.tap(pay, "xy_pay_goto_pay");
        TestEnv.waitFor(() -> TestEnv.find(pay, "xy_pay_webview") != null);
        String url = shadowOf((WebView) TestEnv.find(pay, "xy_pay_webview")).getLastLoadedUrl();
        assertTrue(get(url).contains("金额：1.13 元"));
    }

    @Test
    public void unfixedPayForgetsAnOwnAmountDeletedDigitByDigit() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_unfixed");
        GridView grid = (GridView) TestEnv.find(pay, "xyw_pay_grid");
        EditText own = (EditText) grid.getChildAt(6).findViewById(id(pay, "xyw_amount_pay_et"));
        own.setText("25");
        own.setText("2");
        // Clearing the field digit by digit leaves no amount chosen, so neither 25 nor 2 survives.
        own.setText("");
        // Paying by bank therefore stops at the toast.
        payWith(pay, "网银支付");
        assertEquals("请您选择或者输入一个金额", ShadowToast.getTextOfLatestToast());
    }

    /** Android brings the pay screen back after ending the process in the background. */
    @Test
    public void webPayScreenComesBackAfterTheProcessIsRestored() {
        startAndLogin();
        GalvaFenPayActivity pay = openPay("btn_pay_fixed");
        payOnWeb(pay);
        // TestEnv.restore yields the screen rebuilt after the process is restored, and that screen
        // must show its pay button.
        assertTrue(TestEnv.find(TestEnv.restore(pay), "xy_pay_goto_pay").isShown());
    }
}
