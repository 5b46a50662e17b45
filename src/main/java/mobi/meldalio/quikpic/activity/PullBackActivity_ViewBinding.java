/*
 * Butter Knife binding that runs the base binding first, then looks up the pullBackLayout view,
 * which must exist and be a PullBackLayout, and stores it in mPullBackLayout.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.view.PullBackLayout;

public class PullBackActivity_ViewBinding extends BaseActivity_ViewBinding {

    public PullBackActivity target;

    public PullBackActivity_ViewBinding(PullBackActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mPullBackLayout = Utils.findRequiredViewAsType(source, R.id.pullBackLayout, "field 'mPullBackLayout'", PullBackLayout.class);
    }
}
