package mobi.meldalio.quikpic.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapEditUtils {
    public static BitmapEditUtils sInstance;
    public LruCache<String, Bitmap> mMemoryLruCache;

    /**
     * The cache is measured in KB and may take a quarter of the heap; a 256 MB heap allows 65536
     * KB.
     */
    public BitmapEditUtils() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        mMemoryLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The size is given in KB to match the unit used for the cache limit.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static BitmapEditUtils getInstance() {
        if (sInstance == null)
            sInstance = new BitmapEditUtils();
        return sInstance;
    }

    public void setBitmap(Bitmap bitmap) {
        // Stores a mutable copy, so the caller may recycle or edit its own bitmap.
        Bitmap bitmap2 = bitmap.copy(bitmap.getConfig(), true);
        mMemoryLruCache.put("bitmap_org", bitmap2);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = mMemoryLruCache.get("bitmap_org");
        if (bitmap != null)
            return bitmap.copy(bitmap.getConfig(), true);
        return null;
    }

    /**
     * Falls back to the original when no crop is stored; the cached instance itself is returned,
     * not a copy.
     */
    public Bitmap getBitmapCrop() {
        Bitmap bitmap = mMemoryLruCache.get("bitmap_crop");
        if (bitmap == null) {
            bitmap = mMemoryLruCache.get("bitmap_org");
        }
        return bitmap;
    }

    public void setBitmapCrop(Bitmap bitmap) {
        if (bitmap == null)
            return;

        Bitmap bitmap1 = mMemoryLruCache.get("bitmap_crop");
        // The previous crop is recycled before it is replaced, so callers must not keep a
        // reference to it.
        if (bitmap1 != null)
            bitmap1.recycle();
        mMemoryLruCache.put("bitmap_crop", bitmap);
    }

    public void recycle() {
        try {
            mMemoryLruCache.evictAll();
        } catch (Exception e) {
        }
    }
}
