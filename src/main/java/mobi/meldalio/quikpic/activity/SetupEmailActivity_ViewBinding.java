/*
 * Fills SetupEmailActivity's view fields from the inflated layout and wires the Next button to
 * onClickBtnNext. mEInput must be set before SetupEmailActivity.initView runs, because that method
 * registers a text watcher on it.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class SetupEmailActivity_ViewBinding extends BaseActivity_ViewBinding {
    public SetupEmailActivity target;

    public View view7f09005d;

    public SetupEmailActivity_ViewBinding(final SetupEmailActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mEInput = Utils.findRequiredViewAsType(source, R.id.eTvInput, "field 'mEInput'", EditText.class);
        // One lookup serves both the field and the click handler; findRequiredView throws if
        // btnNext is absent, and the description string names both uses for that error.
        View view = Utils.findRequiredView(source, R.id.btnNext, "field 'mBtnNext' and method 'onClickBtnNext'");
        target.mBtnNext = Utils.castView(view, R.id.btnNext, "field 'mBtnNext'", Button.class);
        view7f09005d = view;
        // The debouncing listener drops taps that follow too quickly, so a double tap does not
        // start two mail requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBtnNext();
            }
        });
        target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmailWarning, "field 'mTvEmail'", TextView.class);
    }
}
