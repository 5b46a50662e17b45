/*
 * Covers what DetailAlbumActivity and its neighbours do with the pictures of one album. The grid
 * is opened from MainActivity, and the tests drive selection and its action toolbar, copy, move
 * and delete through AlbumPickerActivity and dialogs, share intents, PhotosContentJob reacting to
 * media store changes, and copying to a simulated memory card. Pictures are written with chosen
 * modification times so that the dated headers come out predictably. Screens are chained by
 * reading the next started intent and feeding activity results back by hand. Where MainActivity is
 * kept in an ActivityController, it is paused and stopped while the album is open and restarted
 * afterwards to check that its rows caught up.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import com.l4digital.fastscroll.FastScroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import mobi.meldalio.quikpic.activity.AlbumPickerActivity;
import mobi.meldalio.quikpic.activity.DetailAlbumActivity;
import mobi.meldalio.quikpic.activity.ImagePagerActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.MediaHeader;
import mobi.meldalio.quikpic.service.PhotosContentJob;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.Pref;

import static mobi.meldalio.quikpic.AlbumJobsTest.indexOf;
import static mobi.meldalio.quikpic.AlbumJobsTest.pinch;
import static mobi.meldalio.quikpic.AlbumJobsTest.sorted;
import static mobi.meldalio.quikpic.AlbumJobsTest.toast;
import static mobi.meldalio.quikpic.MainScreenTest.cell;
import static mobi.meldalio.quikpic.MainScreenTest.confirm;
import static mobi.meldalio.quikpic.MainScreenTest.follow;
import static mobi.meldalio.quikpic.MainScreenTest.header;
import static mobi.meldalio.quikpic.MainScreenTest.items;
import static mobi.meldalio.quikpic.MainScreenTest.loaded;
import static mobi.meldalio.quikpic.MainScreenTest.names;
import static mobi.meldalio.quikpic.MainScreenTest.position;
import static mobi.meldalio.quikpic.MainScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs on the pictures of an album: its dated grid and selection, copy and move, delete, large
 * files, share, the refresh on outside changes, and writes to a memory card.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private File mStorage;

    @Before
    public void setUp() {
        // The storage root from the host setup; copy targets and the memory card folder are placed
        // relative to it.
        mStorage = TestHost.phone();
    }

    @Test
    public void albumGridHasDatedHeadersPinchColumnsFastScrollTextAndDragSelection() throws Exception {
        long now = System.currentTimeMillis();
        // the phone's clock shows today's date
        SystemClock.setCurrentTimeMillis(now);
        // march and march2 share a month but differ in day, so they merge under a month header and
        // split under day headers.
        long march = date(2020, Calendar.MARCH, 10), march2 = date(2020, Calendar.MARCH, 5), january = date(2020, Calendar.JANUARY, 20);
        picture("DCIM/Camera/today.jpg", now);
        picture("DCIM/Camera/yesterday.jpg", now - DAY);
        picture("DCIM/Camera/march.jpg", march);
        picture("DCIM/Camera/march2.jpg", march2);
        picture("DCIM/Camera/january.jpg", january);
        DetailAlbumActivity grid = open(MainScreenTest.main(), "Camera");
        assertEquals(items(grid, 5), grid.mTvToolbarSum.getText().toString());

        // three columns: a header a month, newest first
        DateUtil dates = DateUtil.getInstance();
        List<String> months = new ArrayList<>();
        // Expected month headers, newest first with duplicates dropped; march2 needs no entry as
        // it shares march's month, and today and yesterday may share one.
        for (long t : new long[]{now, now - DAY, march, january}) {
            if (!months.contains(dates.formatMonth(t))) months.add(dates.formatMonth(t));
        }
        assertEquals(months, headers(grid));
        // The fast scroller's text for the last grid position is the month of the oldest picture.
        assertEquals(dates.formatMonth(january), ((FastScroller.SectionIndexer) grid.mRecyclerView.getAdapter())
                .getSectionText(grid.mDetailAlbumAdapter.getSize() - 1));

        // a pinch together gives four columns, apart three and then two, where a header is a day
        int column1 = grid.getResources().getInteger(R.integer.column_1);
        pinch(grid.mRecyclerView, false);
        assertEquals(grid.getResources().getInteger(R.integer.column_3), AlbumJobsTest.span(grid.mRecyclerView));
        pinch(grid.mRecyclerView, true);
        pinch(grid.mRecyclerView, true);
        // Two pinches apart from column_3 reach column_1, which is also saved in preferences under
        // key_pref_column.
        assertEquals(column1, AlbumJobsTest.span(grid.mRecyclerView));
        assertEquals(column1, Pref.getInstance().getInt("key_pref_column", 0));
        // At column_1 each header is a day: today and yesterday get words, the older pictures
        // formatted dates, so march and march2 now have their own headers.
        assertEquals(Arrays.asList(grid.getString(R.string.today), grid.getString(R.string.yesterday),
                dates.formatDate(march), dates.formatDate(march2), dates.formatDate(january)), headers(grid));
        // the next album opens with the kept columns
        assertEquals(column1, SettingHelper.getInstance().getMediaCloumn());

        // long press on the first picture and drag to the fourth: four are selected
        int first = at(grid, "today.jpg");
        int fourth = at(grid, "march2.jpg");
        View from = cell(grid.mRecyclerView, first);
        // The touch goes to the centre of the first cell, in the list's coordinates.
        float x = from.getX() + from.getWidth() / 2f, y = from.getY() + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down event and the long click start the selection; the move 600 ms later, 10 px
        // inside the fourth cell, drags it there, and the up event ends the drag.
        grid.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        from.performLongClick();
        View to = cell(grid.mRecyclerView, fourth);
        grid.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, to.getX() + 10, to.getY() + 10, 0));
        grid.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, to.getX() + 10, to.getY() + 10, 0));
        assertTrue(grid.mIsActionMode);
        // The drag spans today, yesterday, march and march2; the header rows between them add
        // nothing to the count.
        assertEquals(4, grid.mHashSelected.size());
        assertEquals("4", grid.mActionToolbar.getTitle().toString());

        // Select all on the main toolbar marks all five pictures and shows that count as the
        // title.
        grid.mToolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("5", grid.mActionToolbar.getTitle().toString());
        grid.onBackPressed();
        assertFalse(grid.mIsActionMode);
        assertTrue(grid.mHashSelected.isEmpty());
    }

    @Test
    public void copyAndMoveToAnotherAlbumChangeTheFilesAndBothCounts() throws Exception {
        File a = TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        File b = TestHost.picture("DCIM/Camera/b.jpg", 40, 30, 0x00ff00);
        File c = TestHost.picture("DCIM/Camera/c.jpg", 40, 30, 0x0000ff);
        TestHost.picture("Trip/d.jpg", 40, 30, 0xffff00);
        // The controller is kept so the main screen can later be restarted and resumed to show the
        // updated counts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        loaded(main);
        DetailAlbumActivity camera = open(main, "Camera");
        // Pausing and stopping the main screen matches the phone leaving it in the background
        // while the album is open.
        controller.pause().stop();

        cell(camera.mRecyclerView, at(camera, "b.jpg")).performLongClick();
        // A long press starts selection with b; in selection mode a plain tap adds a.
        cell(camera.mRecyclerView, at(camera, "a.jpg")).performClick();
        assertEquals(2, camera.mHashSelected.size());
        pickAlbum(camera, R.id.action_copy_to, "Trip");
        File trip = new File(mStorage, "Trip");
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "d.jpg"), sorted(trip.list()));
        // Copying leaves both originals in place.
        assertTrue(a.exists() && b.exists());
        assertEquals(camera.getString(R.string.toast_item_multi, "2", camera.getString(R.string.copied)), toast());

        cell(camera.mRecyclerView, at(camera, "c.jpg")).performLongClick();
        pickAlbum(camera, R.id.action_move_to, "Trip");
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg", "d.jpg"), sorted(trip.list()));
        assertFalse(c.exists());
        // A moved picture leaves the source grid, and the toolbar count drops from 3 to 2.
        assertEquals(-1, at(camera, "c.jpg"));
        assertEquals(items(camera, 2), camera.mTvToolbarSum.getText().toString());

        // the phone's media store reports the new files to the running app
        contentJob(uri(new File(trip, "a.jpg")), uri(new File(trip, "b.jpg")), uri(new File(trip, "c.jpg")));
        controller.restart().resume();
        // Trip now holds d plus a, b and c, four items; Camera keeps a and b.
        assertEquals(Arrays.asList(header(main), "Camera " + items(main, 2), "Trip " + items(main, 4)), rows(main));
    }

    @Test
    public void deleteAsksThenRemovesThePicturesAndTheirEmptiedHeadersOrMovesThemToTheTrash() throws Exception {
        long now = System.currentTimeMillis();
        File a = picture("DCIM/Camera/a.jpg", now);
        File b = picture("DCIM/Camera/b.jpg", date(2020, Calendar.MAY, 3));
        File c = picture("DCIM/Camera/c.jpg", date(2020, Calendar.MARCH, 3));
        // a and d fall in today's month, b in May 2020 and c in March 2020, so deleting b and c
        // empties both 2020 months.
        File d = picture("DCIM/Camera/d.jpg", now - 1000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        loaded(main);
        DetailAlbumActivity camera = open(main, "Camera");
        controller.pause().stop();

        cell(camera.mRecyclerView, at(camera, "b.jpg")).performLongClick();
        cell(camera.mRecyclerView, at(camera, "c.jpg")).performClick();
        camera.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The delete action only opens a confirmation; the file stays until it is confirmed.
        assertTrue(b.exists());
        confirm();
        assertFalse(b.exists() || c.exists());
        // the months of the deleted pictures go with them
        assertEquals(Arrays.asList(DateUtil.getInstance().formatMonth(now)), headers(camera));
        assertEquals(items(camera, 2), camera.mTvToolbarSum.getText().toString());
        assertFalse(camera.mIsActionMode);

        // with the trash on, the picture is moved into it
        Pref.getInstance().setBool("prefTrash", true);
        cell(camera.mRecyclerView, at(camera, "d.jpg")).performLongClick();
        camera.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(camera.getString(R.string.move_this_photo_to_trash), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertFalse(d.exists());
        assertEquals(1, DbHelper.getInstance().getTrashMedias().size());
        // The trash entry keeps the picture's original path.
        assertEquals(d.getPath(), DbHelper.getInstance().getTrashMedias().get(0).getPathOrg());
        assertEquals(-1, at(camera, "d.jpg"));

        controller.restart().resume();
        // Only a remains in Camera after two deletes and one move to the trash.
        assertEquals(Arrays.asList(header(main), "Camera " + items(main, 1)), rows(main));
        assertTrue(a.exists());
    }

    @Test
    public void findLargeFilesListsTheBiggestFirstReadyToSelect() throws Exception {
        TestHost.picture("DCIM/Camera/small.jpg", 20, 20, 0xff0000);
        // Random pixels compress badly, so the 400 × 300 picture is the largest file, then the 100
        // × 100 one, and the 20 × 20 one-colour picture the smallest.
        noise("DCIM/Camera/big.jpg", 400, 300);
        noise("DCIM/Camera/middle.jpg", 100, 100);
        DetailAlbumActivity camera = open(MainScreenTest.main(), "Camera");

        camera.mToolbar.getMenu().performIdentifierAction(R.id.action_find_large_file, 0);
        assertTrue(camera.mIsActionMode);
        // Finding large files switches to selection mode at once, titled with the large file
        // prompt.
        assertEquals(camera.getString(R.string.select_large_files), camera.mActionToolbar.getTitle().toString());
        List<String> names = new ArrayList<>();
        for (Object o : camera.mDetailAlbumAdapter.getMedias()) names.add(new File(((Media) o).getPath()).getName());
        assertEquals(Arrays.asList("big.jpg", "middle.jpg", "small.jpg"), names);
        // Position 0 is the biggest file, as this list has no header rows; its cell shows the size
        // overlay.
        View big = cell(camera.mRecyclerView, 0);
        assertEquals(View.VISIBLE, big.findViewById(R.id.viewSize).getVisibility());
        big.performClick();
        assertEquals(1, camera.mHashSelected.size());

        // leaving the selection brings the dated grid back
        camera.onBackPressed();
        assertEquals(1, headers(camera).size());
        // Back restores the dated grid: all three pictures share one header, so the adapter size
        // is 1 header plus 3 pictures.
        assertEquals(4, camera.mDetailAlbumAdapter.getSize());
    }

    @Test
    public void shareSendsContentUrisOfOneOrManyPicturesUpToAHundred() throws Exception {
        File a = TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("DCIM/Camera/b.jpg", 40, 30, 0x00ff00);
        // 99 more pictures make 101, one over the share limit of 100.
        for (int i = 0; i < 99; i++) TestHost.picture("DCIM/Camera/" + i + ".jpg", 8, 8, i);
        DetailAlbumActivity camera = open(MainScreenTest.main(), "Camera");

        camera.mToolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        camera.mActionToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Sharing 101 pictures starts nothing and explains the limit in a toast.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(camera.getString(R.string.mgs_limit_share_photos, "100"), toast());
        camera.onBackPressed();

        cell(camera.mRecyclerView, at(camera, "a.jpg")).performLongClick();
        cell(camera.mRecyclerView, at(camera, "b.jpg")).performClick();
        camera.mActionToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = sent(camera);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Several pictures go as one SEND_MULTIPLE with a list of streams.
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Each stream must be a content uri whose first byte can be read.
        assertTrue(readable(camera, uris.get(0)) && readable(camera, uris.get(1)));

        // one picture from the viewer
        camera.onBackPressed();
        cell(camera.mRecyclerView, at(camera, "a.jpg")).performClick();
        ImagePagerActivity pager = follow(camera, ImagePagerActivity.class);
        assertEquals(a.getPath(), pager.getCurrentMedia().getPath());
        pager.mBottomNavigationView.getMenu().performIdentifierAction(R.id.action_share, 0);
        send = sent(pager);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // available() on the opened stream equals the file size, so the uri serves the whole file.
        assertEquals(a.length(), pager.getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void filesAddedOrRemovedWhileTheAppRunsShowOnTheMainScreen() throws Exception {
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        File b = TestHost.picture("DCIM/Camera/b.jpg", 40, 30, 0x00ff00);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        loaded(main);
        JobScheduler scheduler = main.getSystemService(JobScheduler.class);
        // Starting the main screen schedules the content job with id 1000.
        assertNotNull(shadowOf(scheduler).getPendingJob(1000));

        // while the user is away another app saves a picture into a new folder
        controller.pause().stop();
        File c = TestHost.picture("Download/c.jpg", 40, 30, 0x0000ff);
        PhotosContentJob job = contentJob(uri(c));
        // The job finishes its run, and a new one with the same id is pending again for the next
        // change.
        assertTrue(((ShadowJobService) Shadow.extract(job)).getIsJobFinished());
        assertNotNull(shadowOf(scheduler).getPendingJob(1000));
        // While stopped, the main screen keeps its old list; the change only shows after the
        // restart.
        assertEquals(Arrays.asList("Camera"), names(main));
        controller.restart().resume();
        TestHost.settle();
        assertEquals(Arrays.asList(header(main), "Camera " + items(main, 2), "Download " + items(main, 1)), rows(main));

        // a picture another app deletes while the list shows
        Uri gone = uri(b);
        b.delete();
        contentJob(gone);
        TestHost.settle();
        assertEquals(Arrays.asList(header(main), "Camera " + items(main, 1), "Download " + items(main, 1)), rows(main));

        // the job is cancelled when the app's main screen goes
        controller.pause().stop().destroy();
        // Destroying the main screen cancels the pending job.
        assertNull(shadowOf(scheduler).getPendingJob(1000));
    }

    @Test
    public void albumRowLeavingTheScreenWhileItsMediaLoadCachesNoPartOfTheAlbum() throws Exception {
        TestHost.picture("Trip/a.jpg", 40, 30, 0xff0000);
        TestHost.mp4("Trip/clip.mp4");
        MainActivity main = MainScreenTest.main();
        Album trip = main.mBaseAlbumAdapter.getAlbums().get(indexOf(main.mBaseAlbumAdapter.getAlbums(), "Trip"));
        // Clears any cached media for the album, so null afterwards can only mean the load wrote
        // nothing.
        TempDbHelper.getInstance().clear(trip.getId());
        // the row's prefetch is stopped after the photos are read, before the videos
        AdvancedLoader.Loader prefetch = AdvancedLoader.getInstance().new Loader(trip.getId(), trip, 0, 4) {
            @Override
            public ArrayList<Media> getPhotos(String bucketId, int limitNumber) {
                // The photos are read as usual, then the load is cancelled before it can add the
                // videos.
                ArrayList<Media> photos = super.getPhotos(bucketId, limitNumber);
                cancel(true);
                return photos;
            }
        };
        // Runs the background step on the test thread, without an executor, so the check follows
        // it directly.
        prefetch.doInBackground();
        // A cancelled load leaves the cache empty rather than holding the photos alone.
        assertNull(TempDbHelper.getInstance().getMedias(trip.getId()));
    }

    @Test
    @Config(shadows = MediaJobsTest.ShadowMemoryCard.class)
    public void copyToAMemoryCardAsksForTheCardsFolderThenWrites() throws Exception {
        // The card folder sits beside the phone storage; it is deleted and recreated so each run
        // starts with an empty card.
        File card = new File(mStorage.getParentFile(), "1234-ABCD");
        org.apache.commons.io.FileUtils.deleteDirectory(card);
        card.mkdirs();
        // Set before any screen starts, since ShadowMemoryCard reads it when the app asks for its
        // storage folders.
        ShadowMemoryCard.sCard = card;
        // Registers block counts for the card path so StatFs queries on it report free space.
        ShadowStatFs.registerStats(card, 100000, 100000, 100000);
        File a = TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        DetailAlbumActivity camera = open(MainScreenTest.main(), "Camera");

        // copy to a new album on the card
        cell(camera.mRecyclerView, at(camera, "a.jpg")).performLongClick();
        camera.mActionToolbar.getMenu().performIdentifierAction(R.id.action_copy_to, 0);
        AlbumPickerActivity picker = follow(camera, AlbumPickerActivity.class);
        // The first row of the picker opens a dialog for a new album, with a spinner of storages.
        cell(picker.mRecyclerView, 0).performClick();
        AppCompatSpinner storages = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, storages.getVisibility());
        // Index 1 is the second storage, the card, in the order ShadowMemoryCard returns the
        // folders.
        storages.setSelection(1);
        MainScreenTest.type("OnCard");
        // The same request code pickAlbum uses, with the result the picker set.
        camera.onActivityResult(103, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestHost.settle();

        // the app has no write grant for the card yet: the user is asked for its root folder
        File copy = new File(card, "OnCard/a.jpg");
        assertFalse(copy.exists());
        Intent ask = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        // The tree uri names the card volume with the document id made of its name and a colon,
        // which is its root folder.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", card.getName() + ":");
        // Answers the folder request as if the user picked the card root; the app then persists
        // that grant and writes the copy.
        camera.onActivityResult(110, Activity.RESULT_OK, new Intent().setData(tree));
        TestHost.settle();
        assertTrue(copy.exists());
        assertEquals(a.length(), copy.length());
        assertEquals(1, camera.getContentResolver().getPersistedUriPermissions().size());
    }

    /**
     * The phone's removable memory card: a second storage volume, whose app folder the platform
     * lists after the one on the built-in storage.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowMemoryCard extends ShadowContextImpl {
        /**
         * Static so the test can set it before the activity starts and the shadow instance can
         * read it.
         */
        static File sCard;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The card's app folder, Android/data/<package>/<type>, created on demand.
            File dir = new File(sCard, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/" + type);
            dir.mkdirs();
            // The built-in storage folder stays first and the card folder second, so the spinner's
            // index 1 refers to the card.
            return new File[]{getExternalFilesDir(type), dir};
        }
    }

    // ---- helpers ----

    private static long date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Noon keeps the time well inside the day; months are the zero-based Calendar constants,
        // and milliseconds keep their current value because set leaves that field alone.
        c.set(year, month, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    private static File picture(String path, long modified) throws Exception {
        // The colour comes from the time, so pictures with different times differ in pixels; the
        // time is set after writing because writing sets it to now.
        File file = TestHost.picture(path, 40, 30, (int) (modified % 0xffffff));
        file.setLastModified(modified);
        return file;
    }

    /** A picture of random pixels, whose JPEG grows with its size. */
    private static File noise(String path, int width, int height) throws Exception {
        // The folder must already exist; in findLargeFiles, small.jpg is written first and creates
        // DCIM/Camera.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeded with the width, so each size gives the same pixels on every run.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Opens an album from the main screen and lets its grid load. */
    static DetailAlbumActivity open(MainActivity main, String album) {
        cell(main.mRecyclerView, position(main, album)).performClick();
        DetailAlbumActivity grid = follow(main, DetailAlbumActivity.class);
        // Up to 30 settle rounds while the grid is still empty.
        for (int i = 0; i < 30 && grid.mDetailAlbumAdapter.getSize() == 0; i++) TestHost.settle();
        return grid;
    }

    /** The header labels of the grid, as its header rows show them. */
    static List<String> headers(DetailAlbumActivity grid) {
        List<String> headers = new ArrayList<>();
        for (Object o : grid.mDetailAlbumAdapter.getMedias()) {
            if (o instanceof MediaHeader) {
                MediaHeader h = (MediaHeader) o;
                // The day label is used when set, as at column_1; otherwise the month label.
                headers.add(TextUtils.isEmpty(h.getDate()) ? h.getMonth() : h.getDate());
            }
        }
        return headers;
    }

    /** The grid position of the picture with this file name, or -1. */
    static int at(DetailAlbumActivity grid, String name) {
        ArrayList<?> medias = grid.mDetailAlbumAdapter.getMedias();
        for (int i = 0; i < medias.size(); i++) {
            // Header rows are not Media, so they never match; with no match the result is -1.
            if (medias.get(i) instanceof Media && new File(((Media) medias.get(i)).getPath()).getName().equals(name)) return i;
        }
        return -1;
    }

    /** An action toolbar entry that opens the album picker, the album tapped there, and its answer back. */
    private static void pickAlbum(DetailAlbumActivity grid, int action, String album) {
        grid.mActionToolbar.getMenu().performIdentifierAction(action, 0);
        AlbumPickerActivity picker = follow(grid, AlbumPickerActivity.class);
        // Taps the row of the named album in the picker's own list, which then finishes with its
        // result.
        cell(picker.mRecyclerView, indexOf(picker.mBaseAlbumAdapter.getAlbums(), album)).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the grid with request code 103, so the grid runs the
        // copy or move.
        grid.onActivityResult(103, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestHost.settle();
    }

    /** The intent the share sheet was asked to send. */
    private static Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser that wraps the real send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean readable(Activity activity, Uri uri) throws Exception {
        return "content".equals(uri.getScheme()) && activity.getContentResolver().openInputStream(uri).read() != -1;
    }

    /** The media store's item uri of a file. */
    static Uri uri(File file) {
        // Looks up the image row whose DATA column equals the file path; the assertion fails when
        // the media store has no such row.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null);
        assertTrue(c.moveToFirst());
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        c.close();
        return uri;
    }

    /** The phone runs the app's content job for these changed media store items. */
    static PhotosContentJob contentJob(Uri... changed) {
        PhotosContentJob job = Robolectric.buildService(PhotosContentJob.class).create().get();
        // Job id 1000 matches the id the main screen schedules; the changed uris and the media
        // authority are passed as what triggered the job.
        job.onStartJob(new JobParameters(null, null, 1000, null, null, null, 0, false, false, false,
                changed, new String[]{MediaStore.AUTHORITY}, null));
        // Settles so any work the job posts has run before callers check the screens.
        TestHost.settle();
        return job;
    }
}
