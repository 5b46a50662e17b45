/*
 * Lists an album's media from the privacy store, loading images with Glide and redrawing the whole
 * list on removal.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.FileUtils;

public class PrivacyDetailAlbumAdapter extends DetailAlbumAdapter {

    public PrivacyDetailAlbumAdapter(Context context, GlideRequests glideRequests, Album album, Configuration configuration, int column, IItemClickListener listener) {
        super(context, glideRequests, album, configuration, column, listener);
    }

    @Override
    public void loadMedia(Media media, ImageView imageView) {
        // Videos show a thumbnail file derived from their path, and other media show the file
        // itself; both source and transformed images are cached on disk.
        File f = media.getMediaType() == MediaType.VIDEO ? FileUtils.getFileVideoThumb(media.getPath()) : new File(media.getPath());
        mBitmapGlideRequest.clone().load(f).placeholder(R.drawable.media_place_holder)
                .error(R.drawable.bg_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public long getItemId(int position) {
        // The id is the Media's hashCode, so it stays stable only as long as that hash does for
        // the listed item.
        return mMedias.get(position).hashCode();
    }

    @Override
    public void removeMedias(ArrayList<Media> medias) {
        // An empty list is ignored.
        if (medias.size() > 0) {
            // The removed items need not sit next to each other or still be listed, so the whole
            // list is redrawn.
            mMedias.removeAll(medias);
            notifyDataSetChanged();
            // This runs after the removal, so it works on the shortened list.
            removeHeaderIfNeeded();
        }
    }
}
