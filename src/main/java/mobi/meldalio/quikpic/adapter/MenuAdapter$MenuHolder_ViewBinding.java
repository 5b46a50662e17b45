/*
 * Binds a menu holder's title and icon fields to the child views with ids tvTitle and ivIcon, and
 * clears both on unbind. The target is kept until unbind, which nulls it first so that any later
 * unbind throws.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class MenuAdapter$MenuHolder_ViewBinding implements Unbinder {
  public MenuAdapter$MenuHolder target;

  @UiThread
  public MenuAdapter$MenuHolder_ViewBinding(MenuAdapter$MenuHolder target, View source) {
    this.target = target;

    // Both lookups fail at binding time if the layout lacks either view.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'mIvIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuAdapter$MenuHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mIvIcon = null;
  }
}
