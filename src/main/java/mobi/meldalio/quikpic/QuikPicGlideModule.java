package mobi.meldalio.quikpic;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.InputStream;

import mobi.meldalio.quikpic.model.ModelThumbnailVideo;
import mobi.meldalio.quikpic.model.ModelThumbnailVideoLarge;

/**
 * Glide's setup for the app; Glide's compiler makes GlideApp, GlideRequests and GlideRequest from
 * it. Vault files come first to the decrypting loader, other files go on to Glide's own loaders.
 */
@GlideModule
public final class QuikPicGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.append(ModelThumbnailVideo.class, Bitmap.class, new ModelLoaderForThumbnailVideo.LoaderFactory());
        registry.append(ModelThumbnailVideoLarge.class, Bitmap.class, new ModelLoaderForThumbnailVideoLarge.LoaderFactory());
        // prepend puts this loader ahead of Glide's built-in File loaders. Its handles() claims
        // only vault paths, so every other File goes on to the defaults. The thumbnail models use
        // append, since they are their own model classes.
        registry.prepend(File.class, InputStream.class, new ModelLoaderForEncryptedFile.LoaderFactory());
    }
}
