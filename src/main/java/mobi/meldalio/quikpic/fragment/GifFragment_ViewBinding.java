/*
 * Binds GifFragment's GIF ImageView from the inflated layout and clears it again on unbind. The
 * base binding handles the pull-back layout, so both construction and unbind chain to it.
 */
package mobi.meldalio.quikpic.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class GifFragment_ViewBinding extends PullBackFragment_ViewBinding {
    public GifFragment target;

    public GifFragment_ViewBinding(GifFragment target, View source) {
        super(target, source);
        this.target = target;

        target.mIvGif = Utils.findRequiredViewAsType(source, R.id.ivGif, "field 'mIvGif'", ImageView.class);
    }

    @Override
    public void unbind() {
        GifFragment target = this.target;
        // A second unbind call throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvGif = null;

        super.unbind();
    }
}
