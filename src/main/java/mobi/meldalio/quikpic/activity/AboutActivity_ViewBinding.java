/*
 * Binds the about screen's views to its activity. After the base binding runs, the constructor
 * stores the version text view in mTvVersion. It then wires three views so a tap calls
 * onClickRate, onClickFeedback or onClickShare. Each view must exist in the source; a missing id
 * makes the lookup throw, with the quoted description naming the field or method. The click
 * listeners are debounced, so quick repeat taps are dropped. References to the clickable views are
 * kept in fields.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
  public AboutActivity target;

  public View viewRate;

  public View viewFeedback;

  public View viewShare;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'mTvVersion'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.viewRate, "method 'onClickRate'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewFeedback, "method 'onClickFeedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewShare, "method 'onClickShare'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }
}
