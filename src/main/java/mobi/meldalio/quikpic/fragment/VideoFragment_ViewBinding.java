/*
 * Binds the video fragment's layout views by id onto its public fields, and routes clicks on the
 * play icon to play(). The superclass constructor and unbind handle the PullBackFragment part.
 * unbind clears the fields and detaches the click listener, and it works only once: a second call
 * finds target null and throws IllegalStateException.
 */
package mobi.meldalio.quikpic.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.quikpic.R;

public class VideoFragment_ViewBinding extends PullBackFragment_ViewBinding {
  public VideoFragment target;

  public View viewPlay;

  public VideoFragment_ViewBinding(VideoFragment target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type. The quoted text names the
    // field in that error.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.playView, "field 'mPlayerView'", PlayerView.class);
    target.mIvPreviewPhoto = Utils.findRequiredViewAsType(source, R.id.ivPreviewPhoto, "field 'mIvPreviewPhoto'", ImageView.class);
    target.mViewPreview = Utils.findRequiredView(source, R.id.viewPreview, "field 'mViewPreview'");
    target.mViewProgress = Utils.findRequiredView(source, R.id.viewProgress, "field 'mViewProgress'");
    target.mRootView = Utils.findRequiredView(source, R.id.rootViewFragment, "field 'mRootView'");
    target.mAvLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAvLoading'", AVLoadingIndicatorView.class);
    viewPlay = Utils.findRequiredView(source, R.id.ivPlay, "method 'play'");
    // The debouncing listener drops clicks that follow too quickly after one already being
    // handled, so rapid taps start play() only once.
    viewPlay.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
  }

  @Override
  public void unbind() {
    VideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayerView = null;
    target.mIvPreviewPhoto = null;
    target.mViewPreview = null;
    target.mViewProgress = null;
    target.mRootView = null;
    target.mAvLoading = null;

    viewPlay.setOnClickListener(null);
    viewPlay = null;

    // The superclass is unbound last, after this class's own fields and listener are cleared.
    super.unbind();
  }
}
