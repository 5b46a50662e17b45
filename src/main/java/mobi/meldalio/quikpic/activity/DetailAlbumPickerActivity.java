/*
 * Album screen used as a picker, started for a result with request code 103, whose behavior is set
 * by the action extra. With action 0, tapping an item returns that item's content URI as the
 * result and finishes. With any other action, taps toggle selection in an action toolbar that is
 * shown from the start and offers copy, move or hide into the folder from extra_path_dst_album.
 * Each operation clears the selection when it completes instead of removing items or reloading.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.eventbus.EventAlbumChangedPrivacy;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class DetailAlbumPickerActivity extends DetailAlbumActivity {

    /**
     * Read from the intent in initView, and 0 when the extra is absent.
     */
    public int mAction;
    public String mDstPath;

    public static void start(Activity context, Album album, int action, String pathAlbum) {
        Intent intent = new Intent(context, DetailAlbumPickerActivity.class);
        intent.putExtra("extra_album", album);
        intent.putExtra("extra_path_dst_album", pathAlbum);
        intent.putExtra("extra_action_picker", action);
        context.startActivityForResult(intent, 103);
    }

    @Override
    public void onNavigationClickListener() {
        super.onNavigationClickListener();
        finish();
    }

    @Override
    public void initView() {
        super.initView();
        showActionToolbar(true);
        // Clears the menu inflated by super.initView, so only the picker's items remain.
        mActionToolbar.getMenu().clear();
        mActionToolbar.setTitle(R.string.select_photos);
        mAction = getIntent().getIntExtra("extra_action_picker", 0);
        mDstPath = getIntent().getStringExtra("extra_path_dst_album");
        // Action 6 gets the copy/move menu and 5 the privacy menu. Any other value leaves the
        // action toolbar without items.
        if(mAction == 6) {
            mActionToolbar.inflateMenu(R.menu.action_menu_detail_album_picker);
        }
        else if(mAction == 5) {
            mActionToolbar.inflateMenu(R.menu.action_menu_detail_album_picker_privacy);
        }
        mActionToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public int getColumn(Configuration config) {
        // 7 columns in landscape, 4 otherwise.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 7 : 4;
    }

    @Override
    public void onLoadCompleted(ArrayList<?> data) {
        super.onLoadCompleted(data);
    }

    @Override
    public void onItemClick(View v, int pos) {
        if (mAction == 0) {
            ArrayList<Media> medias = mDetailAlbumAdapter.getMedias();
            Media media = medias.get(pos);
            Intent intent = new Intent();
            intent.setData(Utils.createContentUri(mActivity, media.getPath()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            setSelectedItem(pos);
        }
    }

    @Override
    public void onLongItemClick(View v, int pos) {
        // A long press anchors drag selection at this item and selects it.
        startDragSelection(pos);
        setSelectedItem(pos);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The folder's last path segment serves as the album name for copyMove. Example:
        // ".../Pictures/Trip" gives "Trip".
        File file = new File(mDstPath);
        switch (item.getItemId()) {
            case R.id.action_copy:
                MediaUtils.getInstance().copyMove(mActivity, MediaActionType.COPY, mHashSelected, file.getName(), file.getPath(), new IMediaListener() {
                    @Override
                    public void onResultMedias(ArrayList<Media> medias) {
                        mHashSelected.clear();
                        setActionToolbarNumber();
                    }
                });
                break;

            case R.id.action_move:
                MediaUtils.getInstance().copyMove(mActivity, MediaActionType.MOVE, mHashSelected, file.getName(), file.getPath(), new IMediaListener() {
                    @Override
                    public void onResultMedias(ArrayList<Media> medias) {
                        mHashSelected.clear();
                        setActionToolbarNumber();
                    }
                });
                break;

            case R.id.action_move_to_secure:
                // Besides clearing the selection, hiding posts EventAlbumChangedPrivacy so its
                // subscribers learn that a privacy album changed.
                MediaUtils.getInstance().hide(mActivity, mHashSelected, mDstPath, new IMediaListener() {
                    @Override
                    public void onResultMedias(ArrayList<Media> medias) {
                        mHashSelected.clear();
                        setActionToolbarNumber();
                        EventAlbumChangedPrivacy event = new EventAlbumChangedPrivacy();
                        EventBus.getDefault().post(event);
                    }
                });
                break;
        }
        // Returns true, so every menu click counts as handled.
        return true;
    }
}
