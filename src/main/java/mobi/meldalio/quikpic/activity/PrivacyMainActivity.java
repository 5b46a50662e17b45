/*
 * Shows the secure album grid and, when no password exists yet, sends the user to an email, pass
 * or code setup screen. Albums come from AdvancedLoader into onLoadCompleted, then go to
 * PrivacyAlbumGridAdapter on a CustomGridLayoutManager. Selection lives in the inherited
 * mHashSelected map, which is shared with the adapter, and it drives the action toolbar title and
 * a rename item added at runtime. Album events either reload the whole list (deferred while
 * paused) or queue album ids that onResume applies. A pinch switches the grid between two column
 * counts from resources, doubled in landscape.
 */
package mobi.meldalio.quikpic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.AlbumType;
import mobi.meldalio.quikpic.Resource.CustomGridLayoutManager;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.Resource.SortType;
import mobi.meldalio.quikpic.adapter.PrivacyAlbumGridAdapter;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.eventbus.EventAlbumChangedPrivacy;
import mobi.meldalio.quikpic.eventbus.EventDeletedPrivacy;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.interfaces.IItemListener;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.Storage;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.LogUtil;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.Pref;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacyMainActivity extends RecyclerViewActivity implements IAdvancedLoader, IItemClickListener, Toolbar.OnMenuItemClickListener, IItemListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Reset to false in onDestroy.
     */
    public static boolean sIsFullScreenAds;

    public ArrayList<Album> mAlbums;
    public PrivacyAlbumGridAdapter mBaseAlbumAdapter;
    public CustomGridLayoutManager mGridLayoutManager;
    /**
     * Album last opened from the grid; scrollToPosition scrolls back to it after the next load and
     * then clears it.
     */
    public Album mAlbumSelected;
    /**
     * Ids from album events that carry an id; onResume hands them to the adapter and clears the
     * set unless a full reload is pending.
     */
    public HashSet<String> mHashAlbumchanged = new HashSet<>();
    public ScaleGestureDetector mScaleGestureDetector;

    /**
     * Anchor view for the sort popup, assigned by the view binding.
     */
    public View mTempMenu;

    /**
     * Set once a pinch has changed the column count; onScale ignores the rest of that gesture, and
     * scale begin or end clears it, so each pinch moves at most one step.
     */
    public boolean mIsColumnChanged = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a running instance and finishes the activities above it
     * instead of stacking a second grid.
     */
    public static void reStart(Context context) {
        Intent intent = new Intent(context, PrivacyMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getContentView() {
        return R.layout.main_privacy_activity;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.secure_album);
    }

    @Override
    public void notifyDataSetChanged() {
        mBaseAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorToolbarSecure);
    }

    @Override
    public boolean isNeedPassScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup routing: with neither an access code nor an email, email setup opens; otherwise a
        // known email is saved first, then the pass screen opens if the access-code preference is
        // set, else the code screen. This activity keeps running underneath.
        if (!PasswordHelper.getInstance().isHasPassword()) {
            String email = CryptoUtils.getInstance().getEmail();
            if (TextUtils.isEmpty(SetupCodeActivity.getAccessCode()) && TextUtils.isEmpty(email)) {
                start(mActivity, SetupEmailActivity.class);
            } else {
                if (!TextUtils.isEmpty(email)) {
                    SettingHelper.getInstance().setEmail(email);
                }
                if (Pref.getInstance().getBool("key_pref_is_access_code", false)) {
                    start(mActivity, SetupPassActivity.class);
                } else {
                    start(mActivity, SetupCodeActivity.class);
                }
            }
        } else {
            // A password already exists, so the global pass flag is set.
            GalleryApplication.sIsPass = true;
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void initView() {
        super.initView();
        // The action menu is cleared before inflating so a second initView does not duplicate its
        // items.
        mActionToolbar.getMenu().clear();
        mActionToolbar.inflateMenu(R.menu.action_menu_main_privacy);
        mActionToolbar.setOnMenuItemClickListener(this);
        mToolbar.inflateMenu(R.menu.menu_main_privacy);
        mToolbar.setOnMenuItemClickListener(this);

        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        // Touches go to the scale detector first; returning false lets the RecyclerView still
        // scroll and deliver clicks.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        iniAdapter();
    }

    /**
     * Builds a new adapter and layout manager each time it is called, from initView and again
     * after a pinch changes columns; the column count comes from the adapter for the current
     * configuration.
     */
    public final void iniAdapter() {
        mBaseAlbumAdapter = new PrivacyAlbumGridAdapter(mActivity, mGlideRequests, getResources().getConfiguration(), false, this);
        mGridLayoutManager = new CustomGridLayoutManager(mActivity, mBaseAlbumAdapter.getColumn(mConfiguration));
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 spans the full row, type 2 spans two columns
                switch (mBaseAlbumAdapter.getItemViewType(position)) {
                    case 0:
                        return mGridLayoutManager.getSpanCount();
                    case 2:
                        return 2;
                }
                return 1;
            }
        });
        // The adapter gets the same selection map this activity edits, so notifyItemChanged can
        // redraw the selected state.
        mBaseAlbumAdapter.setHashSelected(mHashSelected);
        mRecyclerView.setAdapter(mBaseAlbumAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Guarded because a configuration change can arrive before initView has built the grid;
        // the span count follows the adapter's column count for the new configuration.
        if (mRecyclerView != null && mBaseAlbumAdapter != null) {
            mBaseAlbumAdapter.onConfigurationChanged(newConfig);
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.setSpanCount(mBaseAlbumAdapter.getColumn());
        }
    }

    @Override
    public void initData() {
        // Keyed by this class name; reload makes the same call, and the list arrives in
        // onLoadCompleted.
        AdvancedLoader.getInstance().start(PrivacyMainActivity.class.getName(), null, 0, 1, this);
    }

    @Override
    public void onLoadCompleted(ArrayList<?> items) {
        // Unchecked cast; the loader started here is expected to return albums.
        updateAlbums((ArrayList<Album>) items);
    }

    public final void updateAlbums(ArrayList<Album> albums) {
        // A null list shows the empty view and keeps the previous mAlbums; any non-null list, even
        // an empty one, hides it.
        if (albums != null) {
            mAlbums = albums;
            mBaseAlbumAdapter.updateAlbums(mAlbums);
            scrollToPosition();
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mIsActionMode) {
            setSelectedItem(position);
        } else {
            // Glide requests are paused before the shared-element transition, and the album is
            // kept so scrollToPosition can return to it after a reload.
            mGlideRequests.pauseRequests();
            mAlbumSelected = mBaseAlbumAdapter.getAlbums().get(position);
            PrivacyDetailAlbumActivity.startWithTransition(this, view, mAlbumSelected);
        }
    }

    @Override
    public void onLongItemClick(View view, int position) {
        // A long press anchors drag selection at this position, toggles the item and enters action
        // mode.
        startDragSelection(position);
        setSelectedItem(position);
        showActionToolbar(true);
    }

    @Override
    public void setSelectedItem(int position) {
        // getAlbums holds only Album, so this check is false only for a null entry.
        if (mBaseAlbumAdapter.getAlbums().get(position) instanceof Album) {
            Album album = mBaseAlbumAdapter.getAlbums().get(position);
            // Toggles by album id, so the same album is never stored twice.
            if (mHashSelected.containsKey(album.getId())) {
                mHashSelected.remove(album.getId());
            } else {
                mHashSelected.put(album.getId(), album);
            }
            mBaseAlbumAdapter.notifyItemChanged(position);

            // Example: selecting albums of 5 and 3 items gives 8 media, so multi_items; with 2
            // albums and map size 2 the title becomes mgs_album_multi filled with "2" and that
            // message.
            int mediaSelected = countMediaSelected();
            String mgs;
            if (mediaSelected <= 1) {
                mgs = getString(R.string.single_item, String.valueOf(mediaSelected));
            } else {
                mgs = getString(R.string.multi_items, String.valueOf(mediaSelected));
            }
            int albumSelected = countAlbumSelected();
            // 123322 is the id of the rename item added to the action menu at runtime
            if (albumSelected == 1) {
                // The rename item is removed before it is added so repeated toggles never leave
                // two copies; it is not offered for the camera album.
                if (!((Album) mHashSelected.values().toArray()[0]).getPath().equals(FileUtils.CAMERA_ALBUM)) {
                    mActionToolbar.getMenu().removeItem(123322);
                    mActionToolbar.getMenu().add(0, 123322, 0, R.string.rename);
                }
            } else {
                mActionToolbar.getMenu().removeItem(123322);
            }
            if (albumSelected > 0) {
                if (mHashSelected.size() <= 1) {
                    mgs = getString(R.string.mgs_album_single, String.valueOf(albumSelected), mgs);
                } else {
                    mgs = getString(R.string.mgs_album_multi, String.valueOf(albumSelected), mgs);
                }
            }
            mActionToolbar.setTitle(mgs);
        }
    }

    /**
     * Sums getNumber of each selected album, then adds one for each selected Media whose album is
     * not also selected, so nothing is counted twice. Example: album A with 10 items, a photo in A
     * and a photo in album B gives 10 + 1 = 11. Items that are neither Album nor Media add
     * nothing.
     */
    public final int countMediaSelected() {
        HashSet<String> albumIds = new HashSet<>();
        List<Item> itemSelected = new ArrayList<Item>(mHashSelected.values());
        ArrayList<Item> mediaSelected = new ArrayList<>();
        int totalMedia = 0;

        for (Item item : itemSelected) {
            if (item instanceof Album) {
                Album album = (Album) item;
                totalMedia += album.getNumber();

                albumIds.add(album.getId());
            } else {
                mediaSelected.add(item);
            }
        }

        for (Item item : mediaSelected) {
            if (item instanceof Media) {
                Media media = (Media) item;
                if (!albumIds.contains(media.getIdAlbum())) {
                    totalMedia++;
                }
            }
        }

        return totalMedia;
    }

    /**
     * Counts only Album entries in the selection map.
     */
    public final int countAlbumSelected() {
        int totalAlbum = 0;

        List<Item> itemSelected = new ArrayList<Item>(mHashSelected.values());

        for (Item item : itemSelected) {
            if (item instanceof Album) {
                totalAlbum++;
            }
        }

        return totalAlbum;
    }

    @Override
    public void onDestroy() {
        TempDbHelper.getInstance().clearPrivacy();
        sIsFullScreenAds = false;
        super.onDestroy();
    }

    /**
     * Both event handlers run on the main thread and share onAlbumChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventDeleted(EventDeletedPrivacy event) {
        onAlbumChanged(event.getAlbum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAlbumChanged(EventAlbumChangedPrivacy event) {
        onAlbumChanged(event.getAlbum());
    }

    public final void onAlbumChanged(Album album) {
        // A null album or one with an empty id means a full reload, deferred through
        // mIsDataChanged while paused; an album with an id is only queued for the partial update
        // in onResume.
        if (album != null) {
            if (TextUtils.isEmpty(album.getId())) {
                if (mIsPaused) {
                    mIsDataChanged = true;
                } else {
                    reload();
                }
            } else if (!mHashAlbumchanged.contains(album.getId())) {
                mHashAlbumchanged.add(album.getId());
            }
        } else {
            if (mIsPaused) {
                mIsDataChanged = true;
            } else {
                reload();
            }
        }
    }

    public final void reload() {
        AdvancedLoader.getInstance().start(PrivacyMainActivity.class.getName(), null, 0, 1, this);
    }

    /**
     * One listener serves both the normal toolbar and the action toolbar; it returns false for
     * every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_move_out_secure:
                MediaUtils.getInstance().hideUnhideAlbum(mActivity, mHashSelected, this);
                break;
            case R.id.action_create_album:
                DialogUtils.getInstance().showEditextDialog(mActivity, getString(R.string.create_album), getString(R.string.create), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unpurchased users who already have at least one album get the premium
                        // screen instead; while mAlbums is still null, creation is allowed. An
                        // empty name does nothing, and a null storage passes a null path to
                        // createFolder.
                        if (!BillingHelper.isPurchased(mActivity) && mAlbums != null && mAlbums.size() >= 1) {
                            BaseActivity.start(mActivity, PremiumActivity.class);
                        } else {
                            String name = DialogUtils.getInstance().getInput();
                            Storage storage = DialogUtils.getInstance().getStorage();
                            String storagePath = storage == null ? null : storage.getPath();
                            if (!TextUtils.isEmpty(name)) {
                                String path = CryptoUtils.getInstance().createFolder(name, storagePath);
                                AlbumPickerActivity.start(mActivity, 5, path);
                            }
                        }
                    }
                });
                break;
            case R.id.action_delete:
                MediaUtils.getInstance().deleteAlbum(mActivity, mHashSelected, this, true);
                break;
            case 123322:
                // Rename appears only when exactly one album is selected, so the first map value
                // is that album. The new path is a sibling folder: the Trips folder renamed to
                // Holidays becomes the Holidays folder in the same parent. On success, action mode
                // closes and the list reloads.
                if (mHashSelected.size() > 0) {
                    final Album album = (Album) mHashSelected.values().toArray()[0];
                    DialogUtils.getInstance().showEditextDialog(mActivity, null, album.getName(), getString(R.string.rename), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = DialogUtils.getInstance().getInput();
                            if (!TextUtils.isEmpty(name)) {
                                File file = new File(album.getPath());
                                File destFile = new File(file.getParent(), name);
                                MediaUtils.getInstance().copyMove(mActivity, MediaActionType.RENAME, mHashSelected, name, destFile.getAbsolutePath(), new IMediaListener() {
                                    @Override
                                    public void onResultMedias(ArrayList<Media> medias) {
                                        showActionToolbar(false);
                                        reload();
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.action_sort:
                PopupMenu menu = new PopupMenu(mActivity, mTempMenu, Gravity.END);
                menu.inflate(R.menu.menu_sort);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Starts from the saved sort type, so an unknown item keeps it; the
                        // setting is saved and the adapter re-sorted only when the choice differs.
                        SortType sortType = SettingHelper.getInstance().getSortType();
                        switch (item.getItemId()) {
                            case R.id.action_sort_name:
                                sortType = SortType.NAME;
                                break;
                            case R.id.action_sort_date:
                                sortType = SortType.DATE;
                                break;
                        }
                        if (sortType != SettingHelper.getInstance().getSortType()) {
                            SettingHelper.getInstance().setSortType(sortType);
                            mBaseAlbumAdapter.sort(sortType);
                        }
                        return false;
                    }
                });

                menu.show();
                break;
            case R.id.action_search:
                PrivacyAlbumPickerActivity.start(mActivity, 9);
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queued ids are applied only when no full reload is pending; otherwise the set is left as
        // it is.
        if (isAlbumChanged()) {
            mBaseAlbumAdapter.updateAlbum(mHashAlbumchanged);
            mHashAlbumchanged.clear();
        }
    }

    public final boolean isAlbumChanged() {
        // False whenever a full reload is pending, even if ids are queued.
        return !mIsDataChanged && mHashAlbumchanged.size() > 0;
    }

    @Override
    public void doEventContentResolverChanged() {
        reload();
    }

    public final void scrollToPosition() {
        // Matches with equals and stops at the first hit; the selection is cleared even when
        // nothing matches, so later loads do not scroll.
        if (mAlbumSelected != null) {
            ArrayList<Album> albums = mBaseAlbumAdapter.getAlbums();
            for (int i = 0; i < albums.size(); i++) {
                if (mAlbumSelected.equals(albums.get(i))) {
                    mRecyclerView.getLayoutManager().scrollToPosition(i);
                    LogUtil.log("scrollToPosition", "" + i);
                    break;
                }
            }
            mAlbumSelected = null;
        }
    }

    /**
     * Only Album entries of the result are removed from the adapter; other items are ignored, then
     * action mode closes.
     */
    @Override
    public void onResultItems(ArrayList<Item> items) {
        ArrayList<Album> albums = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof Album) {
                Album album = (Album) item;
                albums.add(album);
            }
        }
        mBaseAlbumAdapter.removeAlbums(albums);
        showActionToolbar(false);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true here marks the event handled, so movement within a pinch that already
        // changed columns, or in list mode, is dropped.
        if (mIsColumnChanged || SettingHelper.getInstance().getAlbumType() == AlbumType.LIST) {
            return true;
        }
        // Returning false leaves ScaleGestureDetector's previous span and time unchanged, so
        // movement builds up until more than 100 ms have passed. Then a span shrink of over one
        // pixel moves the grid from column_album_gird_1 to column_album_gird_2, and a growth moves
        // it back. In landscape both values are doubled, and any other current count is left
        // alone.
        if (detector.getTimeDelta() > 100) {
            if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_album_gird_1) * 2) {
                        setSpanCount(getResources().getInteger(R.integer.column_album_gird_2) * 2);
                        return true;
                    }
                } else {
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_album_gird_1)) {
                        setSpanCount(getResources().getInteger(R.integer.column_album_gird_2));
                        return true;
                    }
                }
            } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {
                if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_album_gird_2) * 2) {
                        setSpanCount(getResources().getInteger(R.integer.column_album_gird_1) * 2);
                        return true;
                    }
                } else {
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_album_gird_2)) {
                        setSpanCount(getResources().getInteger(R.integer.column_album_gird_1));
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Without a layout manager the gesture is refused; otherwise scrolling stops during the
        // pinch and the per-gesture flag is cleared.
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setScrollEnabled(false);
            mIsColumnChanged = false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mGridLayoutManager != null) {
            // Scrolling comes back and the flag is cleared for the next pinch.
            mGridLayoutManager.setScrollEnabled(true);
            mIsColumnChanged = false;
        }
    }

    public final void setSpanCount(int spanCount) {
        mIsColumnChanged = true;
        mGridLayoutManager.setSpanCount(spanCount);
        // The saved value is the portrait count: a landscape count above column_album_gird_2 is
        // halved, for example twice column_album_gird_2 is saved as column_album_gird_2. The
        // adapter and layout manager are then rebuilt and the current albums re-bound.
        if (spanCount > getResources().getInteger(R.integer.column_album_gird_2)) {
            spanCount = spanCount / 2;
        }
        SettingHelper.getInstance().setAlbumGridColumn(spanCount);
        iniAdapter();
        updateAlbums(mAlbums);
    }
}
