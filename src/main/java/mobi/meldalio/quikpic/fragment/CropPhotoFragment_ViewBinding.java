/*
 * Binds CropPhotoFragment's mRootCrop to the crop photo box view in its layout and clears it on
 * unbind, which throws if called twice.
 */
package mobi.meldalio.quikpic.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class CropPhotoFragment_ViewBinding implements Unbinder {
  public CropPhotoFragment target;

  @UiThread
  public CropPhotoFragment_ViewBinding(CropPhotoFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks that id; the quoted text names the field in the message.
    target.mRootCrop = Utils.findRequiredView(source, R.id.ucrop_photobox, "field 'mRootCrop'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CropPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootCrop = null;
  }
}
