/*
 * Robolectric tests drive the vault's password screens the way a user would. Each test builds an
 * activity, takes the intent it started, builds the started PasswordActivity from it, taps digits
 * or draws on the grid, and then hands the child's result back to the parent screen. The app
 * singletons SettingHelper and PasswordHelper carry the lock mode, the stored hash and the grid
 * and PIN sizes between screens, and the assertions read them after each step. The helpers at the
 * end act as the user: they type, draw with synthetic touch events, and offer new values to the
 * preference listeners.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.Button;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.PasswordActivity;
import mobi.meldalio.quikpic.activity.PasswordSettingActivivty;
import mobi.meldalio.quikpic.activity.PrivacyDetailAlbumActivity;
import mobi.meldalio.quikpic.activity.PrivacyMainActivity;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.activity.SetupPassActivity;
import mobi.meldalio.quikpic.fingerprint.FingerprintUiHelper;
import mobi.meldalio.quikpic.fragment.PasswordSettingFragment;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.LockMode;
import mobi.meldalio.quikpic.password.Md5;
import mobi.meldalio.quikpic.password.PasswordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vault's lock: PIN and pattern set up and checked, fingerprint, locking again after the
 * background, and the password settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultLockTest {

    @Before
    public void setUp() {
        TestHost.phone();
        // Sets the preferences and vault key that the access-code step would leave, so vault
        // screens go straight to the password screen instead of asking for the code.
        VaultTest.enterVault();
    }

    @Test
    public void pinSetUpTwiceRefusesWrongPinsAndLocksAgainAfterTheBackground() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        ActivityController<SetupPassActivity> setup = Robolectric.buildActivity(SetupPassActivity.class).setup();
        setup.get().findViewById(R.id.btnPIN).performClick();
        // Choosing PIN starts PasswordActivity, and passwordScreen builds that screen from the
        // captured intent.
        ActivityController<PasswordActivity> pass = passwordScreen(setup.get());
        VaultTest.type(pass.get(), "1111");
        // The second entry differs from the first, so the screen shows the mismatch message and
        // stays open instead of finishing.
        VaultTest.type(pass.get(), "2222");
        assertEquals(setup.get().getString(R.string.password_dont_match), pass.get().mTvInfo.getText().toString());
        assertFalse(pass.get().isFinishing());
        // After a mismatch the setup starts over. 2580 becomes the first entry, and close types it
        // again as the confirmation.
        VaultTest.type(pass.get(), "2580");
        close(setup.get(), pass, "2580");
        // The setup screen finishes only after it receives RESULT_OK from the password screen.
        assertTrue(setup.get().isFinishing());
        setup.pause().stop().destroy();
        assertEquals(LockMode.PIN, SettingHelper.getInstance().getLockMode());
        // Only the MD5 of the PIN is stored, never the digits themselves.
        assertEquals(Md5.md5("2580"), PasswordHelper.getInstance().getPassword());

        // A password now exists, so a newly built vault screen asks for it straight away.
        ActivityController<PrivacyMainActivity> vault = Robolectric.buildActivity(PrivacyMainActivity.class).setup();
        ActivityController<PasswordActivity> lock = passwordScreen(vault.get());
        // A wrong PIN of full length is refused with wrong_pass, and the lock stays open for
        // another try.
        VaultTest.type(lock.get(), "1111");
        assertEquals(vault.get().getString(R.string.wrong_pass), lock.get().mTvInfo.getText().toString());
        assertFalse(lock.get().isFinishing());
        VaultTest.type(lock.get(), "2580");
        close(vault.get(), lock);

        // from screen to screen inside the vault the lock stays open
        vault.pause();
        // The detail screen is built between the vault's pause and stop, the order Android uses
        // when one activity starts another. The lock must not count this in-app hop as leaving.
        ActivityController<PrivacyDetailAlbumActivity> detail = Robolectric.buildActivity(PrivacyDetailAlbumActivity.class,
                new Intent().putExtra("extra_album", PrivacyContentResolver.createAlbum(
                        VaultTest.vault("Trip", TestHost.picture("x/p.jpg", 40, 30, 0xff0000))))).setup();
        vault.stop();
        detail.pause();
        // Going back restarts and resumes the vault before the detail screen stops, the reverse
        // hop in Android's order.
        vault.restart().resume();
        detail.stop().destroy();
        // Neither hop queued a lock screen.
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
        assertNull(shadowOf(vault.get()).getNextStartedActivity());

        // the whole app goes to the background and comes back: locked; leaving the lock screen leaves the vault
        vault.pause().stop();
        vault.restart().resume();
        lock = passwordScreen(vault.get());
        // Backing out gives a non-OK result, and the vault then finishes and opens the gallery's
        // main screen.
        lock.get().onBackPressed();
        VaultTest.result(vault.get(), lock.get());
        assertTrue(vault.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(vault.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void patternSetUpByDrawingTwiceAndCheckedOnTheLockScreen() {
        SetupPassActivity setup = Robolectric.buildActivity(SetupPassActivity.class).setup().get();
        setup.findViewById(R.id.btnPattern).performClick();
        ActivityController<PasswordActivity> pass = passwordScreen(setup);
        // The dots are numbered row by row on the 3 x 3 grid, so 0, 3, 6, 7, 8 run down the left
        // column and then along the bottom row.
        draw(pass.get().mPatternLockView, 0, 3, 6, 7, 8);
        // The first drawing only records the pattern and asks for it again. The second drawing
        // must match it.
        assertEquals(setup.getString(R.string.msg_redraw_pattern_to_confirm), pass.get().mTvInfo.getText().toString());
        draw(pass.get().mPatternLockView, 0, 3, 6, 7, 8);
        // No PIN is typed: a confirmed pattern finishes the screen by itself.
        close(setup, pass);
        assertEquals(LockMode.PATTERN, SettingHelper.getInstance().getLockMode());

        ActivityController<PrivacyMainActivity> vault = Robolectric.buildActivity(PrivacyMainActivity.class).setup();
        ActivityController<PasswordActivity> lock = passwordScreen(vault.get());
        // With no size chosen, the grid has 3 dots per side.
        assertEquals(3, lock.get().mPatternLockView.getDotCount());
        // 0, 1, 2, 5, 8 runs along the top row and down the right column, a different shape, so
        // the lock answers try again and stays open.
        draw(lock.get().mPatternLockView, 0, 1, 2, 5, 8);
        assertEquals(setup.getString(R.string.msg_try_again), lock.get().mTvInfo.getText().toString());
        assertFalse(lock.get().isFinishing());
        draw(lock.get().mPatternLockView, 0, 3, 6, 7, 8);
        close(vault.get(), lock);
    }

    @Test
    public void fingerprintIsOfferedOnlyWhereThePhoneHasIt() {
        // Gives the vault a password to check, so the lock screen opens and accepts 2580.
        PasswordHelper.getInstance().setPassword("2580");
        // Robolectric's default device has no fingerprint feature, so the settings leave out the
        // keyFinger row.
        assertNull(fingerprintRow());
        ActivityController<PrivacyMainActivity> vault = Robolectric.buildActivity(PrivacyMainActivity.class).setup();
        ActivityController<PasswordActivity> lock = passwordScreen(vault.get());
        // Without the hardware, the lock screen never starts listening, and the helper's
        // cancellation signal stays null.
        assertNull(FingerprintUiHelper.getInstance(lock.get()).mCancellationSignal);
        close(vault.get(), lock, "2580");

        // a phone with a fingerprint reader and an enrolled finger
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // The shadow of the fingerprint service lets the test choose whether hardware is present
        // and how many fingers are enrolled.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        assertNotNull(fingerprintRow());
        // A background-and-return cycle makes the vault ask for a new lock screen, one that now
        // sees the reader.
        vault.pause().stop();
        vault.restart().resume();
        lock = passwordScreen(vault.get());
        // A non-null cancellation signal shows that fingerprint authentication is running.
        assertNotNull(FingerprintUiHelper.getInstance(lock.get()).mCancellationSignal);
        // The shadow reports a successful match, and close then expects RESULT_OK without any PIN
        // typed.
        fingerprints.authenticationSucceeds();
        close(vault.get(), lock);
    }

    @Test
    public void passwordSettingsChangeThePinItsLengthTheKeyboardTheModeThePatternSizeAndStealth() {
        PasswordHelper.getInstance().setPassword("2580");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // Clicking the password row starts the password settings screen. Its intent is taken from
        // the shadow and built below, with the pause before and the stop after, as Android orders
        // them.
        settings.get().mSettingFragment.findPreference("keyPassword").performClick(settings.get().mSettingFragment.getPreferenceScreen());
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause();
        ActivityController<PasswordSettingActivivty> controller = Robolectric.buildActivity(PasswordSettingActivivty.class, intent).setup();
        settings.stop();
        PasswordSettingActivivty screen = controller.get();
        // The password settings screen first asks for the current PIN.
        close(screen, passwordScreen(screen), "2580");
        PasswordSettingFragment fragment = screen.mPasswordSettingFragment;
        // In PIN mode, the screen lists exactly these rows in this order. keyFinger is absent
        // because the device has no fingerprint feature.
        assertEquals(Arrays.asList("keyLockMode", "keyChangePass", "keyPassLevelClassic", "keyRandomKeyboard", "keyEmail"), keys(fragment));

        // change the PIN
        fragment.findPreference("keyChangePass").performClick(fragment.getPreferenceScreen());
        // Tapping the change row opens the setup screen, and setUpPin types the new PIN twice
        // there.
        setUpPin(screen, "1234");
        assertEquals(Md5.md5("1234"), PasswordHelper.getInstance().getPassword());

        // a PIN of five digits
        change(fragment, "keyPassLevelClassic", "1");
        setUpPin(screen, "12345");
        assertEquals(5, SettingHelper.getInstance().getPasswordNumbers());
        assertEquals(Md5.md5("12345"), PasswordHelper.getInstance().getPassword());

        // a random keyboard on the lock screen
        ((CheckBoxPreference) fragment.findPreference("keyRandomKeyboard")).performClick(fragment.getPreferenceScreen());
        assertTrue(SettingHelper.getInstance().isRandomKeyboard());
        // A background-and-return cycle brings up a lock screen that reads the new setting.
        controller.pause().stop();
        controller.restart().resume();
        ActivityController<PasswordActivity> lock = passwordScreen(screen);
        List<String> digits = new ArrayList<>();
        // mButtons holds the pad's buttons in layout order, so their labels show where each digit
        // sits.
        for (Button button : lock.get().mClassicLockView.mButtons) {
            digits.add(button.getText().toString());
        }
        assertNotEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), digits);
        // Once sorted, the labels are each digit exactly once, so the pad is a shuffle of the full
        // set.
        digits.sort(null);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), digits);
        // The pad is typed by label, so the PIN still works on the shuffled keys.
        close(screen, lock, "12345");

        // the pattern instead of the PIN
        change(fragment, "keyLockMode", LockMode.PATTERN.toString());
        ActivityController<PasswordActivity> pass = passwordScreen(screen);
        // Dots 0, 1, 2 are the top row of the 3 x 3 grid, drawn twice to confirm.
        draw(pass.get().mPatternLockView, 0, 1, 2);
        draw(pass.get().mPatternLockView, 0, 1, 2);
        close(screen, pass);
        assertEquals(LockMode.PATTERN, SettingHelper.getInstance().getLockMode());
        // In pattern mode, the length row becomes the grid size row, and the random keyboard row
        // becomes the invisible mode row.
        assertEquals(Arrays.asList("keyLockMode", "keyChangePass", "keyPassLevelPattern", "keyInvisibleMode", "keyEmail"), keys(fragment));

        // a pattern of 4 x 4 dots, drawn invisibly on the lock screen
        change(fragment, "keyPassLevelPattern", "1");
        pass = passwordScreen(screen);
        assertEquals(4, pass.get().mPatternLockView.getDotCount());
        // While invisible mode is off, the line drawn between dots leaves painted pixels.
        assertTrue(tracePixels(pass.get().mPatternLockView) > 0);
        // On a 4 x 4 grid, dot d sits in row d / 4 and column d % 4, so 0, 5, 10, 15 is the main
        // diagonal.
        draw(pass.get().mPatternLockView, 0, 5, 10, 15);
        draw(pass.get().mPatternLockView, 0, 5, 10, 15);
        close(screen, pass);
        assertEquals(4, SettingHelper.getInstance().getMatrixNumbers());
        ((CheckBoxPreference) fragment.findPreference("keyInvisibleMode")).performClick(fragment.getPreferenceScreen());
        controller.pause().stop();
        controller.restart().resume();
        lock = passwordScreen(screen);
        assertEquals(4, lock.get().mPatternLockView.getDotCount());
        // With invisible mode on, the same move paints none of the sampled points.
        assertEquals(0, tracePixels(lock.get().mPatternLockView));
        draw(lock.get().mPatternLockView, 0, 5, 10, 15);
        close(screen, lock);
    }

    @Test
    public void aCancelledModeChangeIsNotAppliedByALaterPasswordChange() {
        PasswordHelper.getInstance().setPassword("2580");
        PasswordSettingActivivty screen = Robolectric.buildActivity(PasswordSettingActivivty.class).setup().get();
        close(screen, passwordScreen(screen), "2580");
        PasswordSettingFragment fragment = screen.mPasswordSettingFragment;
        // Choosing pattern opens the pattern setup, and backing out of it cancels the mode change.
        change(fragment, "keyLockMode", LockMode.PATTERN.toString());
        ActivityController<PasswordActivity> pass = passwordScreen(screen);
        pass.get().onBackPressed();
        VaultTest.result(screen, pass.get());

        // A later password change must open the PIN setup, because the cancelled pattern choice
        // was never kept.
        fragment.findPreference("keyChangePass").performClick(fragment.getPreferenceScreen());
        setUpPin(screen, "1234");
        assertEquals(LockMode.PIN, SettingHelper.getInstance().getLockMode());
        assertEquals(Md5.md5("1234"), PasswordHelper.getInstance().getPassword());
    }

    // ---- the user's part

    /** The lock or setup screen that activity asked for. */
    private static ActivityController<PasswordActivity> passwordScreen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call takes one started
        // screen from the queue. A missing or different screen fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no lock screen", intent);
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup();
    }

    /** Unlocks with the PIN and closes the lock screen. */
    private static void close(Activity activity, ActivityController<PasswordActivity> lock, String pin) {
        // Types the PIN, then delivers the result exactly as the two-argument close does.
        VaultTest.type(lock.get(), pin);
        close(activity, lock);
    }

    /** The unlocked (or set up) password screen goes away and the screen under it gets its answer. */
    private static void close(Activity activity, ActivityController<PasswordActivity> lock) {
        // result checks that the password screen is finishing before it passes the result code and
        // data to the parent.
        VaultTest.result(activity, lock.get());
        assertEquals(Activity.RESULT_OK, shadowOf(lock.get()).getResultCode());
        // The finished screen is taken through its remaining lifecycle, so it holds nothing into
        // later steps.
        lock.pause().stop().destroy();
    }

    /** A new PIN typed twice on the setup screen that activity opened. */
    private static void setUpPin(Activity activity, String pin) {
        ActivityController<PasswordActivity> pass = passwordScreen(activity);
        // The first entry is typed here, and close types the same PIN again as the confirmation.
        VaultTest.type(pass.get(), pin);
        close(activity, pass, pin);
    }

    /** Draws through the dots (numbered row by row) with one finger. */
    private static void draw(PatternLockView view, int... dots) {
        // Cells are square, cell = min(width, height) / n, and the grid is taken to sit centred in
        // the view.
        int n = view.getDotCount();
        float cell = Math.min(view.getWidth(), view.getHeight()) / (float) n;
        // A zero cell means the view has not been laid out yet, and no touch would land on a dot.
        assertTrue(cell > 0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Centre of a dot is offset + cell * (column + 0.5). For example, in a 300 x 400 view
            // with n = 3, the cell is 100 and the y offset is 50, so dot 5 (row 1, column 2) is
            // touched at x = 250, y = 200.
            float x = (view.getWidth() - cell * n) / 2 + cell * (dots[i] % n + 0.5f);
            float y = (view.getHeight() - cell * n) / 2 + cell * (dots[i] / n + 0.5f);
            // All events share one down time with event times one millisecond apart. The first
            // event is DOWN and the rest are MOVE, as one unbroken finger stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                // UP at the last dot ends the stroke and hands the finished pattern to the view's
                // listener.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Presses the first dot, moves to the middle of the grid, and counts the painted pixels of the trace between. */
    private static int tracePixels(PatternLockView view) {
        long time = SystemClock.uptimeMillis();
        float cell = Math.min(view.getWidth(), view.getHeight()) / (float) view.getDotCount();
        float x = (view.getWidth() - cell * view.getDotCount()) / 2 + cell / 2;
        float y = (view.getHeight() - cell * view.getDotCount()) / 2 + cell / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves to a point one cell right and half a cell down from dot 0. This point
        // lies between dots, so the view draws a trace line from dot 0 toward it.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_MOVE, x + cell, y + cell / 2, 0));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn while the finger is still down, so the bitmap holds the trace in
        // progress.
        view.draw(new Canvas(bitmap));
        // CANCEL ends the stroke without entering a pattern, so the lock screen's state is left
        // unchanged.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 2, MotionEvent.ACTION_CANCEL, x, y, 0));
        int painted = 0;
        for (int i = 1; i < 10; i++) {
            // points on the trace, clear of the dots
            if (bitmap.getPixel((int) (x + cell * (0.3f + i * 0.04f)), (int) (y + cell * (0.15f + i * 0.02f))) != 0) {
                painted++;
            }
        }
        // The result ranges from 0 to 9 painted samples.
        return painted;
    }

    /** Offers the preference a new value, as its list does. */
    private static void change(PasswordSettingFragment fragment, String key, String value) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly, as a list preference would call it. Returning false
        // means the fragment applies the value itself and does not let the preference store it.
        assertFalse(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    private static Preference fingerprintRow() {
        // A throwaway password settings screen is built only to look up the row. It is destroyed
        // before returning, and the result is null when the row is not present.
        ActivityController<PasswordSettingActivivty> controller = Robolectric.buildActivity(PasswordSettingActivivty.class).setup();
        Preference row = controller.get().mPasswordSettingFragment.findPreference("keyFinger");
        controller.pause().stop().destroy();
        return row;
    }

    private static List<String> keys(PasswordSettingFragment fragment) {
        List<String> keys = new ArrayList<>();
        // The keys of the screen's top-level rows are collected in display order.
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            keys.add(fragment.getPreferenceScreen().getPreference(i).getKey());
        }
        return keys;
    }
}
