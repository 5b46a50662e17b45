/*
 * Fills an album's media grid from one mixed list in which header items sit between the media they
 * group. The list is read from TempDbHelper, with a separate query for privacy albums, and
 * ContentResolver inserts the headers. sortBySize swaps in a flat, header-free list ordered by
 * size until revertList restores the time order with headers. The class of each entry decides its
 * view type, id and fast-scroll text. Media cells read the shared selection map and size-mode flag
 * when they bind, and load thumbnails through one prepared Glide request.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.l4digital.fastscroll.FastScroller;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.meldalio.quikpic.GlideRequest;
import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.adapter.holder.BaseMediaHolder;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.BaseItem;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.MediaHeader;
import mobi.meldalio.quikpic.model.ModelThumbnailVideo;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.Utils;

public class DetailAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.SectionIndexer {

    public GlideRequests mGlideRequests;
    public GlideRequest<Drawable> mBitmapGlideRequest;
    public Context mContext;
    public IItemClickListener mOnItemClickListener;
    public LayoutInflater mLayoutInflater;
    /**
     * Raw list holding both MediaHeader and Media entries; every adapter method indexes it
     * directly, so indexes here are adapter positions.
     */
    public ArrayList mMedias = new ArrayList();
    public RequestOptions mRequestOptions;
    public Album mAlbum;
    public int mColumn;
    public int mMaxColumn;
    /**
     * Width in pixels of one grid cell, set by caculateMediaSize.
     */
    public int mItemSize;
    /**
     * Selection map keyed by media id; media cells read it on every bind, so it must be set
     * through setHashSelected before the first media row binds.
     */
    public HashMap<String, Item> mHashSelected;
    /**
     * -1 marks the album size as not yet known; resetAlbumInfo puts it back to -1 whenever the
     * list changes.
     */
    public long mAlbumSize = -1;

    /**
     * True while the list is the flat size-sorted one; media cells show a file-size badge only
     * then.
     */
    public boolean mIsFindLargeSize = false;

    public DetailAlbumAdapter(Context context, GlideRequests glideRequests, Album album, Configuration configuration, int column, IItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
        mGlideRequests = glideRequests;
        // Base request built once with center crop; loadMedia clones it for every cell.
        mBitmapGlideRequest = mGlideRequests.asDrawable().centerCrop();
        // frame(0) asks Glide for the frame at time zero when the source is a video.
        mRequestOptions = new RequestOptions().frame(0);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAlbum = album;
        setColumn(column);

        // The cell size must exist before the first bind, so it is worked out here from the
        // current orientation.
        caculateMediaSize(getColumn(), getWidth(configuration));
    }

    /**
     * Recomputes the cell width for the new orientation and rebinds all rows so they pick up the
     * new size.
     */
    public void onConfigurationChanged(Configuration configuration) {
        caculateMediaSize(getColumn(), getWidth(configuration));
        notifyDataSetChanged();
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public int getWidth(Configuration configuration) {
        // The stored height is used as the width in landscape, and the stored width in any other
        // orientation.
        return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? SettingHelper.getInstance().getHeight() : SettingHelper.getInstance().getWidth();
    }

    public final void caculateMediaSize(int numColumn, int maxWidth) {
        mMaxColumn = numColumn;
        // Integer division: a 1080-pixel width over 3 columns gives 360, and 1000 over 3 gives 333
        // with the remainder dropped; zero columns throws ArithmeticException.
        mItemSize = maxWidth / mMaxColumn;
    }

    /**
     * Rebuilds the list from the database for the current column setting; unlike updateMedias it
     * leaves the album count and size info as they are.
     */
    public void onChangeColumn() {
        mMedias.clear();
        ArrayList<Media> medias;
        if (mAlbum.getItemType() == ItemType.PRIVACY) {
            medias = TempDbHelper.getInstance().getMediasPrivacy(mAlbum.getId());
        } else {
            medias = TempDbHelper.getInstance().getMedias(mAlbum.getId());
        }
        // Headers are grouped by month when the stored column setting exceeds the column_1
        // resource value, otherwise ContentResolver's other header builder is used.
        if (SettingHelper.getInstance().getMediaCloumn() > mContext.getResources().getInteger(R.integer.column_1)) {
            mMedias.addAll(ContentResolver.getInstance().createMediasWithHeaderByMonth(medias));
        } else {
            mMedias.addAll(ContentResolver.getInstance().createMediasWithHeader(medias));
        }
        notifyDataSetChanged();
    }

    public void updateMedias(ArrayList<Media> medias) {
        // The count is taken from the raw media before headers are inserted, so headers never add
        // to it.
        mAlbum.setNumber(medias.size());
        mMedias.clear();
        if (SettingHelper.getInstance().getMediaCloumn() > mContext.getResources().getInteger(R.integer.column_1)) {
            mMedias.addAll(ContentResolver.getInstance().createMediasWithHeaderByMonth(medias));
        } else {
            mMedias.addAll(ContentResolver.getInstance().createMediasWithHeader(medias));
        }
        notifyDataSetChanged();
        // Runs after the list swap so the first row is redrawn with the album size cleared.
        updateAlbumInfo();
    }

    public void setHashSelected(HashMap<String, Item> hashSelected) {
        mHashSelected = hashSelected;
    }

    public final void resetAlbumInfo() {
        mAlbumSize = -1;
    }

    /**
     * Redraws only the first row, and only when the list has at least one entry.
     */
    public final void updateAlbumInfo() {
        resetAlbumInfo();
        if (mMedias.size() > 0)
            notifyItemChanged(0);
    }

    public void sortBySize() {
        // The flag is set before the query, so it stays true even when the query returns null and
        // the current list is kept.
        mIsFindLargeSize = true;
        ArrayList<Media> medias;
        if (mAlbum.getItemType() == ItemType.PRIVACY) {
            medias = TempDbHelper.getInstance().getMediasPrivacy(mAlbum.getId());
        } else {
            medias = TempDbHelper.getInstance().getMedias(mAlbum.getId());
        }
        if (medias != null) {
            Utils.sortbySize(medias);
            mMedias.clear();
            // Media only, with no headers, so every row in size mode is a media cell.
            mMedias.addAll(medias);
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves size mode: when it was active the list is reloaded, sorted by time and regrouped
     * through updateMedias; otherwise the rows are only rebound.
     */
    public void revertList() {
        if (mIsFindLargeSize) {
            ArrayList<Media> medias;
            if (mAlbum.getItemType() == ItemType.PRIVACY) {
                medias = TempDbHelper.getInstance().getMediasPrivacy(mAlbum.getId());
            } else {
                medias = TempDbHelper.getInstance().getMedias(mAlbum.getId());
            }
            if (medias != null) {
                Utils.sortbyTime(medias);
                updateMedias(medias);
            } else {
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
        // Clearing the flag after updateMedias still reaches the new rows, because
        // notifyDataSetChanged only schedules the rebind for the next layout pass.
        mIsFindLargeSize = false;
    }

    public ArrayList getMedias() {
        return mMedias;
    }

    public int getSize() {
        return mMedias.size();
    }

    public void removeMedias(ArrayList<Media> medias) {
        if (medias.size() > 0) {
            mMedias.removeAll(medias);
            // The album count drops by the size of the argument, whether or not each entry was
            // found in the list.
            mAlbum.setNumber(mAlbum.getNumber() - medias.size());
            notifyDataSetChanged();
            // Removing media can leave a header with nothing below it, so headers are pruned after
            // the removal.
            removeHeaderIfNeeded();
            updateAlbumInfo();
        }
    }

    // Drops headers that no longer have any media below them
    public void removeHeaderIfNeeded() {
        if (mMedias == null || mMedias.size() == 0)
            return;
        // A lone remaining header is an orphan.
        if (mMedias.size() == 1 && mMedias.get(0) instanceof MediaHeader) {
            mMedias.remove(0);
            notifyItemRemoved(0);
        } else {
            // From the end, so a header emptied by a removal below it is checked after it
            for (int i = mMedias.size() - 1; i >= 0; i--) {
                Object item = mMedias.get(i);
                Object next = null;
                if (i + 1 < mMedias.size()) {
                    next = mMedias.get(i + 1);
                }

                // Trace for [H1, H2]: at i=1, H2 is last and is removed; at i=0 the list has
                // shrunk to one entry, so H1 is now last and goes too. For [H1, M, H2] only H2 is
                // removed, since H1 is followed by media.
                if ((item instanceof MediaHeader && next != null && next instanceof MediaHeader) || (item instanceof MediaHeader && i == mMedias.size() - 1)) {
                    mMedias.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a header, as returned by getItemViewType; any other type inflates a media
        // cell.
        if (viewType == 0) {
            View view = mLayoutInflater.inflate(R.layout.item_media_header, parent, false);
            return new MediaViewHeaderHolder(mContext, view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_media, parent, false);
            return new MediaViewHolder(mContext, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            MediaViewHeaderHolder mediaViewHeaderHolder = (MediaViewHeaderHolder) holder;
            mediaViewHeaderHolder.bind(mMedias.get(position));
        } else {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            mediaViewHolder.bind(mMedias.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mMedias.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a header and 1 any other entry; onCreateViewHolder and onBindViewHolder
        // both rely on this pairing.
        if (mMedias.get(position) instanceof MediaHeader) return 0;
        return 1;
    }

    @Override
    public CharSequence getSectionText(int pos) {
        // The fast-scroll bubble shows the month of whichever entry is at the scroll position, so
        // every entry must be a BaseItem.
        return ((BaseItem) mMedias.get(pos)).getMonth();
    }

    @Override
    public long getItemId(int position) {
        // Media rows use their own id and headers their date-modified value, so each row gets a
        // long id.
        if (mMedias.get(position) instanceof Media)
            return Long.valueOf(((Media) mMedias.get(position)).getId());
        else {
            return ((MediaHeader) mMedias.get(position)).getDateModified();
        }
    }

    public class MediaViewHeaderHolder extends BaseHolder {

        public TextView tvDate;
        public View mViewTemp;

        public MediaViewHeaderHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        public void bind(Object item) {
            MediaHeader mediaHeader = (MediaHeader) item;
            // A header with no date falls back to its month text.
            if (TextUtils.isEmpty(mediaHeader.getDate())) {
                tvDate.setText(mediaHeader.getMonth());
            } else {
                tvDate.setText(mediaHeader.getDate());
            }
            // The spacer above the label is hidden only on the first row, so the grid starts
            // without a gap.
            if (getAdapterPosition() == 0) {
                mViewTemp.setVisibility(View.GONE);
            } else {
                mViewTemp.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Header rows ignore clicks and long clicks.
         */
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    public class MediaViewHolder extends BaseMediaHolder {

        public AppCompatImageView ivMedia;
        public View viewDuration;
        public TextView tvDuration;
        public View viewGif;
        public View viewSelected;
        public View viewSize;
        public TextView tvSize;

        public MediaViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        public void onItemClick(View view, int position) {
            // Clicks and long clicks on media cells go to the listener handed to the adapter.
            mOnItemClickListener.onItemClick(view, position);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            mOnItemClickListener.onLongItemClick(view, position);
        }

        public void setSelected(boolean selected) {
            // When unselected the overlay is taken out of layout with GONE, not just made
            // invisible.
            viewSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void bind(Object item) {
            // Runs the base bind before the lines below, which read the media field inherited from
            // BaseMediaHolder.
            super.bind(item);
            setSelected(mHashSelected.containsKey(media.getId()));
            if (media.getMediaType() == MediaType.VIDEO) {
                viewDuration.setVisibility(View.VISIBLE);
                // Videos always show the duration badge, but its text only when a positive
                // duration is known; a zero-length video shows the badge without a time.
                if (media.getDuration() > 0) {
                    tvDuration.setText(DateUtil.getDuration(media.getDuration()));
                    tvDuration.setVisibility(View.VISIBLE);
                } else {
                    tvDuration.setVisibility(View.GONE);
                }
            } else {
                viewDuration.setVisibility(View.GONE);
            }
            // The GIF badge is set independently of the video badge, so each cell resets both on
            // every bind.
            if (MediaUtils.getInstance().isGif(media)) {
                viewGif.setVisibility(View.VISIBLE);
            } else viewGif.setVisibility(View.GONE);

            // The file-size badge appears only in size mode.
            if (mIsFindLargeSize) {
                viewSize.setVisibility(View.VISIBLE);
                tvSize.setText(Utils.formatFileSize(media.getSize()));
            } else viewSize.setVisibility(View.GONE);
        }

        @Override
        public void load(Media media) {
            // Each cell loads through the adapter's shared loader into its thumbnail view.
            loadMedia(media, ivMedia);
        }
    }

    public void loadMedia(Media media, ImageView ivThumbnail) {
        // Videos are loaded through a ModelThumbnailVideo built from their id and path, other
        // media by path.
        ModelThumbnailVideo thumbnailVideo = new ModelThumbnailVideo(media.getId(), media.getPath());
        // clone keeps the shared centerCrop request unchanged between cells; the signature ties
        // the cached result to the media's key, so a changed key loads afresh; thumbnail(0.4f)
        // shows a 40-percent-size version while the full one loads.
        mBitmapGlideRequest
                .clone()
                .signature(media.getKeyMediaSignature())
                .apply(mRequestOptions)
                .load(media.getMediaType() != MediaType.VIDEO ? media.getPath() : thumbnailVideo)
                .thumbnail(0.4f)
                .error(R.drawable.bg_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.media_place_holder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivThumbnail);
    }

}
