/*
 * Holds the picture being edited in a memory-bounded LRU cache under two keys, the original and
 * its crop, and builds colour-filter matrices for a fixed set of filter presets. setBitmap stores
 * a mutable copy, and getBitmap returns a fresh copy each time, so callers can draw on the result
 * without changing the cached original. getBitmapCrop returns the cached instance itself and falls
 * back to the original when no crop exists. The static matrix methods share no state with the
 * cache.
 */
package mobi.meldalio.quikpic.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.collection.LruCache;

import mobi.meldalio.quikpic.Resource.FilterType;

public class BitmapEditUtils {
    public static BitmapEditUtils sInstance;
    public LruCache<String, Bitmap> mMemoryLruCache;

    public BitmapEditUtils() {
        // The cache is sized in kilobytes at a quarter of the heap limit. For example, a 256 MB
        // limit is 262144 KB, which gives a 65536 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        mMemoryLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Entries are measured in the same kilobyte unit. A 1000x1000 ARGB_8888 bitmap
                // counts as 4000000 / 1024 = 3906.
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
        mMemoryLruCache.put("bitmap_org", bitmap.copy(bitmap.getConfig(), true));
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = mMemoryLruCache.get("bitmap_org");
        if (bitmap != null)
            return bitmap.copy(bitmap.getConfig(), true);
        return null;
    }

    public Bitmap getBitmapCrop() {
        Bitmap bitmap = mMemoryLruCache.get("bitmap_crop");
        if (bitmap == null) {
            // With no crop stored, the original's cached instance is returned directly, not a
            // copy.
            bitmap = mMemoryLruCache.get("bitmap_org");
        }
        return bitmap;
    }

    public void setBitmapCrop(Bitmap bitmap) {
        // A null crop leaves any stored crop in place.
        if (bitmap == null)
            return;

        // The previous crop is recycled before it is replaced, so a bitmap obtained earlier from
        // getBitmapCrop must not be drawn after this call.
        Bitmap oldCrop = mMemoryLruCache.get("bitmap_crop");
        if (oldCrop != null)
            oldCrop.recycle();
        mMemoryLruCache.put("bitmap_crop", bitmap);
    }

    public void recycle() {
        try {
            mMemoryLruCache.evictAll();
        } catch (Exception e) {
        }
    }

    /**
     * True when a crop is stored and its size differs from the original's.
     */
    public boolean isCropped() {
        Bitmap org = mMemoryLruCache.get("bitmap_org");
        Bitmap crop = mMemoryLruCache.get("bitmap_crop");
        return crop != null && (crop.getWidth() != org.getWidth() || crop.getHeight() != org.getHeight());
    }

    /**
     * Draws the bitmap into a new one through the colour matrix.
     */
    public static Bitmap applyColorMatrix(Bitmap bitmap, ColorMatrix matrix) {
        // The output is always ARGB_8888 at the source's size, and the source bitmap is left
        // unchanged.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Each filter's colour transform: a saturation, then a scale of red, green and blue and an
     * offset added to all three.
     */
    public static ColorMatrix getColorMatrix(FilterType type) {
        switch (type) {
            case I_1977:
                return colorMatrix(1.1f, 1.1f, 0.95f, 1.05f, 15);
            case I_BRANNAN:
                return colorMatrix(0.7f, 1.1f, 1.0f, 0.8f, 0);
            case I_EARLYBIRD:
                return colorMatrix(0.9f, 1.15f, 1.0f, 0.85f, 10);
            case I_INKWELL:
                return colorMatrix(0f, 1.0f, 1.0f, 1.0f, 0);
            case I_LOMO:
                return colorMatrix(1.4f, 1.1f, 1.1f, 0.9f, -10);
            case I_LORDKELVIN:
                return colorMatrix(1.1f, 1.25f, 1.0f, 0.75f, 10);
            case I_NASHVILLE:
                return colorMatrix(0.9f, 1.05f, 0.95f, 1.1f, 25);
            case I_VALENCIA:
                return colorMatrix(1.0f, 1.1f, 1.05f, 0.9f, 15);
            case I_WALDEN:
                return colorMatrix(1.1f, 1.0f, 1.05f, 0.8f, 30);
            // I_XPROII
            default:
                // Any type not listed above, including I_XPROII, gets this last preset.
                return colorMatrix(1.3f, 1.05f, 1.0f, 0.9f, -20);
        }
    }

    /**
     * Saturation 1, scales 1 and offset 0 leave the colours as they are.
     */
    public static ColorMatrix colorMatrix(float saturation, float red, float green, float blue, float offset) {
        ColorMatrix matrix = new ColorMatrix();
        // The saturation is applied first, then the per-channel scale and the offset, which is in
        // 0–255 colour units. Luminance weights keep a grey pixel grey at any saturation, so under
        // I_1977 a grey of 100,100,100 becomes 125,110,120.
        matrix.setSaturation(saturation);
        matrix.postConcat(new ColorMatrix(new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
