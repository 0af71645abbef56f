/*
 * Checks the userinfo table in eqy.db: stored sign-ins come back as the current user on launch,
 * and an old table gains its missing columns and keeps its rows. It also checks that the push flag
 * persists and that a user the server reports cancelled is signed out, both in memory and in the
 * row.
 */
package com.ixvevio.eqy;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;

public class UserTableTest extends AppTest {
    /**
     * Joins column v of each row with a trailing ';', so rows a and b give "a;b;" and no rows give
     * an empty string.
     */
    private String query(String sql) {
        try (SQLiteDatabase db = app.openOrCreateDatabase("eqy.db", 0, null); Cursor c = db.rawQuery(sql, null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                out.append(c.getString(c.getColumnIndexOrThrow("v"))).append(';');
            }
            return out.toString();
        }
    }

    @Test
    public void signedInRowIsTheUserAfterRestart() throws Exception {
        // Each row holds the two signin values after the pictures, then the expected hint; with 1
        // first, the second value picks the text.
        String[][] roles = { { "1", "1", "管理员-开" }, { "1", "0", "管理员-关" }, { "2", "", "企业用户" }, { "0", "", "未开通" } };
        for (String[] role : roles) {
            signin("bob", "http://127.0.0.1:1/p.png", "/nowhere/l.png", role[0], role[1], "", "0");
            Eqymain main = launch();
            assertEquals(role[2], ((TextView) main.findViewById(R.id.txt_eqymain_hyhint)).getText().toString());
            // The local path becomes the tag even though that file is missing; after the loop it
            // is empty and the URL is used.
            assertEquals("/nowhere/l.png", main.findViewById(R.id.img_eqymain_userlogo).getTag());
        }
        signin("bob", "http://127.0.0.1:1/p.png", "", "2", "", "", "0");
        Eqymain main = launch();
        assertEquals("http://127.0.0.1:1/p.png", main.findViewById(R.id.img_eqymain_userlogo).getTag());
        click(main, R.id.img_eqymain_userlogo);
        assertEquals(UserMain.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void oldTableGetsItsMissingColumns() throws Exception {
        try (SQLiteDatabase db = app.openOrCreateDatabase("eqy.db", 0, null)) {
            db.execSQL("DROP TABLE userinfo");
            // Keeps only the first two columns and one row, so launch must add the other seven
            // without losing amy's pic.
            db.execSQL("CREATE TABLE userinfo (username TEXT PRIMARY KEY, pic TEXT)");
            db.execSQL("INSERT INTO userinfo VALUES ('amy', 'p')");
        }
        launch();
        assertEquals("username;pic;locpic;qymp;qykt;tjuser;vip;xxts;loginflag;", query("SELECT name AS v FROM pragma_table_info('userinfo')"));
        assertEquals("p;", query("SELECT pic AS v FROM userinfo WHERE username='amy'"));
    }

    @Test
    public void pushFlagSurvivesRestart() throws Exception {
        signin("bob", "", "", "2", "", "", "0");
        assertEquals("0", app.c_pub_cur_xxtsflag);
        app.UpdateSQLUserXXTS("bob", "1");
        restart();
        assertEquals("1", app.c_pub_cur_xxtsflag);
    }

    @Test
    public void cancelledUserIsSignedOut() throws Exception {
        // The server reads users.csv rows as user,zx,jf, so bob gets zx 1.
        write("users.csv", "bob,1,0\n");
        signin("bob", "", "", "2", "", "", "0");
        assertEquals("bob", app.c_pub_cur_user);
        launch();
        waitFor(() -> app.c_pub_cur_user.isEmpty());
        assertEquals("", app.c_pub_cur_userqymp);
        assertEquals("0;", query("SELECT loginflag AS v FROM userinfo WHERE username='bob'"));
        restart();
        assertEquals("", app.c_pub_cur_user);
    }
}
