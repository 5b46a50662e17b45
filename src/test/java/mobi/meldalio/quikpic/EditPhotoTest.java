/*
 * Drives the photo editor end to end on a Robolectric device with native graphics. Each test
 * writes a generated JPEG, opens a pager on it (plain or vault), and taps the pager's edit button
 * through edit(). It then drives the editor with touch and click helpers, and save() passes the
 * editor's result back to the pager. The mEditor field links edit() to close(), so close() works
 * only after edit(). settle() runs after every interaction so that background loads can post their
 * results before the next assertion.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import mobi.meldalio.quikpic.activity.BaseImagePagerActivity;
import mobi.meldalio.quikpic.activity.EditPhotoActivity;
import mobi.meldalio.quikpic.activity.ImagePagerActivity;
import mobi.meldalio.quikpic.activity.PrivacyImagePagerActivity;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor, opened with the pager's edit button: crop, filter, adjust, leave, and a vault
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {
    /**
     * Storage root returned by TestHost.phone(); every picture the tests write sits under it.
     */
    private File mStorage;
    /**
     * Controller of the editor most recently opened by edit(); close() drives this one through
     * pause, stop and destroy.
     */
    private ActivityController<EditPhotoActivity> mEditor;

    @Before
    public void setUp() {
        mStorage = TestHost.phone();
    }

    @Test
    public void cropFilterAdjustAndLeaveWriteNewPicturesNextToTheOriginal() throws Exception {
        File dir = new File(mStorage, "DCIM/Camera");
        File photo = writePhoto(new File(dir, "photo.jpg"));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo))).setup().get();
        settle();
        // The pager opened on one file lists just that medium, and every later save adds exactly
        // one more, giving the counts 2, 3 and 4 below.
        assertEquals(1, pager.mMedias.size());

        // crop to an 80 x 80 rectangle of the bright half; the pager then shows the crop
        EditPhotoActivity editor = edit(pager);
        // These are picture coordinates: x from 110 to 190 lies wholly right of x = 100, so the
        // crop holds only the bright red, and 190 - 110 by 100 - 20 gives the 80 x 80 size checked
        // below.
        cropTo(editor, 110, 20, 190, 100);
        File cropped = save(pager, editor);
        // The first edited copy takes the original's name with a "-1" suffix, in the same folder.
        assertEquals(new File(dir, "photo-1.jpg"), cropped);
        // the media store dates it in seconds, as every other row
        try (Cursor row = pager.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATE_ADDED}, MediaStore.Images.Media.DATA + "=?", new String[]{cropped.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            // A millisecond value would be about a thousand times this bound and fail.
            assertTrue(row.getLong(0) <= System.currentTimeMillis() / 1000);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(80, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
        assertEquals(2, pager.mMedias.size());

        // filter: Inkwell turns the red picture grey
        editor = edit(pager);
        // The pager now shows the crop, so this reads the centre of the bright red area, near
        // rgb(200, 40, 40).
        int original = pixel(editor.mMedia.getPath());
        tap(editor, R.id.tab_filter);
        RecyclerView filters = editor.mFilterFragment.mRecyclerView;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled and settled first.
        filters.scrollToPosition(4);
        settle();
        RecyclerView.ViewHolder cell = filters.findViewHolderForAdapterPosition(4);
        assertEquals("Inkwell", ((TextView) cell.itemView.findViewById(R.id.tvTitle)).getText().toString());
        cell.itemView.performClick();
        assertTrue(editor.mFilterFragment.isApplied());
        int filtered = pixel(save(pager, editor).getPath());
        // For rgb(200, 40, 40), red minus green is about 160, while a grey pixel has nearly equal
        // channels; JPEG alters pixels slightly, so both checks use margins.
        assertTrue(Color.red(original) - Color.green(original) > 100);
        assertTrue(Math.abs(Color.red(filtered) - Color.green(filtered)) < 10);
        assertEquals(3, pager.mMedias.size());

        // brightness +40, picked on the ruler
        editor = edit(pager);
        original = pixel(editor.mMedia.getPath());
        tap(editor, R.id.tab_adjust);
        View ruler = editor.mAdjustmentFragment.mRulerValuePicker;
        // Ruler marks are 8 dp apart, and the density turns that into pixels.
        float spacing = 8 * ruler.getResources().getDisplayMetrics().density;
        // Dragging left by 40 spacings moves the value up by 40; at density 1 the finger goes from
        // x 100 to x -220.
        drag(ruler, 100, 50, 100 - 40 * spacing, 50);
        assertEquals("40", editor.mAdjustmentFragment.mTvProgress.getText().toString());
        assertTrue(editor.mAdjustmentFragment.isApplied());
        int adjusted = pixel(save(pager, editor).getPath());
        assertTrue(Color.green(adjusted) > Color.green(original) + 30);
        assertEquals(4, pager.mMedias.size());

        // reset, then leave: nothing is saved
        editor = edit(pager);
        tap(editor, R.id.tab_adjust);
        drag(editor.mAdjustmentFragment.mRulerValuePicker, 100, 50, 100 - 40 * spacing, 50);
        // Reset puts the ruler back to 0, which also clears the applied state, so leaving has
        // nothing to save.
        tap(editor, R.id.tvReset);
        assertEquals("0", editor.mAdjustmentFragment.mTvProgress.getText().toString());
        assertFalse(editor.mAdjustmentFragment.isApplied());
        editor.onBackPressed();
        close(editor);
        // With no save, the editor reports a cancelled result and the folder still holds the
        // original plus the three saved copies.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(4, dir.list().length);
    }

    @Test
    public void editedVaultPictureIsEncryptedIntoTheVaultAlbum() throws Exception {
        // The email is set before updatePass, and both come before the encryption here and the
        // decryption below.
        SettingHelper.getInstance().setEmail("user@example.com");
        CryptoUtils.getInstance().updatePass();
        File vault = new File(mStorage, ".QuickPic/Pictures");
        vault.mkdirs();
        File plain = writePhoto(new File(mStorage, "plain.jpg"));
        File secret = new File(vault, "secret.jpg");
        CryptoUtils.getInstance().encrypt(plain, secret, false, null, null);
        // Only the encrypted copy stays, so the vault holds a single medium before editing.
        plain.delete();
        // The extras choose the vault album and select the encrypted picture inside it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyImagePagerActivity.class)
                .putExtra("extra_album", PrivacyContentResolver.createAlbum(vault))
                .putExtra("extra_id_selected", PrivacyContentResolver.getMedia(secret).getId());
        PrivacyImagePagerActivity pager = Robolectric.buildActivity(PrivacyImagePagerActivity.class, intent).setup().get();
        settle();

        EditPhotoActivity editor = edit(pager);
        // A 50 x 60 crop from the top-left corner, inside the darker half of the 200 x 120
        // picture.
        cropTo(editor, 0, 0, 50, 60);
        File edited = save(pager, editor);
        assertEquals(vault, edited.getParentFile());
        // A null decode shows the saved bytes are not a readable plain image; only the cipher
        // stream below yields the picture.
        assertNull(BitmapFactory.decodeFile(edited.getPath()));
        try (InputStream in = CryptoUtils.getInstance().getCipherInputStream(edited)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertEquals(50, bitmap.getWidth());
            assertEquals(60, bitmap.getHeight());
        }
        // The vault pager lists the encrypted original plus the edited copy.
        assertEquals(2, pager.mMedias.size());
    }

    /**
     * The colour at the centre of an 80 x 80 picture.
     */
    private static int pixel(String path) {
        // The whole file is decoded and pixel (40, 40) is read, so the picture must be at least 41
        // pixels on each side.
        return BitmapFactory.decodeFile(path).getPixel(40, 40);
    }

    /**
     * A 200 x 120 picture, red with a darker left half.
     */
    private static File writePhoto(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        // The picture is first filled bright red, and the loop then repaints columns 0 to 99
        // darker, giving two halves split at x = 100.
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, Color.rgb(100, 20, 20));
            }
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so colours read back are close to these values, not
            // equal to them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Taps the pager's edit button and opens the editor it starts.
     */
    private EditPhotoActivity edit(BaseImagePagerActivity pager) {
        pager.findViewById(R.id.action_edit).performClick();
        // The pager starts the editor for a result; that intent is reused to build the editor and
        // later to return its result.
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(Utils.REQUEST_EDIT, started.requestCode);
        mEditor = Robolectric.buildActivity(EditPhotoActivity.class, started.intent).setup();
        settle();
        return mEditor.get();
    }

    /**
     * Drags a finger over the crop view from one corner of the image rectangle to the other.
     */
    private static void cropTo(EditPhotoActivity editor, int left, int top, int right, int bottom) {
        View cropView = editor.findViewById(R.id.ucrop_photobox);
        Matrix matrix = new Matrix();
        // The image is fitted inside the crop view and centred. For a 400 x 400 view, the scale is
        // min(2, 3.33) = 2 and the offsets are 0 and (400 - 240) / 2 = 80, so point (110, 20) maps
        // to (220, 120).
        float scale = Math.min(cropView.getWidth() / 200f, cropView.getHeight() / 120f);
        matrix.setScale(scale, scale);
        matrix.postTranslate((cropView.getWidth() - 200 * scale) / 2, (cropView.getHeight() - 120 * scale) / 2);
        float[] points = {left, top, right, bottom};
        matrix.mapPoints(points);
        // The mapped corners are in view pixels, as the touch events need.
        drag(cropView, points[0], points[1], points[2], points[3]);
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        // Every event shares one time, and the move goes straight to the end point; an up at that
        // point completes the gesture before settling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Taps save, hands the editor's result back to the pager and returns the saved file.
     */
    private File save(BaseImagePagerActivity pager, EditPhotoActivity editor) {
        // Saving finishes the editor; close() checks that and ends its lifecycle before the result
        // is read.
        tap(editor, R.id.action_save);
        close(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent data = shadowOf(editor).getResultIntent();
        // The pager gets the result as if the editor had returned it, and then adds the new file
        // to its list.
        shadowOf(pager).receiveResult(editor.getIntent(), Activity.RESULT_OK, data);
        settle();
        File file = new File(data.getData().getPath());
        assertTrue(file.exists());
        // The saved file is always a new path, never the editor's source file.
        assertNotEquals(editor.mMedia.getPath(), file.getPath());
        return file;
    }

    private void close(Activity activity) {
        // Asserts that the activity is finishing, yet destroys mEditor, so it assumes the activity
        // passed is the one edit() opened.
        assertTrue(activity.isFinishing());
        mEditor.pause().stop().destroy();
    }

    /**
     * Lets background loads finish and their results reach the main thread.
     */
    private static void settle() {
        // Ten rounds advance the main looper clock by one second in total and sleep about half a
        // second of real time, so background threads can finish and post to the main thread.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
