package com.selvara.remoteimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.selvara.logutils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows remote images in image views: the placeholder at once, then the image, downloaded and decoded
 * off the main thread and kept in a memory cache. A view recycled for another url meanwhile keeps
 * what it shows now.
 */
public final class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	/**
	 * At most an eighth of the heap limit, counted in bitmap bytes: a 64 MB limit gives 8 MB. The
	 * min keeps the int cast from overflowing when the limit is huge.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/**
	 * Weak keys let views be collected. Each view maps to the url it waits for, and the latest
	 * call for a view replaces the earlier one.
	 */
	private final Map<ImageView, String> awaitedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; the others wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * To be called on the main thread. A null url keeps the placeholder.
	 */
	public void displayImage(final String url, final ImageView view, final int placeholderResId) {
		// Recorded before the cache lookup, so a download still running for an earlier url cannot
		// overwrite this view.
		awaitedUrls.put(view, url);
		// LruCache rejects null keys, hence the check.
		final Bitmap cached = (url != null) ? cache.get(url) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(placeholderResId);
		if (url == null) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				// Cached even when no view wants it any more, so a later request finds it.
				cache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					public void run() {
						// Runs on the main thread like displayImage, so it sees the latest url for
						// this view.
						if (url.equals(awaitedUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// 30 s to connect, and 30 s for each read.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream is = connection.getInputStream();
			try {
				// Undecodable data gives null, and then nothing is cached or shown.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(ImageLoader.class.getName(), "cannot load image " + url + " : " + e.getLocalizedMessage());
		}
		return bitmap;
	}
}
