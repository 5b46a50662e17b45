/*
 * Runs the app's main album screen. An asynchronous loader fills mAlbums, hidden albums are
 * filtered out of it, and the result goes to a grid or list adapter chosen by a setting; both
 * adapters share the selection map mHashSelected. Taps, long presses, toolbar items with fixed
 * numeric ids and a sort popup act on that selection. Content-change events are applied at once
 * while the screen is visible, or buffered in mHashIdsChanged and mIsDataChanged while it is
 * paused. onPause snapshots the sort and column settings, and onResume compares against them,
 * rebuilding menus and the adapter when something changed. A static helper purges expired trash
 * entries in the background.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.AlbumType;
import mobi.meldalio.quikpic.Resource.CustomGridLayoutManager;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.Resource.SortType;
import mobi.meldalio.quikpic.adapter.AlbumGridAdapter;
import mobi.meldalio.quikpic.adapter.AlbumLisAdapter;
import mobi.meldalio.quikpic.adapter.BaseAlbumAdapter;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.controller.Loader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.eventbus.EventAlbumChanged;
import mobi.meldalio.quikpic.eventbus.EventContentResolverChanged;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.interfaces.IItemListener;
import mobi.meldalio.quikpic.interfaces.ILoader;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.Storage;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.service.PhotosContentJob;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.LogUtil;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.Pref;
import mobi.meldalio.quikpic.util.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements several listener interfaces so that loader callbacks, toolbar clicks, item clicks,
 * billing callbacks, delete/move results and pinch gestures all return to this activity.
 */
