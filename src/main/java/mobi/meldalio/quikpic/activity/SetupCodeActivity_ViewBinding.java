/*
 * Butter Knife binding for SetupCodeActivity. It fetches six required text views by id and keeps
 * the login button in view7f09005c. The button's click listener calls onClickBtnLogin.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class SetupCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  public SetupCodeActivity target;

  public View view7f09005c;

  public SetupCodeActivity_ViewBinding(final SetupCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTvResend = Utils.findRequiredViewAsType(source, R.id.tvResend, "field 'mTvResend'", TextView.class);
    target.mTvSum = Utils.findRequiredViewAsType(source, R.id.tvSum, "field 'mTvSum'", TextView.class);
    target.mEvInput = Utils.findRequiredViewAsType(source, R.id.eTvInput, "field 'mEvInput'", EditText.class);
    target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'mTvCode'", TextView.class);
    target.mTvNotYou = Utils.findRequiredViewAsType(source, R.id.tvNotYou, "field 'mTvNotYou'", TextView.class);
    target.mTvWelcomeBack = Utils.findRequiredViewAsType(source, R.id.tvWelcomeBack, "field 'mTvWelcomeBack'", TextView.class);
    view7f09005c = Utils.findRequiredView(source, R.id.btnLogin, "method 'onClickBtnLogin'");
    // DebouncingOnClickListener ignores clicks that arrive right after an accepted one, so a fast
    // double tap triggers a single login attempt.
    view7f09005c.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnLogin();
      }
    });
  }
}
