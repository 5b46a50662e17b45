/*
 * Runs the parent RecyclerViewActivity binding, then sets MainActivity's toolbar title TextView
 * and its tempMenu view. Both lookups are required and throw if the view is absent or, for the
 * title, not a TextView.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class MainActivity_ViewBinding extends RecyclerViewActivity_ViewBinding {
    public MainActivity target;


    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbar, "field 'mTvTitle'", TextView.class);
        target.mTempMenu = Utils.findRequiredView(source, R.id.tempMenu, "field 'mTempMenu'");
    }
}
