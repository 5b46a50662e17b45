/*
 * Opens the Invite and About screens from the settings list and checks the intents their buttons
 * start. open() finds a preference by key, clicks the list row holding that exact preference
 * object, and builds the activity from the intent the settings screen started. tap() idles the
 * main looper after each click, so any work the click posts runs before the started intent is
 * read.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.meldalio.quikpic.activity.AboutActivity;
import mobi.meldalio.quikpic.activity.InviteActivity;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.util.InviteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invite friends and About, both opened from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteAboutTest {
    private SettingActivity mSettings;

    @Before
    public void setUp() {
        TestHost.phone();
        // The settings activity is built fresh for each test, so each open() starts from a clean
        // list.
        mSettings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void inviteMailsTheLinkToAValidAddressAndShakesAnInvalidOne() {
        InviteActivity invite = open(InviteActivity.class, "keyInvite");
        EditText input = invite.findViewById(R.id.eTvInput);

        input.setText("friend@");
        invite.findViewById(R.id.btnInvite).performClick();
        // An invalid address makes the input run an animation instead of sending.
        assertNotNull(input.getAnimation());
        // The looper is idled before checking, so any work the click posted has already run, and
        // still no mail intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(invite).getNextStartedActivity());
        assertFalse(BillingHelper.isInvited());

        input.setText("friend@example.com");
        tap(invite, R.id.btnInvite);
        Intent mail = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:friend@example.com", mail.getDataString());
        // The link carries this install's unique id as the invitedby parameter, and a valid send
        // also sets the invited flag.
        assertEquals("https://photoapp.example/?invitedby=" + InviteUtil.getUniqueId(),
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(BillingHelper.isInvited());
    }

    @Test
    public void aboutShowsTheVersionAndOpensRateFeedbackAndShare() {
        AboutActivity about = open(AboutActivity.class, "keyAbout");
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        tap(about, R.id.viewRate);
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=mobi.meldalio.quikpic", rate.getDataString());

        tap(about, R.id.viewFeedback);
        Intent feedback = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:" + about.getString(R.string.feedback_email), feedback.getDataString());

        tap(about, R.id.viewShare);
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mobi.meldalio.quikpic",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the settings row of key and opens the screen it starts. */
    private <T extends Activity> T open(Class<T> screen, String key) {
        // If the key matches no row, nothing is clicked, getNextStartedActivity returns null, and
        // the component check fails with a null pointer.
        Preference preference = mSettings.mSettingFragment.findPreference(key);
        ListView list = mSettings.mSettingFragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity against the preference found by key, not by title or
            // position.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        Intent intent = shadowOf(mSettings).getNextStartedActivity();
        // The started screen is checked by class name before it is built, so a row that starts
        // another screen fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap, then the main thread runs what it posted (the buttons take one tap at a time). */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
