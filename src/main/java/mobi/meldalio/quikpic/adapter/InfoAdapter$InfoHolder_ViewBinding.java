/*
 * Looks up the four child views of an info row by id and stores them in the holder's public
 * fields, and clears them again on unbind. The constructor has to run before the holder's bind
 * touches those fields.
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

public class InfoAdapter$InfoHolder_ViewBinding implements Unbinder {
  public InfoAdapter.InfoHolder target;

  @UiThread
  public InfoAdapter$InfoHolder_ViewBinding(InfoAdapter.InfoHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks that id or the view has another type, so a
    // layout change shows up when the holder is created rather than in bind.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvSum = Utils.findRequiredViewAsType(source, R.id.tvSum, "field 'mTvSum'", TextView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'mIvIcon'", ImageView.class);
    target.mIvIcon2 = Utils.findRequiredViewAsType(source, R.id.ivIcon2, "field 'mIvIcon2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoAdapter.InfoHolder target = this.target;
    // Unbind works only once: the first call nulls the target, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvSum = null;
    target.mIvIcon = null;
    target.mIvIcon2 = null;
  }
}
