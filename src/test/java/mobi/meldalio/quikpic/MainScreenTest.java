/*
 * Runs MainActivity as the launcher would start it, with pictures written to the simulated
 * storage, and checks the album rows by the text they show. Static helpers here are shared by the
 * other screen tests. main and loaded build the screen and settle it until its album list exists,
 * and follow builds whichever screen was started next. rows lays the list out at a fixed size and
 * repeats until two passes read the same text, since counts and covers bind late. sort and the
 * dialog helpers reach popups and dialogs through Robolectric shadows and their listeners.
 */
package mobi.meldalio.quikpic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.meldalio.quikpic.Resource.AlbumType;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.WelcomeActivity;
import mobi.meldalio.quikpic.eventbus.EventAlbumChanged;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.util.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher opens it: storage access, the albums per folder with the header
 * row, their order, and the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensWelcomeWithoutAccessAndTheAlbumsAfterAllow() throws Exception {
        TestHost.phone();
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions start denied, so the launch should go through the welcome
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent through the package manager checks that the manifest makes
        // MainActivity the launcher entry.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch.setClassName(app, launcher.activityInfo.name)).setup().get();
        WelcomeActivity welcome = follow(main, WelcomeActivity.class);
        assertTrue(main.isFinishing());

        welcome.findViewById(R.id.btnGrant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertNotNull(request);
        // The grant is recorded in the shadow application first, so permission checks made from
        // the callback below already pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        main = follow(welcome, MainActivity.class);
        loaded(main);
        assertTrue(welcome.isFinishing());
        // The first row is the header with its four fixed entries; Camera follows with its single
        // picture.
        assertEquals(Arrays.asList(header(main), "Camera " + items(main, 1)), rows(main));
    }

    @Test
    public void albumsAreCountedPerFolderCameraFirstAfterTheHeader() throws Exception {
        TestHost.phone();
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("DCIM/Camera/b.jpg", 40, 30, 0x00ff00);
        // This picture sits in a subfolder of Camera yet is counted with it, giving Camera three
        // items and no Burst row.
        TestHost.picture("DCIM/Camera/Burst/c.jpg", 40, 30, 0x0000ff);
        TestHost.picture("Pictures/Zoo/d.jpg", 40, 30, 0xffff00);
        TestHost.picture("Pictures/Zoo/e.jpg", 40, 30, 0xff00ff);
        TestHost.picture("Apple/f.jpg", 40, 30, 0x00ffff);
        TestHost.mp4("Movies/clip.mp4");
        // a folder the media scanner skips
        TestHost.picture("Private/g.jpg", 40, 30, 0);
        // A .nomedia file next to h.jpg hides the whole Private folder, g.jpg included.
        new File(TestHost.picture("Private/h.jpg", 40, 30, 0).getParentFile(), ".nomedia").createNewFile();

        MainActivity main = main();
        // After Camera the rows go by name: Apple, Movies, Zoo; the Movies row also shows a "0:03"
        // text before its name.
        assertEquals(Arrays.asList(header(main), "Camera " + items(main, 3), "Apple " + items(main, 1),
                "0:03 Movies " + items(main, 1), "Zoo " + items(main, 2)), rows(main));
    }

    @Test
    public void sortOrdersAlbumsByNameOrByDateWithCameraFirst() throws Exception {
        TestHost.phone();
        long now = System.currentTimeMillis();
        // Folder times: Zebra now, Mango 5,000,000 ms back, Camera 10,000,000 ms back, apple
        // 20,000,000 ms back.
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000).getParentFile().setLastModified(now - 10_000_000);
        TestHost.picture("Zebra/b.jpg", 40, 30, 0xff0000).getParentFile().setLastModified(now);
        TestHost.picture("apple/c.jpg", 40, 30, 0xff0000).getParentFile().setLastModified(now - 20_000_000);
        TestHost.picture("Mango/d.jpg", 40, 30, 0xff0000).getParentFile().setLastModified(now - 5_000_000);

        MainActivity main = main();
        // Sorting by name ignores the case of the first letter, so apple comes before Mango;
        // Camera stays first.
        assertEquals(Arrays.asList("Camera", "apple", "Mango", "Zebra"), names(main));
        sort(main, R.id.action_sort_date);
        // Sorting by date puts the newest folder first, Zebra, Mango, apple, yet Camera, older
        // than two of them, still leads.
        assertEquals(Arrays.asList("Camera", "Zebra", "Mango", "apple"), names(main));
        // the order is kept for the next start
        assertEquals(Arrays.asList("Camera", "Zebra", "Mango", "apple"), names(main()));
        sort(main, R.id.action_sort_name);
        assertEquals(Arrays.asList("Camera", "apple", "Mango", "Zebra"), names(main));
    }

    @Test
    public void emptyStorageShowsTheEmptyView() {
        TestHost.phone();
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.mViewEmpty.getVisibility());
        assertEquals(main.getString(R.string.no_albums), ((TextView) main.mViewEmpty).getText().toString());
        assertTrue(names(main).isEmpty());
    }

    @Test
    public void returningToTheListWithoutARowToMatchStillShowsTheScreen() throws Exception {
        TestHost.phone();
        for (int i = 0; i < 6; i++) TestHost.picture("DCIM/Camera/" + i + ".jpg", 40, 30, 0xff0000);
        // The list layout is chosen in preferences before the screen is built, because the screen
        // reads it when it starts.
        Pref.getInstance().setString("key_pref_album_type", AlbumType.LIST.toString());
        MainActivity main = main();
        rows(main);
        // an album-changed event without an album
        main.eventAlbumChanged(new EventAlbumChanged());

        // back from a screen that set no result
        main.onActivityReenter(Activity.RESULT_CANCELED, null);
        main.onActivityReenter(Activity.RESULT_OK, null);
        // Neither a cancelled result nor one without extras leaves the return transition
        // postponed.
        assertFalse(postponed(main));
        // back from an album that is gone, and from a picture past the album's strip
        Album gone = new Album();
        gone.setId("gone");
        main.onActivityReenter(Activity.RESULT_OK, new Intent().putExtra("extra_id_selected", "1").putExtra("extra_album", gone));
        assertFalse(postponed(main));
        Album camera = main.mBaseAlbumAdapter.getAlbums().get(position(main, "Camera"));
        main.onActivityReenter(Activity.RESULT_OK, new Intent().putExtra("extra_id_selected", "past").putExtra("extra_album", camera));
        // A layout pass runs before the check, so the return handling for the Camera row has a
        // laid-out list to work with.
        layout(main.mRecyclerView);
        assertFalse(postponed(main));
    }

    // ---- helpers shared with the album and media job tests ----

    /** Whether the screen still holds back its (return) transition. */
    static boolean postponed(Activity activity) {
        // Reads the platform's private transition state by field name, so it depends on those
        // fields existing in the Android version under test.
        Object state = ReflectionHelpers.getField(activity, "mActivityTransitionState");
        return ReflectionHelpers.<Boolean>getField(state, "mIsEnterPostponed");
    }

    /** The main screen as the launcher starts it, its albums loaded. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(main);
        return main;
    }

    /** Lets the album list load; the first load of a run waits for the classes to come in. */
    static void loaded(MainActivity main) {
        // Up to 30 settle rounds while the adapter has no album list yet, then one more so work
        // queued by the load also runs.
        for (int i = 0; i < 30 && main.mBaseAlbumAdapter.getAlbums() == null; i++) {
            TestHost.settle();
        }
        TestHost.settle();
    }

    /** Builds the screen that from started last (as the phone starts it) and lets it load. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestHost.settle();
        return activity;
    }

    /** The album names of the list after the header row, in order. */
    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Album album : main.mBaseAlbumAdapter.getAlbums()) {
            // The header row is an Album item too; it is skipped so the names start with the first
            // real album.
            if (album.getItemType() != ItemType.HEADER) names.add(album.getName());
        }
        return names;
    }

    static int position(MainActivity main, String name) {
        List<Album> albums = main.mBaseAlbumAdapter.getAlbums();
        for (int i = 0; i < albums.size(); i++) {
            if (name.equals(albums.get(i).getName())) return i;
        }
        // Returns -1 when no album has that name; passing that on to cell finds no row.
        return -1;
    }

    /** The row of the list at position, laid out on screen. */
    static View cell(RecyclerView list, int position) {
        // A row only has a view holder once it has been laid out, hence the scroll and layout
        // before the lookup.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout(RecyclerView list) {
        // An exact 1080 × 1920 size gives the list a known viewport, so it binds as many rows as
        // fit in it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The texts of each shown row of the album list, e.g. "Camera 2 items". */
    static List<String> rows(MainActivity main) {
        RecyclerView list = main.mRecyclerView;
        List<String> rows = new ArrayList<>();
        List<String> last = null;
        // the counts and covers come in after the rows are bound
        while (!rows.equals(last)) {
            last = rows;
            layout(list);
            TestHost.settle();
            rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                // trim removes the space that texts leaves after the last text of the row.
                rows.add(row.toString().trim());
            }
        }
        return rows;
    }

    static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so its children are not read either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts are collected depth first in child order and separated by single spaces; empty
        // texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String header(Activity a) {
        // The header row's text as rows reads it: the four entry labels joined by spaces.
        return a.getString(R.string.pictures) + " " + a.getString(R.string.videos) + " "
                + a.getString(R.string.favorites) + " " + a.getString(R.string.secure_album);
    }

    static String items(Activity a, int n) {
        // One item uses the singular string with "1"; any other count, zero included, uses the
        // plural string.
        return n == 1 ? a.getString(R.string.single_item, "1") : a.getString(R.string.multi_items, String.valueOf(n));
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    /** Types text into the input dialog shown last and taps its positive button. */
    static void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.eTvInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    /** The toolbar's sort entry, then an order in its popup. */
    static void sort(MainActivity main, int order) {
        main.mToolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The chosen item is handed straight to the popup's listener, the same call a tap in the
        // popup leads to.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(order));
    }
}
