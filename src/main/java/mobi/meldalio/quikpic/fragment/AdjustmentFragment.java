/*
 * Lets the user tune saturation, contrast and brightness of the photo being edited, one at a time:
 * the bottom bar picks the adjustment and the ruler sets its value. Each settled ruler value is
 * stored under the selected item id, and the preview is redrawn from the unadjusted bitmap
 * supplied by EditPhotoActivity, with all three values applied together in one colour matrix.
 * Switching items moves the ruler to that item's stored value. BaseFragment binds the views, then
 * runs initBundle, initView and initData in that order.
 */
package mobi.meldalio.quikpic.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;
import com.ss.bottomnavigation.BottomNavigation;
import com.ss.bottomnavigation.events.OnSelectedItemChangeListener;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.activity.EditPhotoActivity;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.BitmapEditUtils;

public class AdjustmentFragment extends BaseWindowInsetFragment implements RulerValuePickerListener, OnSelectedItemChangeListener {

    public RulerValuePicker mRulerValuePicker;
    public TextView mTvProgress;
    public BottomNavigation mBottomNavigationView;
    public Configuration mConfiguration;
    public Media mMedia;
    public ImageView mImageView;
    public Bitmap mBitmap;
    /**
     * The ruler value of each adjustment, keyed by its bottom bar item id; absent means 0.
     */
    public SparseIntArray mValues = new SparseIntArray();

    public static AdjustmentFragment getInstance(Media media) {
        AdjustmentFragment fragment = new AdjustmentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_media", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfiguration = newConfig;
        // The host must be EditPhotoActivity; the base bitmap is fetched again and the stored
        // values are reapplied to it.
        updateBitmap(((EditPhotoActivity) mActivity).generateBitmapForAdjustment());
    }

    @Override
    public int getContentView() {
        return R.layout.adjustment_fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mConfiguration = getResources().getConfiguration();
        mImageView = view.findViewById(R.id.ivImageView);
        // These fields are bound before initView runs; mImageView is not, so it is looked up here.
        mBottomNavigationView.setOnSelectedItemChangeListener(this);
        mBottomNavigationView.setType(1);
        mRulerValuePicker.setValuePickerListener(this);
        mRulerValuePicker.setIndicatorHeight(1.0f, 0.75f);
        mRulerValuePicker.setNotchColorRes(R.color.colorBlack);
        mRulerValuePicker.selectValue(0, false);
        mBottomNavigationView.setSelectedItem(0);
        updateBitmap(((EditPhotoActivity) mActivity).generateBitmapForAdjustment());
    }

    @Override
    public void initBundle(Bundle bundle) {
        if (bundle != null) {
            mMedia = bundle.getParcelable("arg_media");
        }
    }

    @Override
    public void initData() {
        setFilterTo(getSelectedItemId());
    }

    public boolean isApplied() {
        // True once any adjustment has a value other than 0.
        for (int i = 0; i < mValues.size(); i++) {
            // A value moved away and then back to 0 leaves an entry of 0, which does not count.
            if (mValues.valueAt(i) != 0) {
                return true;
            }
        }
        return false;
    }

    public int getSelectedItemId() {
        return mBottomNavigationView.getSelectedItemId();
    }

    public void onClickReset() {
        // Only the selected adjustment returns to 0; values stored for the other ids are kept.
        mRulerValuePicker.selectValue(0, true);
    }

    @Override
    public void onSelectedItemChanged(int id) {
        setFilterTo(id);
    }

    public void updateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // mBitmap keeps the unadjusted image, so each redraw applies the values to it afresh
        // instead of on top of an earlier result.
        mImageView.setImageBitmap(generateBitmapApplied(mBitmap));
    }

    @Override
    public void setWindowInsets() {
    }

    @Override
    public void onIntermediateValueChange(int value) {
        // Values seen while dragging update the label only; the preview waits for onValueChange.
        mTvProgress.setText(String.valueOf(value));
    }

    /**
     * Stores the value for the selected adjustment and redraws the preview. The first call comes
     * from initView before the bitmap is set.
     */
    @Override
    public void onValueChange(int selectedValue) {
        mValues.put(getSelectedItemId(), selectedValue);
        mTvProgress.setText(String.valueOf(selectedValue));
        if (mBitmap != null) {
            mImageView.setImageBitmap(generateBitmapApplied(mBitmap));
        }
    }

    /**
     * Applies all three adjustments, each value -100..100: saturation and contrast scale by
     * 1 + value / 100 (contrast around mid grey), brightness adds the value to each channel.
     */
    public Bitmap generateBitmapApplied(Bitmap bitmap) {
        // Absent ids read as 0, giving a factor of 1; dividing by 100f keeps the fraction, so -30
        // gives 0.7.
        float contrast = 1 + mValues.get(R.id.adjust_contrast) / 100f;
        // The offset keeps mid grey fixed under the contrast factor: for contrast 50 the factor is
        // 1.5 and 128 * (1 - 1.5) = -64, so 128 maps to 192 - 64 = 128; brightness 20 then makes
        // the offset -44.
        float offset = 128 * (1 - contrast) + mValues.get(R.id.adjust_brightness);
        return BitmapEditUtils.applyColorMatrix(bitmap, BitmapEditUtils.colorMatrix(
                1 + mValues.get(R.id.adjust_saturation) / 100f, contrast, contrast, contrast, offset));
    }

    /**
     * Moves the ruler to the stored value of the adjustment with that id.
     */
    public final void setFilterTo(int id) {
        // An id with no stored value moves the ruler to 0.
        mRulerValuePicker.selectValue(mValues.get(id), false);
    }
}
