/*
 * Keeps bitmaps for the life of the process in a static map keyed by string. setImage replaces any
 * bitmap already stored under the same key, and getImage returns null for a key never set.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.util;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 作成済み画像をプロセスの間保持する インスタンスを作らずに利用
 */
public final class ImageCache {

	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static Bitmap getImage(String key) {
		return cache.get(key);
	}

	public static void setImage(String key, Bitmap image) {
		cache.put(key, image);
	}
}
