/*
 * Lets a run choose the launcher extras through the c_in_type and c_in_value system properties. It
 * then pumps the main looper for three seconds so that background loads can post their results.
 * After that it dumps the view tree, along with the first screen Eqymain itself opened.
 */
package com.ixvevio.eqy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Starts the app in Robolectric, the host that runs it here: the launcher, then Eqymain. Prints each shown view
// and writes target/eqymain.png. Left out of the test run; see the README.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        pubapplication app = (pubapplication) RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, Eqystart.class).putExtra("c_in_type", System.getProperty("c_in_type", ""))
                .putExtra("c_in_value", System.getProperty("c_in_value", ""));
        Robolectric.buildActivity(Eqystart.class, start).setup();
        // Eqystart's only effect is the intent it started, so building Eqymain from that intent
        // hands over the extras as they would arrive on a device.
        Eqymain main = Robolectric.buildActivity(Eqymain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // the settings fetch and the banner pictures arrive off the main thread
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = main.getWindow().getDecorView();
        print(root, "");
        // Eqymain's own start has already been taken from the queue, so the next started intent is
        // one that Eqymain opened, such as a c_in_type jump. Null means it opened none.
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened != null) {
            System.out.println("opened: " + opened.getComponent().getShortClassName() + " " + opened.getExtras());
        }
        // Draws at the decor view's laid-out size; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/eqymain.png")) {
            // Quality is ignored for the lossless PNG format. The target folder must already
            // exist, or the FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/eqymain.png");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the package byte of the app's own resources, get a
        // name; framework ids and views without an id print no name.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A line is printed only for named views and text views, but the children of other unnamed
        // views are still walked.
        if (name.length() > 0 || view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " [picture]" : ""));
        }
        // Each level adds two spaces of indent, so the output mirrors the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
