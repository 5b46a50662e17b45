/*
 * Shows a searchable grid of albums and turns a tap into a returned result or a next screen,
 * depending on the integer action given in the start intent. Albums arrive asynchronously from
 * AdvancedLoader in onLoadCompleted. That method drops hidden albums unless settings allow them,
 * then hands the rest to the adapter. Typing in the search field filters the adapter. A result
 * coming back under request code 103 is passed on as this picker's own result.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.adapter.AlbumPickerAdapter;
import mobi.meldalio.quikpic.adapter.BaseAlbumAdapter;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Storage;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

public class AlbumPickerActivity extends RecyclerViewActivity implements IAdvancedLoader, IItemClickListener, TextWatcher, Toolbar.OnMenuItemClickListener {

    public EditText mSearchView;

    public BaseAlbumAdapter mBaseAlbumAdapter;
    public int mAction;
    public boolean mIsPicker = false;
    public String mDstPath;

    /**
     * Starts the picker for a result under request code 103; dstPath goes into the intent only
     * when it is non-empty, so initView otherwise reads null.
     */
    public static void start(Activity activity, int action, String dstPath) {
        Intent i = new Intent(activity, AlbumPickerActivity.class);
        i.putExtra("extra_action_picker", action);
        if (!TextUtils.isEmpty(dstPath)) {
            i.putExtra("extra_path_dst_album", dstPath);
        }
        activity.startActivityForResult(i, 103);
    }

    public static void start(Activity activity, int action) {
        start(activity, action, null);
    }

    @Override
    public int getContentView() {
        return R.layout.album_picker_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped when a configuration change arrives before initView has built the list. The
        // adapter gets the new configuration first, and the grid span is then set to the column
        // count it reports.
        if (mRecyclerView != null && mBaseAlbumAdapter != null) {
            mBaseAlbumAdapter.onConfigurationChanged(newConfig);
            ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(mBaseAlbumAdapter.getColumn());
        }
    }

    @Override
    public boolean isAutoHide() {
        return false;
    }

    @Override
    public boolean isTheme() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();

        // Marks a pick started with ACTION_PICK, which makes onDestroy clear TempDbHelper.
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            mIsPicker = true;
        }
        mSearchView.addTextChangedListener(this);

        // Defaults to 0 when the extra is missing; that gives the select-a-photo title and the
        // pick-and-select tap path.
        mAction = getIntent().getIntExtra("extra_action_picker", 0);
        // action 9 opens the picker straight into album search
        if (mAction == 9) {
            showSearchView();
        } else {
            // Other actions show a search menu item instead; tapping it reveals the same search
            // field.
            mToolbar.inflateMenu(R.menu.menu_search);
            mToolbar.setOnMenuItemClickListener(this);
        }
        mDstPath = getIntent().getStringExtra("extra_path_dst_album");

        initTitle();
        mBaseAlbumAdapter = getBaseAlbumAdapter();
        // Starts with three columns; onConfigurationChanged later sets the span from the adapter.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mBaseAlbumAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mBaseAlbumAdapter);
    }

    /**
     * Swaps the toolbar title for the search field and clears the menu, so the search item cannot
     * be tapped again.
     */
    public final void showSearchView() {
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.requestFocus();
        showKeyboard();
        mTvToolbar.setVisibility(View.GONE);
        mToolbar.getMenu().clear();
    }

    public BaseAlbumAdapter getBaseAlbumAdapter() {
        boolean isSelect = false;
        // Actions 1, 2 and 7 build the adapter with select mode on; every other action passes
        // false.
        if (mAction == 1 || mAction == 2
                || mAction == 7) {
            isSelect = true;
        }
        return new AlbumPickerAdapter(mActivity, mGlideRequests, mConfiguration, isSelect, this);
    }

    public final void initTitle() {
        // Actions 1, 7 and 8 share the move title. Any action not listed here, such as 9, leaves
        // the toolbar text unchanged.
        if (mAction == 1 || mAction == 7 || mAction == 8) {
            mTvToolbar.setText(R.string.move_to_album);
        } else if (mAction == 2) {
            mTvToolbar.setText(R.string.copy_to_album);
        } else if (mAction == 5 || mAction == 6) {
            mTvToolbar.setText(R.string.select_photos);
        } else if (mAction == 0) {
            mTvToolbar.setText(R.string.select_a_photo);
        }
    }

    @Override
    public void initData() {
        // Album loading is keyed by this class name, and results come back through
        // onLoadCompleted.
        AdvancedLoader.getInstance().start(AlbumPickerActivity.class.getName(), null, 0, 0, this);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadCompleted(ArrayList list) {
        // A null list is ignored, and the adapter keeps the albums it already has.
        if (list != null) {
            if (!SettingHelper.getInstance().isShowHiddenAlbums()) {
                HashMap<String, Album> hiddenAlbum = DbHelper.getInstance().getHiddenAlbum();
                // Walks backwards so that removing index i does not shift items still to be
                // checked: with five albums, removing index 3 leaves indexes 0 to 2 where they
                // were.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Album album = (Album) list.get(i);
                    if (hiddenAlbum.containsKey(album.getId())) {
                        list.remove(i);
                    }
                }
            }
            mBaseAlbumAdapter.updateAlbums(list);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Actions 0, 5 and 6 open the album to pick media, 1, 2, 7 and 8 return the album itself,
        // and 9 opens the album view; any other value does nothing.
        if (mAction == 0) {
            onPickAlbumAndSelect(position);
        } else if (mAction == 1 || mAction == 2) {
            onPickAlbum(position);
        } else if (mAction == 5 || mAction == 6) {
            onPickAlbumAndSelect(position);
        } else if (mAction == 7 || mAction == 8) {
            onPickAlbum(position);
        } else if (mAction == 9) {
            // Glide requests are paused before the detail screen opens; delayFinish closes this
            // picker half a second later.
            mGlideRequests.pauseRequests();
            Album album = mBaseAlbumAdapter.getAlbums().get(position);
            // An instance of the privacy subclass opens the privacy detail screen and passes it
            // the tapped view; any other instance opens the regular detail screen.
            if (this instanceof PrivacyAlbumPickerActivity) {
                PrivacyDetailAlbumActivity.startWithTransition(this, v, album);
            } else {
                DetailAlbumActivity.start(this, album);
            }
            delayFinish();
        }
    }

    public final void delayFinish() {
        // Finishes after 500 ms on the current thread's looper, unless the activity is already
        // finishing by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    mActivity.finish();
                }
            }
        }, 500);
    }

    @Override
    public void onLongItemClick(View v, int position) {

    }

    public void onPickAlbum(int position) {
        Album album = mBaseAlbumAdapter.getAlbums().get(position);
        // An album with an empty id leads to a create-album dialog instead of being returned
        // directly. The new folder is made under the chosen storage, or with a null path when no
        // storage is picked.
        if (TextUtils.isEmpty(album.getId())) {
            DialogUtils.getInstance().showEditextDialog(mActivity, getString(R.string.create_album),
                    getString(R.string.create), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.forceHideKeyboard(mActivity);
                            String name = DialogUtils.getInstance().getInput();
                            // An empty name returns without setting a result, so the picker stays
                            // open.
                            if (TextUtils.isEmpty(name)) {
                                return;
                            }
                            Storage storage = DialogUtils.getInstance().getStorage();
                            String path = FileUtils.createFolder(name, storage == null ? null : storage.getPath());
                            // Only the name and path of the new album are set, both taken from the
                            // created folder.
                            Album album = new Album();
                            File newFolder = new File(path);
                            album.setName(newFolder.getName());
                            album.setPath(newFolder.getAbsolutePath());

                            Intent intent = new Intent();
                            // The result carries the action back alongside the chosen album.
                            intent.putExtra("extra_action_picker", mAction);
                            intent.putExtra("extra_album", album);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_action_picker", mAction);
            intent.putExtra("extra_album", album);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public final void onPickAlbumAndSelect(int position) {
        Album album = mBaseAlbumAdapter.getAlbums().get(position);
        // Passes the action and destination path on to the per-album picker.
        DetailAlbumPickerActivity.start(mActivity, album, mAction, mDstPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result under request code 103 is forwarded as this picker's result, with
        // read permission granted on its uri, and then this picker finishes too.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mBaseAlbumAdapter != null) {
            // Each edit re-filters the adapter with the whole current text.
            mBaseAlbumAdapter.filter(s.toString());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            showSearchView();
            mToolbar.getMenu().clear();
        }
        return false;
    }

    @Override
    public void setSelectedItem(int position) {

    }

    @Override
    public void notifyDataSetChanged() {

    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The temporary database is cleared only for pick sessions that were started with
        // ACTION_PICK.
        if (mIsPicker) {
            TempDbHelper.getInstance().clear();
        }
    }
}
