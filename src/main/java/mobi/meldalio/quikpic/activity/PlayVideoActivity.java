/*
 * Plays the video at the intent's data URI with ExoPlayer in an edge-to-edge window. A SubRip
 * subtitle track is merged in when FileUtils finds a subtitle file for the path. initView creates
 * the player and attaches it to the PlayerView, and initData builds and prepares the media source.
 * When the controller shows or hides, the system bars are shown or hidden and the toolbar slides
 * in or out. The player is paused in onPause and stopped and released in onDestroy.
 */
package mobi.meldalio.quikpic.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

public class PlayVideoActivity extends BaseActivity implements Player.EventListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

    public SimpleExoPlayer mPlayer;
    public PlayerView mPlayerView;
    public ImageView mIvPreviewPhoto;
    public View mViewPreview;
    public View mViewProgress;
    public AVLoadingIndicatorView mAvLoading;

    public boolean mIsShowSystemUI = true;
    public View mDecorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate so the system-UI methods have the decor view whenever
        // they are called.
        mDecorView = getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        // Applies the window insets once the layout is in place.
        setWindowInsets();
    }

    @Override
    public void initWindow(Configuration config) {
        // draw into the notch area when enabled and supported
        if (SettingHelper.getInstance().isNotch() && Utils.isAndroidP()) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
        }
        //notch immesive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowInsets();
    }

    @Override
    public boolean isNoLimit() {
        return false;
    }

    @Override
    public boolean isTransition() {
        return true;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initView() {
        // The preview overlay is hidden, and the player starts as soon as it is ready.
        mViewPreview.setVisibility(View.GONE);
        mPlayer = ExoPlayerFactory.newSimpleInstance(mActivity);
        mPlayer.addListener(this);
        mPlayer.setPlayWhenReady(true);
        mPlayerView.setPlayer(mPlayer);
        mPlayerView.setPlaybackPreparer(this);
        mPlayerView.setControllerVisibilityListener(this);
        // PlayerView's own buffering spinner is off; showBuffering fades mAvLoading instead.
        mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);

    }

    @Override
    public void initData() {
        // The intent must carry a data URI; its path is also used to look for a subtitle file.
        Uri uri = getIntent().getData();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mActivity, Util.getUserAgent(mActivity, getString(R.string.app_name)));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);

        // check subtitle
        File fileSubTitle = FileUtils.getSubTitles(uri.getPath());
        if (fileSubTitle != null) {
            // A SubRip text format with no id or language; C.TIME_UNSET leaves the subtitle
            // duration unknown.
            Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,
                    Format.NO_VALUE, null);
            MediaSource subTitleMediaSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.fromFile(fileSubTitle), subtitleFormat, C.TIME_UNSET);

            // Merging plays video and subtitles on one timeline, so the subtitle track is
            // available to PlayerView.
            MergingMediaSource mergedSource = new MergingMediaSource(mediaSource, subTitleMediaSource);
            mPlayer.prepare(mergedSource);
        } else {
            mPlayer.prepare(mediaSource);
        }

    }

    /**
     * Hides both bars and slides the toolbar up; the layout flags stay set so content does not
     * shift.
     */
    public void hideSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        showUI(false);
    }

    /**
     * Keeps the layout flags but drops HIDE_NAVIGATION and FULLSCREEN, so the bars reappear over
     * unchanged content.
     */
    public void showSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        showUI(true);
    }

    public final void showUI(boolean isShow) {
        // The toolbar moves by its own height to hide it: a 56px toolbar goes to -56, just above
        // the top edge, and back to 0 when shown.
        float y = 0;
        if (!isShow) {
            y = -mToolbar.getHeight();
        }

        mToolbar.animate().translationY(y).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    public final void setWindowInsets() {
        ViewGroup root = findViewById(R.id.rootView);
        // The status bar spacer takes the top inset as its height, and the toolbar keeps a fixed
        // height with the left and right insets as side padding. The listener removes itself and
        // consumes the insets after one run, so onConfigurationChanged calls this method again to
        // pick up new insets.
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            //status bar
            LinearLayout.LayoutParams statusLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.getSystemWindowInsetTop());
            mStatusBar.setLayoutParams(statusLayout);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbarHeight));
            mToolbar.setLayoutParams(params);
            mToolbar.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);

            // banner adaptive
            CoordinatorLayout.LayoutParams bannerLayout = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerLayout.bottomMargin = insets.getSystemWindowInsetBottom();
            bannerLayout.gravity = Gravity.BOTTOM;

            root.setOnApplyWindowInsetsListener(null);
            return insets.consumeSystemWindowInsets();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops playback; onResume does not restart it, so playback stays paused on return.
        pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop(true) also resets the player's state before release frees it; nothing happens if
        // the player was never created.
        destroy();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The screen stays on only while playback is meant to run.
        mPlayerView.setKeepScreenOn(playWhenReady);
        showBuffering(playbackState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void pause()
    {
        if (mPlayer != null)
        {
            mPlayer.setPlayWhenReady(false);
        }
    }

    public final void destroy() {
        if (mPlayer != null) {
            mPlayer.stop(true);
            mPlayer.release();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Controller visibility drives the system bars and toolbar together, and mIsShowSystemUI
        // records which state is current.
        if (visibility == View.VISIBLE) {
            showSystemUI();
            mIsShowSystemUI = true;
        } else {
            hideSystemUI();
            mIsShowSystemUI = false;
        }
    }

    public final void showBuffering(int playbackState) {
        float alpha = 0;
        // The indicator fades to full opacity only in STATE_BUFFERING and to zero in every other
        // state.
        if (playbackState == Player.STATE_BUFFERING) {
            alpha = 1f;
        }
        mAvLoading.animate().alpha(alpha);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Left empty, so pressing play on the controls does not prepare the source again.
     */
    @Override
    public void preparePlayback() {

    }
}
