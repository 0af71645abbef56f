/*
 * Checks the main screen against settings and user data from the web server: banners and sections,
 * update prompts by mode, a failed fetch retried on resume, the user's ad count, and a notice
 * shown once to listed users. dialogText() gives the latest dialog's message, or null if none was
 * shown. The loops reset the shadow so that a dialog from an earlier pass does not count.
 */
package com.ixvevio.eqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WebDataTest extends AppTest {
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void settingsAtStartShowBannersAndSections() throws Exception {
        // A real image is copied so the banner decodes to a drawable; the server replaces {server}
        // with its own address.
        Files.createDirectories(data.getRoot().toPath().resolve("files"));
        Files.copy(Paths.get("stubs/webserver/data/files/banner_a.png"), data.getRoot().toPath().resolve("files/a.png"));
        settings.setProperty("tz_flag_a", "1");
        settings.setProperty("tz_pic_a", "{server}/files/a.png");
        settings.setProperty("tz_flag_c", "2");
        settings.setProperty("tz_pic_c", "{server}/files/a.png");
        // tz_flag_c shows lay_eqymain_tz_c, and the '|'-separated dhcd_flag tokens more and tj
        // show the more link and the two tj layouts.
        settings.setProperty("dhcd_flag", "x|more|tj|");
        Eqymain main = launch();
        assertEquals("", ((TextView) main.findViewById(R.id.txt_eqymain_title)).getText().toString());
        waitFor(() -> ((ImageView) main.findViewById(R.id.img_eqymain_tzpic)).getDrawable() != null);
        for (int id : new int[] { R.id.lay_eqymain_tz_c, R.id.txt_cyqmain_yxmore, R.id.lay_cyqmain_yxtj, R.id.alllay_eqymain_qytj }) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.img_eqymain_uphint).getVisibility());
        assertNull(dialogText());
    }

    @Test
    public void newerVersionPromptsByUpdateMode() throws Exception {
        settings.setProperty("app_version", "2");
        settings.setProperty("app_updatetext", "v2 ready");
        // Each row holds the mode sent, the mode kept and the dialog text; modes 1 and 2 only show
        // the hint, mode 0 also prompts, and 1 is kept as 2.
        String[][] modes = { { "1", "2", null }, { "2", "2", null }, { "0", "0", "v2 ready" } };
        for (String[] mode : modes) {
            ShadowAlertDialog.reset();
            settings.setProperty("app_updatemode", mode[0]);
            Eqymain main = launch();
            assertEquals(View.VISIBLE, main.findViewById(R.id.img_eqymain_uphint).getVisibility());
            assertEquals(mode[1], app.c_pub_App_updatemode);
            assertEquals(mode[2], dialogText());
        }
    }

    @Test
    public void failedFetchIsRetriedOnResume() throws Exception {
        settings.clear();
        launch();
        // A first fetch with cleared settings leaves c_cur_auyouset at 0, which makes the next
        // resume fetch again.
        assertEquals(0, app.c_cur_auyouset);
        write("settings.properties", "app_version=1\nhelp_mpsm=/h\ndhcd_flag=x|more|\n");
        controller.pause().resume();
        waitFor(() -> app.c_wyx_help_mpsm.equals("/h"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.txt_cyqmain_yxmore).getVisibility());
        // each fetch's worker thread ends once its answer is handed to the screen
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(Eqymain.class.getName() + "$"))));

        // With no active network and the flag back at 0, resume only shows the net_message toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.c_cur_auyouset = 0;
        controller.pause().resume();
        assertEquals(app.getString(R.string.net_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userAdCountShowsInPersonalStats() throws Exception {
        // The expected 2 means only bob's sort-18 rows count; his 7 row and amy's row do not.
        write("ads.csv", "bob,18,a\nbob,18,b\nbob,7,c\namy,18,d\n");
        app.c_pub_cur_user = "bob";
        Eqymain main = launch();
        waitFor(() -> app.c_cur_useradset == 1);
        click(main, R.id.lay_eqymain_grtj);
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_framecountshow_adcount)).getText().toString());
    }

    @Test
    public void noticeShownOnceToItsUsers() throws Exception {
        settings.setProperty("tz_userlist", "amy,bob");
        settings.setProperty("tz_usertext", "hello");
        // The user is 'Bob' while the list has bob, so the match must ignore case.
        app.c_pub_cur_user = "Bob";
        launch();
        waitFor(() -> app.c_cur_useradset == 1);
        controller.pause().resume();
        assertEquals("hello", dialogText());
        // The list is cleared once the notice is shown, which stops a repeat on the next resume.
        assertEquals("", app.c_cur_tz_userlist);
        // list, user's VIP level, check-in flag, shown
        String[][] cases = { { "3", "", "1", "hello" }, { "3", "3", "0", "hello" }, { "2", "2", "0", "hello" },
                { "2", "3", "0", null }, { "3", "", "0", null }, { "amy,bo", "", "0", null }, { "", "", "1", null } };
        // A numeric list shows the notice when it equals the VIP level. List 3 with no level shows
        // only with check-in flag 1, an empty list never shows, and 'amy,bo' fails because names
        // must match whole.
        for (String[] c : cases) {
            ShadowAlertDialog.reset();
            app.c_cur_tz_userlist = c[0];
            app.c_pub_cur_uservip = c[1];
            app.c_tmp_jfval_flag = c[2];
            controller.pause().resume();
            // The joined row is the failure message, so a failing case names itself.
            assertEquals(String.join(",", c), c[3], dialogText());
        }
    }
}
