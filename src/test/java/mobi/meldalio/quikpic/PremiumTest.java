/*
 * Drives the app's screens under Robolectric from one shared setup, first as a free user and then
 * after a purchase, and checks banners, settings changes, creating a vault album and the
 * full-screen ad shown on leaving the vault pager. Setup seeds one camera picture, an email, a
 * password and one encrypted picture in a vault folder. The helpers read results from Robolectric
 * shadows: the banner container's first child, a preference change listener's answer, the last
 * started intent and the latest dialog. Queued start intents are drained before each action, so
 * last() returns only what that action opened.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.ads.AdView;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mobi.meldalio.quikpic.activity.AlbumPickerActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.PremiumActivity;
import mobi.meldalio.quikpic.activity.PrivacyImagePagerActivity;
import mobi.meldalio.quikpic.activity.PrivacyMainActivity;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Premium: what a free user meets (banners, the vault interstitial, one vault album, no AUTO
 * theme or trash, the "Go premium" item) and what a purchase lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Product id written into the unsigned purchase data handed to MainActivity.
     */
    private static final String PRO = "mobi.meldalio.quikpic.pro";
    /**
     * Vault folder made in setUp; interstitialShownInOneOf builds its album and finds its one
     * picture from it.
     */
    private File mVault;

    @Before
    public void setUp() throws Exception {
        TestHost.phone();
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        SettingHelper.getInstance().setEmail("user@example.com");
        CryptoUtils.getInstance().updatePass();
        PasswordHelper.getInstance().setPassword("1234");
        // A hidden .QuickPic folder under external storage; createVaultAlbum asserts the vault
        // lists exactly one album, and this folder is it.
        mVault = new File(Environment.getExternalStorageDirectory(), ".QuickPic/Trip");
        mVault.mkdirs();
        // The plain picture is encrypted into the vault as secret.jpg and then deleted, so only
        // the encrypted copy stays on storage.
        File plain = TestHost.picture("plain.jpg", 40, 30, 0x00ff00);
        CryptoUtils.getInstance().encrypt(plain, new File(mVault, "secret.jpg"), false, null, null);
        plain.delete();
    }

    @Test
    public void freeUserGetsAdsAndEveryGateHolds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        // No package named com.facebook.katana is installed yet, so the free banner here is a
        // MoPubView; the AdView case comes after installing one.
        assertTrue(banner(main) instanceof MoPubView);
        assertNotNull(main.mToolbar.getMenu().findItem(123321));

        // A purchase answer that Play did not sign is turned away.
        Intent forged = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PRO + "\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "forged");
        // The result arrives with RESULT_OK and response code 0, so only the signature string
        // stands in the way; isPurchased stays false and the menu item is still there.
        main.onActivityResult(32459, Activity.RESULT_OK, forged);
        assertFalse(BillingHelper.isPurchased(main));
        assertNotNull(main.mToolbar.getMenu().findItem(123321));

        // With the Facebook app on the phone the banner is Facebook's.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing this package into the shadow package manager makes the next screen built show
        // an AdView.
        shadowOf(main.getPackageManager()).installPackage(facebook);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(banner(settings) instanceof AdView);
        // change returns the listener's answer, so false means the free user's AUTO theme and
        // trash choices were refused; isTrash then confirms trash stayed off.
        assertFalse(change(settings, "keyTheme", "AUTO"));
        assertFalse(change(settings, "prefTrash", true));
        assertFalse(SettingHelper.getInstance().isTrash());

        // For a free user, asking for a second vault album opens PremiumActivity rather than the
        // album picker.
        assertEquals(PremiumActivity.class.getName(), createVaultAlbum());
        // Twenty tries leave room for an ad that comes up about every second visit.
        assertTrue(interstitialShownInOneOf(20));
    }

    @Test
    public void purchaseRemovesAdsAndUnlocksEveryGate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        assertNotNull(banner(main));

        TestHost.ownPremium();
        // Called by hand so the already open MainActivity picks up the purchase; the menu item
        // disappears and the banner container becomes GONE.
        main.mBillingHelper.onBillingInitialized();
        assertNull(main.mToolbar.getMenu().findItem(123321));
        assertEquals(View.GONE, main.mBannerContainer.getVisibility());
        // the offer screen closes with a thank-you toast, the large padding off the screen's side
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.mBillingHelper.onBillingInitialized();
        assertTrue(premium.isFinishing());
        // A toast's horizontal margin is a fraction of the screen width, so margin times
        // widthPixels gives pixels; with a 480 px width and 32 px padding the margin is about
        // 0.0667, and the 0.5 tolerance absorbs rounding.
        assertEquals(premium.getResources().getDimensionPixelSize(R.dimen.default_padding_large),
                ShadowToast.getLatestToast().getHorizontalMargin() * premium.getResources().getDisplayMetrics().widthPixels, 0.5);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNull(banner(settings));
        assertTrue(change(settings, "prefTrash", true));
        assertTrue(change(settings, "keyTheme", "AUTO"));
        // Choosing AUTO starts MainActivity again; last() skips any earlier intents and returns
        // that one.
        assertEquals(MainActivity.class.getName(), last(settings).getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.mToolbar.getMenu().findItem(123321));
        assertNull(banner(again));

        assertEquals(AlbumPickerActivity.class.getName(), createVaultAlbum());
        // Ten visits with no dialog, where a free user would meet one about every second time.
        assertFalse(interstitialShownInOneOf(10));
    }


    /** The shown banner of the screen, or null when it shows none. */
    private static View banner(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.banner_container);
        // A hidden container and an empty one both count as no banner, so a GONE container after
        // purchase gives null.
        if (container.getVisibility() != View.VISIBLE || container.getChildCount() == 0) return null;
        return container.getChildAt(0);
    }

    /** Offers the preference a new value, as its row does; whether the screen takes it. */
    private static boolean change(SettingActivity settings, String key, Object value) {
        Preference preference = settings.mSettingFragment.findPreference(key);
        // The listener is called directly instead of tapping the row, so no dialog opens and its
        // boolean says whether the value was taken.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** The last screen the activity started. */
    private static Intent last(Activity activity) {
        Intent last = null;
        // Each getNextStartedActivity call consumes one queued intent, so this empties the queue
        // and later calls see only newer starts; gives null when nothing was started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** Creates a second album from the vault's menu; gives the class of the screen that opens. */
    private String createVaultAlbum() {
        ActivityController<PrivacyMainActivity> controller = Robolectric.buildActivity(PrivacyMainActivity.class).setup();
        PrivacyMainActivity vault = controller.get();
        TestHost.settle();
        assertEquals(1, vault.mAlbums.size());
        // Drops intents started while the vault screen opened, so the class returned below comes
        // from the create action.
        last(vault);
        vault.mToolbar.getMenu().performIdentifierAction(R.id.action_create_album, 0);
        // The create action shows an AlertDialog with the input eTvInput; the name is typed and
        // the positive button pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.eTvInput)).setText("Second");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String opened = last(vault).getComponent().getClassName();
        controller.pause().stop().destroy();
        return opened;
    }

    /**
     * Opens the vault picture's pager and goes back, up to n times (a free user gets an ad about
     * every second time); whether a full-screen ad came up.
     */
    private boolean interstitialShownInOneOf(int n) {
        Application app = RuntimeEnvironment.getApplication();
        File secret = new File(mVault, "secret.jpg");
        // The intent carries the vault album and the id of secret.jpg, both built from the files
        // on storage, so each pass opens the pager on that picture.
        Intent intent = new Intent(app, PrivacyImagePagerActivity.class)
                .putExtra("extra_album", PrivacyContentResolver.createAlbum(mVault))
                .putExtra("extra_id_selected", PrivacyContentResolver.getMedia(secret).getId());
        for (int i = 0; i < n; i++) {
            // Clearing the latest dialog keeps a dialog from an earlier pass from counting as an
            // ad in this one.
            ShadowDialog.reset();
            ActivityController<PrivacyImagePagerActivity> pager =
                    Robolectric.buildActivity(PrivacyImagePagerActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            pager.get().onBackPressed();
            // The dialog is read right after back is pressed and before the pager is torn down.
            Dialog ad = ShadowDialog.getLatestDialog();
            pager.pause().stop().destroy();
            // Stops at the first pass that showed a dialog; false after n passes means none of
            // them did.
            if (ad != null) return true;
        }
        return false;
    }
}
