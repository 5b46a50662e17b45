/*
 * Shows one video as a pager page. A still preview is loaded with Glide, and an ExoPlayer is
 * prepared from the file path but is not started. The play icon, wired up by the view binding,
 * calls play(), which fades the preview out and starts playback. Privacy items take their preview
 * from a separate thumb file and their stream through EncryptedFileDataSourceFactory, while other
 * items use the thumbnail models and DefaultDataSourceFactory. A subtitle file found by FileUtils
 * is merged in as SubRip text. The player is created in initView, paused in onPause or when the
 * page is hidden, and released in onDestroy. Controller visibility toggles the system UI unless a
 * pull gesture is in progress.
 */
package mobi.meldalio.quikpic.fragment;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import mobi.meldalio.quikpic.GlideApp;
import mobi.meldalio.quikpic.GlideRequest;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.encrypt.EncryptedFileDataSourceFactory;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.ModelThumbnailVideo;
import mobi.meldalio.quikpic.model.ModelThumbnailVideoLarge;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

public class VideoFragment extends BaseMediaFragment implements Player.EventListener,
    PlaybackPreparer,
    PlayerControlView.VisibilityListener {

  /**
   * These fields are filled from the layout by VideoFragment_ViewBinding and set to null again by
   * its unbind.
   */
  public PlayerView mPlayerView;
  public ImageView mIvPreviewPhoto;
  public View mViewPreview;
  public View mViewProgress;
  public View mRootView;
  public AVLoadingIndicatorView mAvLoading;

  /**
   * Created in initView and stopped and released in destroy; the null checks in pause and destroy
   * cover calls made before initView.
   */
  public SimpleExoPlayer mPlayer;
  /**
   * Set only by a source-type playback error. After that, a play request hands the file to another
   * app instead of playing it here.
   */
  public boolean mIsPlayerError;
  /**
   * True from onPullStart until onPullCancel. While it is set, changes to controller visibility do
   * not toggle the system UI.
   */
  public boolean mIsPull = false;

  /**
   * Album and media travel in the arguments bundle, so they are restored when Android recreates
   * the fragment.
   */
  public static VideoFragment getInstance(Album album, Media media) {
    VideoFragment f = new VideoFragment();
    Bundle b = new Bundle();
    b.putParcelable("arg_album", album);
    b.putParcelable("arg_media", media);
    f.setArguments(b);
    return f;
  }

  @Override
  public int getContentView() {
    return R.layout.pager_video_fragment;
  }

  @Override
  public void initView(View view) {
    super.initView(view);
    setWindowInsets();

    mPlayer = ExoPlayerFactory.newSimpleInstance(mActivity);
    mPlayer.addListener(this);
    mPlayerView.setPlayer(mPlayer);
    mPlayerView.setPlaybackPreparer(this);
    mPlayerView.setControllerVisibilityListener(this);
    // PlayerView's own buffering spinner is off because mAvLoading is driven by showBuffering
    // instead. The player view stays invisible until hideViewPreview reveals it, so the preview
    // image is what shows first.
    mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
    mPlayerView.setVisibility(View.INVISIBLE);

    // With a shared-element transition, the preview image gets the transition name and becomes the
    // shared view, and the loading spinner is hidden.
    if (mIsHasTransition) {
      mAvLoading.setVisibility(View.GONE);
      mIvPreviewPhoto.setTransitionName(mTransitionName);
    }
  }

  @Override
  public void initData() {
    // A privacy item's thumb file is decoded at frame 0 and bypasses both the memory and the disk
    // cache. Both callbacks start the postponed enter transition on success and on failure alike,
    // so the transition cannot stay stuck. Returning false lets Glide go on to set the image or
    // the error itself.
    if (mItemType == ItemType.PRIVACY) {
      GlideApp.with(this.mActivity)
          .applyDefaultRequestOptions(new RequestOptions().frame(0))
          .load(FileUtils.getFileVideoThumb(mMedia.getPath()))
          .skipMemoryCache(true)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                Target<Drawable> target,
                boolean isFirstResource) {
              doStartPostponedEnterTransition();
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                Target<Drawable> target,
                DataSource dataSource, boolean isFirstResource) {
              doStartPostponedEnterTransition();
              return false;
            }
          })
          .dontAnimate()
          .fitCenter()
          .into(mIvPreviewPhoto);
    } else {
      RequestListener requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
            boolean isFirstResource) {
          doStartPostponedEnterTransition();
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model,
            Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
          doStartPostponedEnterTransition();
          return false;
        }
      };

      // This small thumbnail is shown while the large frame loads. Only this request carries the
      // listener, so the enter transition starts as soon as the quick thumbnail finishes or fails.
      GlideRequest<Drawable> quickThumbnail =
          GlideApp.with(this.mActivity)
              .load(new ModelThumbnailVideo(mMedia.getId(), mMedia.getPath()))
              .listener(requestListener)
              .fitCenter();
      GlideApp.with(this.mActivity)
          .applyDefaultRequestOptions(new RequestOptions().frame(0))
          .load(new ModelThumbnailVideoLarge(mMedia.getId(), mMedia.getPath()))
          .skipMemoryCache(true)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .thumbnail(quickThumbnail)
          .dontAnimate()
          .fitCenter()
          .into(mIvPreviewPhoto);
    }

    Uri mediaURI = Uri.fromFile(new File(mMedia.getPath()));

    ProgressiveMediaSource mediaSource;
    // Extractor workaround flags
    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
    // These extractor flags apply to every source built from this factory: fragmented MP4 and MP4
    // ignore edit lists, and TS allows non-IDR keyframes and detects access units.
    extractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
    extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
        | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
    extractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);

    com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    // The chosen factory is kept in dataSourceFactory, so a subtitle file is read through the same
    // factory. For privacy items, that means the encrypted one.
    if (mItemType == ItemType.PRIVACY) {
      dataSourceFactory = new EncryptedFileDataSourceFactory();
      mediaSource =
          new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
              .createMediaSource(mediaURI);
    } else {
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this.mActivity)
          .build();
      dataSourceFactory = new DefaultDataSourceFactory(this.mActivity,
          Util.getUserAgent(this.mActivity, getString(R.string.app_name)),
          bandwidthMeter);
      mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
          .createMediaSource(mediaURI);
    }
    File subtitleFile = FileUtils.getSubTitles(mediaURI.getPath());
    if (subtitleFile != null) {
      Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,
          Format.NO_VALUE, null);
      MediaSource textMediaSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
          .createMediaSource(Uri.fromFile(subtitleFile), textFormat, C.TIME_UNSET);
      MergingMediaSource mergedSource =
          new MergingMediaSource(mediaSource, textMediaSource);
      // prepare only buffers. playWhenReady is never set here, so playback waits for play().
      mPlayer.prepare(mergedSource);
    } else {
      mPlayer.prepare(mediaSource);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    pause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    destroy();
  }

  /**
   * When the pager moves this page out of view, playback is paused and its position is kept.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      pause();
    }
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
  }

  /**
   * Switches back to the still image for the exit transition. It hides the player and restores the
   * preview's alpha, which hideViewPreview faded to 0.
   */
  @Override
  public View getTransitionView() {
    mPlayerView.setVisibility(View.GONE);
    mViewPreview.setAlpha(1.0f);
    mViewPreview.setVisibility(View.VISIBLE);
    return mIvPreviewPhoto;
  }

  @Override
  public View getTransitionPreviewView() {
    return getTransitionView();
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  /**
   * Once a source error has been seen, any request to play opens the file through Utils.playVia,
   * except for privacy items, which get nothing. Otherwise the spinner follows the buffering
   * state, and the screen is kept on only while playWhenReady is set.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (playWhenReady && mIsPlayerError) {
      if (mItemType != ItemType.PRIVACY) {
        Uri mediaURI = Uri.fromFile(new File(mMedia.getPath()));
        Utils.playVia(mActivity, mediaURI);
      }
    } else {
      showBuffering(playbackState);
      mPlayerView.setKeepScreenOn(playWhenReady);
    }
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
  }

  /**
   * Only source errors set the flag. Other error types are ignored here.
   */
  @Override
  public void onPlayerError(ExoPlaybackException e) {
    if (e != null) {
      if (e.type == ExoPlaybackException.TYPE_SOURCE) {
        mIsPlayerError = true;
      }
    }
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
  }

  @Override
  public void onSeekProcessed() {
  }

  @Override
  public void onResume() {
    super.onResume();
    mPlayerView.showController();
  }

  /**
   * setPlayWhenReady(false) pauses without dropping the prepared source, so play() can resume from
   * the same position.
   */
  public final void pause() {
    super.onPause();
    if (mPlayer != null) {
      mPlayer.setPlayWhenReady(false);
    }
  }

  /**
   * stop(true) resets the player and drops its media source, and release then frees it. After
   * this, the player cannot be used again.
   */
  public final void destroy() {
    if (mPlayer != null) {
      mPlayer.stop(true);
      mPlayer.release();
    }
  }

  /**
   * The state is recorded in mIsShowSystemUI so that onPullCancel knows whether to bring the
   * controller back.
   */
  @Override
  public void onVisibilityChange(int visibility) {
    if (!mIsPull) {
      if (visibility == View.VISIBLE) {
        showSystemUI();
        mIsShowSystemUI = true;
      } else {
        hideSystemUI();
        mIsShowSystemUI = false;
      }
    }
  }

  @Override
  public void onSharedElementEnd() {
    super.onSharedElementEnd();
  }

  /**
   * The player is made visible under the preview first, then the preview fades out over 200 ms and
   * is set to GONE when the fade ends. getTransitionView reverses this.
   */
  public final void hideViewPreview() {
    mPlayerView.setVisibility(View.VISIBLE);
    mViewPreview.animate()
        .alpha(0.0f)
        .setDuration(200)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {

          }

          @Override
          public void onAnimationEnd(Animator animation) {
            mViewPreview.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
  }

  /**
   * This is a one-shot listener. It lays out the progress view from the first insets it receives,
   * removes itself, and consumes the system window insets so that the children do not get them.
   */
  public final void setWindowInsets() {
    mRootView.setOnApplyWindowInsetsListener((v, insets) -> {
      setWindowInsets(insets);
      mRootView.setOnApplyWindowInsetsListener(null);
      return insets.consumeSystemWindowInsets();
    });
  }

  /**
   * The progress view is one toolbar height tall. It sits above the bottom inset by its own height
   * plus a small padding, and its side margins match the side insets. For example, a 48 px bottom
   * inset, a 56 px toolbar height and 8 px of padding give a bottom margin of 112 px.
   */
  @Override
  public void setWindowInsets(WindowInsets insets) {
    int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
    int progressSize = mActivity.getResources().getDimensionPixelSize(R.dimen.toolbarHeight);

    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, progressSize);
    flp.bottomMargin = insets.getSystemWindowInsetBottom() + progressSize + padding;
    flp.leftMargin = insets.getSystemWindowInsetLeft();
    flp.rightMargin = insets.getSystemWindowInsetRight();
    flp.gravity = Gravity.BOTTOM;
    mViewProgress.setLayoutParams(flp);
  }

  @Override
  public void onPullStart() {
    mIsPull = true;
    mPlayerView.hideController();
  }

  /**
   * The controller comes back only if the system UI was showing before the pull started.
   */
  @Override
  public void onPullCancel() {
    if (mIsShowSystemUI) {
      mPlayerView.showController();
    }
    mIsPull = false;
  }

  /**
   * Only the alpha changes, so the spinner keeps its visibility. It is fully opaque in
   * STATE_BUFFERING and transparent in every other state.
   */
  public final void showBuffering(int state) {
    mAvLoading.animate().alpha(state == Player.STATE_BUFFERING ? 1.0f : 0.0f);
  }

  /**
   * PlayerView calls this when play is pressed while the player is idle. Here it does nothing.
   */
  @Override
  public void preparePlayback() {
  }

  /**
   * This relies on initView having already created mPlayer.
   */
  public void play() {
    hideViewPreview();
    mPlayer.setPlayWhenReady(true);
  }
}
