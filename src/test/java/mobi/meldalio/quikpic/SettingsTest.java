/*
 * Opens settings from MainActivity's menu under Robolectric and checks the theme, language and
 * hidden-album preferences plus three rows that open other screens. Setup seeds pictures in two
 * folders, so the main screen has an album named Old that can be hidden. openSettings builds
 * SettingActivity from the intent the menu started and stops the main screen, so a later
 * restart().resume() brings that same screen back. click finds a preference's row in the
 * fragment's ListView and clicks it; choose then picks an entry in the dialog that row opens.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.util.TypedValue;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import mobi.meldalio.quikpic.activity.AboutActivity;
import mobi.meldalio.quikpic.activity.InviteActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.PasswordSettingActivivty;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.Resource.Theme;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.model.Album;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main menu: theme, language, hidden albums and the screens
 * it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.phone();
        TestHost.picture("DCIM/Camera/a.jpg", 40, 30, 0xff0000);
        TestHost.picture("Pictures/Old/b.jpg", 40, 30, 0x00ff00);
    }

    @Test
    public void themeRecreatesScreensInTheNewThemeAndAutoNeedsPremium() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        // isLight reads the theme's isLightTheme attribute; the app starts in the light theme.
        assertTrue(isLight(main.get()));
        SettingActivity settings = openSettings(main);

        // a free user picking AUTO is sent to buy; nothing changes
        choose(settings, "keyTheme", 0);
        assertEquals(Theme.LIGHT, SettingHelper.getInstance().getTheme());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Index 2 picks DARK; settings finishes and the intent it started builds a MainActivity in
        // the dark theme.
        choose(settings, "keyTheme", 2);
        assertEquals(Theme.DARK, SettingHelper.getInstance().getTheme());
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertFalse(isLight(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
        // a screen left in the light theme takes the dark one when it comes back
        main.restart().resume();
        TestHost.settle();
        assertFalse(isLight(main.get()));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void languageShowsTheScreensTextsInItAndTheSystemEntryFollowsThePhone() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The pt-rBR qualifier sets the phone's locale, and with the language preference on its
        // default the app keeps pt-BR.
        assertEquals(new Locale("pt", "BR"), locale(main.get()));
        assertEquals("Imagens Vídeos Favoritos Álbum seguro", MainScreenTest.rows(main.get()).get(0));
        SettingActivity settings = openSettings(main);
        assertEquals("Padrão", settings.mSettingFragment.mPrefLanguage.getSummary());

        // Index 2 of the language list is German; the intent settings starts carries it into a
        // fresh MainActivity.
        choose(settings, "keyLanguage", 2);
        MainActivity german = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(new Locale("de"), locale(german));
        assertEquals("Bilder Videos Favoriten Sicheres Album", MainScreenTest.rows(german).get(0));
        // Settings is opened again from a new MainActivity so its summary, title and toolbar are
        // read in German.
        settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals("Deutsch", settings.mSettingFragment.mPrefLanguage.getSummary());
        assertEquals("Sprache", settings.mSettingFragment.mPrefLanguage.getTitle());
        assertEquals("Einstellungen", settings.getToolbarTitle());

        // Index 0 goes back to following the phone, which brings pt-BR back.
        choose(settings, "keyLanguage", 0);
        MainActivity system = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(new Locale("pt", "BR"), locale(system));
        assertEquals("Imagens Vídeos Favoritos Álbum seguro", MainScreenTest.rows(system).get(0));
    }

    @Test
    @Config(qualifiers = "pt-rPT")
    public void systemLanguageWithoutItsCountryInTheListFallsBackToEnglish() {
        // the list holds pt-BR only
        assertEquals(new Locale("en"), locale(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void hiddenAlbumsSwitchAboutPasswordAndInvite() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        // hide the album "Old" from the main screen's selection
        int position = position(main.get(), "Old");
        main.get().mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        main.get().mActionToolbar.getMenu().performIdentifierAction(123324, 0);
        // position gives -1 once the adapter no longer holds an album named Old.
        assertEquals(-1, position(main.get(), "Old"));

        SettingActivity settings = openSettings(main);
        click(settings, "prefIsShowHiddenAlbum");
        assertTrue(SettingHelper.getInstance().isShowHiddenAlbums());
        // Each opens call consumes the started intent, so the next check sees only the screen
        // opened by the next tap.
        click(settings, "keyAbout");
        opens(settings, AboutActivity.class);
        click(settings, "keyPassword");
        opens(settings, PasswordSettingActivivty.class);
        click(settings, "keyInvite");
        opens(settings, InviteActivity.class);

        // back on the main screen the hidden album shows again
        main.restart().resume();
        TestHost.settle();
        // Old must be back in the adapter, and not at the first position.
        assertTrue(position(main.get(), "Old") > 0);
    }

    /**
     * Index of the first album with that name in the main screen's adapter, or -1 when none
     * matches.
     */
    private static int position(MainActivity main, String name) {
        ArrayList<Album> albums = main.mBaseAlbumAdapter.getAlbums();
        for (int i = 0; i < albums.size(); i++) {
            if (name.equals(albums.get(i).getName())) return i;
        }
        return -1;
    }

    /**
     * Asserts that the next started intent targets the screen, then builds that screen from it so
     * its setup runs.
     */
    private static void opens(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
    }

    private static Locale locale(Activity activity) {
        // First locale of the screen's resource configuration, the one its texts are resolved in.
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // resolveAttribute puts a nonzero value in data when the boolean attribute is true.
        return value.data != 0;
    }

    /** The main menu's Settings entry; the main screen goes to the background. */
    private static SettingActivity openSettings(ActivityController<MainActivity> controller) {
        MainActivity main = controller.get();
        main.mToolbar.getMenu().performIdentifierAction(123326, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Main is paused and stopped only after settings is set up, the order Android uses when
        // one screen covers another.
        controller.pause().stop();
        TestHost.settle();
        return settings;
    }

    private static ListView list(SettingActivity settings) {
        // A PreferenceFragment lists its preferences in the ListView with id android.R.id.list.
        return settings.mSettingFragment.getView().findViewById(android.R.id.list);
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingActivity settings, String key) {
        Preference preference = settings.mSettingFragment.findPreference(key);
        ListView list = list(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity, because the list adapter's items are the Preference
            // objects themselves.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                TestHost.settle();
                return;
            }
        }
        // A key with no row in the list fails the test.
        throw new AssertionError("no row " + key);
    }

    /** Taps a list setting and picks the entry at index in its dialog. */
    private static void choose(SettingActivity settings, String key, int index) {
        click(settings, key);
        // The latest dialog is the one this row just opened; clickOnItem picks an entry by its
        // position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        TestHost.settle();
    }
}
