package com.alrarel.browser.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrarel.browser.utilities.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.chromium.base.ContextUtils;

public class BitmapImageHelper {

	/**
	 * Get the given bitmap from cache
	 * 
	 * Cache is stored in {@link Context#getCacheDir()} directory as {key}.webp
	 * 
	 * @param key
	 * @return Bitmap if in cache, null otherwise
	 */
	public static Bitmap getImageFromCache(String key) {
		// A blank key gives null, the same result as a cache miss. decodeFile also returns null
		// when the file is absent or cannot be decoded.
		if (StringUtils.isBlank(key)) { return null; }

		File cacheDir = ContextUtils.getApplicationContext().getCacheDir();
		File imageFile = new File(cacheDir, key + ".webp");

		return BitmapFactory.decodeFile(imageFile.getPath());
	}

	/**
	 * Save this image to a cache directory.
	 * 
	 * Cache is stored in {@link Context#getCacheDir()} directory as {key}.webp
	 * 
	 * @param bitmap	Bitmap to cache
	 * @param key	Key for Bitmap to cache.
	 */
	public static void cacheBitmapAsWEBP(Bitmap bitmap, String key) {
		// A null bitmap returns early, leaving any existing cached file untouched.
		if (bitmap == null) {
			return;
		}

        FileOutputStream fileOutputStream = null;

		try {
			Context activity = ContextUtils.getApplicationContext();
			// The old file is removed before a new one is opened for writing at the same path.
			deleteFileIfExists(key);
			File imageFile = new File(activity.getCacheDir(), key + ".webp");

			fileOutputStream = new FileOutputStream(imageFile);
			
			bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		    // Runs on success and on IOException alike, so the stream is never left open.
		    DiskIOHelper.close(fileOutputStream);
		}
	}

	/**
	 * Delete the specified file from the image cache if it exists.
	 *
	 * @param filename File to delete
	 * @return True if deleted, false otherwise.
	 */
	private static boolean deleteFileIfExists(String filename) {
		Context activity = ContextUtils.getApplicationContext();
		File imageFile = new File(activity.getCacheDir(), filename + ".webp");

		if (imageFile.exists()) {
			return imageFile.delete();
		}

		return false;
	}
}
