/*
 * Butter Knife binding that fetches only the title text view. The activity looks up its other
 * views itself with findViewById.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class ResetPasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  public ResetPasswordActivity target;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTvResetPass = Utils.findRequiredViewAsType(source, R.id.tvResetPass, "field 'mTvResetPass'", TextView.class);
  }
}
