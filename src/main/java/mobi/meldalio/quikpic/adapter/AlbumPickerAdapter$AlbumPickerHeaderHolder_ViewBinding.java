/*
 * Binds and unbinds the single image view of the album picker's header holder.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class AlbumPickerAdapter$AlbumPickerHeaderHolder_ViewBinding implements Unbinder {
  public AlbumPickerAdapter.AlbumPickerHeaderHolder target;

  @UiThread
  public AlbumPickerAdapter$AlbumPickerHeaderHolder_ViewBinding(
      AlbumPickerAdapter.AlbumPickerHeaderHolder target, View source) {
    this.target = target;

    target.ivMedia = Utils.findRequiredViewAsType(source, R.id.ivMedia, "field 'ivMedia'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumPickerAdapter.AlbumPickerHeaderHolder target = this.target;
    // A second unbind throws, and clearing target and ivMedia lets the holder drop its view
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMedia = null;
  }
}
