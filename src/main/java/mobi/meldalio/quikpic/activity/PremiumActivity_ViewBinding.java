/*
 * Binds PremiumActivity's layout views to its public fields and wires the GO button and the
 * lifetime panel to onClickGO and onClickLifetime. The base binding runs first for the inherited
 * views. Each lookup uses ButterKnife's required helpers, which throw with the quoted field
 * description when an id is missing from the layout. The clicked views are also kept in btnGoView
 * and lifetimeView.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

/**
 * Class for UI widget.
 */
public class PremiumActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * Activity whose fields this binding fills; the click listeners call back into it.
     */
    public PremiumActivity target;

    /**
     * Views that received click listeners, held alongside the target.
     */
    public View btnGoView;
    public View lifetimeView;

    public PremiumActivity_ViewBinding(PremiumActivity target, View source) {
        super(target, source);

        this.target = target;

        //region View binding
        View view;
        // The GO button needs both the field assignment and a click listener, so the found view is
        // kept in a local before being cast to Button.
        view = Utils.findRequiredView(source, R.id.btnGo, "field 'mBtnGo' and method 'onClickGO'");
        target.mBtnGo = Utils.castView(view, R.id.btnGo, "field 'mBtnGo'", Button.class);
        btnGoView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so one press starts at most one
        // purchase call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGO();
            }
        });
        // The yearly panel is bound as a field only; no click listener is attached to it here.
        target.mViewYear = Utils.findRequiredView(source, R.id.viewYear, "field 'mViewYear'");
        view = Utils.findRequiredView(source, R.id.viewLifetime, "field 'mViewLifetime' and method 'onClickLifetime'");
        target.mViewLifetime = view;
        lifetimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLifetime();
            }
        });
        // The remaining text views are only looked up and type-checked as TextView; none gets a
        // listener.
        target.mTvHeaderYear = Utils.findRequiredViewAsType(source, R.id.tvHeaderYear, "field 'mTvHeaderYear'", TextView.class);
        target.mTvHeaderLifetime = Utils.findRequiredViewAsType(source, R.id.tvHeaderLifetime, "field 'mTvHeaderLifetime'", TextView.class);
        target.mTvYear = Utils.findRequiredViewAsType(source, R.id.tvYear, "field 'mTvYear'", TextView.class);
        target.mTvLifetime = Utils.findRequiredViewAsType(source, R.id.tvLifetime, "field 'mTvLifetime'", TextView.class);
        target.mTvYearPrice = Utils.findRequiredViewAsType(source, R.id.tvYearPrice, "field 'mTvYearPrice'", TextView.class);
        target.mTvLifetimePrice = Utils.findRequiredViewAsType(source, R.id.tvLifetimePrice, "field 'mTvLifetimePrice'", TextView.class);
        //endregion
    }

}
