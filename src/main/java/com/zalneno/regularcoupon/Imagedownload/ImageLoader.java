/*
 * Shows a url's image in an ImageView. A cached bitmap is set at once; otherwise the view is
 * cleared and a pool thread downloads and decodes the image, caches it and posts it to the main
 * thread. Each view remembers the last url asked for it, and a finished download is set only while
 * that url still matches, so a recycled cell never shows a stale image.
 */
package com.zalneno.regularcoupon.Imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the UI thread, keeps them in memory and sets them on the UI thread. A view
 * that was given another url meanwhile keeps that one.
 */
public class ImageLoader {

	/**
	 * Static, so all loaders share it: an image fetched for one adapter shows at once in another.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so an older download still running for this view loses
		// the url comparison.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap fetched = fetch(url);
				// A failed fetch caches nothing and leaves the view blank, so the next display of
				// this url tries again.
				if (fetched == null) {
					return;
				}
				memoryCache.put(url, fetched);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ImageLoader", "Could not load " + url, e);
			return null;
		}
	}
}
