/*
 * Supplies Glide with large video thumbnails for ModelThumbnailVideoLarge models, using the same
 * key-plus-fetcher pairing as the small loader. The fetcher prefers the full-size thumbnail from
 * the path, then the first frame, then the stored thumbnail by id. If all of these return null, it
 * falls back to the bg_error drawable. Because its disk key carries an extra mark, cached large
 * bitmaps stay apart from the small ones for the same id. The factory returns a new, stateless
 * loader each time.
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
import mobi.meldalio.quikpic.model.ModelThumbnailVideoLarge;

public class ModelLoaderForThumbnailVideoLarge implements ModelLoader<ModelThumbnailVideoLarge, Bitmap> {

    public ModelLoaderForThumbnailVideoLarge() {
    }

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull ModelThumbnailVideoLarge model, int width, int height, @NonNull Options options) {
        // Requested size and options play no part, so each size of one video shares a single key.
        return new LoadData<>(new MyKey(model), new MyDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull ModelThumbnailVideoLarge model) {
        return true;
    }

    public static class MyDataFetcher implements DataFetcher<Bitmap> {

        public ModelThumbnailVideoLarge mVideo;
        public boolean isCanceled;
        public Bitmap mBitmap = null;

        public MyDataFetcher(ModelThumbnailVideoLarge video) {
            this.mVideo = video;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                // Cancellation is checked only here, before the first lookup; once the chain
                // starts it runs to the end.
                if (!isCanceled) {
                    // This is the small loader's order with the first and last sources swapped:
                    // path-based full thumbnail, first frame, then the id-based stored thumbnail.
                    mBitmap = ContentResolver.getInstance().getThumbnailVideoFull(mVideo.getPath());
                    if (mBitmap == null) {
                        mBitmap = ContentResolver.getInstance().getFirstFrameVideo(mVideo.getPath());
                    }
                    if (mBitmap == null) {
                        mBitmap = ContentResolver.getInstance().getThumbnailVideo(mVideo.getId());
                    }
                    if (mBitmap == null) {
                        mBitmap = BitmapFactory.decodeResource(GalleryApplication.getContext().getResources(),  R.drawable.bg_error);
                    }
                }
            } catch (Exception e) {
                // An exception from any step reports failure and returns early, so onDataReady is
                // never called afterwards.
                callback.onLoadFailed(e);
                return;
            }
            // Runs with a null mBitmap when the fetcher was cancelled before loadData started.
            callback.onDataReady(mBitmap);
        }

        @Override
        public void cleanup() {

        }

        @Override
        public void cancel() {
            // Has no effect on a loadData call that has already passed its cancellation check.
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

    /**
     * Keyed by id, marked as large in the disk cache key so it never matches the small one.
     */
    public static class MyKey implements Key {
        public ModelThumbnailVideoLarge mVideo;

        public MyKey(ModelThumbnailVideoLarge video) {
            this.mVideo = video;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The id bytes after a "large" mark, so this key never matches the small loader's.
            messageDigest.update(("large" + mVideo.getId()).getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || MyKey.class != o.getClass()) return false;

            MyKey key = (MyKey) o;
            // Equal when the ids match; the class check above keeps these keys from ever equalling
            // the small loader's MyKey for the same id.
            return mVideo.getId().equals(key.mVideo.getId());
        }

        @Override
        public int hashCode() {
            return mVideo != null ? mVideo.hashCode() : 0;
        }
    }

    /**
     * Builds a new loader on every call; teardown has nothing to release.
     */
    public static class LoaderFactory implements ModelLoaderFactory<ModelThumbnailVideoLarge, Bitmap> {
        @NonNull
        @Override
        public ModelLoader<ModelThumbnailVideoLarge, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoaderForThumbnailVideoLarge();
        }

        @Override
        public void teardown() {
        }
    }
}
