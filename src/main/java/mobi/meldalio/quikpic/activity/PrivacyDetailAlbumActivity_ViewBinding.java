/*
 * Binds the empty-album placeholder of PrivacyDetailAlbumActivity so a tap calls onClickEmptyView,
 * after the base binding has handled the inherited views. The placeholder is found with
 * ButterKnife's required lookup, which throws if the layout has no such id, and the view is kept
 * in emptyView.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

/**
 * Class for UI widget.
 */
public class PrivacyDetailAlbumActivity_ViewBinding extends BaseDetailAlbumActivity_ViewBinding {

    public PrivacyDetailAlbumActivity target;

    public View emptyView;

    public PrivacyDetailAlbumActivity_ViewBinding(PrivacyDetailAlbumActivity target,
            View source) {
        super(target, source);

        this.target = target;

        //region View binding
        View view;

        // Only a click method is bound here; no field of the activity receives the view.
        view = Utils.findRequiredView(source, R.id.viewEmpty, "method 'onClickEmptyView'");
        emptyView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so one press opens the picker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEmptyView();
            }
        });
        //endregion
    }

}
