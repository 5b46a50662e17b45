/*
 * Robolectric tests that drive the viewer through the intents another app would send, and check
 * the intents the viewer sends back. Each test sets up a phone host and writes media files under
 * external storage. It then asks the package manager which activity an intent resolves to and
 * builds that activity with the intent. Asynchronous loading is waited on with the helpers shared
 * from ViewerTest. Results and outgoing intents are read from Robolectric shadows, not from real
 * activity starts.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import mobi.meldalio.quikpic.activity.AlbumPickerActivity;
import mobi.meldalio.quikpic.activity.DetailAlbumPickerActivity;
import mobi.meldalio.quikpic.activity.ImagePagerActivity;
import mobi.meldalio.quikpic.fragment.ImageFragment;
import mobi.meldalio.quikpic.fragment.VideoFragment;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static mobi.meldalio.quikpic.ViewerTest.aged;
import static mobi.meldalio.quikpic.ViewerTest.chosen;
import static mobi.meldalio.quikpic.ViewerTest.open;
import static mobi.meldalio.quikpic.ViewerTest.openPager;
import static mobi.meldalio.quikpic.ViewerTest.tapItem;
import static mobi.meldalio.quikpic.ViewerTest.until;
import static mobi.meldalio.quikpic.ViewerTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Other apps and the viewer: a picture or video opened from another app, a picture picked for
 * another app, and the pager handing its file to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerIntentsTest {

    @Test
    public void pictureFromTheMediaStoreOpensInItsAlbumAndAVideoFromAFileProviderAlone() throws Exception {
        TestHost.phone();
        // Registered before any lookup, so that KeptCursors.open() can later report how many
        // cursors the lookup left open.
        AlbumJobsTest.KeptCursors.register();
        // The photo is two minutes old and newer.jpg one minute old, so in the newest-first album
        // the photo is second; landing on it proves the pager opened at the given item and not at
        // the first.
        File photo = aged(TestHost.picture("DCIM/Camera/photo.jpg", 64, 48, 0xCC2222), 2);
        aged(TestHost.picture("DCIM/Camera/newer.jpg", 64, 48, 0x2222CC), 1);
        write("Movies/clip.webm", ViewerTest.WEBM);
        assertEquals(ImagePagerActivity.class.getName(), resolve(new Intent(Intent.ACTION_VIEW).setType("image/jpeg")));

        // Builds the media store content URI from the id the app's ContentResolver helper reports
        // for the file, which is the form a gallery sends.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Long.parseLong(ContentResolver.getInstance().getMedia(Uri.fromFile(photo)).getId()));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The pager holds the picture's whole album, photo.jpg and newer.jpg, hence two; the clip
        // under Movies is not part of it.
        until(() -> pager.mMedias.size() == 2);
        assertEquals(photo.getPath(), pager.getCurrentMedia().getPath());
        assertTrue(pager.getCurrentFragment() instanceof ImageFragment);
        // looking the picture up closes both tables' cursors
        assertEquals(0, AlbumJobsTest.KeptCursors.open());

        // a file manager's own provider, unknown to the media store: the file alone
        ImagePagerActivity video = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files/files/Movies/clip.webm"))).setup().get();
        TestHost.settle();
        // The provider's URI is not known to the media store, so the pager holds only the file
        // itself, shown on a video page.
        assertEquals(1, video.mMedias.size());
        assertTrue(video.getCurrentFragment() instanceof VideoFragment);
    }

    @Test
    public void pickedPictureGoesBackAsAReadableContentUri() throws Exception {
        TestHost.phone();
        File photo = TestHost.picture("DCIM/Camera/photo.jpg", 64, 48, 0xCC2222);
        // GET_CONTENT and PICK for images must both resolve to the album picker.
        assertEquals(AlbumPickerActivity.class.getName(), resolve(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")));
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        assertEquals(AlbumPickerActivity.class.getName(), resolve(pick));

        AlbumPickerActivity albums = Robolectric.buildActivity(AlbumPickerActivity.class, pick).setup().get();
        until(() -> !albums.mBaseAlbumAdapter.getAlbums().isEmpty());
        tapItem(albums.mRecyclerView, 0);
        // Peeked, not taken, before open() removes the same started intent from the queue; the
        // kept request is needed to route the grid's result back.
        ShadowActivity.IntentForResult started = shadowOf(albums).peekNextStartedActivityForResult();
        DetailAlbumPickerActivity grid = open(albums, DetailAlbumPickerActivity.class);
        until(() -> !ViewerTest.paths(grid).isEmpty());
        tapItem(grid.mRecyclerView, ViewerTest.position(grid, "photo.jpg"));
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // Separate activity instances do not pass results to each other here, so the grid's result
        // is delivered to the album screen by hand, as onActivityResult would receive it.
        shadowOf(albums).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        Intent result = shadowOf(albums).getResultIntent();
        assertEquals("content", result.getData().getScheme());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the application's content resolver proves the returned URI serves the
        // picture's exact bytes; one read call is expected to fill the buffer for this small file.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(result.getData())) {
            byte[] bytes = new byte[(int) photo.length()];
            assertEquals(bytes.length, in.read(bytes));
            assertArrayEquals(Files.readAllBytes(photo.toPath()), bytes);
        }
    }

    @Test
    public void editWithSetAsWallpaperAndPlayWithHandTheFileToAnotherApp() throws Exception {
        TestHost.phone();
        File photo = aged(TestHost.picture("DCIM/Camera/photo.jpg", 64, 48, 0xCC2222), 1);
        // The clip is two minutes old and the photo one, so the pager shows the photo at item 0
        // and the clip at item 1.
        File clip = aged(write("DCIM/Camera/clip.webm", ViewerTest.WEBM), 2);
        ImagePagerActivity pager = openPager("Camera", "photo.jpg");
        // Built with the same helper the app uses, so equality checks the URI the app hands out.
        Uri photoUri = Utils.createContentUri(pager, photo.getPath());

        // performIdentifierAction runs the menu item's handler as a tap would.
        pager.mToolbar.getMenu().performIdentifierAction(R.id.action_edit_via, 0);
        assertHanded(chosen(pager), Intent.ACTION_EDIT, photoUri, "image/*");
        pager.mToolbar.getMenu().performIdentifierAction(R.id.action_set_wallpaper, 0);
        assertHanded(chosen(pager), Intent.ACTION_ATTACH_DATA, photoUri, "image/*");

        pager.mViewPager.setCurrentItem(1);
        TestHost.settle();
        Uri clipUri = Utils.createContentUri(pager, clip.getPath());
        pager.mToolbar.getMenu().performIdentifierAction(R.id.action_play_via, 0);
        assertHanded(chosen(pager), Intent.ACTION_VIEW, clipUri, "video/*");
        // the bottom bar's edit hands a video to another app's editor
        pager.findViewById(R.id.action_edit).performClick();
        assertHanded(chosen(pager), Intent.ACTION_EDIT, clipUri, "video/*");
    }

    /**
     * Checks action, data, type and the read grant that lets the receiving app open the content
     * URI.
     */
    private static void assertHanded(Intent intent, String action, Uri uri, String type) {
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getData());
        assertEquals(type, intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static String resolve(Intent intent) {
        // If nothing resolves, info is null and the next line fails the test with a
        // NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info.activityInfo.name;
    }
}
