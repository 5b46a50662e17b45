package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ss.bottomnavigation.events.OnSelectedItemChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.fragment.AdjustmentFragment;
import mobi.meldalio.quikpic.fragment.CropPhotoFragment;
import mobi.meldalio.quikpic.fragment.FilterFragment;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.BitmapEditUtils;
import mobi.meldalio.quikpic.util.Utils;

/**
 * Photo editor: crop, then filter, then adjust, one page per bottom bar item. Save writes the
 * result as a new JPEG next to the original (encrypted for a vault picture) and returns its Uri.
 */
public class EditPhotoActivity extends BaseEditActivity implements OnSelectedItemChangeListener, Toolbar.OnMenuItemClickListener {

    public Media mMedia;
    public CropPhotoFragment mCropPhotoFragment;
    public FilterFragment mFilterFragment;
    public AdjustmentFragment mAdjustmentFragment;
    public Fragment mCurrentFragment;
    /**
     * Set only after a successful save; onDestroy keeps the output file only when it is true.
     */
    public boolean mIsSaved;

    public static void start(Activity activity, Media media) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra("extra_media", media);
        // The caller's onActivityResult gets Utils.REQUEST_EDIT. On success the data Uri is the
        // saved file.
        activity.startActivityForResult(intent, Utils.REQUEST_EDIT);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_edit_photo;
    }

    @Override
    public void initView() {
        super.initView();
        mToolbar.setOnMenuItemClickListener(this);
        mBottomNavigationView.setOnSelectedItemChangeListener(this);
    }

    @Override
    public void initData() {
        // The Media put in by start() under "extra_media".
        mMedia = getIntent().getParcelableExtra("extra_media");
        mCropPhotoFragment = CropPhotoFragment.getInstance(mMedia);
        showFragment(mCropPhotoFragment);
    }

    /**
     * Leaving the crop page crops, so the other pages work on the crop. Pages are kept once
     * made, and a page shown again is given the bitmap anew.
     */
    @Override
    public void onSelectedItemChanged(int id) {
        if (mCurrentFragment == mCropPhotoFragment) {
            // Must run before the next page's bitmap is built, since those bitmaps come from
            // getBitmapCrop.
            mCropPhotoFragment.crop();
        }
        switch (id) {
            case R.id.tab_crop:
                showFragment(mCropPhotoFragment);
                break;
            case R.id.tab_filter:
                if (mFilterFragment == null) {
                    mFilterFragment = FilterFragment.getInstance(mMedia);
                } else {
                    mFilterFragment.updateBitmap(generateBitmapForFilter());
                }
                showFragment(mFilterFragment);
                break;
            case R.id.tab_adjust:
                if (mAdjustmentFragment == null) {
                    mAdjustmentFragment = AdjustmentFragment.getInstance(mMedia);
                } else {
                    // The adjustment page works on the crop with the current filter already
                    // applied.
                    mAdjustmentFragment.updateBitmap(generateBitmapForAdjustment());
                }
                showFragment(mAdjustmentFragment);
                break;
        }
    }

    public final void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // The first show adds the page and later ones only unhide it. Adding an already added
        // fragment throws, and hiding keeps the page's state.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.editContainer, fragment);
        }
        // commitNow runs at once, so isAdded and mCurrentFragment match the screen before the next
        // tab change.
        transaction.commitNow();
        mCurrentFragment = fragment;
    }

    /**
     * A copy of the crop, so a later crop's recycling leaves the pages' bitmaps alone.
     */
    public Bitmap generateBitmapForFilter() {
        Bitmap bitmap = BitmapEditUtils.getInstance().getBitmapCrop();
        // Made mutable, so the pages can draw on the copy.
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public Bitmap generateBitmapForAdjustment() {
        Bitmap bitmap = generateBitmapForFilter();
        // Without a filter page, the adjustment starts from the plain crop.
        return mFilterFragment == null ? bitmap : mFilterFragment.generateBitmapApplied(bitmap);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
        }
        return true;
    }

    /**
     * The crop has written the output file; a filter or an adjustment rewrites it. A vault
     * picture is then encrypted in place, any other is added to the media store. Without any
     * change, or when the encrypted bytes can't be written, nothing is saved.
     */
    public final void save() {
        if (mCurrentFragment == mCropPhotoFragment) {
            // Saving from the crop page crops first, so the output holds the latest crop.
            mCropPhotoFragment.crop();
        }
        boolean isFilter = mFilterFragment != null && mFilterFragment.isApplied();
        boolean isAdjust = mAdjustmentFragment != null && mAdjustmentFragment.isApplied();
        if (BitmapEditUtils.getInstance().isCropped() || isFilter || isAdjust) {
            File output = mCropPhotoFragment.getOutputFile();
            try {
                if (isFilter || isAdjust) {
                    // Edits apply in order: crop, then filter, then adjustment.
                    Bitmap bitmap = generateBitmapForAdjustment();
                    if (isAdjust) {
                        bitmap = mAdjustmentFragment.generateBitmapApplied(bitmap);
                    }
                    try (OutputStream out = new FileOutputStream(output)) {
                        // Overwrites the file the crop wrote, as JPEG at quality 90.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
                if (mMedia.getItemType() == ItemType.PRIVACY) {
                    if (!CryptoUtils.getInstance().encrypt(output.getAbsolutePath())) {
                        // Caught below: no result is set and mIsSaved stays false, so onDestroy
                        // deletes the output.
                        throw new IOException("The edited picture could not be encrypted: " + output);
                    }
                } else {
                    ContentResolver.getInstance().insertImage(Uri.fromFile(output), null);
                }
                mIsSaved = true;
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(output)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Finishes in every case. Without RESULT_OK the caller gets the default RESULT_CANCELED.
        finish();
    }

    /**
     * Leaving without saving deletes the file the crop may have written.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mIsSaved) {
            mCropPhotoFragment.getOutputFile().delete();
        }
        // BitmapEditUtils holds the crop shared by all pages; it is recycled once the editor ends.
        BitmapEditUtils.getInstance().recycle();
    }
}
