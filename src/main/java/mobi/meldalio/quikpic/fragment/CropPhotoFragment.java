package mobi.meldalio.quikpic.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCropFragment;

import java.io.File;
import java.io.IOException;

import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.BitmapEditUtils;
import mobi.meldalio.quikpic.util.FileUtils;

/**
 * Crop page built on UCropFragment, fed the media file and a fresh JPG output path.
 */
public class CropPhotoFragment extends UCropFragment {

    public View mRootCrop;

    public static CropPhotoFragment getInstance(Media media) {
        CropPhotoFragment fragment = new CropPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_media", media);
        File file = new File(media.getPath());
        // The output is a new unique JPG, so the original file is never overwritten.
        File output = FileUtils.getUniqueFileJPG(file);
        // A vault file is encrypted, so the crop reads a plain copy in the cache.
        File input = file;
        if (media.getItemType() == ItemType.PRIVACY) {
            input = CryptoUtils.getInstance().decryp(file, FileUtils.generateTempFile(file), false, null);
        }
        // These argument keys must match the ones UCropFragment reads.
        bundle.putParcelable("com.yalantis.ucrop.InputUri", Uri.fromFile(input));
        bundle.putParcelable("com.yalantis.ucrop.OutputUri", Uri.fromFile(output));
        bundle.putString("com.yalantis.ucrop.ItemType", String.valueOf(media.getItemType()));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onLoadedBitmap(@NonNull Bitmap bitmap) {
        // Hands the loaded bitmap to the shared BitmapEditUtils so other edit pages can read it.
        BitmapEditUtils.getInstance().setBitmap(bitmap);
    }

    /**
     * Crops to the chosen rectangle, which writes the output file, and stores the crop in
     * BitmapEditUtils for the filter and adjustment pages. A copy is stored because the crop of
     * the whole image may be the loaded bitmap itself, and setBitmapCrop recycles the previous
     * crop.
     */
    public void crop() {
        try {
            Bitmap bitmap = cropAndSaveImage();
            BitmapEditUtils.getInstance().setBitmapCrop(bitmap.copy(bitmap.getConfig(), true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getOutputFile() {
        Uri uri = getArguments().getParcelable("com.yalantis.ucrop.OutputUri");
        return new File(uri.getPath());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
