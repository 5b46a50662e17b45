/*
 * Drives the vault setup screens and the lock reset screen under Robolectric against a local
 * MailServiceStub that saves each mail it accepts as a JSON file in a per-test temporary folder.
 * Tests read the newest of those files to learn the code that was sent and type it back. They
 * count the files to tell whether a mail went out at all. Sending runs off the main thread, so
 * click polls the main looper until a toast appears and returns its text. setUp clears the static
 * access and reset codes and tearDown stops the current stub, so no code or server carries into
 * the next test.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import mail.MailServiceStub;
import mobi.meldalio.quikpic.activity.PasswordActivity;
import mobi.meldalio.quikpic.activity.PrivacyMainActivity;
import mobi.meldalio.quikpic.activity.ResetPasswordActivity;
import mobi.meldalio.quikpic.activity.SetupCodeActivity;
import mobi.meldalio.quikpic.activity.SetupEmailActivity;
import mobi.meldalio.quikpic.activity.SetupPassActivity;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.Pref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-mail code jobs (vault setup and lock reset) through the mail service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailCodeTest {
    /**
     * The key the stub accepts; startStub also hands the stub a config key, and a test that passes
     * a different one makes every send fail.
     */
    private static final String KEY = "test-api-key";
    private static final String EMAIL = "user@example.com";

    /**
     * A fresh folder per test, given to the stub as its output; its file count is the number of
     * mails the stub accepted.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * Replaced when a test restarts the stub; tearDown stops whichever one is current.
     */
    private MailServiceStub mStub;

    @Before
    public void setUp() throws Exception {
        TestHost.phone();
        startStub(KEY);
        // Both codes are static, so without this a code recorded by an earlier test in the same
        // run could still be matched.
        SetupCodeActivity.setAccessCode(null);
        ResetPasswordActivity.setResetCode(null);
    }

    @After
    public void tearDown() {
        mStub.stop();
    }

    @Test
    public void setupSendsAccessCodeAndTheRecordedCodeLeadsToLockSetup() throws Exception {
        SetupCodeActivity codeScreen = sendAccessCode();
        JSONObject message = lastMessage();
        assertEquals(EMAIL, message.getString("to"));
        assertEquals("accesscode", message.getString("template"));

        // Only the code taken from the mail itself should let the screen go on to
        // SetupPassActivity.
        codeScreen.mEvInput.setText(code(message));
        codeScreen.findViewById(R.id.btnLogin).performClick();
        Intent next = started(codeScreen, SetupPassActivity.class);
        assertNotNull(next);
        // Building the next screen from the captured intent checks that SetupPassActivity accepts
        // what the code screen passed to it.
        Robolectric.buildActivity(SetupPassActivity.class, next).setup();
    }

    @Test
    public void wrongAccessCodeDoesNotLeadOn() throws Exception {
        SetupCodeActivity codeScreen = sendAccessCode();
        // Chooses a guess that surely differs from the sent code: "1111" when the real code is
        // "0000", else "0000".
        codeScreen.mEvInput.setText(code(lastMessage()).equals("0000") ? "1111" : "0000");
        assertEquals(codeScreen.getString(R.string.wrong_access_code), click(codeScreen.findViewById(R.id.btnLogin)));
        assertNull(started(codeScreen, SetupPassActivity.class));
    }

    @Test
    public void invalidEmailSendsNothing() {
        SetupEmailActivity emailScreen = Robolectric.buildActivity(SetupEmailActivity.class).setup().get();
        emailScreen.mEInput.setText("not-an-email");
        emailScreen.mBtnNext.performClick();
        // The looper is idled so any dialog or screen start posted by the click has happened
        // before the checks.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(emailScreen, SetupCodeActivity.class));
        // An empty output folder means the stub received no send request at all.
        assertEquals(0, mFolder.getRoot().list().length);
    }

    @Test
    public void resetScreenSendsResetCodeAndTheRightCodeLeadsToNewLock() throws Exception {
        // The reset screen sends to the stored address, so it must be set before the screen is
        // built.
        SettingHelper.getInstance().setEmail(EMAIL);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        assertEquals(reset.getString(R.string.msg_email_sent_successfully), click(reset.mBtnSendCode));
        JSONObject message = lastMessage();
        assertEquals(EMAIL, message.getString("to"));
        assertEquals("resetpassword", message.getString("template"));

        reset.mETvInput.setText(code(message));
        reset.mBtnReset.performClick();
        Intent next = started(reset, PasswordActivity.class);
        assertNotNull(next);
        // This action tells PasswordActivity to set a new lock rather than ask for the current
        // one.
        assertEquals("action_setup_password", next.getAction());
    }

    @Test
    public void aResetCodeOlderThanTenMinutesOrUsedOnceLeadsNowhere() {
        SettingHelper.getInstance().setEmail(EMAIL);
        ResetPasswordActivity.setResetCode("AB12");
        // The send time is put 11 × 60 × 1000 = 660000 ms in the past, one minute beyond the
        // ten-minute window, so the right code AB12 is refused.
        Pref.getInstance().setLong("key_pref_time_to_send_reset_code", System.currentTimeMillis() - 11 * 60 * 1000);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.mETvInput.setText("AB12");
        reset.mBtnReset.performClick();
        assertNull(started(reset, PasswordActivity.class));

        // Renews the send time; the same code on the same screen is then accepted.
        ResetPasswordActivity.setTimeResetCode();
        reset.mBtnReset.performClick();
        Intent next = started(reset, PasswordActivity.class);
        // Feeds back RESULT_OK for the started PasswordActivity, as when the new lock is saved,
        // which is what marks the code as used.
        shadowOf(reset).receiveResult(next, Activity.RESULT_OK, new Intent());
        ResetPasswordActivity again = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        again.mETvInput.setText("AB12");
        again.mBtnReset.performClick();
        // A new reset screen with the same code, still inside the window, goes nowhere once the
        // code has been used.
        assertNull(started(again, PasswordActivity.class));
    }

    @Test
    public void nextAgainWithinTenMinutesGoesOnAndAnotherAddressGetsItsOwnCode() throws Exception {
        sendAccessCode();
        SetupEmailActivity again = Robolectric.buildActivity(SetupEmailActivity.class).setup().get();
        again.mEInput.setText(EMAIL);
        assertEquals(again.getString(R.string.msg_email_sent_successfully), click(again.mBtnNext));
        assertNotNull(started(again, SetupCodeActivity.class));
        // Still only one file: the second Next within ten minutes reuses the earlier code and
        // sends no new mail, yet shows the success toast.
        assertEquals(1, mFolder.getRoot().list().length);

        SetupEmailActivity other = Robolectric.buildActivity(SetupEmailActivity.class).setup().get();
        other.mEInput.setText("other@example.com");
        assertEquals(other.getString(R.string.msg_email_sent_successfully), click(other.mBtnNext));
        assertNotNull(started(other, SetupCodeActivity.class));
        assertEquals("other@example.com", lastMessage().getString("to"));
        // The new address replaces the stored e-mail as well as receiving the newest mail.
        assertEquals("other@example.com", SettingHelper.getInstance().getEmail());
    }

    @Test
    public void refusedKeyIsReportedOnBothScreens() throws Exception {
        mStub.stop();
        // The config now hands out a key the stub does not accept, so both screens get an error
        // toast and the folder stays empty.
        startStub("another-key");

        SetupEmailActivity emailScreen = Robolectric.buildActivity(SetupEmailActivity.class).setup().get();
        emailScreen.mEInput.setText(EMAIL);
        assertEquals(emailScreen.getString(R.string.msg_error_sending_email), click(emailScreen.mBtnNext));
        assertNull(started(emailScreen, SetupCodeActivity.class));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        assertEquals(reset.getString(R.string.msg_error_sending_email), click(reset.mBtnSendCode));
        assertEquals(0, mFolder.getRoot().list().length);
    }

    @Test
    public void notYouWarnsThenDeletesTheSecureAlbumAndForgetsTheEmail() throws Exception {
        SetupCodeActivity codeScreen = sendAccessCode();
        // The picture lies two levels below the secure album's folder, which is the directory
        // checked for removal below.
        File vaultFile = TestHost.picture(".QuickPic/Trip/a.jpg", 4, 3, 0);
        codeScreen.mTvNotYou.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Changing the e-mail deletes your secure album and every file in it. Continue?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion and the screen change posted by the dialog button run.
        TestHost.settle();
        assertFalse(vaultFile.getParentFile().getParentFile().exists());
        assertNull(SettingHelper.getInstance().getEmail());
        assertNotNull(started(codeScreen, PrivacyMainActivity.class));
    }

    /** Starts the stand-in accepting KEY, its config handing out configKey, and points the app at it. */
    private void startStub(String configKey) throws Exception {
        // The stub's config URL is written into settings so the app fetches its config, and with
        // it the key it sends, from this stub.
        mStub = MailServiceStub.start(0, KEY, configKey, mFolder.getRoot());
        SettingHelper.getInstance().setConfigUrl(mStub.getConfigUrl());
    }

    /** Sends the access code from the e-mail screen and opens the code screen it leads to. */
    private SetupCodeActivity sendAccessCode() {
        SetupEmailActivity emailScreen = Robolectric.buildActivity(SetupEmailActivity.class).setup().get();
        emailScreen.mEInput.setText(EMAIL);
        assertEquals(emailScreen.getString(R.string.msg_email_sent_successfully), click(emailScreen.mBtnNext));
        Intent next = started(emailScreen, SetupCodeActivity.class);
        assertNotNull(next);
        return Robolectric.buildActivity(SetupCodeActivity.class, next).setup().get();
    }

    /** Clicks and waits (the mail goes out on a real thread) until a toast shows; returns its text. */
    private static String click(View view) {
        // Counting from the toasts shown before the click keeps an older toast from ending the
        // wait early.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        // At most 1000 rounds of idling plus a 10 ms sleep, so about ten seconds before giving up.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == shown; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        // The app's own toasts carry a custom view whose text sits in tvToast; a plain toast falls
        // back to its set text.
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tvToast);
        return text != null ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The started activity of class cls, or null. */
    private static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        // getNextStartedActivity takes intents off the queue, so intents skipped here are gone and
        // a second call for the same class returns null.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private JSONObject lastMessage() throws Exception {
        File[] files = mFolder.getRoot().listFiles();
        // Orders files by the number in their names rather than as strings, so a name whose digits
        // are 10 sorts after one whose digits are 2.
        Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replaceAll("\\D", ""))));
        return new JSONObject(new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8));
    }

    /** The code as the mail shows it, after its label ("CODE: AB12"). */
    private static String code(JSONObject message) throws Exception {
        String code = message.getString("v:code");
        // With "CODE: AB12", indexOf gives 4, so the substring starts at 6 and yields "AB12".
        return code.substring(code.indexOf(": ") + 2);
    }
}
