/*
 * Shows one animated GIF from a media item in the media pager. Glide decodes it as a GifDrawable
 * into mIvGif, which is also the view handed out for the shared-element transition, and both a
 * successful and a failed load call doStartPostponedEnterTransition. Playback starts when the
 * shared-element transition ends and on each resume, and stops on pause. Tapping the image
 * switches between showing and hiding the system UI.
 */
package mobi.meldalio.quikpic.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import mobi.meldalio.quikpic.GlideApp;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;

public class GifFragment extends BaseMediaFragment implements View.OnClickListener {

    public ImageView mIvGif;

    /**
     * Puts the album and media into the arguments Bundle under the keys "arg_album" and
     * "arg_media", then returns the new fragment.
     */
    public static GifFragment getInstance(Album album, Media media) {
        GifFragment f = new GifFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg_album", album);
        args.putParcelable("arg_media", media);

        f.setArguments(args);
        return f;
    }

    @Override
    public View getTransitionView() {
        return mIvGif;
    }

    @Override
    public View getTransitionPreviewView() {
        // The one GIF view serves as both the transition view and its preview, where ImageFragment
        // uses two separate views.
        return getTransitionView();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mIvGif.setOnClickListener(this);
        if (mIsHasTransition) {
            mIvGif.setTransitionName(mTransitionName);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Privacy items are loaded from a File and all others from the path string. Both listener
        // callbacks return false, so Glide still puts the GIF or the error result into mIvGif as
        // usual.
        GlideApp.with(mActivity)
                .asGif()
                .load(mItemType == ItemType.PRIVACY ? new File(mMedia.getPath()) : mMedia.getPath())
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        doStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        doStartPostponedEnterTransition();
                        return false;
                    }
                })
                .into(mIvGif);
    }

    @Override
    public int getContentView() {
        return R.layout.pager_gif_fragment;
    }

    @Override
    public void setWindowInsets(WindowInsets windowInsets) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ivGif:
                // mIsShowSystemUI is flipped after the call, so it records what is now on screen:
                // true after showSystemUI, false after hideSystemUI.
                if (mIsShowSystemUI) {
                    hideSystemUI();
                } else {
                    showSystemUI();
                }
                mIsShowSystemUI = !mIsShowSystemUI;
                break;
        }
    }

    @Override
    public void onSharedElementEnd() {
        super.onSharedElementEnd();
        startGif();
    }

    public void startGif() {
        // Does nothing until the view holds a GifDrawable, for example when onResume runs before
        // Glide has finished loading.
        Drawable drawable = mIvGif.getDrawable();
        if (drawable != null && drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.setVisible(true, true);
            // setVisible resumes only a started GIF; start undoes stopGif's stop.
            gifDrawable.start();
        }
    }

    public void stopGif() {
        Drawable drawable = mIvGif.getDrawable();
        if (drawable != null && drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the GIF from animating while the page is paused; onResume restarts
        // it.
        stopGif();
    }

    @Override
    public void onResume() {
        super.onResume();
        startGif();
    }
}
