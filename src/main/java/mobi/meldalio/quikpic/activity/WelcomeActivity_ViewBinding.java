/*
 * Connects the btnGrant button in WelcomeActivity's layout to onClickGrant; the activity has no
 * bound fields, so only the listener is set. The debouncing listener drops rapid repeat taps, so a
 * quick double tap does not start two permission requests.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class WelcomeActivity_ViewBinding extends BaseActivity_ViewBinding {
    public WelcomeActivity target;

    public View view7f09005a;

    public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
        super(target, source);

        this.target = target;

        View view = Utils.findRequiredView(source, R.id.btnGrant, "method 'onClickGrant'");
        view7f09005a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGrant();
            }
        });
    }
}
