/*
 * Shows a still image in the media pager using two stacked views. A SubsamplingScaleImageView
 * holds the full image, and an ImageView holds a small Glide preview. The preview is visible and
 * the full view transparent at first. hideIvPreview swaps them once the full image has loaded and,
 * when a transition is in use, the shared element has ended. Privacy items are read through
 * CryptoUtils and decoded to a bitmap. A GestureDetector on the full view turns single taps into
 * system UI toggles.
 */
package mobi.meldalio.quikpic.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import mobi.meldalio.quikpic.GlideApp;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.view.PullBackLayout;

public class ImageFragment extends BaseMediaFragment implements SubsamplingScaleImageView.OnImageEventListener {

    public SubsamplingScaleImageView mIvPhoto;
    public PullBackLayout mPullBackLayout;
    public ImageView mIvPreview;
    public GestureDetector mGestureDetector;

    @Override
    public View getTransitionView() {
        if (mMedia == null) {
            return null;
        }
        // Once hideIvPreview has started fading the preview, its alpha drops below 1 and the full
        // view is returned instead. For example, at alpha 0.5 mid-fade the transition uses
        // mIvPhoto.
        return mIvPreview.getAlpha() != 1 ? mIvPhoto : mIvPreview;
    }

    @Override
    public View getTransitionPreviewView() {
        return mIvPreview;
    }

    public static ImageFragment getInstance(Album album, Media media) {
        ImageFragment f = new ImageFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg_album", album);
        args.putParcelable("arg_media", media);

        f.setArguments(args);
        return f;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // This is a static setting, so it applies to every SubsamplingScaleImageView, not only
        // this one.
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);
        mIvPhoto.setDoubleTapZoomDuration(250);
        // Images 3000 px wide or wider get a double-tap zoom scale of 0.8; narrower ones keep the
        // library's default.
        if (mMedia.getWidth() >= 3000) {
            mIvPhoto.setDoubleTapZoomScale(0.8f);
        }
        mIvPhoto.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

        // The low-resolution preview stays visible until the full image is loaded
        mIvPreview.setVisibility(View.VISIBLE);
        // The full view is kept at alpha 0 rather than hidden, so hideIvPreview only has to raise
        // its alpha to 1.
        mIvPhoto.setAlpha(0f);
        if (mIsHasTransition) {
            // The preview carries the transition name because getTransitionView returns it while
            // its alpha is still 1.
            mIvPreview.setTransitionName(mTransitionName);
        }

        mIvPhoto.setOnImageEventListener(this);
        mGestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only once a tap cannot become a double tap, so a
                // double-tap zoom does not also toggle the system UI.
                if (mIsShowSystemUI) {
                    hideSystemUI();
                } else {
                    showSystemUI();
                }
                mIsShowSystemUI = !mIsShowSystemUI;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });

        mIvPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns false, the event passes on to the view's own zoom and
                // pan handling.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }


    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
    }

    @Override
    public void initData() {
        // Privacy items are read as bytes through CryptoUtils and decoded to a bitmap rather than by URI.
        byte[] bytes = mItemType == ItemType.PRIVACY ? CryptoUtils.getInstance().getByte(mMedia.getPath()) : null;
        // For non-privacy items bytes is null and only the URI branch runs.
        ImageSource imageSource = mItemType == ItemType.PRIVACY ? ImageSource.bitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)) : ImageSource.uri(mMedia.getPath());
        mIvPhoto.setImage(imageSource);

        // The preview skips Glide's memory cache and is keyed by the media signature. override
        // with one value bounds both sides, so a SettingHelper width of 1080 gives a 270 x 270 box
        // that centerInside fits the image into.
        GlideApp.with(mActivity)
                .load(mItemType == ItemType.PRIVACY ? new File(mMedia.getPath()) : mMedia.getPath())
                .signature(mMedia.getKeyMediaSignature())
                .error(R.drawable.bg_error)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        doStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        doStartPostponedEnterTransition();
                        return false;
                    }
                })
                .override(SettingHelper.getInstance().getWidth() / 4)
                .centerInside()
                .into(mIvPreview);


    }

    @Override
    public void onReady() {
        doStartPostponedEnterTransition();
    }

    @Override
    public void onImageLoaded() {
        // mIsMediaLoaded is set before hideIvPreview, which reads it.
        doStartPostponedEnterTransition();
        mIsMediaLoaded = true;
        hideIvPreview();
    }

    @Override
    public void onPreviewLoadError(Exception e) {

    }

    @Override
    public void onImageLoadError(Exception e) {
        doStartPostponedEnterTransition();
        // On failure the full view is removed and the preview shows the error drawable, whatever
        // the preview load produced.
        mIvPhoto.setVisibility(View.GONE);
        mIvPreview.setVisibility(View.VISIBLE);
        mIvPreview.setImageResource(R.drawable.bg_error);
    }

    @Override
    public void onPreviewReleased() {

    }

    @Override
    public void onTileLoadError(Exception e) {

    }


    @Override
    public void onSharedElementEnd() {
        super.onSharedElementEnd();
        // hideIvPreview reads mIsSharedElementEnd only after super has run.
        hideIvPreview();
    }

    public final void hideIvPreview() {
        // && binds tighter than ||, so with a transition both flags are needed and whichever of
        // onImageLoaded or onSharedElementEnd comes second triggers the swap. Without a transition
        // the first call does it.
        if (mIsSharedElementEnd && mIsMediaLoaded || !mIsHasTransition) {
            mIvPhoto.setAlpha(1f);
            mIvPreview.animate().alpha(0f).setDuration(200);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.pager_image_fragment;
    }

    @Override
    public void setWindowInsets(WindowInsets windowInsets) {

    }
}
