/*
 * Binds BaseDetailAlbumActivity's empty, loading, root and toolbar-count views by id after the
 * parent binding runs. Each lookup is required, so a missing view fails at bind time.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class BaseDetailAlbumActivity_ViewBinding extends RecyclerViewActivity_ViewBinding {
    public BaseDetailAlbumActivity target;

    public BaseDetailAlbumActivity_ViewBinding(BaseDetailAlbumActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mViewEmpty = Utils.findRequiredView(source, R.id.viewEmpty, "field 'mViewEmpty'");
        target.mViewLoading = Utils.findRequiredView(source, R.id.loadingView, "field 'mViewLoading'");
        target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
        target.mTvToolbarSum = Utils.findRequiredViewAsType(source, R.id.tvToolbarSum, "field 'mTvToolbarSum'", TextView.class);
    }
}
