/*
 * Shows one album's media grid, opened by static starters that put the album and optional
 * on-screen position and size into the Intent. Toolbar actions either act on the selected media in
 * mHashSelected through MediaUtils, with this activity as the result listener, or open an album
 * picker. Loading goes through AdvancedLoader under a tag built from the album id. When an
 * operation finishes, onResultMedias removes the media from the temp database and the adapter and
 * posts EventAlbumChanged. Content-resolver notifications trigger a reload only when the album
 * folder's modification time has moved past mLastDateModified, and they are deferred while the
 * activity is paused.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.adapter.DetailAlbumAdapter;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.documentfile.UsefulDocumentFile;
import mobi.meldalio.quikpic.eventbus.EventAlbumChanged;
import mobi.meldalio.quikpic.eventbus.EventContentResolverChanged;
import mobi.meldalio.quikpic.helper.TempDbHelper;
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

public class DetailAlbumActivity extends BaseDetailAlbumActivity implements IMediaListener {

    /**
     * The y extra adds the drawn image's top offset inside the view, and width and height come
     * from the mapped drawable bounds, so the transition starts where the picture actually
     * appears. Example: view at (10, 200) with mapped bounds left 0, top 30, right 300, bottom 330
     * gives x 10, y 230, width 300, height 300. The view must be an ImageView because of the cast.
     */
    public static void startWithTransitionFromPager(Activity context, View view, Album album, String mediaId) {
        Intent intent = new Intent(context, DetailAlbumActivity.class);
        intent.putExtra("extra_album", album);
        intent.putExtra("extra_start_from_main", true);
        intent.putExtra("extra_id_selected", mediaId);

        RectF bounds = getImageBounds((ImageView) view);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        intent.putExtra("extra_transition_x", location[0]);
        intent.putExtra("extra_transition_y", location[1] + (int) bounds.top);
        intent.putExtra("extra_with", (int) bounds.right - (int) bounds.left);
        intent.putExtra("extra_height", (int) bounds.bottom - (int) bounds.top);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Maps the drawable's bounds through the image matrix, so scaling and centering inside the
     * ImageView are included. With no drawable it returns an all-zero rect, so callers get a zero
     * offset and a zero size.
     */
    public static RectF getImageBounds(ImageView imageView){
        RectF initialBounds = new RectF();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            Rect bounds = new Rect(drawable.getBounds());
            imageView.getImageMatrix().mapRect(initialBounds, new RectF(bounds));
        }
        return initialBounds;
    }

    /**
     * Passes only the view's screen position and no size extras.
     */
    public static void startWithTransition(Activity context, View view, Album album) {
        Intent intent = new Intent(context, DetailAlbumActivity.class);
        intent.putExtra("extra_album", album);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        intent.putExtra("extra_transition_x", location[0]);
        intent.putExtra("extra_transition_y", location[1]);
        context.startActivity(intent);
    }

    public static void start(Activity context, Album album) {
        Intent intent = new Intent(context, DetailAlbumActivity.class);
        intent.putExtra("extra_album", album);
        context.startActivity(intent);
    }

    @Override
    public DetailAlbumAdapter getDetailAlbumAdapter() {
        // The column count comes from the current configuration, so orientation changes the grid
        // width.
        Configuration config = getResources().getConfiguration();
        return new DetailAlbumAdapter(mActivity, mGlideRequests, mAlbum, config, getColumn(config), this);
    }

    @Override
    public void reLoad() {
        // The "dataChanged_" prefix keeps this reload's tag apart from the initial load, which
        // uses the bare album id.
        String tag = "dataChanged_" + mAlbum.getId();
        AdvancedLoader.getInstance().start(tag, mAlbum, 0, 4, this);
    }

    @Override
    public void initView() {
        super.initView();
        // The action toolbar carries the selection-mode menu, and the main toolbar carries the
        // album menu. Both send clicks to onMenuItemClick.
        mActionToolbar.inflateMenu(R.menu.action_menu_detail_album);
        mToolbar.inflateMenu(R.menu.menu_detail_album);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void startLoad() {
        AdvancedLoader.getInstance().start(mAlbum.getId(), mAlbum, 0, 4, this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for every item, including handled ones.
        switch (item.getItemId()) {
            case R.id.action_copy_to:
                AlbumPickerActivity.start(mActivity, 2);
                break;

            case R.id.action_move_to:
                AlbumPickerActivity.start(mActivity, 1);
                break;

            case R.id.action_move_to_secure:
                PrivacyAlbumPickerActivity.start(mActivity, 8);
                break;

            case R.id.action_delete:
                // Inside the trash album, delete is permanent through forceDelete. Elsewhere it
                // goes through delete with the flag set to false.
                if (mAlbum.getItemType() == ItemType.TRASH) {
                    MediaUtils.getInstance().forceDelete(mActivity,mHashSelected, this);
                } else {
                    MediaUtils.getInstance().delete(mActivity,mHashSelected, this, false);
                }

                break;

            case R.id.action_restore:
                MediaUtils.getInstance().restoreTrash(mActivity, mHashSelected, this);
                break;

            case R.id.action_select_all:
                selectAll();
                break;

            case R.id.action_empty:
                // Selects everything first, so forceDelete receives the whole album through
                // mHashSelected.
                selectAll();
                MediaUtils.getInstance().forceDelete(mActivity,mHashSelected, this);
                break;

            case R.id.action_share:
                share();
                break;

            case R.id.action_find_large_file:
                onFindLargeSize();
                break;
        }
        return false;
    }

    @Override
    public void startPager(View view, int position) {
        // The position indexes the adapter's current list, so it must match what the grid shows.
        ImagePagerActivity.startWithTransition(this, view, mAlbum, (Media) mDetailAlbumAdapter.getMedias().get(position));
    }

    @Override
    public void doEventContentResolverChanged() {
        reLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAlbumChanged(EventAlbumChanged eventAlbumChanged) {
        // Refreshing mLastDateModified here means a later content-resolver notification caused by
        // the same folder change is not newer, so it does not trigger a second reload.
        mIsSwipeToPositionAfterReload = true;
        if (eventAlbumChanged.getAlbum() != null) {
            mLastDateModified = getLastModified(eventAlbumChanged.getAlbum());
        }
    }

    /**
     * Returns 0 for an empty path, a missing folder, or an SD-card folder whose document file
     * cannot be obtained. Folders on an external SD card are read through a document file, and all
     * others through File.
     */
    public final long getLastModified(Album album) {
        if (TextUtils.isEmpty(album.getPath())) {
            return 0;
        }

        File file = new File(album.getPath());
        if (!FileUtils.isExist(mActivity, file)) {
            return 0;
        }
        if (FileUtils.isOnExtSdCard(mActivity, album.getPath())) {
            UsefulDocumentFile usefulDocumentFile = FileUtils.getDocumentFile(mActivity, file, false);
            if (usefulDocumentFile != null) {
                return usefulDocumentFile.lastModified();
            }
        } else {
            return file.lastModified();
        }
        return 0;
    }

    @Override
    public boolean isTheme() {
        return true;
    }

    @Override
    public void onResultMedias(ArrayList<Media> medias) {
        // Removes the media from the cache and the grid, then notifies other screens, leaves
        // selection mode and refreshes the shown count.
        TempDbHelper.getInstance().removeMedias(mAlbum.getId(), medias);
        mDetailAlbumAdapter.removeMedias(medias);
        EventAlbumChanged eventAlbumChanged = new EventAlbumChanged();
        eventAlbumChanged.changeOn(mAlbum);
        EventBus.getDefault().post(eventAlbumChanged);
        showActionToolbar(false);
        updateNumber();
    }

    @Override
    public void iniAdsView() {

    }

    @Override
    public void doCopy(final Album album) {
        // Albums are compared by name. Copying into an album with this album's name reloads this
        // grid, because new files appear here; otherwise only the target album is announced as
        // changed.
        MediaUtils.getInstance().copyMove(mActivity,MediaActionType.COPY, mHashSelected, album.getName(), album.getPath(), new IMediaListener() {

            @Override
            public void onResultMedias(ArrayList<Media> medias) {
                if (album.getName().equals(mAlbum.getName())) {
                    reLoad();
                } else {
                    EventAlbumChanged eventAlbumChanged = new EventAlbumChanged();
                    eventAlbumChanged.changeOn(album);
                    EventBus.getDefault().post(eventAlbumChanged);
                }
                showActionToolbar(false);
            }
        });
    }

    @Override
    public void doMove(Album album) {
        // Moving into the same album (same id) does nothing except close the selection toolbar.
        if (!mAlbum.getId().equals(album.getId())) {
            MediaUtils.getInstance().copyMove(mActivity, MediaActionType.MOVE, mHashSelected, album.getName(), album.getPath(), this);
        } else {
            showActionToolbar(false);
        }
    }

    @Override
    public void eventContentResolverChanged(EventContentResolverChanged event) {
        // Notifications are ignored while DialogUtils reports an operation in progress.
        if(DialogUtils.getInstance().isDoing()) return;

        long newDateModified = getLastModified(mAlbum);
        // Example: with mLastDateModified 1000, a new value of 1500 reloads, while 1000 is
        // ignored. A missing folder yields 0 and never reloads.
        if (newDateModified > mLastDateModified) {
            mLastDateModified = newDateModified;
            // While paused, only mIsDataChanged is set, so the reload can run on return.
            if (!mIsPaused) {
                postDoEventContentResolverChanged();
            } else {
                mIsDataChanged = true;
            }
        }
    }

    /**
     * An empty selection does nothing. More than 100 items shows a toast and shares none.
     * Otherwise each path is turned into a content URI and all are shared together.
     */
    public final void share() {
        if (mHashSelected.size() > 0) {
            if (mHashSelected.size() > 100) {
                DialogUtils.getInstance().showToast(mActivity, getString(R.string.mgs_limit_share_photos, "100"), Toast.LENGTH_LONG);
                return;
            }

            ArrayList<Media> medias = new ArrayList(mHashSelected.values());
            ArrayList<Uri> uris = new ArrayList<>();
            for (Media media : medias) {
                Uri uri = Utils.createContentUri(mActivity, media.getPath());
                uris.add(uri);
            }
            Utils.share(mActivity, uris);
        }
    }

    @Override
    public void doMoveToSecure(Album album) {
        // Hides the selected media into the chosen album's path. The removal from this grid
        // happens in onResultMedias.
        MediaUtils.getInstance().hide(mActivity, mHashSelected, album.getPath(), this);
    }
}
