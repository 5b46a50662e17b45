/*
 * Lets the user pick one colour filter for the photo being edited. initView shows the preview from
 * EditPhotoActivity's filter bitmap, then initData fills the list with a no-filter entry and each
 * filter, giving the adapter the cropped bitmap from BitmapEditUtils. Tapping an entry records its
 * filter and redraws the preview from the unfiltered mBitmap. A configuration change fetches the
 * bitmap again and keeps the chosen filter.
 */
package mobi.meldalio.quikpic.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.FilterType;
import mobi.meldalio.quikpic.activity.EditPhotoActivity;
import mobi.meldalio.quikpic.adapter.FilterAdapter;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.BitmapEditUtils;

public class FilterFragment extends BaseWindowInsetFragment implements IItemClickListener {

    public ImageView mImageView;
    public RecyclerView mRecyclerView;
    public FilterAdapter mFilterAdapter;
    public FilterType mFilterType;
    public Bitmap mBitmap;
    public Configuration mConfiguration;

    public static FilterFragment getInstance(Media media) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_media", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.filter_fragment;
    }

    @Override
    public void initData() {
        // The leading null entry stands for "no filter"
        final ArrayList<FilterType> filterTypes = new ArrayList<>();
        filterTypes.add(null);
        filterTypes.add(FilterType.I_1977);
        filterTypes.add(FilterType.I_BRANNAN);
        filterTypes.add(FilterType.I_EARLYBIRD);
        filterTypes.add(FilterType.I_INKWELL);
        filterTypes.add(FilterType.I_LOMO);
        filterTypes.add(FilterType.I_LORDKELVIN);
        filterTypes.add(FilterType.I_NASHVILLE);
        filterTypes.add(FilterType.I_VALENCIA);
        filterTypes.add(FilterType.I_WALDEN);
        filterTypes.add(FilterType.I_XPROII);

        // The list starts from the stored crop; later bitmaps reach it through updateBitmap.
        mFilterAdapter = new FilterAdapter(mActivity, filterTypes, BitmapEditUtils.getInstance().getBitmapCrop(), this);
        mRecyclerView.setAdapter(mFilterAdapter);
    }

    @Override
    public void setWindowInsets() {
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mConfiguration = getResources().getConfiguration();
        // Runs before initData, so the adapter does not exist yet and updateBitmap skips it.
        updateBitmap(((EditPhotoActivity) mActivity).generateBitmapForFilter());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The chosen filter stays in mFilterType and is applied to the new bitmap.
        updateBitmap(((EditPhotoActivity) mActivity).generateBitmapForFilter());
    }

    @Override
    public void initBundle(Bundle bundle) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 yields null, which clears the filter; other positions pick the matching type.
        mFilterType = mFilterAdapter.getFilters().get(position);
        mImageView.setImageBitmap(generateBitmapApplied(mBitmap));
    }

    public boolean isApplied() {
        // False both before any tap and after the no-filter entry is chosen.
        return mFilterType != null;
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }

    /**
     * The bitmap drawn through the chosen filter's colour matrix, or the bitmap itself when none
     * is chosen.
     */
    public Bitmap generateBitmapApplied(Bitmap bitmap) {
        if (mFilterType == null) {
            // The same bitmap is returned, not a copy.
            return bitmap;
        }
        return BitmapEditUtils.applyColorMatrix(bitmap, BitmapEditUtils.getColorMatrix(mFilterType));
    }

    public void updateBitmap(Bitmap bitmap) {
        // Kept unfiltered so that switching filters applies each one to the original rather than
        // to the previous result.
        mBitmap = bitmap;
        mImageView.setImageBitmap(generateBitmapApplied(mBitmap));
        if (mFilterAdapter != null) {
            mFilterAdapter.updateBitmap(mBitmap);
        }
    }

}
