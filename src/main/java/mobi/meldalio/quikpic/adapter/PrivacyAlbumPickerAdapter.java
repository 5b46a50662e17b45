/*
 * Adapts the privacy album grid for picking an album: no ad entry, no prefetching, one column more
 * than the grid setting, and a separate header row. onCreateViewHolder picks the layout by view
 * type, and a header tap is forwarded to the listener given to the adapter.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;

public class PrivacyAlbumPickerAdapter extends PrivacyAlbumGridAdapter {

    public PrivacyAlbumPickerAdapter(Context context, GlideRequests glideRequests, Configuration configuration, boolean isHasHeader, IItemClickListener itemClickListener) {
        super(context, glideRequests, configuration, isHasHeader, itemClickListener);
    }

    @Override
    public Album createAdsAlbum()
    {
        // Returning null keeps updateAlbums from inserting an ad entry.
        return null;
    }

    @Override
    public boolean isPrefetch()
    {
        return false;
    }

    @Override
    public int getColumn(Configuration configuration)
    {
        int column = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? SettingHelper.getInstance().getAlbumGridColumnLandscape() : SettingHelper.getInstance().getAlbumGridColumn();
        // This gives one column more than the user's setting for the current orientation; for
        // example, a portrait setting of 3 gives 4.
        return column + 1;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v;
        // view type 0 is the header row
        if (viewType == 0) {
            v = inflater.inflate(R.layout.item_album_picker_header, parent, false);
            return new AlbumPickerHeaderHolder(mContext, v);
        }
        v = inflater.inflate(R.layout.item_album_picker, parent, false);
        // Every view type other than 0 gets a regular album row.
        return new AlbumHolder(mContext, v);
    }

    class AlbumPickerHeaderHolder extends BaseHolder
    {

        public ImageView ivMedia;

        public AlbumPickerHeaderHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        public void onItemClick(View v, int position) {
            // The header has no data of its own, so bind does nothing and a tap only reports the
            // view and the position.
            PrivacyAlbumPickerAdapter.this.mOnItemClickListener.onItemClick(v, position);
        }

        @Override
        public void onItemLongClick(View v, int position) {

        }

        @Override
        public void bind(Object object) {

        }
    }
}
