/*
 * Displays albums as a grid whose column count comes from a separate setting for each orientation.
 * Each cell shows a cover from the album's first display media, plus an item count. Both are
 * loaded lazily: when an album has no cached media or a negative count, the holder starts
 * background jobs through AdvancedLoader and LoaderNew. The results are stored on the Album
 * object, and the cell is redrawn only if the holder still shows that album. A zero count drops
 * NORMAL albums from mAlbums, and detaching a cell stops its count job. View types 0 and 2 are
 * built by BaseAlbumAdapter.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.adapter.holder.BaseAlbumHolder;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.controller.LoaderNew;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.interfaces.ILoader;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.ModelThumbnailVideo;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.MediaUtils;

public class AlbumGridAdapter extends BaseAlbumAdapter {

    public AlbumGridAdapter(Context context, GlideRequests glideRequests, Configuration configuration, boolean isHasHeader, IItemClickListener itemClickListener) {
        super(context, glideRequests, configuration, isHasHeader, itemClickListener);
    }

    @Override
    public void caculateItemSize(Configuration config) {
        // Only the column count is derived from the configuration, and it is stored in mColumn, a
        // field of BaseAlbumAdapter.
        mColumn = getColumn(config);
    }

    @Override
    public int getColumn(Configuration config) {
        // Landscape reads its own setting; every other orientation, undefined included, uses the
        // portrait column count.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return SettingHelper.getInstance().getAlbumGridColumnLandscape();
        } else {
            return SettingHelper.getInstance().getAlbumGridColumn();
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0 || viewType == 2) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view;
            // The layout choice always reads the portrait column setting, even in landscape. For
            // example, if column_album_gird_1 held 2 and the setting were 3, the cell would use
            // item_album_picker; with 2 or fewer it would use item_album_grid.
            if (SettingHelper.getInstance().getAlbumGridColumn() > mContext.getResources().getInteger(R.integer.column_album_gird_1)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_album_picker, parent, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
            }
            return new AlbumHolder(mContext, view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // getAdapterPosition returns -1 once the item has been removed, so get(-1) throws; the
        // empty catch swallows that and any other error, so detaching never fails.
        try {
            if (mAlbums != null && holder.getAdapterPosition() < mAlbums.size()) {
                Album album = mAlbums.get(holder.getAdapterPosition());
                // Only the count job is stopped; cover loads started through AdvancedLoader keep
                // running.
                LoaderNew.getInstance().stop(album.getId());
            }
        } catch (Exception e) {
        }
    }

    class AlbumHolder extends BaseAlbumHolder {
        public ImageView ivMedia;
        public ImageView ivSdcard;
        public TextView tvDuration;
        public TextView tvNumber;
        public View viewDuration;
        public View viewSelected;
        public View viewGif;

        public AlbumHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        public RequestOptions getRequestOptions() {
            return new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelSize(R.dimen.item_album_grid_radius)));
        }

        @Override
        public void bind(Object o) {
            // Clearing the previous Glide request first stops a recycled cell from showing another
            // album's cover when an old load finishes late.
            mGlideRequests.clear(ivMedia);
            super.bind(o);

            // Selection is looked up by album id; without the overlay view or a selection map,
            // selection is simply not shown.
            if (viewSelected != null && mHashSelected != null) {
                viewSelected.setVisibility(mHashSelected.containsKey(album.getId()) ? View.VISIBLE : View.GONE);
            }

            // A null list means no cover has been stored yet, so the placeholder is shown and a
            // load starts; each bind repeats this until a load returns media.
            if (album.getDisplayMedias() == null) {
                initMedia(null);
                updateDisplayMedias();
            } else {
                initMedia(album.getDisplayMedias());
            }

            // A negative number marks a count not yet known; zero or more is shown as it is,
            // without recounting.
            if (album.getNumber() < 0) {
                updateNumber();
            } else {
                initNumber(album.getNumber());
            }

            // check sdcard
            if (ivSdcard != null) {
                if (FileUtils.isOnExtSdCard(mContext, album.getPath())) {
                    ivSdcard.setVisibility(View.VISIBLE);
                } else {
                    ivSdcard.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Counts the album's items in the background, using its id as the job key, and caches the
         * result on the Album. A positive count is stored and shown. A count of zero removes a
         * NORMAL album from the list; other album types store 0, so the next bind shows it without
         * recounting.
         */
        public final void updateNumber() {
            // The album of this bind: the holder may be bound to another one before the count ends
            final Album album = this.album;
            LoaderNew.getInstance().start(album.getId(), new ILoader() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public Object doLoad() {
                    return count(album);
                }

                @Override
                public void onLoadCompleted(Object number) {
                    if ((int) number > 0) {
                        album.setNumber((int) number);
                        // Identity check: if the holder has been rebound, only the cached number
                        // changes, and the next bind of this album reads it.
                        if (album == AlbumHolder.this.album) {
                            initNumber(album.getNumber());
                        }
                    } else {
                        if (album.getItemType() == ItemType.NORMAL) {
                            int position = mAlbums.indexOf(album);
                            // Position is -1 when the album is no longer listed, so nothing is
                            // removed then.
                            if (position >= 0) {
                                mAlbums.remove(position);
                                notifyItemRemoved(position);
                            }
                        } else {
                            album.setNumber(0);
                            if (album == AlbumHolder.this.album) {
                                initNumber(0);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Loads up to getNumberMediaDisplay() items for the cover and caches them on the Album. A
         * null or empty result stores nothing, so displayMedias stays null and a later bind tries
         * again.
         */
        public final void updateDisplayMedias() {
            // The album of this bind: the holder may be bound to another one before the load ends
            final Album album = this.album;
            updateAlbumInfo(album, getNumberMediaDisplay(), new IAdvancedLoader() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadCompleted(ArrayList<?> medias) {
                    if (medias != null && medias.size() > 0) {
                        album.setDisplayMedias((ArrayList<Media>) medias);
                        if (album == AlbumHolder.this.album) {
                            initMedia(album.getDisplayMedias());
                        }
                    }
                }
            });
        }

        public final void initNumber(int number) {

            // The label depends on album.getNumber(), not on the argument, which only fills the
            // plural text. A count of 0 or less shows single_item with "0", 1 shows single_item
            // with "1", and 5 shows multi_items with "5". Every caller passes a value equal to the
            // stored number.
            if (album.getNumber() < 1) {
                tvNumber.setText(mContext.getString(R.string.single_item, "0"));
            } else {
                if (album.getNumber() == 1) {
                    tvNumber.setText(mContext.getString(R.string.single_item, "1"));
                } else {
                    tvNumber.setText(mContext.getString(R.string.multi_items, String.valueOf(number)));
                }
            }
        }

        public void initMedia(ArrayList<Media> medias) {
            if (medias != null && medias.size() > 0) {
                // Only the first media becomes the cover, and the GIF badge follows that one item.
                Media media = medias.get(0);
                initMediaForAlbum(album, media, ivMedia, viewDuration, tvDuration, requestOptions);
                if (MediaUtils.getInstance().isGif(media)) {
                    viewGif.setVisibility(View.VISIBLE);
                } else {
                    viewGif.setVisibility(View.GONE);
                }
            } else {
                // With nothing to show, both badges are hidden so a recycled cell keeps none of
                // the previous album's state.
                ivMedia.setImageResource(R.drawable.album_grid_place_holder);
                viewDuration.setVisibility(View.GONE);
                viewGif.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            // Clicks and long clicks are forwarded with the holder's position to the adapter's
            // listener.
            mOnItemClickListener.onItemClick(v, position);
        }

        @Override
        public void onItemLongClick(View v, int position) {
            mOnItemClickListener.onLongItemClick(v, position);
        }

        public int getNumberMediaDisplay() {
            // One cover image per cell, so updateDisplayMedias asks the loader for a single media
            // item.
            return 1;
        }
    }

    public void initMediaForAlbum(Album album, Media media, ImageView ivMedia, View viewDuration, TextView tvDuration, RequestOptions requestOptions) {
        // Videos show a duration badge and load through a ModelThumbnailVideo built from id and
        // path; all other media load straight from the path.
        if (media.getMediaType() == MediaType.VIDEO) {
            viewDuration.setVisibility(View.VISIBLE);
            tvDuration.setText(DateUtil.getDuration(media.getDuration()));
        } else {
            viewDuration.setVisibility(View.GONE);
        }

        Object data = new ModelThumbnailVideo(media.getId(), media.getPath());
        // The holder's options are applied after mRequestOptions, so its center crop and rounded
        // corners win where both set a transform. The media signature is part of the cache key, so
        // a changed media item gets a fresh thumbnail.
        mBitmapGlideRequest.clone()
                .apply(mRequestOptions)
                .signature(media.getKeyMediaSignature())
                .load(media.getMediaType() == MediaType.VIDEO ? data : media.getPath())
                .apply(requestOptions)
                .error(R.drawable.bg_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.album_grid_place_holder)
                .into(ivMedia);
        // The album id is used as the shared-element transition name, so each cover gets a name
        // unique to its album.
        ivMedia.setTransitionName(album.getId());
    }

    public int count(Album album) {
        return ContentResolver.getInstance().count(album);
    }

    public void updateAlbumInfo(Album album, int limit, IAdvancedLoader iAdvancedLoader) {
        // The key joins id and name, for example id "12" and name "Camera" give "12_Camera", so
        // the same album under a new name starts a separate job.
        String key = album.getId() + "_" + album.getName();
        AdvancedLoader.getInstance().start(key, album, limit, 2, iAdvancedLoader);
    }

    @Override
    public boolean isPrefetch() {
        return true;
    }
}
