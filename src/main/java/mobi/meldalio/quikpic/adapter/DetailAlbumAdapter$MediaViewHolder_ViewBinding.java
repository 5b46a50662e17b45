/*
 * Looks up the seven views a media grid cell needs in the inflated row and stores them in the
 * holder's fields: the thumbnail, the duration badge and text, the GIF badge, the selection
 * overlay, and the size badge and text. On unbind the holder reference is cleared first and then
 * every field, so the views can be released. The fields are valid only between construction and
 * unbind.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class DetailAlbumAdapter$MediaViewHolder_ViewBinding implements Unbinder {

  public DetailAlbumAdapter.MediaViewHolder target;

  public DetailAlbumAdapter$MediaViewHolder_ViewBinding(DetailAlbumAdapter.MediaViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup throws if the id is absent from the row layout or the view is not of the
    // given class.
    target.ivMedia = Utils.findRequiredViewAsType(source, R.id.ivMedia, "field 'ivMedia'", AppCompatImageView.class);
    target.viewDuration = Utils.findRequiredView(source, R.id.viewDuration, "field 'viewDuration'");
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.viewGif = Utils.findRequiredView(source, R.id.viewGif, "field 'viewGif'");
    target.viewSelected = Utils.findRequiredView(source, R.id.viewSelected, "field 'viewSelected'");
    target.viewSize = Utils.findRequiredView(source, R.id.viewSize, "field 'viewSize'");
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
  }

  @Override public void unbind() {
    DetailAlbumAdapter.MediaViewHolder target = this.target;
    // A second unbind throws rather than passing silently, because the holder is already detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMedia = null;
    target.viewDuration = null;
    target.tvDuration = null;
    target.viewGif = null;
    target.viewSelected = null;
    target.viewSize = null;
    target.tvSize = null;
  }
}
