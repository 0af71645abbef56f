/*
 * Checks Eqymain by tapping its views and reading the intents it starts, the dialogs and toasts it
 * shows, and the application fields it reads. It covers sign-in gating, tiles gated by menu flags,
 * banner links, the statistics overlays, jumps at start and the double-back exit. Most tests set
 * pubapplication's public fields directly, even after launch, because Eqymain reads them when a
 * view is tapped. So no server answer is needed beyond the settings.
 */
package com.ixvevio.eqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppTest {
    /**
     * The exact dialog text expected for a tile whose key is absent from c_cur_dhcd_flag.
     */
    private static final String CLOSED = "对不起，暂时关闭，不能使用！";

    private Intent tap(Eqymain main, int id) {
        // Returns null when the click started nothing, which is how the tests assert that a tile
        // refused to open.
        click(main, id);
        return started();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String dialogText() {
        // Reads the newest alert dialog, so it must be called after the tap that should have shown
        // one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launcherOpensHomeScreenWithOverlaysHidden() throws Exception {
        Eqymain main = launch();
        assertEquals("未开通", ((TextView) main.findViewById(R.id.txt_eqymain_hyhint)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_eqymain_mywmp).getVisibility());
        ViewGroup root = main.findViewById(R.id.eqymain_RLayout);
        assertEquals(4, root.getChildCount());
        for (int i = 1; i < 4; i++) {
            assertEquals(View.GONE, root.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void signedOutTapsOpenLogin() throws Exception {
        Eqymain main = launch();
        // With no user signed in, every personal tile and the menu button lead to UserLogin
        // instead of their own screens.
        for (int id : new int[] { R.id.img_eqymain_userlogo, R.id.lay_eqymain_mywmp, R.id.lay_eqymain_qylxl, R.id.lay_eqymain_qymp, R.id.ray_eqymain_menu }) {
            assertOpens(UserLogin.class, tap(main, id));
        }
    }

    @Test
    public void signedInTapsOpenTheirScreensAndMenu() throws Exception {
        // Set before launch; qymp 2 lets the enterprise tiles open, as the later switch to 0
        // shows.
        app.c_pub_cur_user = "bob";
        app.c_pub_cur_userqymp = "2";
        Eqymain main = launch();
        assertOpens(UserMain.class, tap(main, R.id.img_eqymain_userlogo));
        assertOpens(UserCard.class, tap(main, R.id.lay_eqymain_mywmp));
        Intent contacts = tap(main, R.id.lay_eqymain_qylxl);
        assertOpens(ListmainMP.class, contacts);
        // The contacts tile passes type 2 and sort 3 on to ListmainMP, while the enterprise card
        // tile uses sort 5.
        assertEquals("2", contacts.getStringExtra("c_in_type"));
        assertEquals("3", contacts.getStringExtra("c_in_sort"));
        assertEquals("5", tap(main, R.id.lay_eqymain_qymp).getStringExtra("c_in_sort"));
        app.c_pub_cur_userqymp = "0";
        // With qymp set to 0, the same tile starts nothing and shows a dialog instead.
        assertNull(tap(main, R.id.lay_eqymain_qymp));
        assertTrue(dialogText().contains("企业通讯录"));

        ListView list = main.findViewById(R.id.listV_framemenulist);
        // The menu list sits inside the overlay whose visibility the test watches.
        View overlay = (View) list.getParent();
        click(main, R.id.ray_eqymain_menu);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Item 0 opens UserYjfk and hides the overlay again.
        list.performItemClick(null, 0, 0);
        assertOpens(UserYjfk.class, started());
        assertEquals(View.GONE, overlay.getVisibility());
        list.performItemClick(null, 1, 1);
        // This extra idle runs the work that item 1 posts before started() is read.
        idle();
        Intent help = started();
        assertOpens(coopwebmain.class, help);
        // The help address is the settings' help_mpsm value, /mpmob/help_mp.asp from AppTest,
        // appended to the default domain.
        assertEquals(app.c_pub_webdomain_m + "/mpmob/help_mp.asp", help.getStringExtra("c_cur_url"));
    }

    @Test
    public void gatedTilesFollowTheMenuFlags() throws Exception {
        // Each of these tiles opens only when its key appears between pipes in c_cur_dhcd_flag.
        int[] gated = { R.id.lay_eqymain_hbsj, R.id.lay_eqymain_hbys, R.id.lay_eqymain_lpdz, R.id.lay_eqymain_wzzs, R.id.lay_eqymain_spsy, R.id.lay_eqymain_spdz };
        Eqymain main = launch();
        for (int id : gated) {
            assertNull(tap(main, id));
            assertEquals(CLOSED, dialogText());
        }
        // All six keys sit between pipes here, so every gated tile opens its screen.
        app.c_cur_dhcd_flag = "x|hbsj|hbys|lpdz|wz|xsp|dzsp|";
        // hbsj and hbys both open ListmainQY, and wz opens plain Listmain.
        Class<?>[] screens = { ListmainQY.class, ListmainQY.class, ListmainHL.class, Listmain.class, ListmainXSP.class, ListmainDZSP.class };
        for (int i = 0; i < gated.length; i++) {
            assertOpens(screens[i], tap(main, gated[i]));
        }
        // A flag that starts with the key is refused, which is why the working flags all begin
        // with x.
        app.c_cur_dhcd_flag = "|hbys|";
        assertNull(tap(main, R.id.lay_eqymain_hbys));
        app.c_cur_dhcd_flag = "x|hbsj|hbys|";
        // hbsj passes c_in_yszt 0, while hbys passes 1 together with c_in_tag 8, so the two tiles
        // share one screen with different extras.
        assertEquals("0", tap(main, R.id.lay_eqymain_hbsj).getStringExtra("c_in_yszt"));
        Intent hbys = tap(main, R.id.lay_eqymain_hbys);
        assertEquals("1", hbys.getStringExtra("c_in_yszt"));
        assertEquals("8", hbys.getStringExtra("c_in_tag"));

        // The six promotion tiles are not gated: each opens ListmainQY with tag 7, and c_in_xl
        // runs from 71 to 76 in this order.
        int[] promos = { R.id.lay_eqymain_qyxc, R.id.lay_eqymain_cpjs, R.id.lay_eqymain_hdcx, R.id.lay_eqymain_hdyq, R.id.lay_eqymain_ryzp, R.id.lay_eqymain_nzhz };
        for (int i = 0; i < promos.length; i++) {
            Intent promo = tap(main, promos[i]);
            assertOpens(ListmainQY.class, promo);
            assertEquals("7", promo.getStringExtra("c_in_tag"));
            assertEquals(String.valueOf(71 + i), promo.getStringExtra("c_in_xl"));
        }
        assertOpens(FindView.class, tap(main, R.id.txt_cyqmain_yxmore));
    }

    @Test
    public void bannersFollowTheirFlags() throws Exception {
        app.c_pub_cur_user = "bob";
        Eqymain main = launch();
        // Each pair holds a banner view and the setbanner slot that feeds it: 0 for the _a fields,
        // 1 for the _c fields.
        int[][] banners = { { R.id.img_eqymain_tzpic, 0 }, { R.id.lay_eqymain_tz_c, 1 } };
        for (int[] banner : banners) {
            String[][] cases = { { "1", "http://h/p", "web", "http://h/p" },
                    { "4", "http://h/p?u=", "web", "http://h/p?u=bob" },
                    { "2", "http://h/v", null, "http://h/v" },
                    { "3", "com.other.app", null, "market://details?id=com.other.app" },
                    { "6", "xx", null, "market://details?id=com.ixvevio.eqy" } };
            for (String[] c : cases) {
                setbanner(banner[1], c[0], c[1]);
                Intent intent = tap(main, banner[0]);
                if (c[2] != null) {
                    assertOpens(webmain.class, intent);
                    assertEquals(c[3], intent.getStringExtra("c_cur_url"));
                } else {
                    assertEquals(Intent.ACTION_VIEW, intent.getAction());
                    assertEquals(c[3], intent.getDataString());
                }
            }
            // Flag 1 with url x opens nothing and shows the toast instead, and flag 0 opens
            // nothing at all.
            setbanner(banner[1], "1", "x");
            assertNull(tap(main, banner[0]));
            assertEquals("暂时没有最新活动内容，不能打开！", ShadowToast.getTextOfLatestToast());
            setbanner(banner[1], "0", "http://h/p");
            assertNull(tap(main, banner[0]));
        }
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the market link now finds no app and a toast reports it.
        shadowOf(app).checkActivities(true);
        setbanner(0, "3", "com.other.app");
        assertNull(tap(main, R.id.img_eqymain_tzpic));
        assertEquals("您手机上还没有安装应用市场，无法下载！", ShadowToast.getTextOfLatestToast());
    }

    private void setbanner(int which, String flag, String url) {
        if (which == 0) {
            app.c_cur_tz_flag_a = flag;
            app.c_cur_tz_azurl_a = url;
        } else {
            app.c_cur_tz_flag_c = flag;
            app.c_cur_tz_azurl_c = url;
        }
    }

    @Test
    public void personalStatsOverlay() throws Exception {
        Eqymain main = launch();
        // The count is set after launch and still appears, so the overlay reads the field each
        // time it opens.
        app.c_pub_userad_count = "7";
        // The overlay is opened once for each close control, and both controls must hide it.
        for (int close : new int[] { R.id.txt_no_framecountshow, R.id.bth_del_framecountshow }) {
            click(main, R.id.lay_eqymain_grtj);
            View count = main.findViewById(R.id.txt_framecountshow_adcount);
            assertEquals("7", ((TextView) count).getText().toString());
            assertTrue(count.isShown());
            click(main, close);
            assertFalse(count.isShown());
        }
        // The show button needs a signed-in user: without one it starts nothing and shows a toast,
        // and with bob it opens UserFeng with c_fs 3.
        assertNull(tap(main, R.id.btn_framecountshow_show));
        assertEquals("您还没有登录，请先注册登录才能使用！", ShadowToast.getTextOfLatestToast());
        app.c_pub_cur_user = "bob";
        Intent feng = tap(main, R.id.btn_framecountshow_show);
        assertOpens(UserFeng.class, feng);
        assertEquals(3, feng.getIntExtra("c_fs", 0));
    }

    @Test
    public void enterpriseStatsSignsItsAddress() throws Exception {
        app.c_pub_cur_user = "bob";
        app.c_pub_cur_userqymp = "0";
        Eqymain main = launch();
        // With qymp 0, the enterprise statistics tile is refused with a dialog.
        assertNull(tap(main, R.id.lay_eqymain_qytj));
        assertTrue(dialogText().contains("企业推广统计"));
        app.c_pub_cur_userqymp = "1";
        app.c_pub_cur_userqykt = "1";
        app.c_pub_cur_tjuser = "boss";
        Intent web = tap(main, R.id.lay_eqymain_qytj);
        assertOpens(webmain.class, web);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Rebuilds the expected ac value as the MD5 of wyx_qymp_1bob followed by today's
        // yyyy-MM-dd date. The positive BigInteger is printed as 32 zero-padded lowercase hex
        // digits, matching lowMD5's output.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("wyx_qymp_1bob" + date).getBytes(StandardCharsets.UTF_8))));
        assertEquals(app.c_pub_webdomain_m + "/mpmob/qytj.asp?kt=1&qymp=1&user=bob&date=" + date + "&ac=" + md5,
                web.getStringExtra("c_cur_url"));
        // With qymp 2, the address carries tjuser (boss) in place of the signed-in user.
        app.c_pub_cur_userqymp = "2";
        assertTrue(tap(main, R.id.lay_eqymain_qytj).getStringExtra("c_cur_url").contains("&user=boss&"));
    }

    @Test
    public void jumpsAtStart() throws Exception {
        app.c_pub_cur_user = "bob";
        launch("1", "http://h/a");
        Intent web = started();
        assertOpens(coopwebmain.class, web);
        assertEquals("http://h/a", web.getStringExtra("c_cur_url"));
        launch("2", "http://h/a?u=");
        assertEquals("http://h/a?u=bob", started().getStringExtra("c_cur_url"));
        String[] names = { "usermain", "usercard", "usermonery", "userpyqhb", "uservmphb", "useradset", "listmainxm", "listmaincyq" };
        Class<?>[] screens = { UserMain.class, UserCard.class, UserMonery.class, WxpyqAdd.class, WxpyqAdd.class, UserAdSet.class, ListmainMP.class, ListmainCYQ.class };
        for (int i = 0; i < names.length; i++) {
            // The screen names are upper-cased here, so the name lookup must ignore case.
            launch("3", names[i].toUpperCase());
            assertOpens(screens[i], started());
        }
        // uservmphb opens WxpyqAdd just as userpyqhb does, but also passes c_go_lb 1.
        launch("3", "uservmphb");
        assertEquals(1, started().getIntExtra("c_go_lb", 0));
        launch("3", "useryypj");
        assertEquals("market://details?id=com.ixvevio.eqy", started().getDataString());
        // An unknown name starts nothing.
        launch("3", "nosuchscreen");
        assertNull(started());

        // With no active network, the jump is dropped and the net_message toast is shown instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch("1", "http://h/a");
        assertNull(started());
        assertEquals(app.getString(R.string.net_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExits() throws Exception {
        Eqymain main = launch();
        // The first back only shows the quit_message toast; the second finishes the screen and
        // kills the process, which ShadowProcess records.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
