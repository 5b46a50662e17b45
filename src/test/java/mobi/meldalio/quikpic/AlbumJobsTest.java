/*
 * Drives the real screens under Robolectric. Each test sets up picture files through TestHost,
 * opens MainActivity, works its views and menus the way a user would, and then checks the files on
 * disk, the album names shown and the trash records in DbHelper. TestHost.settle() sits between an
 * action and the asserts that depend on its result, and follow(...) from MainScreenTest gets the
 * activity that a step opened. Settings are changed through the Pref singleton, and the screens
 * read them from there.
 */
package mobi.meldalio.quikpic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.media.MediaStoreProvider;

import mobi.meldalio.quikpic.activity.AlbumPickerActivity;
import mobi.meldalio.quikpic.activity.DetailAlbumActivity;
import mobi.meldalio.quikpic.activity.DetailAlbumPickerActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.adapter.AlbumGridAdapter;
import mobi.meldalio.quikpic.adapter.AlbumLisAdapter;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.Pref;

import static mobi.meldalio.quikpic.MainScreenTest.cell;
import static mobi.meldalio.quikpic.MainScreenTest.confirm;
import static mobi.meldalio.quikpic.MainScreenTest.follow;
import static mobi.meldalio.quikpic.MainScreenTest.items;
import static mobi.meldalio.quikpic.MainScreenTest.main;
import static mobi.meldalio.quikpic.MainScreenTest.names;
import static mobi.meldalio.quikpic.MainScreenTest.position;
import static mobi.meldalio.quikpic.MainScreenTest.rows;
import static mobi.meldalio.quikpic.MainScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs on whole albums from the main screen: layouts and columns, search, create, rename, hide,
 * delete and share.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /**
     * Folder from TestHost.phone(); the tests look here for the album folders they create and
     * rename.
     */
    private File mStorage;

    @Before
    public void setUp() {
        mStorage = TestHost.phone();
    }

    @Test
    public void pinchSwitchesGridColumnsAndTheSettingSwitchesToTheListWithItsStrip() throws Exception {
        // Six camera pictures whose colour changes with i.
        for (int i = 0; i < 6; i++) TestHost.picture("DCIM/Camera/" + i + ".jpg", 40, 30, 0x102030 * i);
        TestHost.picture("Trip/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("Trip/b.jpg", 40, 30, 0x00ff00);
        // Read from resources, not written as literals, so the test follows whatever the resource
        // files set for the two grid sizes.
        int one = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.column_album_gird_1);
        int two = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.column_album_gird_2);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        MainActivity main = controller.get();
        assertTrue(main.mBaseAlbumAdapter instanceof AlbumGridAdapter);
        assertEquals(one, span(main.mRecyclerView));
        // Fingers moving together switch the grid from the first column count to the second, and
        // SettingHelper stores the new count.
        pinch(main.mRecyclerView, false);
        assertEquals(two, span(main.mRecyclerView));
        assertEquals(two, SettingHelper.getInstance().getAlbumGridColumn());
        // The camera album is shown by its last folder name.
        assertEquals(Arrays.asList("Camera", "Trip"), names(main));
        pinch(main.mRecyclerView, true);
        assertEquals(one, span(main.mRecyclerView));
        assertEquals(one, SettingHelper.getInstance().getAlbumGridColumn());

        // Settings: album layout "list"; the main screen starts again in it
        main.mToolbar.getMenu().performIdentifierAction(123326, 0);
        SettingActivity settings = follow(main, SettingActivity.class);
        // The main screen is paused and stopped before the setting changes, as happens when the
        // settings screen covers it.
        controller.pause().stop();
        choose(settings, "key_pref_album_type", 1);
        // Leaving the settings screen brings up a main screen built in the list layout.
        main = follow(settings, MainActivity.class);
        assertTrue(main.mBaseAlbumAdapter instanceof AlbumLisAdapter);
        // a strip of the first pictures, the last cell telling how many more there are
        int strip = main.getResources().getInteger(R.integer.column_album_list);
        // Row 0 is the header. Camera's row carries how many pictures the strip leaves out: if the
        // resource gave 4, it would read "Camera +2". Trip has no count, because its two pictures
        // fit.
        assertEquals(Arrays.asList(MainScreenTest.header(main), "Camera +" + (6 - strip), "Trip"), rows(main));
        RecyclerView cameraStrip = cell(main.mRecyclerView, 1).findViewById(R.id.recyclerViewAlbum);
        // getChildCount counts the cells laid out in each strip: the full strip for Camera and 2
        // for Trip.
        assertEquals(strip, cameraStrip.getChildCount());
        assertEquals(2, ((RecyclerView) cell(main.mRecyclerView, 2).findViewById(R.id.recyclerViewAlbum)).getChildCount());
        // a pinch leaves the list as it is
        pinch(main.mRecyclerView, false);
        assertTrue(main.mBaseAlbumAdapter instanceof AlbumLisAdapter);
    }

    @Test
    public void searchFindsAlbumsByNameAndOpensOne() throws Exception {
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("Summer Trip/b.jpg", 40, 30, 0xff0000);
        TestHost.picture("Winter/c.jpg", 40, 30, 0xff0000);
        MainActivity main = main();

        // Search opens the album picker with its search field shown.
        main.mToolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        AlbumPickerActivity search = follow(main, AlbumPickerActivity.class);
        assertEquals(View.VISIBLE, search.mSearchView.getVisibility());
        // An upper-case query still finds "Summer Trip", so the match ignores case and can fall
        // inside the name.
        search.mSearchView.setText("TRIP");
        TestHost.settle();
        ArrayList<Album> found = search.mBaseAlbumAdapter.getAlbums();
        assertEquals(1, found.size());
        assertEquals("Summer Trip", found.get(0).getName());
        cell(search.mRecyclerView, 0).performClick();
        DetailAlbumActivity album = follow(search, DetailAlbumActivity.class);
        assertEquals("Summer Trip", album.mTvToolbar.getText().toString());
        // The detail adapter holds one entry besides the pictures (the first picture is at
        // position 1 in these tests), hence size - 1 for the single picture.
        assertEquals(1, album.mDetailAlbumAdapter.getMedias().size() - 1);
        // Opening an album from the search results finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void createdAlbumTakesTheCopiedAndMovedPictures() throws Exception {
        File a = TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        File b = TestHost.picture("DCIM/Camera/b.jpg", 40, 30, 0x00ff00);
        File c = TestHost.picture("DCIM/Camera/c.jpg", 40, 30, 0x0000ff);
        MainActivity main = main();

        main.mToolbar.getMenu().performIdentifierAction(R.id.action_create_album, 0);
        // type(...) answers the open dialog with the name, and the picker then opens.
        type("Holiday");
        AlbumPickerActivity picker = follow(main, AlbumPickerActivity.class);
        // Camera is looked up by name rather than assumed to be at a given position.
        cell(picker.mRecyclerView, indexOf(picker.mBaseAlbumAdapter.getAlbums(), "Camera")).performClick();
        DetailAlbumPickerActivity pictures = follow(picker, DetailAlbumPickerActivity.class);
        select(pictures, a, b);
        pictures.mActionToolbar.getMenu().performIdentifierAction(R.id.action_copy, 0);
        TestHost.settle();
        File holiday = new File(mStorage, "Holiday");
        assertTrue(new File(holiday, "a.jpg").exists() && new File(holiday, "b.jpg").exists());
        // Copying leaves a and b where they were, while the move below takes c away.
        assertTrue(a.exists() && b.exists());
        select(pictures, c);
        pictures.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move, 0);
        TestHost.settle();
        assertTrue(new File(holiday, "c.jpg").exists());
        assertFalse(c.exists());

        // main() opens a fresh main screen, so the counts are read again: Camera keeps a and b,
        // and Holiday holds all three.
        assertEquals(Arrays.asList(MainScreenTest.header(main), "Camera " + items(main, 2), "Holiday " + items(main, 3)), rows(main()));
    }

    @Test
    public void renameMovesTheAlbumsFilesIntoTheNewFolder() throws Exception {
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        TestHost.picture("Trip/c.jpg", 40, 30, 0x00ff00);
        MainActivity main = main();

        // the camera album can't be renamed, even right after another album was offered it
        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        // Trip's action menu holds item 123322.
        assertNotNull(main.mActionToolbar.getMenu().findItem(123322));
        main.onBackPressed();
        cell(main.mRecyclerView, position(main, "Camera")).performLongClick();
        // Camera's menu does not have the item, even though the menu was built for Trip just
        // before.
        assertNull(main.mActionToolbar.getMenu().findItem(123322));
        main.onBackPressed();

        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        main.mActionToolbar.getMenu().performIdentifierAction(123322, 0);
        assertEquals("Trip", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.eTvInput)).getText().toString());
        type("Journey");
        // Sorted because File.list gives no fixed order.
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), sorted(new File(mStorage, "Journey").list()));
        // list() returns an array, so the old folder still exists, but it is empty.
        assertEquals(0, new File(mStorage, "Trip").list().length);
        // The rename also ends the action mode.
        assertFalse(main.mIsActionMode);
        assertEquals(Arrays.asList("Camera", "Journey"), names(main()));
    }

    @Test
    public void hiddenAlbumLeavesTheListsUntilShownAndUnhidden() throws Exception {
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        MainActivity main = controller.get();

        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        assertNull(main.mActionToolbar.getMenu().findItem(123325));
        // After this action Trip is missing on this screen and on a fresh one, so the change lasts
        // beyond the screen.
        main.mActionToolbar.getMenu().performIdentifierAction(123324, 0);
        assertEquals(Arrays.asList("Camera"), names(main));
        assertEquals(Arrays.asList("Camera"), names(main()));
        // nor is it offered as a place to copy pictures to
        cell(main.mRecyclerView, position(main, "Camera")).performClick();
        DetailAlbumActivity camera = follow(main, DetailAlbumActivity.class);
        // Position 1 is the first picture; a long click starts selection so the copy-to action is
        // offered.
        cell(camera.mRecyclerView, 1).performLongClick();
        camera.mActionToolbar.getMenu().performIdentifierAction(R.id.action_copy_to, 0);
        AlbumPickerActivity picker = follow(camera, AlbumPickerActivity.class);
        // indexOf gives -1, so Trip is not among the targets.
        assertEquals(-1, indexOf(picker.mBaseAlbumAdapter.getAlbums(), "Trip"));

        // the setting shows hidden albums when the main screen comes back; there it can be unhidden
        controller.pause().stop();
        // Written while the main screen is stopped, so the restart that follows reads the new
        // value.
        Pref.getInstance().setBool("prefIsShowHiddenAlbum", true);
        controller.restart().resume();
        TestHost.settle();
        assertEquals(Arrays.asList("Camera", "Trip"), names(main));
        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        // In Trip's menu the earlier action is now missing and 123325 is offered.
        assertNull(main.mActionToolbar.getMenu().findItem(123324));
        main.mActionToolbar.getMenu().performIdentifierAction(123325, 0);
        controller.pause().stop();
        Pref.getInstance().setBool("prefIsShowHiddenAlbum", false);
        controller.restart().resume();
        TestHost.settle();
        // Trip stays listed after the setting goes back off, on this screen and on a fresh one, so
        // the action on 123325 lasted.
        assertEquals(Arrays.asList("Camera", "Trip"), names(main));
        assertEquals(Arrays.asList("Camera", "Trip"), names(main()));
    }

    @Test
    public void deleteAlbumsAsksThenRemovesTheirFilesOrMovesThemToTheTrash() throws Exception {
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        File b = TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        File c = TestHost.picture("Trip/c.jpg", 40, 30, 0x00ff00);
        File d = TestHost.picture("Zoo/d.jpg", 40, 30, 0x0000ff);
        File e = TestHost.picture("Old/e.jpg", 40, 30, 0x0000ff);
        MainActivity main = main();

        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        // A long click starts selection on Trip and a plain click adds Zoo, so the title gives 2
        // albums holding 3 pictures.
        cell(main.mRecyclerView, position(main, "Zoo")).performClick();
        assertEquals(main.getString(R.string.mgs_album_multi, "2", items(main, 3)), main.mActionToolbar.getTitle().toString());
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // nothing goes before the user confirms
        assertTrue(b.exists());
        confirm();
        // its toast stands the large padding off the screen's side
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.default_padding_large),
                ShadowToast.getLatestToast().getHorizontalMargin() * main.getResources().getDisplayMetrics().widthPixels, 0.5);
        // The files and their folders are removed, not moved elsewhere.
        assertFalse(b.exists() || c.exists() || d.exists());
        assertFalse(b.getParentFile().exists() || d.getParentFile().exists());
        assertEquals(Arrays.asList("Camera", "Old"), names(main));
        // Camera and Old remain, and the delete ends the action mode.
        assertFalse(main.mIsActionMode);

        // with the trash on, the album's pictures go into it
        Pref.getInstance().setBool("prefTrash", true);
        cell(main.mRecyclerView, position(main, "Old")).performLongClick();
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // With the trash on, the confirmation shows the trash wording.
        assertEquals(main.getString(R.string.move_to_trash), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertFalse(e.exists());
        assertEquals(1, DbHelper.getInstance().getTrashMedias().size());
        // One trash record, for e.jpg, whose path points at a file that exists.
        assertTrue(new File(DbHelper.getInstance().getTrashMedias().get(0).getPath()).exists());
        // the emptied album is counted again
        assertFalse(rows(main).contains("Old " + items(main, 1)));
    }

    @Test
    public void albumsEmptiedWhileSelectedAreRenamedAndTrashedWithoutACrash() throws Exception {
        File b = TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        File d = TestHost.picture("Zoo/d.jpg", 40, 30, 0x0000ff);
        MainActivity main = main();

        // another app removes the album's only picture while the user renames it
        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        // Removed straight from disk after the album was selected, so the selected album no longer
        // has a file behind it.
        b.delete();
        main.mActionToolbar.getMenu().performIdentifierAction(123322, 0);
        type("Journey");
        // The rename still finishes and ends the action mode.
        assertFalse(main.mIsActionMode);
        // or while the user deletes it with the trash on
        Pref.getInstance().setBool("prefTrash", true);
        cell(main.mRecyclerView, position(main, "Zoo")).performLongClick();
        // Zoo's only picture is removed in the same way before the delete.
        d.delete();
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        assertFalse(main.mIsActionMode);
        // Nothing is put in the trash when the album's file is already gone.
        assertEquals(0, DbHelper.getInstance().getTrashMedias().size());
    }

    @Test
    public void shareSendsTheContentUrisOfTheSelectedAlbumsUpToAHundred() throws Exception {
        // Registered before any picture or screen, so every query for the "media" authority in
        // this test goes through KeptCursors.
        KeptCursors.register();
        TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        TestHost.picture("Trip/c.jpg", 40, 30, 0x00ff00);
        // Many gets 101 pictures, one more than the limit of 100 the toast names.
        for (int i = 0; i < 101; i++) TestHost.picture("Many/" + i + ".jpg", 8, 8, i);
        MainActivity main = main();

        cell(main.mRecyclerView, position(main, "Many")).performLongClick();
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Nothing is started over the limit; only the toast below explains why.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.mgs_limit_share_photos, "100"), toast());

        main.onBackPressed();
        cell(main.mRecyclerView, position(main, "Trip")).performLongClick();
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT, as Intent.createChooser
        // builds it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Trip's two pictures.
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            // Each uri is a content uri that opens, so the receiving app can read it.
            assertNotNull(main.getContentResolver().openInputStream(uri));
        }
        // the albums' listing and the albums' media close every cursor they asked for, once the
        // loads still running have ended
        TestHost.settle();
        assertEquals(0, KeptCursors.open());
    }

    /** The media store stand-in, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaStoreProvider {
        /**
         * A synchronized list, so adds from any thread and the copy taken in open() don't clash;
         * register clears it, so each test counts only its own cursors.
         */
        static final List<Cursor> sCursors = Collections.synchronizedList(new ArrayList<>());

        static void register() {
            sCursors.clear();
            // Registers this class as the provider for the "media" authority, the one that media
            // store uris use.
            Robolectric.setupContentProvider(KeptCursors.class, "media");
        }

        /** How many of them are still open. */
        static int open() {
            int open = 0;
            // Loops over a copy, so a cursor added meanwhile does not disturb the loop; a null
            // from the provider is not counted.
            for (Cursor cursor : new ArrayList<>(sCursors)) {
                if (cursor != null && !cursor.isClosed()) open++;
            }
            return open;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            sCursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void aRowBoundToAnotherAlbumBeforeItsPicturesLoadLeavesEachAlbumItsOwn() throws Exception {
        TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        TestHost.picture("Zoo/d.jpg", 40, 30, 0x00ff00);
        for (String layout : new String[]{"GRID", "LIST"}) {
            Pref.getInstance().setString("key_pref_album_type", layout);
            MainActivity main = main();
            ArrayList<Album> albums = main.mBaseAlbumAdapter.getAlbums();
            int trip = position(main, "Trip"), zoo = position(main, "Zoo");
            albums.get(trip).setDisplayMedias(null);
            // With no display pictures set on either album, what the check at the end reads comes
            // only from the binds below.
            albums.get(zoo).setDisplayMedias(null);
            // a row scrolled past is bound to the next album before the first one's pictures are read
            BaseHolder holder = main.mBaseAlbumAdapter.onCreateViewHolder(main.mRecyclerView, 1);
            main.mBaseAlbumAdapter.onBindViewHolder(holder, trip);
            // The second bind happens before settle, so Trip's load is still pending when the
            // holder switches to Zoo.
            main.mBaseAlbumAdapter.onBindViewHolder(holder, zoo);
            TestHost.settle();
            for (int i : new int[]{trip, zoo}) {
                // Each album's first display picture must lie in a folder named after that album;
                // the layout name is the failure message.
                assertEquals(layout, albums.get(i).getName(),
                        new File(albums.get(i).getDisplayMedias().get(0).getPath()).getParentFile().getName());
            }
        }
    }

    @Test
    public void albumListKeepsItsRowsWhileScrolledAndMarksTheHeldAndTappedPicturesInTheirRow() throws Exception {
        // Thirty folders, Zoo10 to Zoo39, plus Beach and Trip make 32 albums, enough for scrolling
        // to pass rows.
        for (int i = 10; i < 40; i++) TestHost.picture("Zoo" + i + "/a.jpg", 8, 8, i);
        TestHost.picture("Beach/a.jpg", 40, 30, 0x0000ff);
        TestHost.picture("Trip/b.jpg", 40, 30, 0xff0000);
        TestHost.picture("Trip/c.jpg", 40, 30, 0x00ff00);
        Pref.getInstance().setString("key_pref_album_type", "LIST");
        MainActivity main = main();
        List<String> all = names(main);
        assertEquals(32, all.size());
        // down and back up before the strips of the rows passed have loaded
        MainScreenTest.layout(main.mRecyclerView);
        main.mRecyclerView.scrollBy(0, 10000);
        main.mRecyclerView.scrollBy(0, -10000);
        TestHost.settle();
        // The same names in the same order once the pending loads have finished.
        assertEquals(all, names(main));

        // the second row's pictures, held then tapped, are marked in that row
        int trip = position(main, "Trip");
        // Trip sits at adapter position 2.
        assertEquals(2, trip);
        // A long click on the first picture in Trip's strip starts selection, and a tap on the
        // second adds it, so the title counts 2.
        strip(main, trip).getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, strip(main, trip).getChildAt(0).findViewById(R.id.viewSelected).getVisibility());
        strip(main, trip).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, strip(main, trip).getChildAt(1).findViewById(R.id.viewSelected).getVisibility());
        assertEquals(main.getString(R.string.multi_items, "2"), main.mActionToolbar.getTitle().toString());
    }

    // ---- helpers ----

    static int span(RecyclerView list) {
        // Throws ClassCastException when the list's layout manager is not a GridLayoutManager.
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    static int indexOf(ArrayList<Album> albums, String name) {
        for (int i = 0; i < albums.size(); i++) {
            // First exact, case-sensitive match by name; -1 when there is none.
            if (name.equals(albums.get(i).getName())) return i;
        }
        return -1;
    }

    /** The strip of pictures of the album list's row at position, loaded. */
    static RecyclerView strip(MainActivity main, int position) {
        // The first call makes sure the row is bound, settle lets its strip load, and the cell is
        // then fetched again before the strip is read.
        cell(main.mRecyclerView, position);
        TestHost.settle();
        return cell(main.mRecyclerView, position).findViewById(R.id.recyclerViewAlbum);
    }

    static ArrayList<String> sorted(String[] names) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    static String toast() {
        // Reads the text from the toast's own view through tvToast, so it only works for toasts
        // built with that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /** Taps the cells of these pictures in a picker grid. */
    static void select(DetailAlbumActivity grid, File... files) {
        for (File file : files) {
            ArrayList<?> medias = grid.mDetailAlbumAdapter.getMedias();
            for (int i = 0; i < medias.size(); i++) {
                // Entries that are not Media are skipped, and each entry whose path matches is
                // tapped.
                if (medias.get(i) instanceof Media
                        && file.getPath().equals(((Media) medias.get(i)).getPath())) {
                    cell(grid.mRecyclerView, i).performClick();
                }
            }
        }
    }

    /**
     * Two fingers on an empty part of the list move apart (or together) as a pinch does.
     */
    static void pinch(RecyclerView list, boolean apart) {
        MainScreenTest.layout(list);
        // Finger distance goes 300, 360, 600 for apart and 600, 540, 300 for together.
        float[] spans = apart ? new float[]{300, 360, 600} : new float[]{600, 540, 300};
        long t = SystemClock.uptimeMillis();
        float x = 540, y = 1880;
        list.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y, spans[0], 1));
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action marks the second finger
        // coming down.
        list.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, spans[0], 2));
        list.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_MOVE, x, y, spans[1], 2));
        list.dispatchTouchEvent(event(t, t + 250, MotionEvent.ACTION_MOVE, x, y, spans[2], 2));
        list.dispatchTouchEvent(event(t, t + 260, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, spans[2], 2));
        list.dispatchTouchEvent(event(t, t + 270, MotionEvent.ACTION_UP, x, y, spans[2], 1));
        TestHost.settle();
    }

    private static MotionEvent event(long down, long time, int action, float x, float y, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit span/2 either side of x: with a span of 300 around x = 540, at 390
            // and 690.
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
    }

    /** Taps a list setting and picks the entry at index in its dialog. */
    private static void choose(SettingActivity settings, String key, int index) {
        Preference preference = settings.mSettingFragment.findPreference(key);
        ListView list = settings.mSettingFragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the preference by identity, then clicks its row, which opens the list
            // dialog.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // the dialog's list is laid out before a finger can pick an entry
        TestHost.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        TestHost.settle();
    }
}
