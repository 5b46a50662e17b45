/*
 * Sets the album holder's name view from the row layout and clears it on unbind;
 * findRequiredViewAsType throws when the row has no tvAlbum or it is not a TextView.
 */
package mobi.meldalio.quikpic.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

/**
 * Binds the album name; every album row layout must hold tvAlbum.
 */
public class BaseAlbumHolder_ViewBinding implements Unbinder {
    public BaseAlbumHolder target;

    public BaseAlbumHolder_ViewBinding(BaseAlbumHolder target, View source) {
        this.target = target;

        target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tvAlbum, "field 'tvAlbum'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseAlbumHolder target = this.target;
        // unbind may run once only: a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAlbum = null;
    }
}
