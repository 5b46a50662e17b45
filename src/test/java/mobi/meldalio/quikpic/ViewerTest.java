/*
 * Robolectric tests of the full-screen pager and the screens around it, walked through the taps a
 * user makes: main screen, album grid, pager, info and favourites. Each test writes media files
 * under external storage and sets their ages with aged, so the newest-first order of an album, and
 * thus each page index, is known. Screens are chained by taking the intent the previous activity
 * started from its shadow and building the next activity with it (start and open). Asynchronous
 * loading is waited on with until, which settles the host in rounds. The helpers are static and
 * package-visible so other tests reuse them.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.activity.DetailAlbumActivity;
import mobi.meldalio.quikpic.activity.FavoriteActivity;
import mobi.meldalio.quikpic.activity.ImagePagerActivity;
import mobi.meldalio.quikpic.activity.InfoActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.PlayVideoActivity;
import mobi.meldalio.quikpic.fragment.GifFragment;
import mobi.meldalio.quikpic.fragment.ImageFragment;
import mobi.meldalio.quikpic.fragment.VideoFragment;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen pager, its video page, favourites and the info sheet, opened as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * A WebM file with one 160 x 120 VP8 track and no frames: enough for the player's extractor.
     */
    static final int[] WEBM = {
            0x1A, 0x45, 0xDF, 0xA3, 0x87, 0x42, 0x82, 0x84, 'w', 'e', 'b', 'm',
            0x18, 0x53, 0x80, 0x67, 0xB2,
            0x15, 0x49, 0xA9, 0x66, 0x87, 0x2A, 0xD7, 0xB1, 0x83, 0x0F, 0x42, 0x40,
            0x16, 0x54, 0xAE, 0x6B, 0x99, 0xAE, 0x97, 0xD7, 0x81, 0x01, 0x83, 0x81, 0x01,
            0x86, 0x85, 'V', '_', 'V', 'P', '8', 0xE0, 0x88, 0xB0, 0x82, 0x00, 0xA0, 0xBA, 0x82, 0x00, 0x78,
            0x1F, 0x43, 0xB6, 0x75, 0x83, 0xE7, 0x81, 0x00};
    /**
     * A one-cue subtitle; the same text also serves as the content of a video file that no
     * extractor can read.
     */
    static final String SRT = "1\n00:00:00,000 --> 00:00:01,000\nHello\n";

    @Test
    public void pagerSwipesPictureGifAndVideoTapTogglesBarsAndPullingCloses() throws Exception {
        TestHost.phone();
        // Ages of one, two and three minutes put the photo, the GIF and the clip at pages 0, 1 and
        // 2.
        aged(TestHost.picture("DCIM/Camera/photo.jpg", 64, 48, 0xCC2222), 1);
        aged(gif("DCIM/Camera/anim.gif"), 2);
        aged(write("DCIM/Camera/clip.webm", WEBM), 3);
        ImagePagerActivity pager = openPager("Camera", "photo.jpg");

        assertTrue(pager.getCurrentFragment() instanceof ImageFragment);
        View photo = ((ImageFragment) pager.getCurrentFragment()).mIvPhoto;
        // tap sends a real down/up pair through dispatchTouchEvent; the first tap hides the system
        // bars and the second shows them again.
        tap(photo);
        assertFalse(barsShown(pager));
        tap(photo);
        assertTrue(barsShown(pager));

        pager.mViewPager.setCurrentItem(1);
        TestHost.settle();
        GifFragment gif = (GifFragment) pager.getCurrentFragment();
        gif.mIvGif.performClick();
        TestHost.settle();
        assertFalse(barsShown(pager));

        pager.mViewPager.setCurrentItem(2);
        TestHost.settle();
        assertTrue(pager.getCurrentFragment() instanceof VideoFragment);

        // Back on the GIF page so that the pull-back layout held in gif is the one on screen when
        // it is dragged.
        pager.mViewPager.setCurrentItem(1);
        TestHost.settle();
        assertFalse(pager.isFinishing());
        // Pulling down half the page height finishes the pager.
        drag(gif.mPullBackLayout, 0.5f);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void gifPlaysAgainWhenThePagerComesBackFromAPause() throws Exception {
        TestHost.phone();
        // two frames, named apart from the one-frame GIF of the pager test
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/twoframes.gif");
        file.getParentFile().mkdirs();
        // Written frame by frame through an ImageIO writer sequence, so the GIF is animated and
        // isRunning means something.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < 2; i++) {
                writer.writeToSequence(new IIOImage(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), null, null), null);
            }
            writer.endWriteSequence();
        }
        MainActivity main = main();
        // Takes the album at the end of the main list as the one holding the GIF.
        tapItem(main.mRecyclerView, main.mAlbums.size() - 1);
        DetailAlbumActivity grid = open(main, DetailAlbumActivity.class);
        until(() -> !paths(grid).isEmpty());
        tapItem(grid.mRecyclerView, position(grid, "twoframes.gif"));
        // start keeps the controller, needed below to pause and resume the pager.
        ActivityController<ImagePagerActivity> pager = start(grid, ImagePagerActivity.class);
        GifFragment gif = (GifFragment) pager.get().getCurrentFragment();
        until(() -> gif.mIvGif.getDrawable() instanceof GifDrawable);

        // A pause followed by a resume stands for leaving the app and coming back; the animation
        // must be running again.
        pager.pause().resume();
        assertTrue(((GifDrawable) gif.mIvGif.getDrawable()).isRunning());
    }

    @Test
    public void videoPagePlaysTheFileWithItsSubtitlesAndHandsAnUnplayableOneToAnotherApp() throws Exception {
        TestHost.phone();
        // The clip is one minute old and broken.mp4 two, so they are items 0 and 1; clip.srt
        // shares the clip's base name, which is how its subtitles are found.
        aged(write("DCIM/Camera/clip.webm", WEBM), 1);
        write("DCIM/Camera/clip.srt", SRT);
        File broken = aged(write("DCIM/Camera/broken.mp4", SRT), 2);
        ImagePagerActivity pager = openPager("Camera", "clip.webm");

        VideoFragment video = (VideoFragment) pager.getCurrentFragment();
        // The track groups stay empty until the player has prepared the file.
        until(() -> !video.mPlayer.getCurrentTrackGroups().isEmpty());
        // Exactly two groups, the VP8 video first and the SubRip subtitles second.
        assertTracks(video.mPlayer, MimeTypes.VIDEO_VP8, MimeTypes.APPLICATION_SUBRIP);
        video.getView().findViewById(R.id.ivPlay).performClick();
        TestHost.settle();
        assertTrue(video.mPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, video.mPlayerView.getVisibility());
        // Null means playing stayed inside the app and no other app was started.
        assertNull(shadowOf(pager).getNextStartedActivity());

        // no extractor reads the second file: play hands it to another app
        pager.mViewPager.setCurrentItem(1);
        TestHost.settle();
        VideoFragment unplayable = (VideoFragment) pager.getCurrentFragment();
        // Waits for the flag set when the player fails to read the file; until then play would try
        // to play it in the app.
        until(() -> unplayable.mIsPlayerError);
        unplayable.getView().findViewById(R.id.ivPlay).performClick();
        Intent play = chosen(pager);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Utils.createContentUri(pager, broken.getPath()), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void videoFromAnotherAppPlaysWithItsSubtitles() throws Exception {
        TestHost.phone();
        File clip = write("Download/clip.webm", WEBM);
        write("Download/clip.srt", SRT);
        // A plain file URI, as a file manager might send it, with the subtitle file next to the
        // clip.
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip))).setup();
        TestHost.settle();
        PlayVideoActivity player = controller.get();
        until(() -> !player.mPlayer.getCurrentTrackGroups().isEmpty());
        assertTracks(player.mPlayer, MimeTypes.VIDEO_VP8, MimeTypes.APPLICATION_SUBRIP);
        assertTrue(player.mPlayer.getPlayWhenReady());
        // Driving the lifecycle to destroy releases the player at the end of the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void starInThePagerAddsAndRemovesAFavouriteListedInFavourites() throws Exception {
        TestHost.phone();
        // Two pictures, only one of them starred, so the favourites list showing exactly one path
        // proves it filters.
        TestHost.picture("DCIM/Camera/photo.jpg", 64, 48, 0x2222CC);
        TestHost.picture("DCIM/Camera/other.jpg", 64, 48, 0x22CC22);
        MainActivity main = main();
        ImagePagerActivity pager = openPager(main, "Camera", "photo.jpg");
        Media photo = pager.getCurrentMedia();
        // The star toggles; the database row is keyed by the media's id.
        pager.mToolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(DbHelper.getInstance().isExists(photo.getId()));

        // the main menu opens the favourites
        main.mToolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // start keeps the controller so the favourites screen can be paused and resumed around the
        // unstarring.
        ActivityController<FavoriteActivity> favourites = start(main, FavoriteActivity.class);
        assertEquals(ItemType.STAR, favourites.get().mAlbum.getItemType());
        until(() -> !paths(favourites.get()).isEmpty());
        assertEquals(Collections.singletonList(photo.getPath()), paths(favourites.get()));

        // unstarred in the pager opened from there, the picture leaves the list
        ImagePagerActivity starred = tapPicture(favourites.get(), "photo.jpg");
        // Paused while the pager opened from it is in front, as on a device; the resume below must
        // then bring the list up to date.
        favourites.pause();
        starred.mToolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertFalse(DbHelper.getInstance().isExists(photo.getId()));
        favourites.resume();
        until(() -> paths(favourites.get()).isEmpty());

        // the header row of the main screen opens them too
        main.mRecyclerView.scrollToPosition(0);
        TestHost.settle();
        // The main list's header row, at adapter position 0, holds the favourites button.
        main.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemFavorite).performClick();
        assertEquals("favoriteID", open(main, FavoriteActivity.class).mAlbum.getId());
    }

    @Test
    public void infoShowsTheFileAndCameraRowsAndTheLocationOpensAMap() throws Exception {
        TestHost.phone();
        File photo = TestHost.picture("DCIM/Camera/photo.jpg", 400, 300, 0x22CC22);
        // Camera tags written into the picture; the info sheet reads them from the file.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Phone 1");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2021:05:06 07:08:09");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "1.8");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "200");
        exif.setLatLong(48.8584, 2.2945);
        exif.saveAttributes();
        // Aged after saveAttributes, because saving rewrites the file and would reset its time.
        aged(photo, 1);
        File undated = TestHost.picture("DCIM/Camera/undated.jpg", 40, 30, 0x22CC22);
        exif = new ExifInterface(undated.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.saveAttributes();
        // saving the tags touched the files: their ages are set after
        aged(undated, 2);
        // Three minutes old, so the video is the third page, item 2.
        aged(TestHost.mp4("DCIM/Camera/clip.mp4"), 3);
        // The default zone is kept and restored in finally, so other tests in the same JVM are not
        // run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        // the phone is not in UTC: the camera's local time is shown as it is
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            ImagePagerActivity pager = openPager("Camera", "photo.jpg");
            pager.mToolbar.getMenu().performIdentifierAction(R.id.action_detail, 0);
            InfoActivity info = open(pager, InfoActivity.class);
            List<String> rows = rows(info.mRecyclerView);
            // The megapixels come from 400 x 300 = 120000 pixels, shown as 0.1MP; the time
            // 07:08:09 shows as 7:08 am, unchanged by the Paris zone.
            assertEquals(Arrays.asList("Camera | " + photo.getPath(),
                    "Thu, May 6, 2021 | 7:08 am",
                    "photo.jpg | 0.1MP • 400 x 300 • " + Utils.formatFileSize(photo.length()),
                    "Maker, Phone 1 | f/1.8 • 0.01 • ISO 200"), rows.subList(0, 4));
            // Only the leading digits, 2.294 of 2.2945, are compared, so the check does not depend
            // on how the stored longitude rounds.
            assertTrue(rows.get(4), rows.get(4).startsWith(info.getString(R.string.see_location) + " | 48.8584, 2.294"));
            tapItem(info.mRecyclerView, 4);
            Intent map = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            assertTrue(map.getDataString(), map.getDataString().contains("48.8584,2.294"));

            // a camera that wrote no date: the other rows stay
            pager.mViewPager.setCurrentItem(1);
            TestHost.settle();
            pager.mToolbar.getMenu().performIdentifierAction(R.id.action_detail, 0);
            rows = rows(open(pager, InfoActivity.class).mRecyclerView);
            // With no date tag the date row is dropped, leaving three rows: folder, file, camera.
            assertEquals(3, rows.size());
            assertTrue(rows.get(1), rows.get(1).startsWith("undated.jpg | "));
            assertTrue(rows.get(2), rows.get(2).startsWith("Maker, "));

            // a video: the size its decoder reads
            pager.mViewPager.setCurrentItem(2);
            TestHost.settle();
            pager.mToolbar.getMenu().performIdentifierAction(R.id.action_detail, 0);
            rows = rows(open(pager, InfoActivity.class).mRecyclerView);
            // The last row ends with the dimensions the decoder reads from the video file.
            assertTrue(rows.get(rows.size() - 1), rows.get(rows.size() - 1).endsWith(" • 320 x 240"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers

    static void assertTracks(Player player, String... types) {
        // Compares the number of groups, then the sample MIME type of each group's first format,
        // in order.
        TrackGroupArray groups = player.getCurrentTrackGroups();
        assertEquals(types.length, groups.length);
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], groups.get(i).getFormat(0).sampleMimeType);
        }
    }

    /**
     * The intent inside the chooser the activity started last.
     */
    static Intent chosen(Activity activity) {
        // Takes the started intent off the queue; it must be a chooser, and the intent it wraps is
        // returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * From the main screen: taps the album, then the picture in the album's grid.
     */
    static ImagePagerActivity openPager(String albumName, String fileName) {
        return openPager(main(), albumName, fileName);
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // mAlbums stays null until the first album load finishes.
        until(() -> main.mAlbums != null);
        return main;
    }

    /**
     * Lets the app work until the condition holds (a loaded machine may take a few rounds).
     */
    static void until(BooleanSupplier condition) {
        // At most 30 rounds of settling; the final assert makes a condition that never holds fail
        // the test instead of looping forever.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            TestHost.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static ImagePagerActivity openPager(MainActivity main, String albumName, String fileName) {
        int position = -1;
        for (int i = 0; i < main.mAlbums.size(); i++) {
            // No break, so the last album with that name wins; with no match position stays -1 and
            // tapItem fails.
            if (albumName.equals(main.mAlbums.get(i).getName())) position = i;
        }
        tapItem(main.mRecyclerView, position);
        DetailAlbumActivity grid = open(main, DetailAlbumActivity.class);
        until(() -> !paths(grid).isEmpty());
        return tapPicture(grid, fileName);
    }

    static ImagePagerActivity tapPicture(DetailAlbumActivity grid, String fileName) {
        tapItem(grid.mRecyclerView, position(grid, fileName));
        // open takes the intent the tap started, so no other start may come between the two.
        return open(grid, ImagePagerActivity.class);
    }

    static int position(DetailAlbumActivity grid, String fileName) {
        List<?> items = grid.mDetailAlbumAdapter.getMedias();
        for (int i = 0; i < items.size(); i++) {
            // Items that are not Media are skipped but still counted, so the index is an adapter
            // position; matching "/" plus the name keeps "photo.jpg" from matching "newphoto.jpg".
            if (items.get(i) instanceof Media && ((Media) items.get(i)).getPath().endsWith("/" + fileName)) return i;
        }
        return -1;
    }

    /**
     * The paths of the pictures an album's grid lists.
     */
    static List<String> paths(DetailAlbumActivity grid) {
        List<String> paths = new ArrayList<>();
        for (Object item : grid.mDetailAlbumAdapter.getMedias()) {
            // Only Media items are kept; other entries in the adapter's list are left out.
            if (item instanceof Media) paths.add(((Media) item).getPath());
        }
        return paths;
    }

    /**
     * Title and summary of each row of a list, laid out.
     */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and settling lays the row out; without it the view holder for an
            // off-screen position is null.
            list.scrollToPosition(i);
            TestHost.settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each entry is the row's title and summary joined by " | ", the form the tests
            // compare against.
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.tvSum)).getText());
        }
        return rows;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and fails unless it names the expected
        // activity class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume, and settling lets its first
        // loads run.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        TestHost.settle();
        return controller;
    }

    static void tapItem(RecyclerView list, int position) {
        // The holder exists only once the position is scrolled in and laid out; the settle after
        // the click lets the started work run.
        list.scrollToPosition(position);
        TestHost.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestHost.settle();
    }

    static boolean barsShown(Activity activity) {
        // The bars count as shown while SYSTEM_UI_FLAG_FULLSCREEN is clear in the decor view's
        // visibility.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, well short of a long press, so the view sees
        // a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        TestHost.settle();
    }

    /**
     * A finger pulls the page down by the given share of its height.
     */
    static void drag(View view, float share) {
        // Starts at the middle of the width and a quarter down the height.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the pull each; for a height of 800 and a share of 0.5 each step
        // adds 40, from y = 200 down to 600, where the finger lifts 400 ms after touching.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + i * share * view.getHeight() / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, y + share * view.getHeight(), 0));
        TestHost.settle();
    }

    static File gif(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // A single blank frame, 40 x 30.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", file);
        return file;
    }

    static File write(String path, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // The text is stored as UTF-8 bytes, replacing any existing file.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static File write(String path, int[] bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[bytes.length];
        // Each int is cast to a byte; values above 0x7F keep their bit pattern as negative bytes,
        // e.g. 0xDF becomes -33.
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Older files come later in an album (newest first).
     */
    static File aged(File file, int minutes) {
        // The minutes are multiplied as a long; three minutes sets the file 180000 ms before now.
        file.setLastModified(System.currentTimeMillis() - minutes * 60000L);
        return file;
    }
}
