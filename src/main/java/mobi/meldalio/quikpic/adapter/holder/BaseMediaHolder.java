/*
 * Base for grid cells that show one media item; the constructor finds the image view, and bind
 * keeps the item and hands it to the subclass's load.
 */
package mobi.meldalio.quikpic.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.model.Media;

/**
 * Media cell: bind keeps the media and loads its thumbnail through load.
 */
public abstract class BaseMediaHolder extends BaseHolder<Object> {
    public Media media;
    public ImageView ivMedia;

    public BaseMediaHolder(Context context, View itemView) {
        super(context, itemView);
        // Looked up directly rather than through a binding, so each cell layout needs a view with
        // id ivMedia.
        ivMedia = itemView.findViewById(R.id.ivMedia);
    }

    @Override
    public void bind(Object item) {
        media = (Media) item;
        load(media);
    }

    public abstract void load(Media media);
}
