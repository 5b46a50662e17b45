/*
 * Base RecyclerView adapter for a list of albums, optionally with a header entry kept first;
 * subclasses supply sizing and whether rows prefetch. Lists arrive through updateAlbums, which
 * inserts the header entry when enabled, and sort, filter and removeAlbums then rearrange mAlbums.
 * The first filter call keeps an unfiltered copy in mAlbumsOrg, which updateAlbums resets and
 * removeAlbums keeps in step. Binding a row may start a prefetch through AdvancedLoader, and
 * detaching the row stops it by album id. The header holder opens the pictures, videos, favorites
 * or privacy screens.
 */
package mobi.meldalio.quikpic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Predicate;

import mobi.meldalio.quikpic.GlideRequest;
import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.SortType;
import mobi.meldalio.quikpic.activity.DetailAlbumFullActivity;
import mobi.meldalio.quikpic.activity.FavoriteActivity;
import mobi.meldalio.quikpic.activity.PrivacyMainActivity;
import mobi.meldalio.quikpic.adapter.holder.BaseAlbumHolder;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.documentfile.UsefulDocumentFile;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

public abstract class BaseAlbumAdapter extends RecyclerView.Adapter<BaseHolder> {
    public Context mContext;
    public boolean mIsHasHeader;
    public GlideRequest<Drawable> mBitmapGlideRequest;
    public IItemClickListener mOnItemClickListener;
    public GlideRequests mGlideRequests;
    public RequestOptions mRequestOptions;
    public ArrayList<Album> mAlbums;
    public ArrayList<Album> mAlbumsOrg;
    public HashMap<String, Item> mHashSelected;
    public int mPadding;
    public int mColumn;

    public void setHashSelected(HashMap<String, Item> hashSelected) {
        mHashSelected = hashSelected;
    }

