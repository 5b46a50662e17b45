/*
 * Copies the header row's date label and spacer view out of the inflated layout into the holder's
 * fields, and on unbind drops the holder and both view references. Each lookup throws if its id is
 * missing, and a second unbind throws IllegalStateException.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class DetailAlbumAdapter$MediaViewHeaderHolder_ViewBinding implements Unbinder {

  public DetailAlbumAdapter.MediaViewHeaderHolder target;

  public DetailAlbumAdapter$MediaViewHeaderHolder_ViewBinding(
      DetailAlbumAdapter.MediaViewHeaderHolder target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.mViewTemp = Utils.findRequiredView(source, R.id.tempView, "field 'mViewTemp'");
  }

  @Override public void unbind() {
    DetailAlbumAdapter.MediaViewHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.mViewTemp = null;
  }
}