public class MainActivity extends RecyclerViewActivity implements IAdvancedLoader,
        Toolbar.OnMenuItemClickListener, IItemClickListener, BillingHelper.BillingListener, IItemListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Assigned only when the grid layout is built, so it stays null until a grid adapter has been
     * created; onScaleBegin and onScaleEnd check for that.
     */
    public CustomGridLayoutManager mGridLayoutManager;
    public BillingHelper mBillingHelper;
    public BaseAlbumAdapter mBaseAlbumAdapter;

    public TextView mTvTitle;

    public ScaleGestureDetector mScaleGestureDetector;
    /**
     * -1 means no snapshot has been taken yet; onPause stores the grid column setting here and
     * onResume compares it with the current setting.
     */
    public int mColumn = -1;
    /**
     * Null until the first onPause; onResume compares it with the current sort setting only when
     * it is set.
     */
    public SortType mSortType;

    /**
     * Ids of albums whose contents changed but are not yet redrawn. updateAlbum applies and clears
     * them on resume, and onLoadStart discards them because a full reload supersedes them.
     */
    public HashSet<String> mHashIdsChanged = new HashSet<>();
    /**
     * Set once setSpanCount has changed the column count, so a single pinch switches columns at
     * most once; onScaleBegin and onScaleEnd reset it.
     */
    public boolean mIsColumnChanged = false;

    /**
     * Snapshot of the show-hidden-albums setting; onResume reacts only when the setting differs
     * from this value.
     */
    public boolean mIsShowHiddenAlbums = false;
    /**
     * The list handed to the adapter. removeHiddenAlbumIfNeeded removes entries from this same
     * list object in place, and positions from item clicks index into it.
     */
    public ArrayList<Album> mAlbums;

    /**
     * Anchor view used for the sort popup and for starting the trash screen.
     */
    public View mTempMenu;

    /**
     * Album opened in the detail screen; scrollToPosition uses it on return to scroll back to that
     * row, then clears it.
     */
    public Album mAlbumSelected;

    @Override
    public int getContentView() {
        return R.layout.main_activity;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.album);
    }

    @Override
    public void initData() {
        reload();
    }

    /**
     * Opens the welcome screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the calling activity, so
     * back does not return to it.
     */
    public static void startWelcome(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Restarts this screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the caller, so the main
     * screen is left as the entry on top.
     */
    public static void startMainApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsShowHiddenAlbums = SettingHelper.getInstance().isShowHiddenAlbums();

        PhotosContentJob.scheduleJob(this);

        mBillingHelper = new BillingHelper();
        mBillingHelper.sync(mActivity, this);

        analytics();

        // A stored value of 0 means the time was never recorded, so only the first launch writes
        // the current time; later launches leave it unchanged.
        long t = Pref.getInstance().getLong("key_pref_rate_time", 0L);
        if (t == 0L) {
            Pref.getInstance().setLong("key_pref_rate_time", System.currentTimeMillis());
        }
        // force is false here, so only trash entries older than the retention period are removed.
        deleteTrash(GalleryApplication.getContext(), false);

    }

    /**
     * Sends one select_content event with the layout, theme, premium and invite state as strings;
     * each boolean is turned into a string by concatenation with an empty string. Any exception is
     * caught, so an analytics failure cannot abort onCreate.
     */
    public final void analytics() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("id_album_layout", SettingHelper.getInstance().getAlbumType().toString());
            bundle.putString("id_theme", SettingHelper.getInstance().getTheme().toString());
            bundle.putString("id_premium", BillingHelper.isPurchased(mActivity) + "");
            bundle.putString("id_invite", BillingHelper.isInvited() + "");

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
            firebaseAnalytics.logEvent("select_content", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        super.initView();

        initActionMenu();
        mActionToolbar.setOnMenuItemClickListener(this);
        mToolbar.setOnMenuItemClickListener(this);

        iniAdapter();

        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Clears the menu first so calling this again does not duplicate items, then inflates the menu
     * that matches the current album layout.
     */
    public final void initActionMenu() {
        mActionToolbar.getMenu().clear();
        if (SettingHelper.getInstance().getAlbumType() == AlbumType.GRID) {
            mActionToolbar.inflateMenu(R.menu.action_menu_main);
        } else {
            mActionToolbar.inflateMenu(R.menu.action_menu_main_list);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRecyclerView != null && mBaseAlbumAdapter != null) {
            mBaseAlbumAdapter.onConfigurationChanged(newConfig);

            if (SettingHelper.getInstance().getAlbumType() == AlbumType.GRID) {
                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                layoutManager.setSpanCount(mBaseAlbumAdapter.getColumn());
            }
        }
    }

    @Override
    public boolean isMainActivity() {
        return true;
    }

    @Override
    public void doEventContentResolverChanged() {
        reload();
    }

    /**
     * Starts the shared loader under this class's name as tag; onDestroy stops the loader with the
     * same tag. Results come back through onLoadStart and onLoadCompleted.
     */
    public final void reload() {
        String TAG = MainActivity.class.getName();
        AdvancedLoader.getInstance().start(TAG, null, 0, 0, this);
    }

    @Override
    public void onLoadCompleted(ArrayList<?> items) {
        LogUtil.log(MainActivity.class.getName(), "onLoadCompleted");

        updateAlbums(items);
    }

    @Override
    public void onDestroy() {
        PhotosContentJob.cancelJob(mActivity);
        TempDbHelper.getInstance().clear();
        AdvancedLoader.getInstance().stop(MainActivity.class.getName());
        super.onDestroy();

        if (mBillingHelper != null) {
            mBillingHelper.onDestroy();
        }
    }

    /**
     * Builds a new adapter and, in grid mode, a new layout manager on every call; onResume and
     * setSpanCount call it again to apply a new column count. The existing selection map is passed
     * in, so selected albums stay selected across the rebuild.
     */
    public void iniAdapter() {
        if (SettingHelper.getInstance().getAlbumType() == AlbumType.GRID) {
            mBaseAlbumAdapter = new AlbumGridAdapter(mActivity, mGlideRequests, mConfiguration, true, this);
            // The initial span count comes from the adapter's column rule for the current
            // configuration.
            mGridLayoutManager = new CustomGridLayoutManager(mActivity, mBaseAlbumAdapter.getColumn(mConfiguration));
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view type 0 spans the full row
                    if (mBaseAlbumAdapter.getItemViewType(position) != 0) {
                        return 1;
                    }
                    return mGridLayoutManager.getSpanCount();
                }
            });
        } else {
            // List mode uses a plain LinearLayoutManager and leaves mGridLayoutManager as it was.
            mBaseAlbumAdapter = new AlbumLisAdapter(mActivity, mGlideRequests, mConfiguration, true, this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        mBaseAlbumAdapter.setHashSelected(mHashSelected);
        mRecyclerView.setAdapter(mBaseAlbumAdapter);
    }

    /**
     * Turns null into an empty list, keeps that list as mAlbums, strips hidden albums unless they
     * are shown, switches between the empty view and the list, then hands the same list to the
     * adapter.
     */
    public final void updateAlbums(ArrayList items) {
        if (items == null) {
            items = new ArrayList<Album>();
        }

        mAlbums = items;

        if (!mIsShowHiddenAlbums && mAlbums.size() > 0) {
            // Passes false because the adapter receives the filtered list right after this, so no
            // separate notify is needed.
            removeHiddenAlbumIfNeeded(false);
        }
        if (mAlbums.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        mBaseAlbumAdapter.updateAlbums(mAlbums);

    }

    /**
     * Drops every album whose id is in the hidden-album table from mAlbums, in place. Going from
     * the end keeps indexes valid after each removal: with [a, b, c] and b hidden, i=2 keeps c,
     * i=1 removes b, i=0 keeps a.
     */
    public final void removeHiddenAlbumIfNeeded(boolean onResume) {
        HashMap<String, Album> hashMap = DbHelper.getInstance().getHiddenAlbum();
        // remove hide album
        for (int i = mAlbums.size() - 1; i >= 0; i--) {
            if (hashMap.containsKey(mAlbums.get(i).getId())) {
                mAlbums.remove(i);
            }
        }
        // Only the resume path needs an explicit redraw, because there the adapter already holds
        // the list that was just shortened.
        if (onResume) {
            if (mBaseAlbumAdapter != null) {
                mBaseAlbumAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadStart() {
        mHashIdsChanged.clear();
        TempDbHelper.getInstance().clear();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 123321:
                // Starts the purchase flow for the premium product; the result is handled in
                // onActivityResult and onRecheck.
                mBillingHelper.buy("mobi.meldalio.quikpic.pro");
                break;
            case 123322:
                // Rename is offered only when exactly one album is selected. The new folder path
                // is a sibling under the same parent: renaming /x/Old to "Trip" targets /x/Trip.
                // An empty input does nothing; the action toolbar closes once the move reports its
                // result.
                if (mHashSelected.size() > 0) {
                    final Album album = (Album) mHashSelected.values().toArray()[0];
                    DialogUtils.getInstance().showEditextDialog(mActivity, null, album.getName(), getString(R.string.rename), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = DialogUtils.getInstance().getInput();
                            if (!TextUtils.isEmpty(name)) {
                                File file = new File(album.getPath());
                                File newFile = new File(file.getParent(), name);
                                MediaUtils.getInstance().copyMove(mActivity, MediaActionType.RENAME, mHashSelected, name, newFile.getAbsolutePath(), new IMediaListener() {
                                    @Override
                                    public void onResultMedias(ArrayList<Media> medias) {
                                        showActionToolbar(false);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case 123323:
                // Opens the trash screen, using mTempMenu as the source view for the transition.
                TrashActivity.startTrashActivity(mActivity, mTempMenu);
                break;
            case 123324: {
                // This item is added only while exactly one album is selected, so the first value
                // is that album. It is recorded as hidden; when hidden albums are not shown it is
                // also removed from the adapter at once. Action mode ends in both cases.
                Object o = mHashSelected.values().toArray()[0];
                if (o != null && o instanceof Album) {
                    Album album = (Album) o;
                    DbHelper.getInstance().insertHideAlbum(album);
                    if (!mIsShowHiddenAlbums) {
                        ArrayList<Album> albums = new ArrayList<>();
                        albums.add(album);
                        mBaseAlbumAdapter.removeAlbums(albums);
                    }
                }
                showActionToolbar(false);
                break;
            }

            case 123325: {
                // Removes the album from the hidden table and redraws; the album is already in the
                // list because it was selectable.
                Object o = mHashSelected.values().toArray()[0];
                if (o != null && o instanceof Album) {
                    Album album = (Album) o;
                    DbHelper.getInstance().deleteHiddenAlbum(album.getId());
                    mBaseAlbumAdapter.notifyDataSetChanged();
                }

                showActionToolbar(false);
                break;
            }

            case 123326:
                BaseActivity.start(mActivity, SettingActivity.class);
                break;

            case R.id.action_search:
                // Opens the album picker with mode value 9.
                AlbumPickerActivity.start(mActivity, 9);
                break;

            case R.id.action_create_album:
                // An empty name does nothing. With no storage chosen in the dialog the folder
                // argument is null; otherwise the album is created under the chosen storage path,
                // and the picker opens in mode 6 with the new path.
                DialogUtils.getInstance().showEditextDialog(mActivity, getString(R.string.create_album), getString(R.string.create), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = DialogUtils.getInstance().getInput();
                        Storage storage = DialogUtils.getInstance().getStorage();
                        String folder = storage == null ? null : storage.getPath();
                        if (!TextUtils.isEmpty(name)) {
                            String path = FileUtils.createFolder(name, folder);
                            AlbumPickerActivity.start(mActivity, 6, path);
                        }
                    }
                });
                break;

            case R.id.action_favorite:

                // Favorites are not a loaded album: a synthetic Album with a fixed id and the STAR
                // item type is built here and passed to the favorites screen.
                Album favoriteAlbum = new Album();
                favoriteAlbum.setId("favoriteID");
                favoriteAlbum.setItemType(ItemType.STAR);
                favoriteAlbum.setName(getString(R.string.favorites));
                FavoriteActivity.startWithTransition(mActivity, favoriteAlbum);
                break;

            case R.id.action_delete:
                // Deletes the selected albums or media with this activity as callback; removals
                // are applied in onResultItems.
                MediaUtils.getInstance().deleteAlbum(mActivity, mHashSelected, this, false);
                break;
            case R.id.action_share:
                share();
                break;
            case R.id.action_move_to_secure:
                // With no password yet: if neither an access code nor an email exists, email setup
                // comes first. Otherwise a known email is saved to settings, and the stored flag
                // picks password or access-code setup. With a password already set, the password
                // flow starts directly.
                if (!PasswordHelper.getInstance().isHasPassword()) {
                    String email = CryptoUtils.getInstance().getEmail();
                    if (TextUtils.isEmpty(SetupCodeActivity.getAccessCode()) && TextUtils.isEmpty(email)) {
                        BaseActivity.start(mActivity, SetupEmailActivity.class);
                    } else {
                        if (!TextUtils.isEmpty(email)) {
                            SettingHelper.getInstance().setEmail(email);
                        }
                        if (Pref.getInstance().getBool("key_pref_is_access_code", false)) {
                            BaseActivity.start(mActivity, SetupPassActivity.class);
                        } else {
                            BaseActivity.start(mActivity, SetupCodeActivity.class);
                        }
                    }
                } else {
                    PasswordHelper.getInstance().start(mActivity);
                }
                break;

            case R.id.action_sort:
                // Starts from the current sort type, so any other popup id leaves it unchanged.
                // The setting is saved and the adapter re-sorted only when the chosen type
                // differs.
                PopupMenu popupMenu = new PopupMenu(mActivity, mTempMenu, Gravity.END);
                popupMenu.inflate(R.menu.menu_sort);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        SortType sortType = SettingHelper.getInstance().getSortType();
                        switch (item.getItemId()) {
                            case R.id.action_sort_date: {
                                sortType = SortType.DATE;
                                break;
                            }

                            case R.id.action_sort_name: {
                                sortType = SortType.NAME;
                                break;
                            }
                        }
                        if (sortType != SettingHelper.getInstance().getSortType()) {
                            SettingHelper.getInstance().setSortType(sortType);
                            mBaseAlbumAdapter.sort(sortType);
                        }

                        return false;
                    }
                });

                popupMenu.show();
                break;
        }

        return false;
    }

    @Override
    public void setSelectedItem(int position) {

        // update path destination
        if (mHashSelected.size() > 0) {
            Object object = mHashSelected.values().toArray()[0];

            if (object != null && object instanceof Media) {
                Media tempMedia = (Media) object;

                for (int i = 0; i < mAlbums.size(); i++) {
                    Album album = mAlbums.get(i);

                    if (album.getId().equals(tempMedia.getIdAlbum())) {
                        mHashSelected.remove(tempMedia.getId());
                        mHashSelected.put(album.getId(), album);
                        mBaseAlbumAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }

        // The list is typed as Album, so this test only excludes null entries.
        if (mAlbums.get(position) instanceof Album) {
            Album album = mAlbums.get(position);
            if (mHashSelected.containsKey(album.getId())) {
                mHashSelected.remove(album.getId());
            } else {
                mHashSelected.put(album.getId(), album);
            }

            mBaseAlbumAdapter.notifyItemChanged(position);

            int numberMedia = countMediaSelected();

            // Title example: albums of 5 and 3 items selected give numberMedia 8 and the
            // multi_items text, then numberAlbum 2 with more than one map entry wraps it in
            // mgs_album_multi.
            String title;
            if (numberMedia <= 1) {
                title = getString(R.string.single_item, String.valueOf(numberMedia));
            } else {
                title = getString(R.string.multi_items, String.valueOf(numberMedia));
            }

            int numberAlbum = countAlbumSelected();
            if (numberAlbum > 0) {
                if (mHashSelected.size() <= 1) {
                    title = getString(R.string.mgs_album_single, String.valueOf(numberAlbum), title);
                } else {
                    title = getString(R.string.mgs_album_multi, String.valueOf(numberAlbum), title);
                }
            }

            mActionToolbar.setTitle(title);

        }

        // Each item is removed before it is added again so repeated calls never duplicate it.
        // Rename, hide and unhide exist only when the single selected value is an album; rename is
        // left out for the camera album.
        if (mHashSelected.size() == 1) {
            Object o = mHashSelected.values().toArray()[0];
            if (o != null && o instanceof Album) {
                Album album = (Album) o;

                // check rename
                mActionToolbar.getMenu().removeItem(123322);
                if (!album.getPath().equals(FileUtils.CAMERA_ALBUM)) {
                    mActionToolbar.getMenu().add(0, 123322, 0, R.string.rename);
                }

                // check hide/unhide album
                mActionToolbar.getMenu().removeItem(123324);
                mActionToolbar.getMenu().removeItem(123325);
                if (DbHelper.getInstance().isExistsHiddenAlbum(album.getId())) {
                    mActionToolbar.getMenu().add(0, 123325, 0, R.string.unhide);
                } else {
                    mActionToolbar.getMenu().add(0, 123324, 0, R.string.hide);
                }
                Log.e("HERE", "R\u00caR");
            } else {
                mActionToolbar.getMenu().removeItem(123322);
                mActionToolbar.getMenu().removeItem(123324);
                mActionToolbar.getMenu().removeItem(123325);
            }
        } else {
            mActionToolbar.getMenu().removeItem(123322);
            mActionToolbar.getMenu().removeItem(123324);
            mActionToolbar.getMenu().removeItem(123325);
        }
    }

    /**
     * Toggles one media by id and refreshes its row and the title. Unlike the album overload, it
     * does not touch the rename, hide or unhide items.
     */
    public final void setSelectedItem(Media media, int position) {
        if (mHashSelected.containsKey(media.getId())) {
            mHashSelected.remove(media.getId());
        } else {
            mHashSelected.put(media.getId(), media);
        }
        mBaseAlbumAdapter.notifyItemChanged(position);
        // update toolbar
        int numberMedia = countMediaSelected();

        String title;
        if (numberMedia <= 1) {
            title = getString(R.string.single_item, String.valueOf(numberMedia));
        } else {
            title = getString(R.string.multi_items, String.valueOf(numberMedia));
        }

        int numberAlbum = countAlbumSelected();
        if (numberAlbum > 0) {
            if (mHashSelected.size() <= 1) {
                title = getString(R.string.mgs_album_single, String.valueOf(numberAlbum), title);
            } else {
                title = getString(R.string.mgs_album_multi, String.valueOf(numberAlbum), title);
            }
        }

        mActionToolbar.setTitle(title);
    }

    /**
     * Counts the items a selection covers: each album contributes its item count, and a selected
     * media adds one only if its own album is not also selected. Album ids are collected in a
     * first pass so the check is complete. Example: album A with 10 items, plus m1 from A and m2
     * from B, gives 10 + 0 + 1 = 11.
     */
    public final int countMediaSelected() {
        int count = 0;
        HashSet<String> albumIds = new HashSet<>();
        List<Item> items = new ArrayList<>(mHashSelected.values());
        ArrayList<Item> medias = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof Album) {
                Album album = (Album) item;
                count += album.getNumber();
                albumIds.add(album.getId());
            } else {
                medias.add(item);
            }
        }

        for (Item item : medias) {
            if (item instanceof Media) {
                Media media = (Media) item;
                if (!albumIds.contains(media.getIdAlbum())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts only Album values in the selection; media entries are ignored.
     */
    public final int countAlbumSelected() {
        int count = 0;
        for (Item item : new ArrayList<>(mHashSelected.values())) {
            if (item instanceof Album) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        mBaseAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mAlbums.get(position) instanceof Album) {
            if (mIsActionMode) {
                if (view.getTag() != null) {
                    setSelectedItem((Media) view.getTag(), position);
                } else {
                    setSelectedItem(position);
                }

            } else {
                mGlideRequests.pauseRequests();
                mAlbumSelected = mAlbums.get(position);
                DetailAlbumActivity.startWithTransition(this, view, mAlbumSelected);
            }
        }
    }

    @Override
    public void onLongItemClick(View view, int position) {
        startDragSelection(position);
        showActionToolbar(true);
        if (view.getTag() != null) {
            setSelectedItem((Media) view.getTag(), position);
        } else {
            setSelectedItem(position);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSortType = SettingHelper.getInstance().getSortType();
        mColumn = SettingHelper.getInstance().getAlbumGridColumn();
    }

    @Override
    public void onResume() {
        if (mBaseAlbumAdapter != null) {
            updateAlbum();
            scrollToPosition();
            if (!mIsDataChanged) {
                if (mSortType != null && mSortType != SettingHelper.getInstance().getSortType()) {
                    mSortType = SettingHelper.getInstance().getSortType();
                    mBaseAlbumAdapter.sort(mSortType);

                } else if (mColumn != -1 && mColumn != SettingHelper.getInstance().getAlbumGridColumn() && SettingHelper.getInstance().getAlbumType() == AlbumType.GRID) {
                    mGridLayoutManager.setSpanCount(mBaseAlbumAdapter.getColumn());
                    iniAdapter();
                    updateAlbums(mAlbums);

                }
            }

        }

        super.onResume();

        // The menu is rebuilt on each resume: trash only when enabled, settings at order 2, and
        // go-premium at order 1 only while not purchased.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_main);
        if (SettingHelper.getInstance().isTrash()) {
            mToolbar.getMenu().add(0, 123323, 0, getString(R.string.trash));
        }

        mToolbar.getMenu().add(0, 123326, 2, R.string.setting);

        if (!BillingHelper.isPurchased(mActivity)) {
            mToolbar.getMenu().add(0, 123321, 1, R.string.go_premium);
        }

        // Hiding can be done in place by filtering mAlbums, but showing needs a full reload,
        // because hidden albums were removed from the list.
        if (mBaseAlbumAdapter != null && mIsShowHiddenAlbums != SettingHelper.getInstance().isShowHiddenAlbums()) {
            mIsShowHiddenAlbums = SettingHelper.getInstance().isShowHiddenAlbums();
            if (!mIsShowHiddenAlbums) {
                removeHiddenAlbumIfNeeded(true);
            } else {
                reload();
            }
        }
    }

    /**
     * Hands the buffered ids to the adapter and clears them, so each change is applied once.
     */
    public final void updateAlbum() {
        if (mHashIdsChanged.size() > 0) {
            mBaseAlbumAdapter.updateAlbum(mHashIdsChanged);
            mHashIdsChanged.clear();
        }
    }

    /**
     * Finds the remembered album by equals and scrolls to it, then clears the reference so later
     * resumes do not scroll again.
     */
    public final void scrollToPosition() {
        if (mAlbumSelected != null) {
            for (int i = 0; i < mAlbums.size(); i++) {
                if (mAlbumSelected.equals(mAlbums.get(i))) {
                    mRecyclerView.getLayoutManager().scrollToPosition(i);
                    LogUtil.log("scrollToPosition", i + "");
                    break;
                }
            }
            mAlbumSelected = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (BillingHelper.isPurchased(mActivity)) {
                hideAds();
                mToolbar.getMenu().removeItem(123321);
            }
        }

        if ((requestCode == 106
                || requestCode == 107
                || requestCode == 110) && resultCode == RESULT_OK) {
            MediaUtils.getInstance().hideUnhideAlbum(mActivity, mHashSelected, this);
        }

    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (resultCode == RESULT_OK && SettingHelper.getInstance().getAlbumType() == AlbumType.LIST) {
            updateAlbum();
            postponeEnterTransition();
            if (data != null && data.hasExtra("extra_id_selected") && data.hasExtra("extra_album")) {
                final String id = data.getStringExtra("extra_id_selected");
                final Album album = data.getParcelableExtra("extra_album");
                // The album from the intent is matched to a row with equals; the list scrolls
                // there first so the holder can be bound.
                for (int i = 0; i < mAlbums.size(); i++) {
                    if (album.equals(mAlbums.get(i))) {
                        mRecyclerView.getLayoutManager().scrollToPosition(i);
                        // Copied into a final local so the layout listener below can use it.
                        final int position = i;

                        AlbumLisAdapter.AlbumHolder vh = (AlbumLisAdapter.AlbumHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                        if (vh != null) {
                            ArrayList<Media> displayMedias = mAlbums.get(i).getDisplayMedias();
                            if (displayMedias == null) {
                                vh.setTransition(id);
                            } else {
                                for (int j = 0; j < displayMedias.size(); j++) {
                                    Media media = displayMedias.get(j);
                                    if (id.equals(media.getId())) {
                                        vh.setTransition(j);
                                        break;
                                    }
                                }
                                // A media past the strip has no thumbnail to return to.
                                if (displayMedias.stream().noneMatch(m -> id.equals(m.getId()))) {
                                    startPostponedEnterTransition();
                                }
                            }
                        } else {
                            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    mRecyclerView.removeOnLayoutChangeListener(this);
                                    AlbumLisAdapter.AlbumHolder vh = (AlbumLisAdapter.AlbumHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                    if (vh == null) {
                                        startPostponedEnterTransition();
                                        return;
                                    }
                                    ArrayList<Media> displayMedias = mAlbums.get(position).getDisplayMedias();
                                    if (displayMedias == null) {
                                        vh.setTransition(id);
                                    } else {
                                        for (int j = 0; j < displayMedias.size(); j++) {
                                            Media media = displayMedias.get(j);
                                            if (id.equals(media.getId())) {
                                                vh.setTransition(j);
                                                break;
                                            }
                                        }
                                        if (displayMedias.stream().noneMatch(m -> id.equals(m.getId()))) {
                                            startPostponedEnterTransition();
                                        }
                                    }
                                }
                            });
                        }
                        // Returning here skips the fallback release below, because this row's
                        // holder or the layout listener now handles the transition.
                        return;
                    }
                }
            }
            // No row to return to (album gone, or no album in the answer): the screen still has
            // to be released.
            startPostponedEnterTransition();
        }
    }

    @Override
    public void eventContentResolverChanged(EventContentResolverChanged event) {
        if (DialogUtils.getInstance().isDoing()) return;
        if (event.getHashIds().size() != 0) {
            HashSet<String> hashIds = event.getHashIds();
            boolean recreate = false;
            for (final String id : hashIds) {
                if (mAlbums.stream().anyMatch(a -> a.getId().equals(id))) {
                    continue;
                } else {
                    recreate = true;
                    break;
                }
            }

            if (!mIsPaused) {
                if (recreate) {
                    postDoEventContentResolverChanged();
                } else {
                    mBaseAlbumAdapter.updateAlbum(hashIds);
                }

            } else {
                if (recreate) {
                    mIsDataChanged = true;
                } else {
                    mHashIdsChanged.addAll(hashIds);
                }
            }
        } else if (mHashIdsChanged.size() == 0) {
            if (!mIsPaused) {
                postDoEventContentResolverChanged();
            } else {
                mIsDataChanged = true;
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only the first event for an album updates its
     * last-modified value and records its id; later events for the same id are ignored until the
     * set is cleared by updateAlbum or onLoadStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAlbumChanged(EventAlbumChanged event) {
        if (event.getAlbum() != null) {
            Album album = event.getAlbum();
            LogUtil.log("eventAlbumChanged", album.getName() + "");
            if (!mHashIdsChanged.contains(album.getId())) {
                mHashIdsChanged.add(album.getId());
                mBaseAlbumAdapter.updateLastModified(album);
            }
        }
    }

    @Override
    public void onRecheck() {
        if (BillingHelper.isPurchased(mActivity)) {
            hideAds();
            mToolbar.getMenu().removeItem(123321);
        }
    }

    /**
     * Collects content URIs for the selection, with each album expanded to all of its media. When
     * more than 100 URIs are gathered nothing is shared, and a toast shows the limit of 100.
     */
    public final void share() {
        ArrayList<Uri> uris = new ArrayList<>();
        int i = 0;
        ArrayList<Item> items = new ArrayList<>(mHashSelected.values());
        for (Item item : items) {
            if (item instanceof Album) {
                Album album = (Album) item;
                for (Media media : ContentResolver.getInstance().getMedias(album.getId())) {
                    uris.add(Utils.createContentUri(mActivity, media.getPath()));
                    i++;
                    if (i > 100) break;
                }
            } else {
                uris.add(Utils.createContentUri(mActivity, item.getPath()));
                i++;
                if (i > 100) break;
            }

        }

        if (i <= 100) {
            Utils.share(mActivity, uris);
        } else {
            DialogUtils.getInstance().showToast(mActivity, getString(R.string.mgs_limit_share_photos, "100"), Toast.LENGTH_LONG);
        }

    }

    @Override
    public boolean isTransition() {
        return true;
    }

    @Override
    public boolean isTheme() {
        return true;
    }

    @Override
    public boolean isRequestCheckNotch() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mIsActionMode) {
            showActionToolbar(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResultItems(ArrayList<Item> items) {
        ArrayList<Album> albums = new ArrayList<>();
        ArrayList<Media> medias = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof Album) {
                albums.add((Album) item);
            } else {
                medias.add((Media) item);
            }
        }
        mBaseAlbumAdapter.removeAlbums(albums);
        HashSet<String> albumIds = new HashSet<>();
        for (Media m : medias) {
            if (!albumIds.contains(m.getIdAlbum())) {
                albumIds.add(m.getIdAlbum());
            }
        }
        mBaseAlbumAdapter.updateAlbum(albumIds);
        showActionToolbar(false);
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if (mIsColumnChanged || SettingHelper.getInstance().getAlbumType() == AlbumType.LIST)
            return true;

        if (scaleGestureDetector.getTimeDelta() > 100) {
            // pinch in: more columns, pinch out: fewer columns
            if (scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan() < -1) {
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
            } else if (scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan() > 1) {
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
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setScrollEnabled(false);
            mIsColumnChanged = false;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setScrollEnabled(true);
            mIsColumnChanged = false;
        }
    }

    /**
     * Applies the span at once, then stores the portrait column count: a value above the larger
     * portrait count is a doubled landscape value and is halved. The adapter and layout are
     * rebuilt from the stored setting and the current albums are rebound.
     */
    public final void setSpanCount(int spanCount) {
        mIsColumnChanged = true;
        mGridLayoutManager.setSpanCount(spanCount);
        // landscape uses twice the stored column count
        if (spanCount > getResources().getInteger(R.integer.column_album_gird_2)) {
            spanCount = spanCount / 2;
        }
        SettingHelper.getInstance().setAlbumGridColumn(spanCount);
        iniAdapter();
        updateAlbums(mAlbums);
    }

    /**
     * Runs in the background on the shared Loader. The trash list is walked from the end, and an
     * entry is removed when it is older than 30 days by modification time, or always when force is
     * true: the file, its database row, and for videos the subtitle file. 30L * 24 * 60 * 60 *
     * 1000 is 2,592,000,000 ms, above the int maximum, so the long literal keeps the product from
     * overflowing.
     */
    public static void deleteTrash(Context context, boolean force) {
        Loader.getInstance().start(new ILoader() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public Object doLoad() {
                try {
                    ArrayList<Media> medias = DbHelper.getInstance().getTrashMedias();
                    for (int i = medias.size() - 1; i >= 0; i--) {
                        Media media = medias.get(i);
                        // trashed items are kept for 30 days; one that fails is skipped, the rest
                        // are still purged
                        try {
                            if (System.currentTimeMillis() - media.getDateModified() > 30L * 24 * 60 * 60 * 1000 || force) {
                                File file = new File(media.getPath());
                                FileUtils.deleteFile(context, file);
                                DbHelper.getInstance().deleteTrashMedia(media.getId());

                                if (media.getMediaType() == MediaType.VIDEO) {
                                    File srtFile = FileUtils.getSubTitles(file.getAbsolutePath());
                                    FileUtils.deleteFile(context, srtFile);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ignored) {

                }
                // No result is passed on, and completion does nothing.
                return null;
            }

            @Override
            public void onLoadCompleted(Object items) {

            }
        });


    }
}