    /**
     * Landscape returns SettingHelper's stored height as the width; every other orientation,
     * including undefined, returns its stored width.
     */
    public int getWidth(Configuration config) {
        int width = 0;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = SettingHelper.getInstance().getHeight();
        } else {
            width = SettingHelper.getInstance().getWidth();
        }
        return width;
    }

    /**
     * Sizes are recomputed before the full refresh, so rows rebound by it see what
     * caculateItemSize just set.
     */
    public void onConfigurationChanged(Configuration config) {
        caculateItemSize(config);
        notifyDataSetChanged();
    }

    public int getColumn() {
        return mColumn;
    }

    /**
     * caculateItemSize runs last because, being abstract, it may read mContext or mPadding set
     * above; as it is called from this constructor, the subclass's own fields are not yet
     * initialized when it runs.
     */
    public BaseAlbumAdapter(Context context, GlideRequests glide, final Configuration config,
                     boolean isHasHeader, IItemClickListener listener) {
        mIsHasHeader = isHasHeader;
        mOnItemClickListener = listener;
        mGlideRequests = glide;
        mBitmapGlideRequest = mGlideRequests.asDrawable().centerCrop();
        // frame(0) asks Glide for the frame at time zero when the source is a video.
        mRequestOptions = new RequestOptions().frame(0);
        mContext = context;
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding);
        caculateItemSize(config);
    }

    public ArrayList<Album> getAlbums() {
        return mAlbums;
    }

    public void updateAlbums(ArrayList<Album> albums) {
        mAlbums = albums;
        // A new list drops the unfiltered copy, so the next filter starts from this list
        mAlbumsOrg = null;
        // The caller's own list gets the header at index 0 unless it already starts with a HEADER
        // item, so [A, B] becomes [header, A, B] and an empty list becomes [header].
        if (mIsHasHeader && mAlbums != null && createHeaderAlbum() != null) {
            if (mAlbums.size() == 0) {
                mAlbums.add(0, createHeaderAlbum());
            } else if (mAlbums.size() > 0 && mAlbums.get(0).getItemType() != ItemType.HEADER) {
                mAlbums.add(0, createHeaderAlbum());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * mAlbums must be non-null here; albums with an empty id are skipped, each match has its info
     * reset and only its row redrawn, and a saved date sort then reorders the whole list.
     */
    public void updateAlbum(HashSet<String> refreshIds) {
        if (mAlbums.size() > 0) {
            for (int i = 0; i < mAlbums.size(); i++) {
                Album album = mAlbums.get(i);
                if (!TextUtils.isEmpty(album.getId()) && refreshIds.contains(album.getId())) {
                    resetAlbumInfo(album);
                    notifyItemChanged(i);
                }
            }

            if (SettingHelper.getInstance().getSortType() == SortType.DATE) {
                sort(SortType.DATE);
            }
        }
    }

    /**
     * The given album must have a non-null id; only the first list entry with that id is updated,
     * with the date read for that entry.
     */
    public void updateLastModified(Album album) {
        if (mAlbums.size() > 0) {
            for (Album a : mAlbums) {
                if (album.getId().equals(a.getId())) {
                    a.setAlbumDateMofified(getLastModified(a));
                    return;
                }
            }
        }
    }

    /**
     * Returns 0 for an empty path, a missing file, or an ext SD card file with no document file;
     * ext SD card paths read the date through the document file, others through File.lastModified.
     */
    public final long getLastModified(Album album) {
        if (TextUtils.isEmpty(album.getPath())) {
            return 0;
        }
        File file = new File(album.getPath());
        if (!FileUtils.isExist(mContext, file)) {
            return 0;
        }
        if (FileUtils.isOnExtSdCard(mContext, album.getPath())) {
            UsefulDocumentFile usefulDocumentFile = FileUtils.getDocumentFile(mContext, file, false);
            if (usefulDocumentFile != null) {
                return usefulDocumentFile.lastModified();
            }
        } else {
            return file.lastModified();
        }
        return 0;
    }

    public void sort(SortType sortType) {
        // Lists of two or fewer are left as they are. For [H, Camera, X, Y] with Camera at the
        // camera path, H and Camera are pinned, [X, Y] is sorted, and the pinned pair goes back in
        // front.
        if (mAlbums != null && mAlbums.size() > 2) {
            // The first entry and a leading camera album stay pinned at the top
            ArrayList<Album> pinnedAlbums = new ArrayList<>();
            pinnedAlbums.add(mAlbums.get(0));
            mAlbums.remove(0);

            // The first entry has already been removed, so this checks what was the second entry.
            String cameraId = mAlbums.get(0).getPath();
            if (!TextUtils.isEmpty(FileUtils.CAMERA_ALBUM) && FileUtils.CAMERA_ALBUM.equals(cameraId)) {
                pinnedAlbums.add(mAlbums.get(0));
            }
            // removeAll drops every element equal to a pinned album, not just its first
            // occurrence.
            mAlbums.removeAll(pinnedAlbums);

            if (sortType == SortType.NAME) {
                Utils.sortbyName(mAlbums);
            } else {
                Utils.sortbyTimeAlbum(mAlbums);
            }
            mAlbums.addAll(0, pinnedAlbums);
            notifyDataSetChanged();
        }
    }

    public void filter(final String query) {
        if (mAlbums != null) {
            // The unfiltered list is copied on the first filter call after the list is set, so
            // later filters start from that copy. An empty query restores the same list instance.
            if (mAlbumsOrg == null) {
                // The snapshot is a shallow clone, so the Album objects are shared with the
                // filtered list.
                mAlbumsOrg = (ArrayList<Album>) mAlbums.clone();
            }
            if (TextUtils.isEmpty(query)) {
                mAlbums = mAlbumsOrg;
            } else {
                // Each non-empty query filters a fresh clone of the snapshot, so narrowing and
                // widening a query both start from the full list.
                mAlbums = (ArrayList<Album>) mAlbumsOrg.clone();
                if (mAlbums.size() > 0) {
                    // Only the first entry is checked for an empty id; empty-id entries further
                    // down go through the name test like the rest.
                    if (TextUtils.isEmpty(mAlbums.get(0).getId())) {
                        mAlbums.remove(0);
                    }
                    mAlbums.removeIf(new Predicate<Album>() {
                        @Override
                        public boolean test(Album album) {
                            // Albums with an empty name are kept; the test is a case-insensitive
                            // substring match, so query "cam" keeps "Camera" and drops
                            // "Downloads".
                            return !TextUtils.isEmpty(album.getName()) && !album.getName().toLowerCase().contains(query.toLowerCase());
                        }
                    });
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Null display medias make a later prefetch clear the album's TempDbHelper entry again. Normal
     * albums also clear the entries under the ids that createHeaderAlbum, getVideoAlbum and
     * getFavoriteAlbum give their albums.
     */
    public final void resetAlbumInfo(Album album) {
        album.setDisplayMedias(null);
        album.setNumber(-1);

        if (album.getItemType() == ItemType.PRIVACY) {
            TempDbHelper.getInstance().clearPrivacy(album.getId());
        } else {
            TempDbHelper.getInstance().clear(album.getId());
            TempDbHelper.getInstance().clear("albumPictureID");
            TempDbHelper.getInstance().clear("videoID");
            TempDbHelper.getInstance().clear("favoriteID");
        }
    }

    public void removeAlbums(ArrayList<Album> removeAlbums) {
        if (removeAlbums.size() > 0) {
            // The removed albums need not sit next to each other, so the whole list is redrawn
            mAlbums.removeAll(removeAlbums);
            // Keeping the snapshot in step stops a later empty filter from bringing removed albums
            // back.
            if (mAlbumsOrg != null) {
                mAlbumsOrg.removeAll(removeAlbums);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before updateAlbums is first called, counts as empty.
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        final Album album = mAlbums.get(position);
        // Loads started here are stopped by album id in onViewDetachedFromWindow when the row
        // leaves the window.
        if (isPrefetch()) {
            prefetch(album);
        }
        holder.bind(album);
    }

    /**
     * An album with null display medias first has its TempDbHelper entry cleared, privacy albums
     * through the privacy table, then the loader call matching its type prefetches it.
     */
    public final void prefetch(Album album) {
        if (album.getDisplayMedias() == null) {
            if (album.getItemType() == ItemType.PRIVACY) {
                TempDbHelper.getInstance().clearPrivacy(album.getId());
            } else {
                TempDbHelper.getInstance().clear(album.getId());
            }
        }
        if (album.getItemType() == ItemType.PRIVACY) {
            AdvancedLoader.getInstance().prefetchPrivacy(album);
        } else {
            AdvancedLoader.getInstance().prefetch(album);
        }
    }

    public abstract boolean isPrefetch();

    public abstract void caculateItemSize(Configuration config);

    public abstract int getColumn(Configuration config);

    @Override
    public void onViewDetachedFromWindow(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The loader is stopped by the album's id, then the holder's own info lookup, so rows that
        // leave the window stop loading.
        if (holder instanceof BaseAlbumHolder && isPrefetch()) {
            BaseAlbumHolder baseAlbumHolder = (BaseAlbumHolder) holder;
            Item item = baseAlbumHolder.getAlbum();
            AdvancedLoader.getInstance().stop(item.getId());
            baseAlbumHolder.stopGetAlbumInfo();
        }
    }

    /**
     * Only type 0 is built here; for the types 1 and 2 from getItemViewType this returns null,
     * which RecyclerView does not accept, so an override must create those.
     */
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.header_main, parent, false);
            return new AlbumHeaderHolder(mContext, view);
        }
        return null;
    }

    /**
     * Inner class so the click handlers can reach the adapter's mContext and mAlbums; bind has
     * nothing to fill, as the tiles need no album data.
     */
    public class AlbumHeaderHolder extends BaseHolder {
        public View itemPicture;

        public View itemFavorite;

        public View itemVideo;

        public View itemPrivacy;

        public AlbumHeaderHolder(Context context, View view) {
            super(context, view);
            // The four views must already be bound when these lines run, or setOnClickListener
            // throws NullPointerException.
            itemPicture.setOnClickListener(this);
            itemFavorite.setOnClickListener(this);
            itemVideo.setOnClickListener(this);
            itemPrivacy.setOnClickListener(this);
        }

        @Override
        public void bind(Object object) {

        }

        @Override
        public void onItemClick(View v, int pos) {

        }

        @Override
        public void onItemLongClick(View v, int pos) {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemVideo:
                    // Each case casts mContext to Activity, so these clicks need the adapter built
                    // with an Activity context.
                    DetailAlbumFullActivity.startWithTransition((Activity) BaseAlbumAdapter.this.mContext, v, getVideoAlbum());
                    break;
                case R.id.itemFavorite:
                    FavoriteActivity.startWithTransition((Activity) BaseAlbumAdapter.this.mContext, v, getFavoriteAlbum());
                    break;
                case R.id.itemPicture:
                    // The transition name is the id that createHeaderAlbum gives the header entry.
                    v.setTransitionName("albumPictureID");
                    // This assumes the header entry sits at position 0, as updateAlbums places it.
                    DetailAlbumFullActivity.startWithTransition((Activity) BaseAlbumAdapter.this.mContext, v, mAlbums.get(0));
                    break;
                case R.id.itemSecure:
                    PrivacyMainActivity.start(BaseAlbumAdapter.this.mContext);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A header entry with headers enabled gives 0, an ADS entry 2, and anything else gives 1,
        // including a HEADER entry while headers are off and a position past the end of the list.
        try {
            Album album = mAlbums.get(position);
            if (mIsHasHeader && album.getItemType() == ItemType.HEADER) {
                return 0;
            }

            if (album.getItemType() == ItemType.ADS) {
                return 2;
            }
        } catch (IndexOutOfBoundsException ignored) {

        }
        return 1;
    }

    public Album getVideoAlbum() {
        // Each call builds a new Album; its id matches the one resetAlbumInfo clears.
        Album album = new Album();
        album.setId("videoID");
        album.setName(mContext.getString(R.string.videos));
        return album;
    }

    public Album getFavoriteAlbum() {
        Album album = new Album();
        album.setId("favoriteID");
        album.setItemType(ItemType.STAR);
        album.setName(mContext.getString(R.string.favorites));
        return album;
    }

    public Album createHeaderAlbum() {
        Album album = new Album();
        album.setId("albumPictureID");
        album.setItemType(ItemType.HEADER);
        album.setName(mContext.getString(R.string.pictures));
        return album;
    }

    /**
     * Privacy albums use their id string's hash and normal albums parse the id as a long, so a
     * normal album's id must be numeric, or Long.valueOf throws NumberFormatException, which this
     * catch does not handle; other types and out-of-range positions give 1.
     */
    @Override
    public long getItemId(int position) {
        try {
            Album album = mAlbums.get(position);
            if (album.getItemType() == ItemType.PRIVACY) {
                return album.getId().hashCode();
            }
            if (album.getItemType() == ItemType.NORMAL) {
                return Long.valueOf(album.getId());
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return 1;
    }
}
