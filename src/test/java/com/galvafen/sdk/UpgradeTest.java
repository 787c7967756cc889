/*
 * Checks the upgrade flow: system properties set before the game starts make init offer version 2
 * with a given APK file and the force flag, MainActivity then shows a DownloadDialog, and its
 * confirm button downloads the file. One test serves a 200 KiB file and checks the saved bytes,
 * 100% progress and an install intent through a content URI; the other points at a missing file
 * and checks that the dialog shows its failure layer and that no install starts. The properties
 * are cleared after each test.
 */
package com.galvafen.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.utils.update.DownloadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import demo.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An upgrade offered by config/init is downloaded in the dialog and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Runs even after a failure, so later tests start without an offered upgrade.
     */
    @After
    public void noUpgrade() {
        System.clearProperty("gameserver.upgrade.version");
        System.clearProperty("gameserver.upgrade.apk");
        System.clearProperty("gameserver.upgrade.force");
    }

    /** The server offers version 2 (forced, so the progress is shown in the dialog). */
    private DownloadDialog offerUpgrade(File apk, MainActivity[] game) {
        // Version "2" also sets the saved file name, game_2.apk; force "1" keeps the progress
        // inside the dialog.
        System.setProperty("gameserver.upgrade.version", "2");
        System.setProperty("gameserver.upgrade.apk", apk.getAbsolutePath());
        System.setProperty("gameserver.upgrade.force", "1");
        TestEnv.grantAll();
        // The one-slot array hands the activity back to the caller besides the returned dialog.
        game[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the init result goes to the callback of the process's first game activity: wait for the dialog
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (DownloadDialog) dialog;
    }

    /**
     * Looks the id up by name in the dialog's own view tree; an unknown name gives id 0 and a null
     * view.
     */
    private static View view(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName()));
    }

    @Test
    public void offeredUpgradeIsDownloadedWithProgressAndInstalled() throws Exception {
        // 200 * 1024 = 204800 bytes, all set to 7, so a short or garbled copy fails the byte
        // comparison.
        byte[] content = new byte[200 * 1024];
        Arrays.fill(content, (byte) 7);
        File apk = File.createTempFile("upgrade", ".apk");
        Files.write(apk.toPath(), content);
        MainActivity[] game = new MainActivity[1];
        final DownloadDialog dialog = offerUpgrade(apk, game);

        view(dialog, "xy_btn_confirm").performClick();
        // The file lands in the download directory under a name built from the offered version.
        final File saved = new File(FileUtils.getDownloadDir(game[0]), "game_2.apk");
        // The install button turns visible only when the download is complete.
        TestEnv.waitFor(() -> view(dialog, "xy_btn_install").getVisibility() == View.VISIBLE);

        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        assertEquals(100, ((ProgressBar) view(dialog, "xy_dialog_download_view_progressbar")).getProgress());
        assertEquals("100%", ((TextView) view(dialog, "xy_dialog_download_percent")).getText().toString());
        // The finished download starts ACTION_VIEW with the APK MIME type and a FileProvider
        // content URI rather than a file path.
        Intent install = shadowOf(game[0]).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.quaroto.bg.fileprovider/download/game_2.apk", install.getData().toString());
    }

    @Test
    public void failedDownloadReportsFailureInTheDialog() {
        MainActivity[] game = new MainActivity[1];
        // A path that does not exist, so the download is bound to fail.
        final DownloadDialog dialog = offerUpgrade(new File("/nonexistent/game.apk"), game);

        view(dialog, "xy_btn_confirm").performClick();
        // Right after the click the progress layer is up; the wait then lasts until the failure
        // hides it.
        assertEquals(View.VISIBLE, view(dialog, "xy_dialog_download_layer_middle").getVisibility());
        TestEnv.waitFor(() -> view(dialog, "xy_dialog_download_layer_middle").getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, view(dialog, "xy_dialog_download_layer_bottom").getVisibility());
        assertEquals(View.GONE, view(dialog, "xy_btn_install").getVisibility());
        // No installer is started when the download failed.
        assertEquals(null, shadowOf(game[0]).getNextStartedActivity());
    }
}
