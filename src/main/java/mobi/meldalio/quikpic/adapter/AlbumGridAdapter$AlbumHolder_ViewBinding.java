/*
 * Fills an AlbumHolder's view fields from its item layout after the base holder binding has run.
 * Most views are required and throw if they are absent. viewSelected and ivSdcard may be missing,
 * which is why AlbumHolder.bind null-checks both. This lets the holder work with item layouts that
 * leave those two views out.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.adapter.holder.BaseAlbumHolder_ViewBinding;

public class AlbumGridAdapter$AlbumHolder_ViewBinding extends BaseAlbumHolder_ViewBinding {
    public AlbumGridAdapter.AlbumHolder target;

    public AlbumGridAdapter$AlbumHolder_ViewBinding(AlbumGridAdapter.AlbumHolder target, View source) {
        super(target, source);

        this.target = target;

        target.ivMedia = Utils.findRequiredViewAsType(source, R.id.ivMedia, "field 'ivMedia'", ImageView.class);
        target.viewDuration = Utils.findRequiredView(source, R.id.viewDuration, "field 'viewDuration'");
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
        // Plain findViewById returns null rather than throwing when the id is absent, matching the
        // optional lookup used for ivSdcard.
        target.viewSelected = source.findViewById(R.id.viewSelected);
        target.viewGif = Utils.findRequiredView(source, R.id.viewGif, "field 'viewGif'");
        target.ivSdcard = Utils.findOptionalViewAsType(source, R.id.ivSdcard, "field 'ivSdcard'", ImageView.class);
    }
}
