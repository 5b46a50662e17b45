/*
 * Lets Glide load pictures stored encrypted in the vault. Glide asks handles first. For a matching
 * path, buildLoadData returns a fetcher keyed on the File. That fetcher opens a decrypting stream
 * from CryptoUtils, hands it to Glide, and closes it in cleanup. LoaderFactory is what the Glide
 * module registers, and each build makes a new loader.
 */
package mobi.meldalio.quikpic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import mobi.meldalio.quikpic.encrypt.CryptoUtils;

/**
 * Glide loader that reads a file of the vault (any ".QuickPic" folder) decrypted. It declines
 * every other file.
 */
public class ModelLoaderForEncryptedFile implements ModelLoader<File, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull File model, int width, int height, @NonNull Options options) {
        // The cache key is the File itself; width, height and options are not used to build it.
        return new LoadData<>(new ObjectKey(model), new MyDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull File model) {
        // The match needs a slash on both sides, so "/a/.QuickPic/b.jpg" is handled, while
        // "/a/x.QuickPic/b.jpg" or a file named ".QuickPic" itself is not.
        return model.getAbsolutePath().contains("/.QuickPic/");
    }

    public static class MyDataFetcher implements DataFetcher<InputStream> {

        public File mFile;
        public InputStream mStream;

        public MyDataFetcher(File file) {
            this.mFile = file;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            mStream = CryptoUtils.getInstance().getCipherInputStream(mFile);
            // A null stream from CryptoUtils is reported as a failed load with a
            // FileNotFoundException naming the path, so Glide is never handed null data.
            if (mStream == null) {
                callback.onLoadFailed(new FileNotFoundException(mFile.getPath()));
            } else {
                callback.onDataReady(mStream);
            }
        }

        @Override
        public void cleanup() {
            // Glide calls cleanup once the data is used or the load ends; an error while closing
            // is dropped because the stream is no longer needed.
            try {
                if (mStream != null) mStream.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * Nothing to interrupt, since loadData finishes before it returns.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes come from the device rather than a remote source.
            return DataSource.LOCAL;
        }
    }

    public static class LoaderFactory implements ModelLoaderFactory<File, InputStream> {
        @NonNull
        @Override
        public ModelLoader<File, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoaderForEncryptedFile();
        }

        @Override
        public void teardown() {
        }
    }
}
