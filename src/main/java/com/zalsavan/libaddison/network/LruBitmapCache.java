/*
 * Keeps decoded bitmaps in an LRU map keyed by URL so Volley's ImageLoader can reuse them. Each
 * entry is weighed by its byte count, so the constructor's limit is a byte budget, and the least
 * recently used images are evicted once it is passed.
 */
package com.zalsavan.libaddison.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded images for Volley's ImageLoader, sized in bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    /** Three screens' worth of ARGB pixels. */
    public static int getCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080x1920 screen gives 1080 * 1920 * 4 * 3 = 24,883,200 bytes, which is about
        // 24 MB.
        return metrics.widthPixels * metrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Must use the same unit as maxSizeBytes. Returning 1 here would turn the limit into an
        // entry count.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
