/*
 * Fills PlayVideoActivity's player, preview, progress and loading view fields from the source view
 * by id, after the base binding has bound its own fields.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.quikpic.R;

public class PlayVideoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity whose fields this binding fills, kept for the lifetime of the binding.
   */
  public PlayVideoActivity target;

  public PlayVideoActivity_ViewBinding(PlayVideoActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequired* throws if the id is missing from the layout and names the field in the error;
    // the AsType variants also check the view's class.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.playView, "field 'mPlayerView'", PlayerView.class);
    target.mIvPreviewPhoto = Utils.findRequiredViewAsType(source, R.id.ivPreviewPhoto, "field 'mIvPreviewPhoto'", ImageView.class);
    target.mViewPreview = Utils.findRequiredView(source, R.id.viewPreview, "field 'mViewPreview'");
    target.mViewProgress = Utils.findRequiredView(source, R.id.viewProgress, "field 'mViewProgress'");
    target.mAvLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAvLoading'", AVLoadingIndicatorView.class);
  }
}
