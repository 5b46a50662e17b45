package mobi.meldalio.quikpic.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.model.Album;

/**
 * Album row: bind keeps the album and shows its name in tvAlbum.
 */
public abstract class BaseAlbumHolder extends BaseHolder<Object> {
    public TextView tvAlbum;

    public Album album;
    public RequestOptions requestOptions;

    public BaseAlbumHolder(Context context, View itemView) {
        super(context, itemView);
        // Called from the constructor before the subclass's field initialisers run. An override
        // must not use the subclass's own fields.
        requestOptions = getRequestOptions();
    }

    public abstract RequestOptions getRequestOptions();

    @Override
    public void bind(Object item) {
        // Throws ClassCastException unless the item is an Album.
        album = (Album) item;
        tvAlbum.setText(album.getName());
    }

    public Album getAlbum() {
        return album;
    }

    /**
     * Stops the cover load that the subclasses start under the key id_name.
     */
    public void stopGetAlbumInfo() {
        // Only valid after bind, since album is null before then.
        AdvancedLoader.getInstance().stop(album.getId() + "_" + album.getName());
    }
}
