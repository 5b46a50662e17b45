/*
 * Connects AdjustmentFragment to its layout. The constructor finds the ruler, progress label and
 * bottom bar by id, stores them in the fragment, and routes clicks on the reset view to
 * onClickReset; unbind clears those fields and the click listener.
 */
package mobi.meldalio.quikpic.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.ss.bottomnavigation.BottomNavigation;

import mobi.meldalio.quikpic.R;

public class AdjustmentFragment_ViewBinding implements Unbinder {
  public AdjustmentFragment target;

  public View viewReset;

  @UiThread
  public AdjustmentFragment_ViewBinding(final AdjustmentFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id; the quoted text names the field in that
    // message.
    target.mRulerValuePicker = Utils.findRequiredViewAsType(source, R.id.rulerView, "field 'mRulerValuePicker'", RulerValuePicker.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tvTextProgress, "field 'mTvProgress'", TextView.class);
    target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigationView'", BottomNavigation.class);
    view = Utils.findRequiredView(source, R.id.tvReset, "method 'onClickReset'");
    viewReset = view;
    // The debouncing listener ignores clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReset();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdjustmentFragment target = this.target;
    // A second unbind throws, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRulerValuePicker = null;
    target.mTvProgress = null;
    target.mBottomNavigationView = null;

    viewReset.setOnClickListener(null);
    viewReset = null;
  }
}
