/*
 * Shows albums in a grid for picking, with one extra column over the album grid setting and a
 * header cell at view type 0 whose only action is a tap. The header album carries just the HEADER
 * item type, and taps on it go straight to the shared click listener with their position.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;

public class AlbumPickerAdapter extends AlbumGridAdapter {
    public AlbumPickerAdapter(Context context, GlideRequests glideRequest, Configuration configuration, boolean isHasHeader, IItemClickListener onItemClickListener) {
        super(context, glideRequest, configuration, isHasHeader, onItemClickListener);
    }

    @Override
    public int getColumn(Configuration configuration) {
        int column = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? SettingHelper.getInstance().getAlbumGridColumnLandscape() : SettingHelper.getInstance().getAlbumGridColumn();
        // Example: a grid setting of 3 columns gives the picker 4.
        return column + 1;
    }

    @Override
    public Album createHeaderAlbum() {
        // Only the item type is set, so the header album has no id, name or medias.
        Album album = new Album();
        album.setItemType(ItemType.HEADER);
        return album;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Type 0 inflates the header layout; every other type gets an album cell from the picker
        // layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_album_picker_header, parent, false);
            return new AlbumPickerHeaderHolder(mContext, view);
        }
        View view = inflater.inflate(R.layout.item_album_picker, parent, false);
        return new AlbumHolder(mContext, view);
    }

    @Override
    public boolean isPrefetch() {
        // Returns false, where the album list adapter returns true.
        return false;
    }

    class AlbumPickerHeaderHolder extends BaseHolder {
        @BindView(R.id.ivMedia)
        public ImageView ivMedia;

        public AlbumPickerHeaderHolder(Context context, View itemView) {
            super(context, itemView);
        }

        /**
         * Nothing is bound: the header shows only what its layout holds.
         */
        @Override
        public void bind(Object item) {
        }

        @Override
        public void onItemClick(View view, int position) {
            // The click is forwarded with no state of its own, so the listener decides what the
            // header does; long presses are ignored.
            mOnItemClickListener.onItemClick(view, position);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    }
}
