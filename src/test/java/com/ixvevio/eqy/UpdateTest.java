/*
 * Checks the update flow: prompt() launches with a newer version in update mode 0 and returns the
 * dialog that shows the update text, and each test presses its positive button. When the server
 * can serve the package, the app ends in a view intent to install it. When the download fails, a
 * new prompt appears.
 */
package com.ixvevio.eqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTest {
    /**
     * Update mode 0 is the mode that opens a dialog; modes 1 and 2 only show the hint, as
     * WebDataTest checks.
     */
    private AlertDialog prompt() throws Exception {
        settings.setProperty("app_version", "2");
        settings.setProperty("app_updatemode", "0");
        settings.setProperty("app_updatetext", "v2 ready");
        settings.setProperty("app_file", "eqy-2.apk");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("v2 ready", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void downloadThenInstall() throws Exception {
        write("files/eqy-2.apk", "package v2");
        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-slot array carries the polled intent out of the lambda.
        waitFor(() -> (install[0] = started()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        assertEquals(new File(app.PIC_TEMP_PATH, "eqy-2.apk"), file);
        assertEquals("package v2", Files.readString(file.toPath()));
    }

    @Test
    public void failedDownloadPromptsAgain() throws Exception {
        // No files/eqy-2.apk is written here, so the server answers 404.
        AlertDialog first = prompt();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("v2 ready", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
