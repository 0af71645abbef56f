/*
 * Base for the home-screen tests. Before each test it starts a WebServer with port 0 over a
 * temporary folder, points the default domain at server.port(), and seeds the settings with an
 * app_version and a help page. launch writes those settings to settings.properties, starts
 * Eqystart, follows it into Eqymain and pumps the main looper until the settings are in. signin
 * writes a user row and reruns the application's onCreate, and subclasses then tap views and read
 * the intents Eqymain started.
 */
package com.ixvevio.eqy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.StrictMode;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webserver.WebServer;

// Runs the app as it joins itself: the launcher, Eqymain, and the web server stand-in on a data folder of the test's.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected pubapplication app;
    protected WebServer server;
    protected final java.util.Properties settings = new java.util.Properties();
    protected ActivityController<Eqymain> controller;

    @Before
    public void startServer() throws IOException {
        app = (pubapplication) RuntimeEnvironment.getApplication();
        server = new WebServer(0, data.getRoot().toPath());
        // Only the default domain is set; c_pub_cur_webmain_m stays empty unless a ping succeeds,
        // so curweb uses this address.
        app.c_pub_webdomain_m = "http://127.0.0.1:" + server.port();
        // Version 1 keeps the settings from offering an update, as long as the test build's
        // versionCode is at least 1.
        settings.setProperty("app_version", "1");
        settings.setProperty("help_mpsm", "/mpmob/help_mp.asp");
    }

    @After
    public void stopServer() {
        server.stop();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    protected void write(String name, String text) throws IOException {
        // Creates the parent folders first, so a name such as mpmob/help_mp.asp works in an empty
        // folder.
        Files.createDirectories(data.getRoot().toPath().resolve(name).getParent());
        Files.writeString(data.getRoot().toPath().resolve(name), text);
    }

    // Starts the launcher with these extras, follows it into Eqymain and waits for the settings fetch.
    protected Eqymain launch(String type, String value) throws IOException {
        // Empty settings write no file, leaving whatever the test put there.
        if (!settings.isEmpty()) {
            try (Writer out = Files.newBufferedWriter(data.getRoot().toPath().resolve("settings.properties"))) {
                settings.store(out, null);
            }
        }
        // each launch fetches the settings anew
        app.c_cur_auyouset = 0;
        // Clearing the help address lets the wait below tell a fresh parse apart from values left
        // over from the previous launch.
        app.c_wyx_help_mpsm = "";
        Intent start = new Intent(app, Eqystart.class).putExtra("c_in_type", type).putExtra("c_in_value", value);
        Robolectric.buildActivity(Eqystart.class, start).setup();
        // Eqystart starts only Eqymain, so the next started intent is that one, carrying both
        // extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(Eqymain.class, next).setup();
        // With the network switched off, the wait is skipped, so a test can launch offline without
        // timing out.
        if (app.isNetworkAvailable()) {
            // the settings are read on the main thread once the answer is back, or the fetch failed
            waitFor(() -> app.c_cur_auyouset == 0 || app.c_wyx_help_mpsm.length() > 0);
        }
        return controller.get();
    }

    protected Eqymain launch() throws IOException {
        return launch("", "");
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds with an AssertionError. Each pass first runs the queued
        // main-looper work, so results posted from other threads can satisfy the condition.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A user row as the sign-in screen leaves it, then the application starts again and reads it.
    protected void signin(String user, String pic, String locpic, String qymp, String qykt, String vip, String xxts) {
        // Writes the row straight into eqy.db with loginflag '1' and an empty tjuser, replacing
        // any earlier row for the same username.
        try (SQLiteDatabase db = app.openOrCreateDatabase("eqy.db", 0, null)) {
            db.execSQL("INSERT OR REPLACE INTO userinfo (username,pic,locpic,qymp,qykt,tjuser,vip,xxts,loginflag) VALUES (?,?,?,?,?,?,?,?,?)",
                    new Object[] { user, pic, locpic, qymp, qykt, "", vip, xxts, "1" });
        }
        // The rerun onCreate reads the signed-in row back into the c_pub_cur_* fields.
        restart();
    }

    protected void restart() {
        // onCreate resets c_pub_webdomain_m from resources, so the server address has to be put
        // back after it.
        app.onCreate();
        app.c_pub_webdomain_m = "http://127.0.0.1:" + server.port();
    }

    protected Intent started() {
        // Each call takes the next intent from the started queue, so consecutive calls see
        // successive launches, and null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    protected void click(Eqymain main, int id) {
        // The idle runs anything the click posted to the main thread before the test inspects the
        // result.
        main.findViewById(id).performClick();
        idle();
    }
}
