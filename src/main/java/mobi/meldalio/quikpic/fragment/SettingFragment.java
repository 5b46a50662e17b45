/*
 * Builds the settings screen from a preference XML and reacts when the user changes or taps a
 * preference. initView looks up the preferences and registers this fragment as their listener;
 * initData then fills the language entries and the language and theme summaries through the fields
 * initView set, so it must run after it. Changes to theme, language and album layout restart the
 * main app through MainActivity.startMainApp. Turning on trash or choosing the AUTO theme without
 * a purchase opens SettingActivity.buy and rejects the change, and turning trash off is only
 * applied from a confirm dialog.
 */
package mobi.meldalio.quikpic.fragment;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import java.util.Locale;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.Theme;
import mobi.meldalio.quikpic.activity.AboutActivity;
import mobi.meldalio.quikpic.activity.BaseActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.activity.SettingActivity;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.AlarmHelper;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.LangConfig;
import mobi.meldalio.quikpic.util.Pref;

public class SettingFragment extends BasePreferenceFragment
    implements Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

  public ListPreference mPrefLanguage, mPrefTheme;
  public SwitchPreference mPrefTrash, mPrefHidden;
  public Preference mPrefAbout;

  @Override
  public int getContentView() {
    return R.xml.setting;
  }

  @Override
  public void initView() {
    mPrefTrash = (SwitchPreference) findPreference("prefTrash");
    // The summary is always formatted with the fixed value 30, whatever is stored.
    mPrefTrash.setSummary(getString(R.string.trash_sum_2, 30));
    mPrefTrash.setOnPreferenceChangeListener(this);

    mPrefHidden = (SwitchPreference) findPreference("prefIsShowHiddenAlbum");
    mPrefHidden.setOnPreferenceChangeListener(this);

    mPrefAbout = findPreference("keyAbout");
    mPrefAbout.setOnPreferenceClickListener(this);

    mPrefLanguage = (ListPreference) findPreference("keyLanguage");
    mPrefLanguage.setOnPreferenceChangeListener(this);

    mPrefTheme = (ListPreference) findPreference("keyTheme");
    mPrefTheme.setOnPreferenceChangeListener(this);

    // The album layout is read once when the main screen builds its list
    findPreference("key_pref_album_type").setOnPreferenceChangeListener(this);
  }

  @Override
  public void initData() {
    initLang();
    initTheme(SettingHelper.getInstance().getTheme().toString());
  }

  /**
   * Entry 0 is copied unchanged, and each later raw entry is turned into a Locale by LangConfig
   * and shown by its own display name. The summary comes from the stored "keyLanguage" value,
   * parsed as an int: 0 shows the default text, and any other value shows the name of the current
   * default locale rather than looking the index up in the entries. A non-numeric stored value
   * makes parseInt throw, and an empty entries array fails at index 0.
   */
  public final void initLang() {
    String[] entriesLang = mActivity.getResources().getStringArray(R.array.entriesLanguage);
    String[] newEntryLang = new String[entriesLang.length];
    newEntryLang[0] = entriesLang[0];
    for (int i = 1; i < entriesLang.length; i++) {
      newEntryLang[i] =
          getDisplayLanguage(LangConfig.getInstance().getSettingLocale(entriesLang[i]));
    }
    mPrefLanguage.setEntries(newEntryLang);
    boolean isDefault =
        Integer.parseInt(
            Pref.getInstance().getString("keyLanguage", "0"))
            == 0;
    if (isDefault) {
      mPrefLanguage.setSummary(R.string._default);
    } else {
      mPrefLanguage.setSummary(getDisplayLanguage(Locale.getDefault()));
    }
  }

  /**
   * A name that Theme.forName cannot resolve is replaced by LIGHT, both stored and shown, by
   * calling this method again with LIGHT's name; that recursion stops as long as forName maps
   * LIGHT's name back to LIGHT. A resolved theme other than AUTO, LIGHT or DARK leaves the summary
   * as it is.
   */
  public final void initTheme(String theme) {
    Theme t = Theme.forName(theme);
    if (t != null) {
      if (t == Theme.AUTO) {
        mPrefTheme.setSummary(R.string.theme_auto);
      } else if (t == Theme.LIGHT) {
        mPrefTheme.setSummary(R.string.theme_light);
      } else if (t == Theme.DARK) {
        mPrefTheme.setSummary(R.string.theme_dark);
      }
    } else {
      SettingHelper.getInstance().setTheme(Theme.LIGHT);
      initTheme(Theme.LIGHT.toString());
    }
  }

  /**
   * The language name is written in the locale's own language, but the country name is written in
   * the default locale. For example, with an English default, Locale("fr", "FR") gives "français
   * (France)". A locale with no country gives only the language name.
   */
  public final String getDisplayLanguage(Locale locale) {
    String name = locale.getDisplayLanguage(locale);
    String country = locale.getDisplayCountry();
    if (!TextUtils.isEmpty(country)) {
      name = name + " (" + country + ")";
    }
    return name;
  }

  @Override
  public boolean onPreferenceChange(final Preference preference, Object newValue) {
    String key = preference.getKey();
    switch (key) {
      case "keyTheme": {
        Theme t = Theme.forName((String) newValue);
        if (t != null) {
          if (t == Theme.AUTO) {
            // AUTO is the only theme that needs a purchase. Without one, the purchase flow opens
            // and the selection is rejected.
            if (!BillingHelper.isPurchased(mActivity)) {
              ((SettingActivity) mActivity).buy();
              return false;
            }
          }
          MainActivity.startMainApp(mActivity);
          return true;
        }
      }
      // Every path here returns false, except enabling trash when it has been bought. Disabling
      // therefore leaves the switch on until the user confirms in the dialog. The dialog listener
      // then writes the preference itself, unchecks the switch, deletes the trash and stops the
      // alarm, while cancelling changes nothing.
      case "prefTrash": {
        final Boolean isChecked = (Boolean) newValue;
        if (isChecked && !BillingHelper.isPurchased(mActivity)) {
          ((SettingActivity) mActivity).buy();
        } else {

          if (isChecked) {
            // Enabling trash starts the AlarmHelper alarm. The disable path in the confirm dialog
            // stops it again.
            AlarmHelper.getInstance(mActivity).start();
            return true;
          }

          DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            Pref.getInstance().setBool("prefTrash", false);
            mPrefTrash.setChecked(false);
            MainActivity.deleteTrash(GalleryApplication.getContext(), true);
            AlarmHelper.getInstance(mActivity).stop();
          };
          DialogUtils.getInstance()
              .showConfirmDialog(mActivity, "",
                  getString(R.string.turn_of_the_trash_sum),
                  getString(R.string.turn_of), true, onClickListener);
        }
        return false;
      }
      // The value is accepted and stored, and this fragment takes no further action.
      case "prefIsShowHiddenAlbum": {
        return true;
      }
      case "key_pref_album_type": {
        MainActivity.startMainApp(mActivity);
        return true;
      }
      case "keyLanguage": {
        // The language setting is reset before the restart, so that the new app start picks up the
        // new choice.
        LangConfig.getInstance().resetLang();
        MainActivity.startMainApp(mActivity);
        return true;
      }
    }
    // Keys not handled above are rejected.
    return false;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    switch (preference.getKey()) {
      case "keyAbout": {
        BaseActivity.start(mActivity, AboutActivity.class);
        break;
      }
    }

    return false;
  }
}
