/*
 * Tests the trash feature by driving the app's screens as a user would. Each test starts from a
 * fresh TestHost phone with two JPEGs in the camera folder. The main, settings, album and trash
 * screens are each built from the intent the previous screen started, because Robolectric records
 * launches without running them. Results are checked on three sides: the files on disk, the trash
 * rows in DbHelper, and the alarms held by the shadow AlarmManager. The helpers are used in a
 * fixed order: turnTrash switches the setting on before trashAll deletes, and confirm presses the
 * positive button of the latest dialog.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;


import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mobi.meldalio.quikpic.Receiver.AlarmReceiver;
import mobi.meldalio.quikpic.activity.DetailAlbumActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.activity.TrashActivity;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trash (premium): turned on in the settings, deleted pictures go there, the trash screen
 * restores and empties them, the daily alarm purges what is older than 30 days, turning it off
 * empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    /**
     * The camera folder of the fresh storage; tests count its files to see what was moved out and
     * back.
     */
    private File mCamera;

    @Before
    public void setUp() throws Exception {
        // phone() must run first: it empties and mounts the storage root that picture() writes
        // under, resets the app's singletons and grants storage access.
        File storage = TestHost.phone();
        mCamera = new File(storage, "DCIM/Camera");
        // These are two small single-colour pictures, so the expected counts below start at 2.
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("DCIM/Camera/b.jpg", 40, 30, 0x00ff00);
    }

    @Test
    public void freeUserCannotTurnTheTrashOn() {
        // No ownPremium call here, so the app runs as a free user.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity settings = openSettings(main);
        // Tapping the row must leave the preference unchecked and the setting off, and it must
        // schedule no alarm.
        click(settings, "prefTrash");
        assertFalse(settings.mSettingFragment.mPrefTrash.isChecked());
        assertFalse(SettingHelper.getInstance().isTrash());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void deletedPicturesGoToTheTrashWhichRestoresAndEmpties() {
        TestHost.ownPremium();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling first lets the album list load before the settings screen covers the main
        // screen.
        TestHost.settle();
        turnTrash(main);
        // Turning the trash on schedules one repeating alarm: RTC_WAKEUP, once a day, at hour 6 of
        // a future moment, aimed at AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // After the deletion the camera folder is empty, and each trash row's path points into the
        // trash folder.
        trashAll(main.get(), "Camera");
        assertEquals(0, mCamera.list().length);
        ArrayList<Media> trashed = DbHelper.getInstance().getTrashMedias();
        assertEquals(2, trashed.size());
        for (Media media : trashed) {
            assertEquals(trashFolder(), new File(media.getPath()).getParentFile());
        }

        TrashActivity trash = openTrash(main.get());
        // The count includes only Media entries, because the adapter's list can hold entries of
        // other types.
        assertEquals(2, pictures(trash));
        // restore the first picture into its album
        longClick(trash, 0);
        // The restore acts only on the long-pressed picture: afterwards one file is back in the
        // camera folder and one row remains in the trash.
        trash.mActionToolbar.getMenu().performIdentifierAction(R.id.action_restore, 0);
        TestHost.settle();
        assertEquals(1, mCamera.list().length);
        assertEquals(1, DbHelper.getInstance().getTrashMedias().size());
        // empty the rest
        trash.mToolbar.getMenu().performIdentifierAction(R.id.action_empty, 0);
        // Emptying needs confirmation. It removes the remaining row and its file, and leaves the
        // restored picture in place.
        confirm();
        assertEquals(0, DbHelper.getInstance().getTrashMedias().size());
        assertEquals(0, trashFolder().list().length);
        assertEquals(1, mCamera.list().length);
    }

    @Test
    public void aRestoreThatCannotMoveTheFileKeepsItInTheTrash() throws Exception {
        TestHost.ownPremium();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        turnTrash(main);
        trashAll(main.get(), "Camera");
        // the album's folder is gone and a file now has its name
        mCamera.delete();
        // With a plain file holding the folder's name, the restore cannot recreate the album
        // folder to move the pictures into.
        mCamera.createNewFile();

        TrashActivity trash = openTrash(main.get());
        trash.mToolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        trash.mActionToolbar.getMenu().performIdentifierAction(R.id.action_restore, 0);
        TestHost.settle();
        // The failed restore keeps both rows and both files in the trash.
        assertEquals(2, DbHelper.getInstance().getTrashMedias().size());
        assertEquals(2, trashFolder().list().length);
    }

    @Test
    public void dailyAlarmPurgesOldItemsAndTurningOffEmptiesTheTrash() throws Exception {
        // A third picture; it is the only one left with a recent trash date below.
        TestHost.picture("DCIM/Camera/c.jpg", 40, 30, 0x0000ff);
        TestHost.ownPremium();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        turnTrash(main);
        trashAll(main.get(), "Camera");
        // a.jpg and b.jpg went to the trash 31 days ago
        for (Media media : DbHelper.getInstance().getTrashMedias()) {
            if (!media.getPath().endsWith("c.jpg")) {
                // This subtracts TimeUnit.DAYS.toSeconds(31) = 2,678,400 from the row's
                // date_modified, which this test treats as seconds. That puts the row one day past
                // the 30-day limit, passed as bind arguments.
                DbHelper.getInstance().mDB.execSQL("UPDATE trashTb SET date_modified = date_modified - ? WHERE _id = ?",
                        new Object[]{TimeUnit.DAYS.toSeconds(31), media.getId()});
            }
        }
        // Before the alarm fires, all three pictures are still in the trash.
        assertEquals(3, DbHelper.getInstance().getTrashMedias().size());

        // the alarm goes off
        alarms().getNextScheduledAlarm().operation.send();
        // Settling lets the broadcast reach AlarmReceiver and lets its work finish before the rows
        // are read.
        TestHost.settle();
        ArrayList<Media> left = DbHelper.getInstance().getTrashMedias();
        assertEquals(1, left.size());
        assertEquals("c.jpg", new File(left.get(0).getPath()).getName());

        SettingActivity settings = openSettings(main);
        // Turning the trash off asks for confirmation. Once confirmed, it cancels the alarm and
        // removes every row and file, including the recent c.jpg.
        click(settings, "prefTrash");
        confirm();
        assertFalse(settings.mSettingFragment.mPrefTrash.isChecked());
        assertFalse(SettingHelper.getInstance().isTrash());
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, DbHelper.getInstance().getTrashMedias().size());
        assertEquals(0, trashFolder().list().length);
    }


    /** Turns the trash on in the settings and comes back to the main screen. */
    private static void turnTrash(ActivityController<MainActivity> main) {
        // openSettings leaves the main screen paused and stopped. restart().resume() brings it
        // back, as when the user returns from the settings screen. The setting must be on before
        // trashAll, so that deletions go to the trash.
        SettingActivity settings = openSettings(main);
        click(settings, "prefTrash");
        assertTrue(settings.mSettingFragment.mPrefTrash.isChecked());
        assertTrue(SettingHelper.getInstance().isTrash());
        main.restart().resume();
        TestHost.settle();
    }

    /** Opens the album, selects every picture and deletes them. */
    private static void trashAll(MainActivity main, String name) {
        // The album is found by its name. If no album has that name, the loop runs past the end
        // and get throws IndexOutOfBoundsException.
        ArrayList<Album> albums = main.mBaseAlbumAdapter.getAlbums();
        int position = 0;
        while (!name.equals(albums.get(position).getName())) position++;
        // findViewHolderForAdapterPosition returns null when that row is not laid out, so the
        // album must be on screen.
        main.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the launch; the album screen is built here from the recorded
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DetailAlbumActivity album = Robolectric.buildActivity(DetailAlbumActivity.class, intent).setup().get();
        TestHost.settle();
        // The select-all and delete actions must come in this order, and the deletion is confirmed
        // in the dialog it opens.
        album.mToolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        album.mActionToolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        // The album screen is finished, so the next screen is opened from the main screen.
        album.finish();
    }

    private static TrashActivity openTrash(MainActivity main) {
        // The intent started by this menu action is read back and built into the trash screen.
        main.mToolbar.getMenu().performIdentifierAction(123323, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, intent).setup().get();
        TestHost.settle();
        return trash;
    }

    /** Long-presses the first picture cell at or after the adapter position. */
    private static void longClick(DetailAlbumActivity album, int from) {
        // A raw list is used because the adapter mixes Media with other entries. The loop steps
        // from `from` to the first Media and throws if none follows.
        ArrayList medias = album.mDetailAlbumAdapter.getMedias();
        int position = from;
        while (!(medias.get(position) instanceof Media)) position++;
        album.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    private static int pictures(DetailAlbumActivity album) {
        int count = 0;
        for (Object item : album.mDetailAlbumAdapter.getMedias()) {
            if (item instanceof Media) count++;
        }
        return count;
    }

    private static void confirm() {
        // The test fails here if no dialog is showing; otherwise the positive button of the newest
        // dialog is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    private static File trashFolder() {
        // The trash folder is in the app's own external files folder under DATA_PATH.
        // getExternalFilesDir creates it if needed, so list() on it is not null.
        return RuntimeEnvironment.getApplication().getExternalFilesDir(FileUtils.DATA_PATH);
    }

    private static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager, which records set and cancelled alarms so
        // the tests can read them.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ALARM_SERVICE));
    }

    private static SettingActivity openSettings(ActivityController<MainActivity> main) {
        // The intent started by this menu action is built into the settings screen, and the main
        // screen is then paused and stopped as if covered by it.
        main.get().mToolbar.getMenu().performIdentifierAction(123326, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        main.pause().stop();
        TestHost.settle();
        return settings;
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingActivity settings, String key) {
        // The row is matched by object identity with the preference and clicked with a null view.
        // If no row matches, the test fails with an AssertionError.
        Preference preference = settings.mSettingFragment.findPreference(key);
        ListView list = settings.mSettingFragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                TestHost.settle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}
