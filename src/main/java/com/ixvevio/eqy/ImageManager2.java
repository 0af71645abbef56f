/*
 * Shows a picture from a local file path or an http address in an ImageView. A worker thread
 * decodes it and optionally scales it, then posts the result to the main looper, which sets it on
 * the view. The view's tag holds the path asked for last, so a slow earlier load cannot overwrite
 * a newer one. One shared instance serves every caller.
 */
package com.ixvevio.eqy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//图片加载：本地文件或http地址，后台解码，主线程显示
public class ImageManager2 {
	private static final ImageManager2 instance = new ImageManager2();

	public static ImageManager2 from(Context context) {
		return instance;
	}

	// The last two arguments are the callers' display options; every picture is shown plainly.
	public void displayImage(final ImageView imageView, final String path, int defaultRes,
			final int width, final int height, int tmp_a, int tmp_b) {
		// A value of -1 means no placeholder, so the view keeps whatever it showed until the new
		// picture arrives.
		if (defaultRes != -1) {
			imageView.setImageResource(defaultRes);
		}
		imageView.setTag(path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = readbitmap(path);
				// Scaling happens only when both sizes are positive; passing 0 keeps the decoded
				// size.
				if (bitmap != null && width > 0 && height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				final Bitmap shown = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A later call for the same view wins over a slower earlier one.
						if (shown != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap readbitmap(String path) {
		// A failed decode or download gives null, and the posted step then leaves the view as it
		// was.
		if (!path.startsWith("http")) {
			return BitmapFactory.decodeFile(path);
		}
		try (InputStream in = new URL(path).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
