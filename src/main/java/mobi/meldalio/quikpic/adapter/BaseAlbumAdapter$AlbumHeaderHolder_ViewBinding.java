/*
 * Binds the album header holder's four tiles to views found by id in the inflated layout, and
 * clears them on unbind. The privacy tile is looked up under the itemSecure id, the same id the
 * header's click switch matches for it.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class BaseAlbumAdapter$AlbumHeaderHolder_ViewBinding implements Unbinder {
  public BaseAlbumAdapter.AlbumHeaderHolder target;

  public BaseAlbumAdapter$AlbumHeaderHolder_ViewBinding(BaseAlbumAdapter.AlbumHeaderHolder target, View source) {
    this.target = target;

    target.itemPicture = Utils.findRequiredView(source, R.id.itemPicture, "field 'itemPicture'");
    target.itemFavorite = Utils.findRequiredView(source, R.id.itemFavorite, "field 'itemFavorite'");
    target.itemVideo = Utils.findRequiredView(source, R.id.itemVideo, "field 'itemVideo'");
    target.itemPrivacy = Utils.findRequiredView(source, R.id.itemSecure, "field 'itemPrivacy'");
  }

  @Override
  public void unbind() {
    BaseAlbumAdapter.AlbumHeaderHolder target = this.target;
    // The target is nulled on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemPicture = null;
    target.itemFavorite = null;
    target.itemVideo = null;
    target.itemPrivacy = null;
  }
}
