/*
 * Runs the parent binding first, then sets InfoActivity.mRecyclerView from R.id.recyclerView.
 * findRequiredViewAsType throws if that view is missing or not a RecyclerView.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class InfoActivity_ViewBinding extends PullBackActivity_ViewBinding {
    public InfoActivity target;

    @UiThread
    public InfoActivity_ViewBinding(InfoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }
}
