/*
 * Shows the trash as an album by reusing DetailAlbumFullActivity with a synthetic album whose id
 * is "trashID" and whose type is TRASH. startTrashActivity passes that album and the tapped view's
 * screen position for the opening transition. initView replaces both toolbars' menus with trash
 * menus. onDestroy clears the temporary data kept under the same id.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.model.Album;

public class TrashActivity extends DetailAlbumFullActivity {
    public static void startTrashActivity(Activity activity, View transitionView) {
        Album album = new Album();
        // This id must match the key cleared in onDestroy, or the trash's temporary entries would
        // outlive the screen.
        album.setId("trashID");
        album.setItemType(ItemType.TRASH);
        album.setName(activity.getString(R.string.trash));

        Intent intent = new Intent(activity, TrashActivity.class);
        intent.putExtra("extra_album", album);
        int[] loc = new int[2];
        // getLocationOnScreen writes x into index 0 and y into index 1; the view must already be
        // laid out for these values to be meaningful.
        transitionView.getLocationOnScreen(loc);
        intent.putExtra("extra_transition_x", loc[0]);
        intent.putExtra("extra_transition_y", loc[1]);
        activity.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();

        // The menus inflated by the parent are cleared first, so the trash menus replace them
        // instead of being appended to them.
        mActionToolbar.getMenu().clear();
        mToolbar.getMenu().clear();

        mActionToolbar.inflateMenu(R.menu.action_menu_detail_album_trash);
        mToolbar.inflateMenu(R.menu.menu_detail_album_trash);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TempDbHelper.getInstance().clear("trashID");
    }
}
