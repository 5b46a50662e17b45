/*
 * Shows the contents of one private album and runs the toolbar actions on the selected items held
 * in mHashSelected. Loading goes through AdvancedLoader, keyed by the album id for the first load
 * and "dataChanged_" plus the id for reloads. Move, copy, move-out and delete go through
 * MediaUtils, and their callbacks post EventBus events. The subscribers here remove items from the
 * adapter or set mIsDataChanged, and onResume turns that flag into a reload. Sharing decrypts the
 * selection into temporary files listed in mTmps, which are deleted when the share returns or the
 * screen is destroyed.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.adapter.DetailAlbumAdapter;
import mobi.meldalio.quikpic.adapter.PrivacyDetailAlbumAdapter;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.eventbus.EventAlbumChangedPrivacy;
import mobi.meldalio.quikpic.eventbus.EventDeletedPrivacy;
import mobi.meldalio.quikpic.eventbus.EventEditedPrivacy;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IDecrypTo;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacyDetailAlbumActivity extends BaseDetailAlbumActivity implements IMediaListener {

    /**
     * Decrypted copies made for the last share; they must be deleted so plain copies do not stay
     * on disk past the share.
     */
    public ArrayList<File> mTmps = new ArrayList<>();

    /**
     * Passes the tapped view's on-screen x and y as extras so the new screen can start its
     * transition from that spot.
     */
    public static void startWithTransition(Activity context, View transitionView, Album album) {
        Intent starter = new Intent(context, PrivacyDetailAlbumActivity.class);
        starter.putExtra("extra_album", album);
        int[] startingLocation = new int[2];
        transitionView.getLocationOnScreen(startingLocation);
        starter.putExtra("extra_transition_x", startingLocation[0]);
        starter.putExtra("extra_transition_y", startingLocation[1]);

        context.startActivity(starter);
    }

    @Override
    public void initView() {
        super.initView();
        mActionToolbar.inflateMenu(R.menu.action_menu_detail_album_privacy);
        mToolbar.inflateMenu(R.menu.menu_detail_privacy);
        mToolbar.setOnMenuItemClickListener(this);
    }

    public void onClickEmptyView() {
        // Opens the general album picker with option 5 and this album's path, the same call as the
        // add menu item.
        AlbumPickerActivity.start(mActivity, 5, mAlbum.getPath());
    }

    @Override
    public int getSystemViewColor() { return ContextCompat.getColor(mActivity, R.color.colorToolbarSecure); }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Move and copy open the private picker with options 1 and 2, and move-out opens the
        // general picker with option 7; the chosen album arrives later through doMove, doCopy or
        // doMoveOut. The method returns false in every case.
        switch (menuItem.getItemId()) {
            case R.id.action_share:
                share();
                break;
            case R.id.action_select_all:
                selectAll();
                break;
            case R.id.action_add:
                AlbumPickerActivity.start(mActivity, 5, mAlbum.getPath());
                break;
            case R.id.action_move_to:
                PrivacyAlbumPickerActivity.start(mActivity, 1);
                break;
            case R.id.action_copy_to:
                PrivacyAlbumPickerActivity.start(mActivity, 2);
                break;
            case R.id.action_move_out:
                AlbumPickerActivity.start(mActivity, 7);
                break;
            case R.id.action_find_large_file:
                onFindLargeSize();
                break;
            case R.id.action_delete:
                // Passes this activity as the listener, so a finished delete ends in
                // onResultMedias below.
                MediaUtils.getInstance().delete(mActivity, mHashSelected, this, true);
                break;
        }
        return false;
    }

    @Override
    public void startPager(View view, int position) {
        // Opens the pager at the tapped item, casting the adapter entry to Media.
        PrivacyImagePagerActivity.startWithTransition(this, view, mAlbum, (Media) mDetailAlbumAdapter.getMedias().get(position));
    }

    public final void share() {
        // Shares up to 10 items, each at most 104857600 bytes (100 × 1024 × 1024). For example, 11
        // selected items show the limit toast, one 150 MB item shows the size toast, and an empty
        // selection does nothing.
        int limit = 10;
        if (mHashSelected.size() > 0) {
            if (mHashSelected.size() <= limit) {
                ArrayList<Media> items = new ArrayList(mHashSelected.values());
                for (Media mediaItem : items) {
                    // check max share
                    if (mediaItem.getSize() > 104857600L) {
                        DialogUtils.getInstance().showToast(mActivity, getString(R.string.mgs_warning_share_privacy, Utils.formatFileSize(104857600L)), Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Media in the private area is decrypted to temporary files first, and only then
                // shared through content URIs.
                MediaUtils.getInstance().decrypTo(mActivity, mHashSelected, new IDecrypTo() {
                    @Override
                    public void onResult(final ArrayList<File> files) {
                        // Replaces the list with this share's files; onActivityResult and
                        // onDestroy delete whatever it holds.
                        mTmps = files;
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (File file : files) {
                            Uri uri = Utils.createContentUri(mActivity, file.getAbsolutePath());
                            uris.add(uri);
                        }
                        Utils.share(mActivity, uris);
                    }
                });
            } else {
                String message = getString(R.string.mgs_limit_share_photos, limit + "");
                DialogUtils.getInstance().showToast(mActivity, message, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public DetailAlbumAdapter getDetailAlbumAdapter() {
        Configuration configuration = getResources().getConfiguration();
        // Column count comes from the current configuration, so rotation can change the grid
        // width.
        return new PrivacyDetailAlbumAdapter(mActivity, mGlideRequests, mAlbum, configuration,
                getColumn(configuration), this);
    }

    @Override
    public boolean isNeedPassScreen() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes any decrypted share copies still listed, then clears the file cache.
        if (mTmps != null && mTmps.size() > 0) {
            for (File file : mTmps) {
                file.delete();
            }
            mTmps.clear();
        }
        // clear cache
        FileUtils.clearCache();
    }

    @Override
    public void reLoad() {
        // The reload uses a different loader tag from startLoad, so it does not reuse the first
        // load's key.
        String tag = "dataChanged_" + mAlbum.getId();
        AdvancedLoader.getInstance().start(tag, mAlbum, 0,
                5, this);
    }

    @Override
    public void doMove(final Album album) {
        // Moving into the same album, compared by id, only closes the action toolbar.
        if (!mAlbum.getId().equals(album.getId())) {
            MediaUtils.getInstance().copyMove(mActivity, MediaActionType.MOVE, mHashSelected, album.getName(), album.getPath(), new IMediaListener() {
                @Override
                public void onResultMedias(ArrayList<Media> result) {
                    EventDeletedPrivacy eventDeleted = new EventDeletedPrivacy();
                    // After a move, one event removes the items from the source album's views and
                    // another marks the target album as changed.
                    eventDeleted.deleteOn(mAlbum, result);
                    EventBus.getDefault().post(eventDeleted);

                    EventAlbumChangedPrivacy eventChanged = new EventAlbumChangedPrivacy();
                    eventChanged.changeOn(album);
                    EventBus.getDefault().post(eventChanged);

                    showActionToolbar(false);
                }
            });
        } else {
            showActionToolbar(false);
        }
    }

    @Override
    public void doCopy(final Album album) {
        MediaUtils.getInstance().copyMove(mActivity, MediaActionType.COPY, mHashSelected, album.getName(), album.getPath(), new IMediaListener() {
            @Override
            public void onResultMedias(ArrayList<Media> result) {
                // The target is compared by name: a copy into an album with the same name reloads
                // this screen, while any other target only gets a change event.
                if (album.getName().equals(mAlbum.getName())) {
                    reLoad();
                } else {
                    EventAlbumChangedPrivacy event = new EventAlbumChangedPrivacy();
                    event.changeOn(album);
                    EventBus.getDefault().post(event);
                }
                showActionToolbar(false);
            }
        });
    }

    @Override
    public void doMoveOut(final Album album) {
        // Moves the selected items out of the private area into the chosen album's path, then
        // posts the same two events as a move.
        MediaUtils.getInstance().unHide(mActivity, mHashSelected, album.getPath(), new IMediaListener() {
            @Override
            public void onResultMedias(ArrayList<Media> result) {
                EventDeletedPrivacy eventPrivacy = new EventDeletedPrivacy();
                eventPrivacy.deleteOn(mAlbum, result);
                EventBus.getDefault().post(eventPrivacy);

                EventAlbumChangedPrivacy eventChanged = new EventAlbumChangedPrivacy();
                eventChanged.changeOn(album);
                EventBus.getDefault().post(eventChanged);

                showActionToolbar(false);
            }
        });
    }

    @Override
    public void startLoad() {
        // The first load is keyed by the album id alone.
        String id = mAlbum.getId();
        AdvancedLoader.getInstance().start(id, mAlbum, 0,
                5, this);
    }

    @Override
    public void onResultMedias(ArrayList<Media> items) {
        // Handles the result of the delete started from the menu: the temp database entries are
        // removed first, then the deleted event is posted, which a registered instance of this
        // activity also receives in eventDeleted.
        TempDbHelper.getInstance().removeMediasPrivacy(mAlbum.getId(), items);
        showActionToolbar(false);

        EventDeletedPrivacy eventDeleted = new EventDeletedPrivacy();
        eventDeleted.deleteOn(mAlbum, items);
        EventBus.getDefault().post(eventDeleted);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventDeleted(EventDeletedPrivacy event) {
        // Removes the reported media from the list and switches to the empty view once no items
        // remain.
        mDetailAlbumAdapter.removeMedias(event.getMedia());
        if (!isHashItems())
            showEmptyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventEdited(EventEditedPrivacy event) {
        // Edits are picked up by reading this album's media again from TempDbHelper rather than by
        // reloading through AdvancedLoader.
        ArrayList<Media> items = TempDbHelper.getInstance().getMediasPrivacy(mAlbum.getId());
        updateMedias(items);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAlbumChanged(EventAlbumChangedPrivacy event) {
        // Only records the change; the reload waits until onResume so it does not run while
        // another screen is in front.
        mIsDataChanged = true;
    }

    @Override
    public void onResume() {
        if (mIsDataChanged) {
            // The flag is cleared before reloading so a later resume does not reload again.
            mIsDataChanged = false;
            reLoad();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the share screen deletes the decrypted copies, since they are no longer
        // needed.
        if (requestCode == Utils.REQUEST_SHARE) {
            if (mTmps != null && mTmps.size() > 0) {
                for (File file : mTmps) {
                    file.delete();
                }
                mTmps.clear();
            }
        }
    }

}
