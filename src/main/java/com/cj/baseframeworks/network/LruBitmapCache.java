/*
 * Bitmap memory cache for Volley's ImageLoader that evicts least recently used entries once the
 * total size passes the limit. sizeOf measures each bitmap in bytes, so the limit from
 * getCacheSize is also in bytes.
 */
package com.cj.baseframeworks.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;
import com.cj.baseframeworks.log.CJOGLog;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	
	private static final String TAG = LruBitmapCache.class.getSimpleName();
	
	private static final int CACHE_CNT = 3;
	private static final int CACHE_PAGE_CNT = 8;
	
	public LruBitmapCache(int maxSize) {
        super(maxSize);
    }
 
    public LruBitmapCache(Context context) {
        this(getCacheSize(context));
    }
 
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times the number of rows, which is the memory the pixel data takes.
        return value.getRowBytes() * value.getHeight();
    }
 
    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }
 
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
    
    public static int getCacheSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    // Example: a 1080 x 1920 screen gives 2,073,600 x 8 = 16,588,800, then x 3 = 49,766,400
	    // bytes as the cache limit.
	    int screenBytes = width * height * CACHE_PAGE_CNT;
	    int cache = screenBytes * CACHE_CNT;
	    
	    CJOGLog.d(TAG, "getCacheSize() cache size = " + cache);
	    return cache;
	}
}
