/*
 * Lists colour filters as rows that each show the same small square thumbnail passed through that
 * filter, with a readable title. The source bitmap is shrunk in the constructor and again in
 * updateBitmap, and every bind filters that shrunk copy. Clicks and long clicks go straight to the
 * listener given to the adapter.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.FilterType;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.util.BitmapEditUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public ArrayList<FilterType> mFilters;
    public Context mContext;
    public Bitmap mBitmap;
    public IItemClickListener mItemClickListener;

    public FilterAdapter(Context context, ArrayList<FilterType> filters, Bitmap bitmap, IItemClickListener itemClickListener) {
        mContext = context;
        mFilters = filters;
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.item_filer_size);
        // extractThumbnail scales and center-crops to a square of the item size, so binding
        // filters a small image rather than the full picture.
        mBitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        mItemClickListener = itemClickListener;
    }

    public void updateBitmap(Bitmap bitmap) {
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.item_filer_size);
        mBitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        // Every row shows the thumbnail, so all rows are rebound.
        notifyDataSetChanged();
    }

    public ArrayList<FilterType> getFilters() {
        return mFilters;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        return new FilterHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // Entries may be null; bind shows a null entry as the unfiltered image.
        holder.bind(mFilters.get(position));
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    class FilterHolder extends BaseHolder<FilterType> {
        public ImageView mIvImage;
        public TextView mTvTitle;

        public FilterHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        public void bind(FilterType type) {
            // A null filter type shows the plain thumbnail labelled normal; any other type shows
            // the thumbnail through its filter, labelled with the constant's name ("I_LOMO" gives
            // "Lomo").
            if (type == null) {
                mIvImage.setImageBitmap(mBitmap);
                mTvTitle.setText(R.string.normal);
            } else {
                // The colour matrix for the type is applied to the thumbnail on each bind, so
                // scrolling back to a row filters it again.
                mIvImage.setImageBitmap(BitmapEditUtils.applyColorMatrix(mBitmap, BitmapEditUtils.getColorMatrix(type)));
                String name = type.name().substring(2);
                // Locale.ROOT keeps the lower-casing the same whatever the device language.
                mTvTitle.setText(name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            mItemClickListener.onItemClick(view, position);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            mItemClickListener.onLongItemClick(view, position);
        }
    }
}
