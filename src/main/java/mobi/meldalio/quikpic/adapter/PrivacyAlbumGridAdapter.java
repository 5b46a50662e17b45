/*
 * Shows albums in a grid, reusing the base album grid but counting, thumbnailing and loading album
 * details from the privacy store. updateAlbums refills mAlbums through the base and then, for
 * unpaid users who are online with at least four albums, may insert an ad entry at index 4. Here
 * createAdsAlbum returns null, so nothing is inserted unless a subclass supplies an album. sort
 * reorders mAlbums in place and redraws the grid.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.Resource.SortType;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.NetworkUtils;
import mobi.meldalio.quikpic.util.Utils;

public class PrivacyAlbumGridAdapter extends AlbumGridAdapter {

    public PrivacyAlbumGridAdapter(Context context, GlideRequests glideRequests, Configuration configuration, boolean isHasHeader, IItemClickListener itemClickListener) {
        super(context, glideRequests, configuration, isHasHeader, itemClickListener);
    }

    @Override
    public void updateAlbums(ArrayList<Album> albums) {
        super.updateAlbums(albums);
        if (!BillingHelper.isPurchased(mContext))
        {
            // Index 4 is valid only when the list holds at least four items; with exactly four,
            // the ad lands at the end.
            if (mAlbums.size() >= 4 && NetworkUtils.getInstance(mContext).isNetworkConnected())
            {
                Album adsAlbum = createAdsAlbum();
                if (adsAlbum != null) {
                    mAlbums.add(4, adsAlbum);
                }
            }
        }
    }

    @Override
    public Album createHeaderAlbum() {
        Album album = new Album();
        album.setItemType(ItemType.HEADER);
        return album;
    }

    @Override
    public void sort(SortType sortType) {
        // A null or empty list is left alone with no redraw, and any sort type other than NAME
        // sorts by time.
        if (mAlbums != null && mAlbums.size() > 0) {
            if (sortType == SortType.NAME) {
                Utils.sortbyName(mAlbums);
            } else {
                Utils.sortbyTimeAlbum(mAlbums);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returning null tells updateAlbums to skip the ad slot.
     */
    public Album createAdsAlbum() {
        return null;
    }

    @Override
    public void initMediaForAlbum(Album album, Media media, ImageView ivMedia, View viewDuration, TextView textViewDuration, RequestOptions options) {
        // The duration overlay shows only for videos, and its text only when the duration is
        // positive, so a video of zero length shows the overlay without a number.
        if (media.getMediaType() == MediaType.VIDEO)
        {
            viewDuration.setVisibility(View.VISIBLE);
            if (media.getDuration() > 0) {
                textViewDuration.setVisibility(View.VISIBLE);

                textViewDuration.setText(DateUtil.getDuration(media.getDuration()));
            } else {
                textViewDuration.setVisibility(View.GONE);
            }
        } else {
            viewDuration.setVisibility(View.GONE);
        }
        // Videos load a thumbnail file derived from the media path, and other media load the file
        // at the path itself.
        File f = media.getMediaType() == MediaType.VIDEO ? FileUtils.getFileVideoThumb(media.getPath()) : new File(media.getPath());
        // The shared request is cloned so that this item's options, placeholder and error image
        // stay out of other loads.
        mBitmapGlideRequest.clone().load(f)
                .apply(options)
                .error(R.drawable.bg_error)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.album_grid_place_holder)
                .into(ivMedia);
        // The album id becomes the shared-element transition name, so two albums with the same id
        // would share one name.
        ivMedia.setTransitionName(album.getId());
    }

    @Override
    public int count(Album album) {
        return PrivacyContentResolver.count(album.getPath());
    }

    @Override
    public void updateAlbumInfo(Album album, int limit, IAdvancedLoader listener) {
        // The key joins id and name, e.g. id 7 and name Trips give 7_Trips, and is passed to the
        // shared loader with the limit.
        String key = album.getId() + "_" + album.getName();
        AdvancedLoader.getInstance().start(key, album, limit, 3, listener);
    }
}
