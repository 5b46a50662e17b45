/*
 * Robolectric tests carry files into the vault and back out through the app's own screens, and
 * cover browsing, video playback, album and media management, stopped jobs, restore from the
 * backup file, and a memory card scan. The helpers walk the screen stack. open takes a parent's
 * started intents and builds the matching activity, result returns a finished child's result to
 * its parent, and confirm and input answer the latest dialog and run the main looper.
 * TestHost.settle lets background work finish. The checks decrypt vault files through CryptoUtils
 * and compare bytes or a pixel colour rounded per channel, so the assertions concern content, not
 * file names. enterVault, vault, type, open and result also serve VaultLockTest.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mail.MailServiceStub;
import mobi.meldalio.quikpic.activity.AlbumPickerActivity;
import mobi.meldalio.quikpic.activity.DetailAlbumPickerActivity;
import mobi.meldalio.quikpic.activity.ImagePagerActivity;
import mobi.meldalio.quikpic.activity.PremiumActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.PasswordActivity;
import mobi.meldalio.quikpic.activity.PrivacyAlbumPickerActivity;
import mobi.meldalio.quikpic.activity.PrivacyDetailAlbumActivity;
import mobi.meldalio.quikpic.activity.PrivacyImagePagerActivity;
import mobi.meldalio.quikpic.activity.PrivacyMainActivity;
import mobi.meldalio.quikpic.activity.SetupCodeActivity;
import mobi.meldalio.quikpic.activity.SetupPassActivity;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.encrypt.EncryptedFileDataSourceFactory;
import mobi.meldalio.quikpic.fragment.ImageFragment;
import mobi.meldalio.quikpic.fragment.VideoFragment;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.password.ClassicLockView;
import mobi.meldalio.quikpic.util.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vault jobs through the app's screens: moving into the vault, browsing it, its albums and
 * media, and the e-mail backup file. Every file goes through the real CryptoUtils round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultTest {
    private static final String EMAIL = "user@example.com";
    /**
     * The PIN set for the vault, which unlock types on every lock screen.
     */
    private static final String PIN = "2580";
    /**
     * The storage root from TestHost.phone. Gallery albums are folders directly under it, and the
     * vault lives in its .QuickPic folder.
     */
    private File mStorage;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        mStorage = TestHost.phone();
    }

    @Test
    public void albumFromMainScreenAndPhotoFromPagerMoveIntoTheVaultEncrypted() throws Exception {
        // Each picture is 40 x 30 pixels of one colour, so any pixel away from the edges
        // identifies it after decryption.
        File a = TestHost.picture("Holiday/a.jpg", 40, 30, 0xff0000);
        File b = TestHost.picture("Holiday/b.jpg", 40, 30, 0x00ff00);
        File clip = TestHost.mp4("Holiday/clip.mp4");
        // The plain bytes are kept so the encrypted copy can be compared against them, both before
        // and after decryption.
        byte[] plainClip = Files.readAllBytes(clip.toPath());

        // first entry: the access code was sent (MailCodeTest), then typed right; a PIN is set up twice
        Pref.getInstance().setString("key_pref_email", EMAIL);
        SetupCodeActivity.setAccessCode("AB12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        // A long press selects the album and brings up the action toolbar.
        album(main.mRecyclerView, main.mBaseAlbumAdapter.getAlbums(), "Holiday").performLongClick();
        // No access code has been taken yet, so moving into the vault first opens the code screen.
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move_to_secure, 0);
        SetupCodeActivity code = open(main, SetupCodeActivity.class);
        code.mEvInput.setText("AB12");
        // The correct code leads to the choice between PIN and pattern.
        code.findViewById(R.id.btnLogin).performClick();
        SetupPassActivity setup = open(code, SetupPassActivity.class);
        setup.findViewById(R.id.btnPIN).performClick();
        PasswordActivity pass = open(setup, PasswordActivity.class);
        type(pass, PIN);
        // The first entry only prompts for the PIN a second time.
        assertEquals(pass.getString(R.string.re_type_password), pass.mTvInfo.getText().toString());
        type(pass, PIN);
        result(setup, pass);
        assertTrue(setup.isFinishing());
        // The backup file is written during this first setup.
        assertTrue(new File(mStorage, ".QuickPic/data").exists());

        // the album goes into the vault behind the PIN
        main.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move_to_secure, 0);
        unlock(main);
        confirm();
        TestHost.settle();
        File holiday = new File(mStorage, ".QuickPic/Holiday");
        // The moved files leave the gallery and are not left behind as plain copies.
        assertFalse(a.exists() || b.exists() || clip.exists());
        assertFalse(names(main.mBaseAlbumAdapter.getAlbums()).contains("Holiday"));
        assertTrue(new File(holiday, ".nomedia").exists());
        // The vault names are not the gallery names, so the pictures are identified by their
        // decrypted colours, sorted.
        assertEquals(Arrays.asList("00ff00", "ff0000"), colours(holiday));
        File vaultClip = files(holiday, ".mp4")[0];
        // The stored clip differs from the plain bytes, yet it decrypts back to them exactly.
        assertFalse(Arrays.equals(plainClip, Files.readAllBytes(vaultClip.toPath())));
        assertArrayEquals(plainClip, decrypt(vaultClip));
        // The duration sidecar is plain text in milliseconds. The thumbnail sidecar is encrypted,
        // and decrypting it yields the clip's frame colour.
        assertEquals("3000", new String(Files.readAllBytes(new File(vaultClip.getPath() + ".duration").toPath())));
        assertEquals("0000ff", rgb(decode(decrypt(new File(vaultClip.getPath() + ".thumb"))).getPixel(5, 5)));

        // a photo from the pager goes into that vault album
        File c = TestHost.picture("Camera/c.jpg", 40, 30, 0x0000ff);
        // From the pager, the picker shows vault albums, so Camera/c.jpg joins the existing
        // Holiday album.
        ImagePagerActivity pager = toVault(c, "Holiday");
        confirm();
        TestHost.settle();
        assertFalse(c.exists());
        // Its picture is gone, so the pager closes.
        assertTrue(pager.isFinishing());
        assertEquals(Arrays.asList("0000ff", "00ff00", "ff0000"), colours(holiday));
    }

    @Test
    public void vaultShowsItsAlbumsGridAndPagerDecryptedAndPlaysItsVideo() throws Exception {
        enterVault();
        // Sets the vault PIN before any vault screen asks for it.
        PasswordHelper.getInstance().setPassword(PIN);
        vault("Trip", TestHost.picture("x/red.jpg", 40, 30, 0xff0000));
        File clip = TestHost.mp4("x/clip.mp4");
        byte[] plainClip = Files.readAllBytes(clip.toPath());
        vault("Clips", clip);

        PrivacyMainActivity vaultMain = Robolectric.buildActivity(PrivacyMainActivity.class).setup().get();
        unlock(vaultMain);
        TestHost.settle();
        // Albums are listed by name, so Clips comes before Trip.
        assertEquals(Arrays.asList("Clips", "Trip"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));
        // The Clips cell shows the decrypted video thumbnail, and the Trip cell shows its
        // decrypted picture.
        assertEquals("0000ff", rgb(centre(itemView(vaultMain.mRecyclerView, 0))));
        assertEquals("ff0000", rgb(centre(itemView(vaultMain.mRecyclerView, 1))));

        // a picture: the grid and the pager
        itemView(vaultMain.mRecyclerView, 1).performClick();
        PrivacyDetailAlbumActivity trip = open(vaultMain, PrivacyDetailAlbumActivity.class);
        TestHost.settle();
        // The adapter's list can hold entries that are not Media, so the only picture is taken at
        // the last position rather than at 0.
        int position = trip.mDetailAlbumAdapter.getMedias().size() - 1;
        assertEquals("ff0000", rgb(centre(itemView(trip.mRecyclerView, position))));
        itemView(trip.mRecyclerView, position).performClick();
        PrivacyImagePagerActivity pager = open(trip, PrivacyImagePagerActivity.class);
        TestHost.settle();
        ImageFragment image = (ImageFragment) pager.getCurrentFragment();
        // The full image is decoded from the decrypted bytes at its true size, 40 x 30.
        assertEquals(40, image.mIvPhoto.getSWidth());
        assertEquals(30, image.mIvPhoto.getSHeight());
        assertEquals("ff0000", rgb(centre(image.mIvPreview)));

        // a video: its thumbnail, then the player reads it decrypted
        itemView(vaultMain.mRecyclerView, 0).performClick();
        PrivacyDetailAlbumActivity clips = open(vaultMain, PrivacyDetailAlbumActivity.class);
        TestHost.settle();
        position = clips.mDetailAlbumAdapter.getMedias().size() - 1;
        assertEquals("0000ff", rgb(centre(itemView(clips.mRecyclerView, position))));
        itemView(clips.mRecyclerView, position).performClick();
        PrivacyImagePagerActivity player = open(clips, PrivacyImagePagerActivity.class);
        TestHost.settle();
        VideoFragment video = (VideoFragment) player.getCurrentFragment();
        // The player prepares on its own schedule, so the test settles up to 50 times until it
        // reports ready.
        for (int i = 0; i < 50 && video.mPlayer.getPlaybackState() != Player.STATE_READY; i++) {
            TestHost.settle();
        }
        assertFalse(video.mIsPlayerError);
        assertEquals(Player.STATE_READY, video.mPlayer.getPlaybackState());
        // The player reads 3000 ms from the decrypted stream, the same duration the sidecar
        // records.
        assertEquals(3000, video.mPlayer.getDuration());
        // a seek reopens the file at a byte offset, where the decryption must pick up
        File vaultClip = files(new File(CryptoUtils.ROOT, "Clips"), ".mp4")[0];
        DataSource source = new EncryptedFileDataSourceFactory().createDataSource();
        // Opened at byte 1001 with no length given, the source returns the number of bytes left in
        // the plain file.
        assertEquals(plainClip.length - 1001, source.open(new DataSpec(Uri.fromFile(vaultClip), 1001, C.LENGTH_UNSET)));
        byte[] read = new byte[100];
        assertEquals(100, source.read(read, 0, 100));
        source.close();
        // The 100 bytes read match the plain clip from offset 1001 onward, so decryption starts
        // correctly mid-file.
        assertArrayEquals(Arrays.copyOfRange(plainClip, 1001, 1101), read);
    }

    @Test
    public void vaultAlbumsAreCreatedRenamedSortedSearchedMovedOutAndDeleted() throws Exception {
        enterVault();
        PasswordHelper.getInstance().setPassword(PIN);
        File photo = TestHost.picture("Camera/p.jpg", 40, 30, 0xff0000);
        byte[] plain = Files.readAllBytes(photo.toPath());
        PrivacyMainActivity vaultMain = Robolectric.buildActivity(PrivacyMainActivity.class).setup().get();
        unlock(vaultMain);
        TestHost.settle();

        // create: the first album is free, and is filled from the gallery
        vaultMain.mToolbar.getMenu().performIdentifierAction(R.id.action_create_album, 0);
        input("Family");
        AlbumPickerActivity albums = open(vaultMain, AlbumPickerActivity.class);
        TestHost.settle();
        album(albums.mRecyclerView, albums.mBaseAlbumAdapter.getAlbums(), "Camera").performClick();
        DetailAlbumPickerActivity photos = open(albums, DetailAlbumPickerActivity.class);
        TestHost.settle();
        itemView(photos.mRecyclerView, photos.mDetailAlbumAdapter.getMedias().size() - 1).performClick();
        // Moving the picked picture into the vault also creates the Family folder.
        photos.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move_to_secure, 0);
        confirm();
        TestHost.settle();
        assertFalse(photo.exists());
        File family = new File(CryptoUtils.ROOT, "Family");
        assertArrayEquals(plain, decrypt(files(family, ".jpg")[0]));
        assertEquals(Arrays.asList("Family"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));

        // a second album needs premium
        vaultMain.mToolbar.getMenu().performIdentifierAction(R.id.action_create_album, 0);
        input("More");
        open(vaultMain, PremiumActivity.class);
        assertFalse(new File(CryptoUtils.ROOT, "More").exists());

        // rename
        itemView(vaultMain.mRecyclerView, 0).performLongClick();
        // The toolbar item with this id renames the selected album, as the steps that follow show.
        vaultMain.mActionToolbar.getMenu().performIdentifierAction(123322, 0);
        input("Kids");
        TestHost.settle();
        File kids = new File(CryptoUtils.ROOT, "Kids");
        // Renaming moves the encrypted file from Family to Kids unchanged.
        assertEquals(0, files(family, ".jpg").length);
        assertArrayEquals(plain, decrypt(files(kids, ".jpg")[0]));
        assertEquals(Arrays.asList("Kids"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));

        // sort: by name, then by date (newest first)
        File zoo = vault("Zoo", TestHost.picture("x/z.jpg", 40, 30, 0x00ff00));
        // Zoo is made 100 s older than Kids, and reload rereads the folder dates.
        zoo.setLastModified(kids.lastModified() - 100000);
        vaultMain.reload();
        TestHost.settle();
        assertEquals(Arrays.asList("Kids", "Zoo"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));
        sort(vaultMain, R.id.action_sort_date);
        // By date, newest first, Kids comes first here only because it is newer.
        assertEquals(Arrays.asList("Kids", "Zoo"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));
        // Making Zoo the newer album after the reload reorders the list, so the date order holds
        // across reloads.
        zoo.setLastModified(kids.lastModified() + 100000);
        vaultMain.reload();
        TestHost.settle();
        assertEquals(Arrays.asList("Zoo", "Kids"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));
        sort(vaultMain, R.id.action_sort_name);
        assertEquals(Arrays.asList("Kids", "Zoo"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));

        // search opens the vault album found
        vaultMain.mToolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        PrivacyAlbumPickerActivity search = open(vaultMain, PrivacyAlbumPickerActivity.class);
        TestHost.settle();
        // The lowercase query matches Zoo, so the search ignores case.
        search.mSearchView.setText("zo");
        assertEquals(Arrays.asList("Zoo"), names(search.mBaseAlbumAdapter.getAlbums()));
        itemView(search.mRecyclerView, 0).performClick();
        PrivacyDetailAlbumActivity found = open(search, PrivacyDetailAlbumActivity.class);
        assertEquals("Zoo", found.mAlbum.getName());

        // move out: decrypted back into the gallery, the vault album gone
        itemView(vaultMain.mRecyclerView, 0).performLongClick();
        vaultMain.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move_out_secure, 0);
        confirm();
        TestHost.settle();
        assertFalse(kids.exists());
        // Moving out decrypts the file into a gallery folder of the same name, byte for byte.
        assertArrayEquals(plain, Files.readAllBytes(files(new File(mStorage, "Kids"), ".jpg")[0].toPath()));
        assertEquals(Arrays.asList("Zoo"), names(vaultMain.mBaseAlbumAdapter.getAlbums()));

        // delete
        itemView(vaultMain.mRecyclerView, 0).performLongClick();
        vaultMain.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        TestHost.settle();
        assertFalse(zoo.exists());
        assertTrue(vaultMain.mBaseAlbumAdapter.getAlbums().isEmpty());
    }

    @Test
    public void vaultMediaAreMovedCopiedMovedOutSharedAndDeleted() throws Exception {
        enterVault();
        PasswordHelper.getInstance().setPassword(PIN);
        // Four pictures, one per colour, so each can be picked by its decrypted colour.
        File trip = vault("Trip", TestHost.picture("x/r.jpg", 40, 30, 0xff0000), TestHost.picture("x/g.jpg", 40, 30, 0x00ff00),
                TestHost.picture("x/b.jpg", 40, 30, 0x0000ff), TestHost.picture("x/w.jpg", 40, 30, 0xffffff));
        File other = vault("Other", TestHost.picture("x/k.jpg", 40, 30, 0x000000));
        // The Camera file makes a gallery album available for moving files out of the vault.
        TestHost.picture("Camera/c.jpg", 40, 30, 0x000000);
        PrivacyDetailAlbumActivity detail = openVaultAlbum("Trip");

        // move to and copy to another vault album
        select(detail, 0xff0000);
        detail.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move_to, 0);
        pickInto(detail, "Other");
        select(detail, 0x00ff00);
        detail.mActionToolbar.getMenu().performIdentifierAction(R.id.action_copy_to, 0);
        pickInto(detail, "Other");
        // The move took red out of Trip, while the copy left green in both albums.
        assertEquals(Arrays.asList("0000ff", "00ff00", "ffffff"), colours(trip));
        assertEquals(Arrays.asList("000000", "00ff00", "ff0000"), colours(other));
        assertEquals(3, detail.mDetailAlbumAdapter.getMedias().stream().filter(m -> m instanceof Media).count());

        // move out into a gallery album, decrypted
        select(detail, 0x0000ff);
        detail.mActionToolbar.getMenu().performIdentifierAction(R.id.action_move_out, 0);
        AlbumPickerActivity gallery = open(detail, AlbumPickerActivity.class);
        TestHost.settle();
        album(gallery.mRecyclerView, gallery.mBaseAlbumAdapter.getAlbums(), "Camera").performClick();
        // The gallery picker's result tells the detail screen the target. The following dialog
        // confirms the move.
        result(detail, gallery);
        confirm();
        TestHost.settle();
        assertEquals(Arrays.asList("00ff00", "ffffff"), colours(trip));
        List<String> camera = new ArrayList<>();
        for (File file : files(new File(mStorage, "Camera"), ".jpg")) {
            // Files moved out are plain JPEG files again, so they decode without decryption.
            camera.add(rgb(BitmapFactory.decodeFile(file.getPath()).getPixel(20, 15)));
        }
        camera.sort(null);
        assertEquals(Arrays.asList("000000", "0000ff"), camera);

        // share: decrypted copies for the other app, removed when it returns
        select(detail, 0xffffff);
        detail.mActionToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        TestHost.settle();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser wraps the real send intent, which is ACTION_SEND_MULTIPLE even for a single
        // picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri shared = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // Sharing writes decrypted temporary copies, tracked in mTmps, and hands them out through
        // content URIs.
        assertEquals(1, detail.mTmps.size());
        File tmp = detail.mTmps.get(0);
        assertEquals("ffffff", rgb(BitmapFactory.decodeFile(tmp.getPath()).getPixel(20, 15)));
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getPath().endsWith(tmp.getName()));
        // A result from the chooser makes the screen delete its temporary copies.
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(tmp.exists());

        // delete: the shared picture is still selected, the other one is added
        select(detail, 0x00ff00);
        assertEquals(2, detail.mHashSelected.size());
        detail.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        TestHost.settle();
        // Only the .nomedia marker is left in the vault album folder.
        assertEquals(Arrays.asList(".nomedia"), Arrays.asList(trip.list()));
        assertEquals(0, detail.mDetailAlbumAdapter.getMedias().stream().filter(m -> m instanceof Media).count());
    }

    @Test
    public void aStopBeforeAMoveStartsOrAVanishedFileLeavesTheNextVaultJobsWhole() throws Exception {
        enterVault();
        PasswordHelper.getInstance().setPassword(PIN);
        File trip = vault("Trip", TestHost.picture("x/r.jpg", 40, 30, 0xff0000), TestHost.picture("x/g.jpg", 40, 30, 0x00ff00));
        File a = TestHost.picture("Camera/a.jpg", 40, 30, 0x0000ff);
        File b = TestHost.picture("Camera/b.jpg", 40, 30, 0xffffff);

        // the pool is busy and Stop is tapped before the move starts: a stays, b's move then works
        toVault(a, "Trip");
        // AsyncTask work goes into this list instead of running, which holds the move in the
        // pool's queue.
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        // Confirming queues the move task, and the progress dialog with Stop becomes the latest
        // dialog.
        confirm();
        // Stop, on the progress dialog
        confirm();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The queued work runs only after Stop, and it must leave a untouched.
        waiting.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        TestHost.settle();
        assertTrue(a.exists());
        // A later move of another picture still works after the stopped one.
        toVault(b, "Trip");
        confirm();
        TestHost.settle();
        assertFalse(b.exists());
        assertEquals(Arrays.asList("00ff00", "ff0000", "ffffff"), colours(trip));

        // a shared file removed by another app meanwhile is left out, not sent empty
        PrivacyDetailAlbumActivity detail = openVaultAlbum("Trip");
        select(detail, 0xff0000);
        select(detail, 0x00ff00);
        // The green picture's vault file is found by decrypting, then deleted while it is still
        // selected.
        for (File file : files(trip, ".jpg")) {
            if (rgb(decode(decrypt(file)).getPixel(20, 15)).equals("00ff00")) file.delete();
        }
        freshFileProvider();
        // Only the file that still exists is shared. The missing one is not sent as an empty
        // stream.
        detail.mActionToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        TestHost.settle();
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("ff0000", rgb(BitmapFactory.decodeFile(detail.mTmps.get(0).getPath()).getPixel(20, 15)));
    }

    @Test
    public void backupFileWrittenAtSetupBringsTheVaultBackOnANewInstall() throws Exception {
        Pref.getInstance().setString("key_pref_email", EMAIL);
        SetupCodeActivity.setAccessCode("AB12");
        // Entering the right code writes the backup file, which must not hold the e-mail address
        // in plain text.
        SetupCodeActivity code = Robolectric.buildActivity(SetupCodeActivity.class).setup().get();
        code.mEvInput.setText("AB12");
        code.findViewById(R.id.btnLogin).performClick();
        File data = new File(mStorage, ".QuickPic/data");
        assertTrue(data.exists());
        assertFalse(new String(Files.readAllBytes(data.toPath())).contains(EMAIL));
        File photo = TestHost.picture("x/r.jpg", 40, 30, 0xff0000);
        byte[] plain = Files.readAllBytes(photo.toPath());
        File trip = vault("Trip", photo);

        // a new install: the settings are gone, the storage stays
        Pref.getInstance().getPreferences().edit().clear().commit();
        CryptoUtils.sInstance = null;
        CryptoUtils.init(RuntimeEnvironment.getApplication());
        // The stub takes the app's outgoing code mail and writes it into mFolder.
        MailServiceStub mail = MailServiceStub.start(0, "key", "key", mFolder.getRoot());
        try {
            // The config URL points the app's mail requests at the stub.
            SettingHelper.getInstance().setConfigUrl(mail.getConfigUrl());
            PrivacyMainActivity vaultMain = Robolectric.buildActivity(PrivacyMainActivity.class).setup().get();
            // On opening, the vault screen reads the e-mail back from the backup file.
            assertEquals(EMAIL, SettingHelper.getInstance().getEmail());
            code = open(vaultMain, SetupCodeActivity.class);
            // the code goes out on a real thread
            for (int i = 0; i < 1000 && mFolder.getRoot().list().length == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(View.VISIBLE, code.mTvWelcomeBack.getVisibility());
            JSONObject message = new JSONObject(new String(Files.readAllBytes(mFolder.getRoot().listFiles()[0].toPath())));
            assertEquals(EMAIL, message.getString("to"));
            String sent = message.getString("v:code");
            // The code is the text after ": " in the message's v:code field.
            code.mEvInput.setText(sent.substring(sent.indexOf(": ") + 2));
            code.findViewById(R.id.btnLogin).performClick();
            open(code, SetupPassActivity.class);
            // After the restore, a file encrypted before the reinstall still decrypts to its plain
            // bytes.
            assertArrayEquals(plain, decrypt(files(trip, ".jpg")[0]));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void fileEncryptedInPlaceKeepsItsContents() throws Exception {
        enterVault();
        File photo = TestHost.picture("x/p.jpg", 40, 30, 0xff0000);
        byte[] plain = Files.readAllBytes(photo.toPath());
        // With these arguments, encrypt writes over the source file and returns that same File.
        assertEquals(photo, CryptoUtils.getInstance().encrypt(photo.getPath(), "", false, null, null));
        assertArrayEquals(plain, decrypt(photo));
    }

    @Test
    @Config(shadows = MediaJobsTest.ShadowMemoryCard.class)
    public void cancelledScanKeepsTheVaultAlbumOnTheCardAndAMissingAlbumListsNothing() throws Exception {
        // The card is a folder beside the phone storage, cleared of any earlier run.
        File card = new File(mStorage.getParentFile(), "1234-ABCD");
        org.apache.commons.io.FileUtils.deleteDirectory(card);
        // The card shadow and the documents provider both resolve to the same folder.
        MediaJobsTest.ShadowMemoryCard.sCard = card;
        CardDocuments.sCard = card;
        File album = new File(card, ".QuickPic/Trip");
        album.mkdirs();
        File photo = new File(album, "a.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        File noMedia = new File(album, ".nomedia");
        noMedia.createNewFile();
        // The .nomedia marker is made 60 s newer than the photo.
        noMedia.setLastModified(photo.lastModified() + 60000);
        // the user let the app write to the card
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", card.getName() + ":");
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Robolectric.setupContentProvider(CardDocuments.class, "com.android.externalstorage.documents");

        // the vault's albums stop loading while the album's first file is read
        AdvancedLoader.Loader scan = AdvancedLoader.getInstance().new Loader("vault", null, 0, 1) {
            @Override
            public boolean isVideoFile(String path) {
                cancel(true);
                return super.isVideoFile(path);
            }
        };
        scan.getPrivacyAlbums();
        // The stopped scan must not have deleted the album's contents through the provider.
        assertTrue(photo.exists());

        String gone = new File(card, ".QuickPic/Gone").getPath();
        // For an album folder that does not exist, both listings return null rather than an empty
        // list.
        assertNull(AdvancedLoader.getInstance().new Loader("gone", null, 0, 5).getPrivacyMedias(gone, 0));
        assertNull(PrivacyContentResolver.getMediasPrivacy(gone));
    }

    /**
     * The memory card's documents provider, as far as the app asks it: a document's row, and
     * deleting a folder with all it holds.
     */
    public static class CardDocuments extends ContentProvider {
        /**
         * The card folder that document ids resolve against. It is set by the test before the
         * provider is used.
         */
        static File sCard;

        private static File file(Uri uri) {
            // A document id looks like volume:path. The part after the first colon is taken as a
            // path under sCard.
            String id = DocumentsContract.getDocumentId(uri);
            return new File(sCard, id.substring(id.indexOf(':') + 1));
        }

        /** The columns UsefulDocumentFile asks for: name, type and date. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are filled in projection order, which has to be name, MIME type and last
            // modified. A missing file gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(uri);
            if (file.exists()) {
                cursor.addRow(new Object[]{file.getName(), file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : null, file.lastModified()});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Deleting a document arrives as this call with the document URI in the extras.
            // deleteQuietly removes a folder together with everything in it.
            if ("android:deleteDocument".equals(method)) {
                org.apache.commons.io.FileUtils.deleteQuietly(file(extras.getParcelable("uri")));
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- the state of earlier jobs

    /**
     * What the access-code job (MailCodeTest) leaves: the e-mail, the code taken, its backup file
     * and the vault key from the e-mail.
     */
    static void enterVault() {
        // The same e-mail address and code as the setup tests, marked as taken.
        Pref.getInstance().setString("key_pref_email", EMAIL);
        SetupCodeActivity.setAccessCode("AB12");
        Pref.getInstance().setBool("key_pref_is_access_code", true);
        // Writes the backup file and then derives the vault key, so CryptoUtils can encrypt and
        // decrypt from here on.
        CryptoUtils.getInstance().saveEmailToFile(false);
        CryptoUtils.getInstance().updatePass();
    }

    /** Files put into a vault album, encrypted as the app does it; the plain files are removed. */
    static File vault(String album, File... files) {
        // The album is a folder under CryptoUtils.ROOT. encrypt receives true for .mp4 files and
        // must return non-null for each file.
        File dir = new File(CryptoUtils.ROOT, album);
        for (File file : files) {
            assertNotNull(CryptoUtils.getInstance().encrypt(file.getPath(), dir.getPath(), file.getName().endsWith(".mp4"), "1", null));
            file.delete();
        }
        return dir;
    }

    // ---- the phone's part

    // ---- the user's part

    /** The row of the album of that name. */
    private static View album(RecyclerView recyclerView, List<Album> albums, String name) {
        // The position is looked up by name in the adapter's list, so the album is found whatever
        // the current sort order.
        int position = names(albums).indexOf(name);
        assertTrue("no album " + name, position >= 0);
        return itemView(recyclerView, position);
    }

    private static View itemView(RecyclerView recyclerView, int position) {
        // A detached RecyclerView binds no holders, so it is scrolled, measured and laid out at
        // 1080 x 1920. Only then is a holder found for the position.
        recyclerView.scrollToPosition(position);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types digits on the PIN pad as a user taps them. */
    static void type(PasswordActivity pass, String pin) {
        ClassicLockView pad = pass.mClassicLockView;
        for (char digit : pin.toCharArray()) {
            // Buttons are matched by label, not by place, so typing also works on the shuffled
            // pad.
            for (Button button : pad.mButtons) {
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                }
            }
        }
    }

    /** The lock screen that activity asked for, answered with the PIN. */
    private static void unlock(Activity activity) {
        PasswordActivity pass = open(activity, PasswordActivity.class);
        type(pass, PIN);
        result(activity, pass);
    }

    /** Types into the app's text dialog and taps its button. */
    private static void input(String text) {
        // Answers the most recent dialog. The main looper is then run, so whatever the button
        // started gets to proceed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.eTvInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the grid's picture of that colour. */
    private static void select(PrivacyDetailAlbumActivity detail, int rgb) throws IOException {
        List<?> medias = detail.mDetailAlbumAdapter.getMedias();
        for (int i = 0; i < medias.size(); i++) {
            // Each Media's vault file is decrypted and its pixel at (20, 15) compared after
            // rounding. %06x turns 0x00ff00 into "00ff00".
            if (medias.get(i) instanceof Media && rgb(decode(decrypt(new File(((Media) medias.get(i)).getPath()))).getPixel(20, 15))
                    .equals(String.format("%06x", rgb))) {
                // A long press toggles the picture's selection, so repeated calls add to the
                // selection.
                itemView(detail.mRecyclerView, i).performLongClick();
                return;
            }
        }
        // No picture in the grid matched the colour.
        throw new AssertionError("no picture " + Integer.toHexString(rgb));
    }

    /**
     * FileProvider keeps the roots it read first for the process, an earlier test's cache folder
     * among them; each test is a new process with its own.
     */
    private static void freshFileProvider() throws ReflectiveOperationException {
        // The static cache of roots is cleared by reflection, so the provider reads this test's
        // folders again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The vault album's screen, opened from the unlocked vault's main screen. */
    private static PrivacyDetailAlbumActivity openVaultAlbum(String album) {
        PrivacyMainActivity vaultMain = Robolectric.buildActivity(PrivacyMainActivity.class).setup().get();
        unlock(vaultMain);
        TestHost.settle();
        album(vaultMain.mRecyclerView, vaultMain.mBaseAlbumAdapter.getAlbums(), album).performClick();
        PrivacyDetailAlbumActivity detail = open(vaultMain, PrivacyDetailAlbumActivity.class);
        TestHost.settle();
        return detail;
    }

    /** Moves the picture into the vault album from its pager, up to the tap that confirms; returns the pager. */
    private static ImagePagerActivity toVault(File picture, String album) {
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture))).setup().get();
        TestHost.settle();
        pager.mToolbar.getMenu().performIdentifierAction(R.id.action_move_to_secure, 0);
        // Choosing the move opens the vault album picker, which asks for the PIN before listing.
        PrivacyAlbumPickerActivity picker = open(pager, PrivacyAlbumPickerActivity.class);
        unlock(picker);
        TestHost.settle();
        album(picker.mRecyclerView, picker.mBaseAlbumAdapter.getAlbums(), album).performClick();
        // The picker's result reaches the pager, which shows the confirm dialog that the caller
        // answers.
        result(pager, picker);
        return pager;
    }

    /** Picks the vault album in the picker that the detail screen opened, and lets the work finish. */
    private static void pickInto(PrivacyDetailAlbumActivity detail, String album) {
        PrivacyAlbumPickerActivity picker = open(detail, PrivacyAlbumPickerActivity.class);
        TestHost.settle();
        album(picker.mRecyclerView, picker.mBaseAlbumAdapter.getAlbums(), album).performClick();
        result(detail, picker);
        TestHost.settle();
    }

    /** Picks an order in the sort menu. */
    private static void sort(PrivacyMainActivity vaultMain, int id) {
        vaultMain.mToolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item, as a tap on it would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static void confirm() {
        // Taps the positive button of the most recent dialog and runs the main looper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity of class cls that from started last. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent;
        Intent found = null;
        // Every started intent is taken from the queue, and the last one for cls is kept. Other
        // intents are discarded, so later calls do not see them.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                found = intent;
            }
        }
        assertNotNull("not started: " + cls.getSimpleName(), found);
        // The found intent builds the activity and takes it through to resume.
        return Robolectric.buildActivity(cls, found).setup().get();
    }

    /** Hands the finished child's result to the activity that started it. */
    static void result(Activity parent, Activity child) {
        // The child must have called finish. Its result code and data then go to the parent's
        // onActivityResult with the child's own intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---- checks

    private static File[] files(File dir, String ext) {
        // listFiles gives null for a missing folder, and this method gives an empty array instead.
        File[] files = dir.listFiles((d, name) -> name.endsWith(ext));
        if (files == null) {
            return new File[0];
        }
        // Sorted by path, so the order is the same on every run.
        Arrays.sort(files);
        return files;
    }

    private static byte[] decrypt(File file) throws IOException {
        // Reads the whole file through the vault cipher stream and returns the plain bytes.
        return org.apache.commons.io.IOUtils.toByteArray(CryptoUtils.getInstance().getCipherInputStream(file));
    }

    private static List<String> names(List<Album> albums) {
        List<String> names = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.getName());
        }
        return names;
    }

    /** The colour at the centre of the first picture shown in view. */
    private static int centre(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // A layered drawable, such as a fade-in, shows its top layer, so that layer is
            // sampled.
            if (drawable instanceof LayerDrawable) {
                drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
            }
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched depth first, and the first non-zero centre pixel wins. A
                // result of 0 means no bitmap was found.
                int colour = centre(((ViewGroup) view).getChildAt(i));
                if (colour != 0) {
                    return colour;
                }
            }
        }
        return 0;
    }

    /** The colours of the vault pictures in dir, each channel rounded to 00 or ff, sorted. */
    private static List<String> colours(File dir) throws IOException {
        List<String> colours = new ArrayList<>();
        for (File file : files(dir, ".jpg")) {
            colours.add(rgb(decode(decrypt(file)).getPixel(20, 15)));
        }
        colours.sort(null);
        return colours;
    }

    private static String rgb(int colour) {
        // Integer division maps each channel 0 to 127 to 00 and 128 to 255 to ff, which absorbs
        // JPEG noise. For example, red 254, green 3, blue 0 gives ff0000.
        return String.format("%02x%02x%02x", Color.red(colour) / 128 * 255, Color.green(colour) / 128 * 255, Color.blue(colour) / 128 * 255);
    }

    private static Bitmap decode(byte[] bytes) {
        // Decodes the whole byte array. The checks pass the decrypted plain image bytes.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
