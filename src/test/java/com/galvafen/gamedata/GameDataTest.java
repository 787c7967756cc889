package com.galvafen.gamedata;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.log.TagScheduleJob;
import com.galvafen.gamedata.log.TagStructure;
import com.galvafen.sdk.TestEnv;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import demo.MainActivity;
import gameserver.GameServer;
import gldevice.GlDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game-data collector started by the SDK's init, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    /**
     * Starts the game as a new process would: Robolectric gives each test new app data (its own
     * GalvaFenGame.db and preferences) but keeps the collector's singletons, which a process binds
     * once, so they are dropped first, after the last upload run has ended (a run still posting
     * would make the new TagStructure on the old database). The GL thread then creates the
     * collector's surface.
     */
    private static ActivityController<MainActivity> launch() throws Exception {
        ThreadPoolManager.getInstance().onDestroy();
        ExecutorService uploads = (ExecutorService) field(TagScheduleJob.class, "exeService").get(TagScheduleJob.get());
        uploads.shutdownNow();
        assertTrue(uploads.awaitTermination(20, TimeUnit.SECONDS));
        field(TagScheduleJob.class, "taskJob").set(null, null);
        field(TagStructure.class, "instance").set(null, null);
        field(RoleLevelCollection.class, "mRoleLevelCollection").set(null, null);
        field(BatchCollection.class, "batchCollection").set(null, null);
        GalvaFenGameData.instance = null;

        TestEnv.grantAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, GlDevice.createSurfaces(controller.get()));
        TestEnv.waitFor(() -> GalvaFenGameData.getInstance().isInitComplete());
        return controller;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static List<String> column(Activity activity, String sql) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("GalvaFenGame.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }

    private static long posts(int from, String path, String key, String value) {
        List<GameServer.Post> posts = TestEnv.SERVER.posts();
        return posts.subList(from, posts.size()).stream()
                .filter(p -> p.path.equals(path) && (key == null || value.equals(p.params.get(key)))).count();
    }

    @Test
    public void initTagsAreStoredUploadedAndRemovedAndInstallIsSentOnce() throws Exception {
        int from = TestEnv.SERVER.posts().size();
        MainActivity game = launch().get();

        // the start-up tags (GPU, database, server time, init complete) are in t_tags
        List<String> codes = column(game, "SELECT code FROM t_tags");
        assertTrue(codes.toString(), codes.containsAll(List.of("213", "214", "215", "216", "217", "218", "219")));
        String ids = String.join(",", column(game, "SELECT id FROM t_tags"));
        // uploaded as one encrypted batch, then removed
        TestEnv.waitFor(() -> posts(from, "mo.json", "ic", "Tracks") > 0
                && column(game, "SELECT id FROM t_tags WHERE id IN (" + ids + ")").isEmpty());
        TestEnv.waitFor(() -> posts(from, "mo.json", "act", "Install") == 1);

        // the next start of the app (same app data) sends no second install event
        MainActivity again = launch().get();
        String idsAgain = String.join(",", column(again, "SELECT id FROM t_tags"));
        TestEnv.waitFor(() -> column(again, "SELECT id FROM t_tags WHERE id IN (" + idsAgain + ")").isEmpty());
        assertEquals(List.of(), column(again, "SELECT data FROM report_data WHERE data LIKE '%\"act\":\"Install\"%'"));
        assertEquals(1, posts(from, "mo.json", "act", "Install"));
    }

    @Test
    public void roleLevelReportsAreThrottledAndFlushedOnPause() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        int from = TestEnv.SERVER.posts().size();

        TestEnv.tap(game, "btn_data_report");
        TestEnv.waitFor(() -> posts(from, "report/extraData", "type", "3") == 1
                && column(game, "SELECT id FROM report_data WHERE data LIKE '%report/extraData%'").isEmpty());

        // a second role-level report within 60 s is held back, not written
        TestEnv.tap(game, "btn_data_report");
        assertEquals(List.of(), column(game, "SELECT data FROM report_data WHERE data LIKE '%report/extraData%'"));
        assertEquals(1, posts(from, "report/extraData", "type", "3"));

        // pausing the game writes it, and it is uploaded
        controller.pause();
        TestEnv.waitFor(() -> posts(from, "report/extraData", "type", "3") == 2);
    }

    @Test
    public void failedUploadsAreKeptAndSentAgain() throws Exception {
        MainActivity game = launch().get();
        // the start-up tags are uploaded by the scheduled job; further uploads are run here
        String ids = String.join(",", column(game, "SELECT id FROM t_tags"));
        TestEnv.waitFor(() -> column(game, "SELECT id FROM t_tags WHERE id IN (" + ids + ")").isEmpty());
        ((ExecutorService) field(TagScheduleJob.class, "exeService").get(TagScheduleJob.get())).shutdownNow();
        Constructor<?> taskJob = Class.forName(TagScheduleJob.class.getName() + "$TaskJob").getDeclaredConstructor(TagScheduleJob.class);
        taskJob.setAccessible(true);
        Runnable tagUpload = (Runnable) taskJob.newInstance(TagScheduleJob.get());

        String url = Constant.DATA.URL.REPORT_GENEROUS;
        Constant.DATA.URL.REPORT_GENEROUS = url.replace("mo.json", "refused");
        try {
            GalvaFenGameData.getInstance().addUpdateEvent("2.0");
            GalvaFenGameData.getInstance().add(611);
            tagUpload.run();
            tagUpload.run();
        } finally {
            Constant.DATA.URL.REPORT_GENEROUS = url;
        }
        // after two refused tag uploads the next delete names each stored tag once
        String stored = String.join(",", column(game, "SELECT id FROM t_tags ORDER BY id LIMIT 30")) + ",";
        assertEquals(stored, field(TagStructure.class, "queryTagId").get(TagStructure.get()).toString());
        // the refused event report stays in the table and is posted again
        TestEnv.waitFor(() -> column(game, "SELECT report_count FROM report_data WHERE data LIKE '%\"act\":\"Update\"%'")
                .equals(List.of("2")));
    }

    @Test
    public void batchEventAddedWhileAFlushWritesIsKept() throws Exception {
        launch();
        GalvaFenGameData data = GalvaFenGameData.getInstance();
        List<Integer> written = new ArrayList<>();
        Thread[] other = new Thread[1];
        field(BatchCollection.class, "batchCollection").set(null, new BatchCollection() {
            @Override
            public String aesEncryptBase64(String batch, String key) {
                if (batch.contains("eventName")) {
                    written.add(JSON.parseObject(batch).getJSONArray("data").size());
                    if (other[0] == null) {
                        // the game adds an event on its own thread while this flush writes
                        other[0] = new Thread(() -> data.addBatchDataEvent("level", "2"));
                        other[0].start();
                        try {
                            other[0].join(500);
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                return super.aesEncryptBase64(batch, key);
            }
        });
        data.addBatchDataEvent("level", "1");
        data.onPause();
        other[0].join();
        data.onPause();
        assertEquals(List.of(1, 1), written);
    }
}
