/*
 * Binds the full-image view, the pull-back layout and the preview for ImageFragment after the base
 * binding. ImageFragment declares its own mPullBackLayout, which hides the base field, so the same
 * view is assigned to both fields.
 */
package mobi.meldalio.quikpic.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.view.PullBackLayout;

public class ImageFragment_ViewBinding extends PullBackFragment_ViewBinding {
    public ImageFragment target;

    public ImageFragment_ViewBinding(ImageFragment target, View source) {
        super(target, source);
        this.target = target;

        target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'mIvPhoto'", SubsamplingScaleImageView.class);
        target.mPullBackLayout = Utils.findRequiredViewAsType(source, R.id.pullBackLayout, "field 'mPullBackLayout'", PullBackLayout.class);
        target.mIvPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'mIvPreview'", ImageView.class);
    }
}
