/*
 * Binds the album picker header holder's ivMedia field to the child view with id ivMedia and
 * clears it on unbind. Binding fails if the layout lacks that image view, and a second unbind
 * throws, since the first has already nulled the target.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class PrivacyAlbumPickerAdapter$AlbumPickerHeaderHolder_ViewBinding implements Unbinder {
  public PrivacyAlbumPickerAdapter.AlbumPickerHeaderHolder target;

  @UiThread
  public PrivacyAlbumPickerAdapter$AlbumPickerHeaderHolder_ViewBinding(PrivacyAlbumPickerAdapter.AlbumPickerHeaderHolder target,
      View source) {
    this.target = target;

    target.ivMedia = Utils.findRequiredViewAsType(source, R.id.ivMedia, "field 'ivMedia'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyAlbumPickerAdapter.AlbumPickerHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMedia = null;
  }
}
