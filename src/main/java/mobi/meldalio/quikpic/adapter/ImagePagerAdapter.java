/*
 * Supplies one fragment per media item to a pager, choosing a video, GIF or still-image fragment
 * by the item's type. A position-keyed map tracks the fragments the pager currently holds, filled
 * in instantiateItem and emptied in destroyItem, so callers can reach a live page through
 * getRegisteredFragment.
 */
package mobi.meldalio.quikpic.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.fragment.GifFragment;
import mobi.meldalio.quikpic.fragment.ImageFragment;
import mobi.meldalio.quikpic.fragment.VideoFragment;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.MediaUtils;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Media> mMedias;
    /**
     * Holds only pages currently attached; a position not held returns null from
     * getRegisteredFragment.
     */
    public SparseArray<Fragment> registeredFragments = new SparseArray<>();
    public Album mAlbum;

    public ImagePagerAdapter(FragmentManager fm, Album album, ArrayList<Media> medias) {
        super(fm);
        mMedias = medias;
        mAlbum = album;
    }

    @Override
    public Fragment getItem(int position) {
        Media media = mMedias.get(position);
        if (media.getMediaType() == MediaType.VIDEO) {
            return VideoFragment.getInstance(mAlbum, media);
        } else {
            // The video check comes first, so a video is never given the GIF fragment.
            if (MediaUtils.getInstance().isGif(media))
                return GifFragment.getInstance(mAlbum, media);
            return ImageFragment.getInstance(mAlbum, media);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mMedias == null ? 0 : mMedias.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages, so
        // edits to the media list show up.
        return POSITION_NONE;
    }
}
