/*
 * Checks that a data plugin named in the plugin config XML handed to PluginFactory is created,
 * given init with the launching activity, and then receives tracking calls made through
 * GalvaFenPlugins.getData(). Each test resets, by reflection, the statics that hold the bound
 * plugins, feeds an XML string with one data item, starts MainActivity under Robolectric and waits
 * for the recording plugin's first entry. RecordingData is one shared instance that logs each call
 * as a string, so assertions compare the exact ordered list. The @After hook drops the factory so
 * later tests run without a plugin config.
 */
package com.galvafen.sdk;

import android.app.Activity;

import com.galvafen.sdk.plugins.PluginFactory;
import com.galvafen.sdk.plugins.PluginLocator;
import com.galvafen.sdk.plugins.trackingio.GalvaFenData;
import com.galvafen.sdk.plugins.trackingio.GalvaFenTrackingIO;
import com.galvafen.sdk.plugins.trackingio.IData;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;

/** Plugins named in the game's plugin config are registered after init and get the tracking calls. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /** A tracking plugin as a game hands one in: static getInstance(), init(Activity). */
    public static class RecordingData implements IData {
        /**
         * One shared instance whose log lives across tests; startWithDataItem clears it before
         * each start.
         */
        static final RecordingData INSTANCE = new RecordingData();
        /**
         * Ordered log, one entry per call, such as "login 10001".
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Must return INSTANCE rather than a new object, or the calls would land in a list the
         * test never reads.
         */
        public static RecordingData getInstance() {
            return INSTANCE;
        }

        /**
         * The simple class name makes a MainActivity start log "init MainActivity".
         */
        public void init(Activity activity) {
            calls.add("init " + activity.getClass().getSimpleName());
        }

        /**
         * Only the event id is logged; bizlabel is ignored.
         */
        public void setTrackingEvent(String eventId, String bizlabel) {
            calls.add("event " + eventId);
        }

        public void setTrackingExit() {
            calls.add("exit");
        }

        /**
         * The account id shows which user's login arrived; a null user would throw here.
         */
        public void setTrackingLogin(TrackingUser user) {
            calls.add("login " + user.getAccountId());
        }

        public void setTrackingOrder(TrackingOrder order) {
            calls.add("order");
        }

        public void setTrackingPay(TrackingPay pay) {
            calls.add("pay");
        }

        public void setTrackingRegister(TrackingUser user) {
            calls.add("register");
        }
    }

    /**
     * Runs after each test, even a failing one.
     */
    @After
    public void noPluginConfig() {
        // the shipped app has no xy_plugin_config.xml
        PluginFactory.pluginFactory = null;
    }

    /**
     * getDeclaredField sees only fields declared on that exact class and throws
     * NoSuchFieldException if the name changes; the null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the game in a new process whose xy_plugin_config.xml has this data item. */
    private static void startWithDataItem(String item) throws Exception {
        // a new process: the tracking facades bind their plugins once
        setStatic(GalvaFenData.class, "instance", null);
        setStatic(GalvaFenTrackingIO.class, "trackIO", null);
        // A fresh empty list, so nothing from an earlier test stays in it.
        setStatic(PluginLocator.class, "buffers", new ArrayList<>());
        // Cleared so the wait below ends only on calls from this start.
        RecordingData.INSTANCE.calls.clear();
        // the application start hands the game's xy_plugin_config.xml to the plugin factory
        PluginFactory.pluginFactory = null;
        // The item is wrapped as <plugins><datas>item</datas></plugins>.
        PluginFactory.getInstance().init("<plugins><datas>" + item + "</datas></plugins>");

        TestEnv.grantAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor idles the main looper every 20 ms and fails after 20 s if init has not reached
        // the plugin.
        TestEnv.waitFor(() -> !RecordingData.INSTANCE.calls.isEmpty());
    }

    @Test
    public void configuredDataPluginIsRegisteredAfterInitAndGetsTracking() throws Exception {
        // getName gives the nested binary name with '$', the form the config must hold for the
        // class to be found.
        startWithDataItem("<data name=\"" + RecordingData.class.getName() + "\" identity=\"recording\"/>");

        TrackingUser user = new TrackingUser();
        user.setAccountId("10001");
        GalvaFenPlugins.getData().setTrackingLogin(user);
        // init comes first, then the login routed through getData().
        assertEquals(List.of("init MainActivity", "login 10001"), RecordingData.INSTANCE.calls);
    }

    @Test
    public void itemWrittenWithClosingTagIsRegisteredToo() throws Exception {
        // Same item in open-and-close form; with no tracking call made, init is the only entry.
        startWithDataItem("<data name=\"" + RecordingData.class.getName() + "\" identity=\"recording\"></data>");
        assertEquals(List.of("init MainActivity"), RecordingData.INSTANCE.calls);
    }
}
