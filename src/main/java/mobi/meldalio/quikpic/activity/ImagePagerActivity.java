/*
 * Shows an album's media in a pager and carries out the bottom-bar and toolbar actions on the
 * current item: edit, delete, restore, share, favorite, copy, move, hide, details. Deletes, moves
 * and hides report back through onResultMedias, which drops the items from mMedias and the
 * TempDbHelper cache, refreshes the pager and posts an album-changed event. Edits return through
 * onActivityResult. If the edited file is not yet in the content resolver, mUriEdited stays set
 * and the content observer retries onEdit on each change notification. The observer is registered
 * in initData and unregistered in onDestroy.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.eventbus.EventAlbumChanged;
import mobi.meldalio.quikpic.eventbus.EventStarChanged;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.PermissionUtils;
import mobi.meldalio.quikpic.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class ImagePagerActivity extends BaseImagePagerActivity implements IMediaListener, Toolbar.OnMenuItemClickListener {

    /**
     * Set when an edit result arrives; the content observer retries the lookup with it until
     * onEdit finds the item and clears it, so a change notification only re-adds an edited item
     * once.
     */
    public Uri mUriEdited;

    /**
     * A Handler created during field initialisation is bound to the thread that builds the
     * activity, the main thread, so onChange and the onEdit it calls run on the UI thread.
     */
    public ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Notifications are ignored unless an edit is still waiting for its media row to
            // appear.
            if (mUriEdited != null) {
                onEdit(mUriEdited);
            }
        }
    };

    public static void startWithTransition(Activity activity, View view, Album album, Media media) {
        // Same as the five-argument overload with isStartFromMain false, so the
        // extra_start_from_main extra is left out.
        startWithTransition(activity, view, album, media, false);
    }

    public static void startWithTransition(Activity activity, View view, Album album, Media media, boolean isStartFromMain) {
        Intent starter = new Intent(activity, ImagePagerActivity.class);
        starter.putExtra("extra_album", album);
        starter.putExtra("extra_id_selected", media.getId());
        if (isStartFromMain) {
            starter.putExtra("extra_start_from_main", true);
        }
        // The view passed in must contain R.id.ivMedia. Its transition name and the shared-element
        // name given to makeSceneTransitionAnimation are both the media id, so the two match.
        ImageView imageView = view.findViewById(R.id.ivMedia);
        imageView.setTransitionName(media.getId());
        Bundle options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, imageView, media.getId()).toBundle();
        activity.startActivity(starter, options);
    }

    /**
     * Always returns false, including after a handled action, so no bottom-bar item stays shown as
     * selected. With no current media it does nothing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Media media = getCurrentMedia();
        if (media == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Files on an external SD card need a granted URI permission before they can be
                // written. If none exists, the request is started and this tap ends without
                // editing.
                if (FileUtils.isOnExtSdCard(mActivity, media.getPath())) {
                    if (PermissionUtils.getUriPermission(mActivity, new File(media.getPath())) == null) {
                        PermissionUtils.requestSdcardPermission(mActivity, media.getPath());
                        return false;
                    }
                }
                // Photos open the in-app editor. Any other media type goes to an external app
                // through editVia.
                if (media.getMediaType() == MediaType.PHOTO) {
                    EditPhotoActivity.start(mActivity, media);
                } else {
                    editVia(media.getPath(), media.getMediaType() == MediaType.VIDEO);
                }
                break;
            case R.id.action_delete:
                // In the trash album a delete is permanent. Both paths pass this activity as the
                // listener, so removed items come back through onResultMedias.
                if (mAlbum.getItemType() == ItemType.TRASH) {
                    MediaUtils.getInstance().forceDelete(mActivity, media, this);
                } else {
                    MediaUtils.getInstance().delete(mActivity, media, this, false);
                }
                break;
            case R.id.action_restore:
                MediaUtils.getInstance().restoreTrash(mActivity, media, this);
                break;
            case R.id.action_share:
                // Sharing uses a content URI. editVia, useAs and play-via hand out file URIs.
                Uri uri = Utils.createContentUri(mActivity, media.getPath());
                Utils.share(mActivity, uri);
                break;
        }
        return false;
    }

    /**
     * initMenu replaces this default toolbar menu later, according to the type of the current
     * media.
     */
    @Override
    public void initView() {
        super.initView();
        mToolbar.inflateMenu(R.menu.menu_pager);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, to pair with the registration in initData.
        ContentResolver.getInstance().unRegisterContentResolver(mContentObserver);
        super.onDestroy();
    }

    @Override
    public void initData() {
        ContentResolver.getInstance().registerContentResolver(mContentObserver);
        super.initData();
        // In trash albums the bottom bar is swapped for the trash variant, which holds the restore
        // and delete actions.
        if (mAlbum != null && mAlbum.getItemType() == ItemType.TRASH) {
            mBottomNavigationView.getMenu().clear();
            mBottomNavigationView.inflateMenu(R.menu.bottom_pager_trash);
        }
    }

    /**
     * Does nothing while the resolver has no media for the URI, which leaves mUriEdited set for
     * the observer to retry. Once found, the item is appended, the list is re-sorted and the whole
     * list is written back to the temp cache under the album id. The pager is refreshed and moved
     * to the new item, and other screens are told the album changed. In the starred album, the
     * edited copy is also starred so it belongs there.
     */
    public final void onEdit(Uri uri) {
        Media media = getMediaEdited(uri);
        if (media != null) {
            mUriEdited = null;
            mMedias.add(media);
            // The new item was appended at the end, and sorting moves it. That is why the pager is
            // positioned by media id, not by index.
            Utils.sortbyTime(mMedias);
            TempDbHelper.getInstance().addMedias(mAlbum.getId(), mMedias);
            mImagePagerAdapter.notifyDataSetChanged();
            swipeToPosition(media.getId());

            EventAlbumChanged event = new EventAlbumChanged();
            event.changeOn(mAlbum);
            EventBus.getDefault().post(event);

            if (mAlbum.getItemType() == ItemType.STAR) {
                DbHelper.getInstance().insertMedia(media);
                updateStateFavorite(media);
            }
        }
    }

    public Media getMediaEdited(Uri uri) {
        return ContentResolver.getInstance().getMedia(uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result without data returns before super.onActivityResult, so super sees only results
        // that carry an Intent.
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Request 103 carries an album-picker result. Action 8 hides, 2 copies and 1 moves,
        // matching the values passed to the pickers in onMenuItemClick. Any other value, including
        // the default 0, does nothing.
        if (requestCode == 103) {
            if (data.hasExtra("extra_album")) {
                Album album = data.getParcelableExtra("extra_album");
                // The item acted on is whatever the pager shows when the result arrives.
                final Media media = mMedias.get(mViewPager.getCurrentItem());
                int actionPicker = data.getIntExtra("extra_action_picker", 0);
                if (actionPicker == 8) {
                    MediaUtils.getInstance().hide(mActivity, media, album.getPath(), this);
                } else if (actionPicker == 2) {
                    // A copy leaves the current album unchanged, so its callback is empty. Hide
                    // and move pass this activity and remove the item through onResultMedias.
                    MediaUtils.getInstance().copyMove(mActivity, MediaActionType.COPY,
                            media, album.getName(), album.getPath(), new IMediaListener() {
                                @Override
                                public void onResultMedias(ArrayList<Media> medias) {

                                }
                            });
                } else if (actionPicker == 1) {
                    MediaUtils.getInstance().copyMove(mActivity, MediaActionType.MOVE, media, album.getName(), album.getPath(), this);
                }
            }
        } else {
            // Every other request code is treated as an edit result, and its data URI points to
            // the saved file.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    mUriEdited = uri;
                    onEdit(uri);
                }
            }
        }
    }

    @Override
    public void doEventContentResolverChanged() {

    }

    @Override
    public void reLoad() {
        // The loader tag is unique per album, e.g. "dataChanged_" followed by the album id. This
        // activity receives the results.
        String tag = "dataChanged_" + mAlbum.getId();
        AdvancedLoader.getInstance().start(tag, mAlbum, 0, 4, this);
    }

    @Override
    public ArrayList<Media> getLoadedMedias() {
        // Returns the cached list for the album, or null when there is no album or its id is
        // empty.
        if (mAlbum != null && !TextUtils.isEmpty(mAlbum.getId())) {
            return TempDbHelper.getInstance().getMedias(mAlbum.getId());
        }
        return null;
    }

    @Override
    public void onResultMedias(ArrayList<Media> medias) {
        // The removal depends on Media equality to match the reported items. Once the last item is
        // gone the screen closes with the reverse shared-element transition.
        mMedias.removeAll(medias);
        TempDbHelper.getInstance().removeMedias(mAlbum.getId(), medias);
        mImagePagerAdapter.notifyDataSetChanged();

        EventAlbumChanged event = new EventAlbumChanged();
        event.changeOn(mAlbum);
        EventBus.getDefault().post(event);

        if (mMedias.size() == 0) {
            supportFinishAfterTransition();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Reads mMedias by the pager index directly, so the list must not be empty when the
        // toolbar is used.
        final Media media = mMedias.get(mViewPager.getCurrentItem());
        switch (item.getItemId()) {
            case R.id.action_edit_via:
                editVia(media.getPath(), media.getMediaType() == MediaType.VIDEO);
                break;
            case R.id.action_set_wallpaper:
                useAs(media.getPath());
                break;
            case R.id.action_play_via:
                Utils.playVia(mActivity, Uri.fromFile(new File(media.getPath())));
                break;
            case R.id.action_favorite: {
                // Toggles the favorite row, tells listeners about the star change, then refreshes
                // the star icon from the database.
                if (DbHelper.getInstance().isExists(media.getId())) {
                    DbHelper.getInstance().delete(media.getId());
                } else {
                    DbHelper.getInstance().insertMedia(media);
                }
                EventStarChanged event = new EventStarChanged();
                event.changeOn(media);
                EventBus.getDefault().post(event);
                updateStateFavorite(media);
            }
            break;
            case R.id.action_move_to_secure:
                // Picker results come back to onActivityResult under request code 103, keyed by
                // the action value given here: 8, 2 or 1.
                PrivacyAlbumPickerActivity.start(mActivity, 8);
                break;
            case R.id.action_copy_to:
                AlbumPickerActivity.start(mActivity, 2);
                break;
            case R.id.action_move_to:
                AlbumPickerActivity.start(mActivity, 1);
                break;
            case R.id.action_detail:
                InfoActivity.start(mActivity, mAlbum, media);
                break;
        }
        return false;
    }

    @Override
    public void initMenu(Media media) {
        // Trash albums get an empty toolbar menu. Otherwise the video or photo menu is inflated,
        // and then the star icon is synced, since only those menus hold action_favorite.
        mToolbar.getMenu().clear();
        if (mAlbum.getItemType() != ItemType.TRASH) {
            if (media.getMediaType() == MediaType.VIDEO) {
                mToolbar.inflateMenu(R.menu.menu_pager_video);
            } else {
                mToolbar.inflateMenu(R.menu.menu_pager);
            }

            updateStateFavorite(media);
        }
    }

    /**
     * Requires the current toolbar menu to contain action_favorite. The filled star means the
     * media id is in DbHelper.
     */
    public final void updateStateFavorite(Media media) {
        if (DbHelper.getInstance().isExists(media.getId())) {
            mToolbar.getMenu().findItem(R.id.action_favorite).setIcon(R.drawable.ic_star);
        } else {
            mToolbar.getMenu().findItem(R.id.action_favorite).setIcon(R.drawable.ic_star_border);
        }
    }

    public final void useAs(final String path) {
        Utils.useAs(mActivity, Uri.fromFile(new File(path)));
    }

    public final void editVia(final String path, boolean isVideo) {
        Uri uri = Uri.fromFile(new File(path));
        Utils.editVia(mActivity, uri, isVideo);
    }
}
