package mobi.meldalio.quikpic.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;
import com.ss.bottomnavigation.BottomNavigation;
import com.ss.bottomnavigation.events.OnSelectedItemChangeListener;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.activity.EditPhotoActivity;
import mobi.meldalio.quikpic.model.Media;

/**
 * Editing page that picks an adjustment from the bottom bar and a value on a ruler.
 */
public class AdjustmentFragment extends BaseWindowInsetFragment implements RulerValuePickerListener, OnSelectedItemChangeListener {

    public RulerValuePicker mRulerValuePicker;
    public TextView mTvProgress;
    public BottomNavigation mBottomNavigationView;
    public Configuration mConfiguration;
    public Media mMedia;

    /**
     * The media travels in the arguments under "arg_media" so it survives fragment re-creation.
     */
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
        // Rebuilds the preview from the activity, which must be an EditPhotoActivity.
        updateGPUImage(((EditPhotoActivity) mActivity).generateBitmapForAdjustment());
    }

    @Override
    public int getContentView() {
        return R.layout.adjustment_fragment;
    }

    @Override
    public void initView(View view) {
        // Runs setWindowInsets from the base class before the widgets are set up.
        super.initView(view);
        mConfiguration = getResources().getConfiguration();
        mBottomNavigationView.setOnSelectedItemChangeListener(this);
        mBottomNavigationView.setType(1);
        mRulerValuePicker.setValuePickerListener(this);
        mRulerValuePicker.setIndicatorHeight(1.0f, 0.75f);
        mRulerValuePicker.setNotchColorRes(R.color.colorBlack);
        // The ruler starts at 0 without animation, the same value reset animates back to.
        mRulerValuePicker.selectValue(0, false);
        // Selecting item 0 here happens before initData reads the selected id.
        mBottomNavigationView.setSelectedItem(0);
        updateGPUImage(((EditPhotoActivity) mActivity).generateBitmapForAdjustment());
    }

    @Override
    public void initBundle(Bundle bundle) {
        if (bundle != null) {
            mMedia = bundle.getParcelable("arg_media");
        }
    }

    @Override
    public void initData() {
        // Runs after initView, so the bottom bar already has item 0 selected.
        setFilterTo(getSelectedItemId());
    }

    public boolean isApplied() {
        // Always false: this page never reports an applied adjustment.
        return false;
    }

    public int getSelectedItemId() {
        return mBottomNavigationView.getSelectedItemId();
    }

    public void onClickReset() {
        mRulerValuePicker.selectValue(0, true);
    }

    @Override
    public void onSelectedItemChanged(int id) {
        setFilterTo(id);
    }

    public void updateGPUImage(Bitmap bitmap) {

    }

    @Override
    public void setWindowInsets() {
    }

    @Override
    public void onIntermediateValueChange(int value) {
    }

    @Override
    public void onValueChange(int selectedValue) {
    }

    public Bitmap generateBitmapApplied(Bitmap bitmap) {
        return null;
    }

    public final void setFilterTo(int id) {
    }
}
