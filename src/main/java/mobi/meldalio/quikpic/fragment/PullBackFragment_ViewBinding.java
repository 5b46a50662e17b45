/*
 * Finds the required PullBackLayout by id and assigns it to the fragment. unbind clears that field
 * and throws IllegalStateException on a second call, because the first call set target to null.
 */
package mobi.meldalio.quikpic.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.view.PullBackLayout;

public class PullBackFragment_ViewBinding implements Unbinder {
    public PullBackFragment target;

    public PullBackFragment_ViewBinding(PullBackFragment target, View source) {
        this.target = target;

        target.mPullBackLayout = Utils.findRequiredViewAsType(source, R.id.pullBackLayout, "field 'mPullBackLayout'", PullBackLayout.class);
    }

    @Override
    public void unbind() {
        PullBackFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPullBackLayout = null;
    }
}
