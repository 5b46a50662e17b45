/*
 * Supplies Glide with video thumbnail bitmaps for ModelThumbnailVideo models. Each load pairs a
 * cache key built from the video id with a fetcher that produces the bitmap. The fetcher tries a
 * stored thumbnail looked up by id, then the first frame read from the file path, then a full-size
 * thumbnail from the path. If all three come back null, it falls back to the bg_error drawable.
 * The factory returns a new loader on every build call and holds no state.
 */
package mobi.meldalio.quikpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.security.MessageDigest;

import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.model.ModelThumbnailVideo;

public class ModelLoaderForThumbnailVideo implements ModelLoader<ModelThumbnailVideo, Bitmap> {

    public ModelLoaderForThumbnailVideo() {
    }

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull ModelThumbnailVideo model, int width, int height, @NonNull Options options) {
        // Width, height and options are ignored, so every requested size of one video gets the
        // same key and the same fetch chain.
        return new LoadData<>(new MyKey(model),
                new MyDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull ModelThumbnailVideo model) {
        // Accepts every model of this type; no check on id or path is made before loading.
        return true;
    }

    public static class MyDataFetcher implements DataFetcher<Bitmap> {

        public ModelThumbnailVideo mVideo;
        /**
         * Set by cancel() and read only once, at the start of loadData, so a cancel that arrives
         * during a lookup does not stop the fallback chain.
         */
        public boolean isCanceled;
        public Bitmap mBitmap = null;


        public MyDataFetcher(ModelThumbnailVideo video) {
            this.mVideo = video;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                // If the fetcher is already cancelled, no lookup runs and onDataReady below is
                // still called, with mBitmap left null.
                if (!isCanceled) {
                    // Each later source is tried only when the one before it returned null.
                    mBitmap = ContentResolver.getInstance().getThumbnailVideo(mVideo.getId());
                    if (mBitmap == null) {
                        mBitmap = ContentResolver.getInstance().getFirstFrameVideo(mVideo.getPath());
                    }
                    if (mBitmap == null) {
                        mBitmap = ContentResolver.getInstance().getThumbnailVideoFull(mVideo.getPath());
                    }
                    if (mBitmap == null) {
                        mBitmap = BitmapFactory.decodeResource(GalleryApplication.getContext().getResources(),  R.drawable.bg_error);
                    }
                }
            } catch (Exception e) {
                // Any exception from a lookup or from the resource decode ends the load here, so
                // for one loadData call the callback gets either onLoadFailed or onDataReady,
                // never both.
                callback.onLoadFailed(e);
                return;
            }
            callback.onDataReady(mBitmap);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
            isCanceled = true;
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class MyKey implements Key {
        public ModelThumbnailVideo mVideo;

        public MyKey(ModelThumbnailVideo video) {
            this.mVideo = video;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Only the id bytes feed the disk cache key, so one id always maps to one cached entry
            // whatever its path or the requested size.
            messageDigest.update(mVideo.getId().getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || MyKey.class != o.getClass()) return false;

            MyKey key = (MyKey) o;
            // Two keys are equal when their video ids are equal, even if they hold different model
            // objects.
            return mVideo.getId().equals(key.mVideo.getId());
        }

        @Override
        public int hashCode() {
            return mVideo != null ? mVideo.hashCode() : 0;
        }
    }

    /**
     * Hands Glide a fresh loader on every build; teardown has nothing to release.
     */
    public static class LoaderFactory implements ModelLoaderFactory<ModelThumbnailVideo, Bitmap> {
        @NonNull
        @Override
        public ModelLoader<ModelThumbnailVideo, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoaderForThumbnailVideo();
        }

        @Override
        public void teardown() {
        }
    }
}
