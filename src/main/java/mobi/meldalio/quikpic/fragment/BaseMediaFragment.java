/*
 * Base for a pager page that shows one Media of an album inside BaseImagePagerActivity. initBundle
 * reads the media and album, decides whether this page takes part in the shared element enter
 * transition, and copies the activity's system UI state. Subclasses supply the views used for the
 * transition and handle window insets.
 */
package mobi.meldalio.quikpic.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.activity.BaseImagePagerActivity;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;

public abstract class BaseMediaFragment extends PullBackFragment {

    public boolean mIsHasTransition = false;
    public boolean mIsShowSystemUI = true;
    public boolean mIsSharedElementEnd = false;
    public boolean mIsMediaLoaded = false;
    public Media mMedia;
    public Album mAlbum;
    public ItemType mItemType;
    public String mTransitionName;

    @Override
    public void initBundle(Bundle bundle) {
        if (bundle != null) {
            mMedia = bundle.getParcelable("arg_media");
            mAlbum = bundle.getParcelable("arg_album");
            // True only for the page whose media id equals the activity's selected id while the
            // activity needs a transition; a non-null bundle must hold arg_media, since its id is
            // read directly.
            mIsHasTransition = mMedia.getId().equals(getImagePagerActivity().mIdSelected) && getImagePagerActivity().mIsNeedTransition;
            mTransitionName = mMedia.getId();
            mItemType = mMedia.getItemType();
        }
        mIsShowSystemUI = getImagePagerActivity().mIsShowSystemUI;
    }

    public BaseImagePagerActivity getImagePagerActivity() {
        return (BaseImagePagerActivity) mActivity;
    }

    public void hideSystemUI() {
        getImagePagerActivity().hideSystemUI();
    }

    public void showSystemUI() {
        getImagePagerActivity().showSystemUI();
    }

    public void doStartPostponedEnterTransition() {
        // Only the page matched in initBundle releases the activity's postponed enter transition.
        if (mIsHasTransition) {
            mActivity.startPostponedEnterTransition();
        }
    }

    public void onSharedElementEnd() {
        mIsSharedElementEnd = true;
    }

    public abstract View getTransitionView();

    public abstract View getTransitionPreviewView();

    public abstract void setWindowInsets(WindowInsets windowInsets);

    @Override
    public boolean isSupportPullUp() {
        return true;
    }
}
