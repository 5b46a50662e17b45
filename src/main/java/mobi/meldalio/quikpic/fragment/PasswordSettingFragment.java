/*
 * Preference screen for the app lock. It covers the lock mode, the PIN length (4 to 6 digits) or
 * pattern grid (3 x 3 to 5 x 5), the random keyboard and invisible mode options, the email and the
 * fingerprint option. A mode or level change starts PasswordHelper setup and stores the choice in
 * mPasswordType or mPasswordLevelValue. onActivityResult for request code 106 then commits or
 * discards that choice. Only the preferences belonging to the current mode are shown, and
 * onChangedLockMode swaps them. initView must run before initData, which uses the fields it sets.
 */
package mobi.meldalio.quikpic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.fingerprint.FingerprintUiHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.LockMode;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.Pref;

public class PasswordSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    /**
     * mPasswordType holds a pending mode change, and mPasswordLevelValue holds a pending level
     * index, with -1 meaning none.
     */
    public ListPreference mListPrefMode, mListPrefPasswordLevelClassic, mListPrefPasswordLevelPattern;
    public LockMode mPasswordType;
    public int mPasswordLevelValue = -1;
    public CheckBoxPreference mPrefRandomKeyboard, mPrefInvisibleMode;
    public Preference mChangePass, mPrefFinger;
    public PreferenceScreen mPreferenceScreen;
    public EditTextPreference mEPrefEmail;

    @Override
    public void initView() {
        mPrefFinger = findPreference("keyFinger");
        // The fingerprint option is removed from the screen on devices without fingerprint
        // support.
        if (!FingerprintUiHelper.getInstance(mActivity).isFingerprintSupported()) {
            getPreferenceScreen().removePreference(mPrefFinger);
        }

        mPreferenceScreen = getPreferenceScreen();
        mListPrefMode = (ListPreference) findPreference("keyLockMode");
        mListPrefMode.setOnPreferenceChangeListener(this);
        mListPrefPasswordLevelClassic = (ListPreference) findPreference("keyPassLevelClassic");
        mListPrefPasswordLevelPattern = (ListPreference) findPreference("keyPassLevelPattern");
        mListPrefPasswordLevelClassic.setOnPreferenceChangeListener(this);
        mListPrefPasswordLevelPattern.setOnPreferenceChangeListener(this);
        mChangePass = findPreference("keyChangePass");
        mChangePass.setOnPreferenceClickListener(this);
        mPrefRandomKeyboard = (CheckBoxPreference) findPreference("keyRandomKeyboard");
        mPrefInvisibleMode = (CheckBoxPreference) findPreference("keyInvisibleMode");
        mEPrefEmail = (EditTextPreference) findPreference("keyEmail");

    }

    public void initEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            mEPrefEmail.setSummary(email);
        }
    }

    public final void iniPasswordLevel() {
        // Entry values "0" to "2" index these labels. The summary indexes the arrays by the stored
        // value, so that value must be 0 to 2; for example, 1 selects the label formatted with
        // "5".
        String entries[] = {mActivity.getString(R.string.password_numbers, "4"), mActivity.getString(R.string.password_numbers, "5"), mActivity.getString(R.string.password_numbers, "6")};
        String entriesValue[] = {"0", "1", "2"};

        mListPrefPasswordLevelClassic.setEntryValues(entriesValue);
        mListPrefPasswordLevelClassic.setEntries(entries);
        mListPrefPasswordLevelClassic.setSummary(entries[SettingHelper.getInstance().getValuePasswordNumbers()]);

        String patternEntries[] = {"3 x 3", "4 x 4", "5 x 5"};
        String patternEntriesValue[] = {"0", "1", "2"};

        mListPrefPasswordLevelPattern.setEntryValues(patternEntriesValue);
        mListPrefPasswordLevelPattern.setEntries(patternEntries);
        mListPrefPasswordLevelPattern.setSummary(patternEntries[SettingHelper.getInstance().getValueMatrixNumbers()]);
    }

    @Override
    public void initData() {
        initLockMode();

        iniPasswordLevel();

        // Each mode hides the two options that belong to the other mode.
        if (SettingHelper.getInstance().getLockMode() == LockMode.PIN) {
            mPreferenceScreen.removePreference(mListPrefPasswordLevelPattern);
            mPreferenceScreen.removePreference(mPrefInvisibleMode);
        } else {
            mPreferenceScreen.removePreference(mListPrefPasswordLevelClassic);
            mPreferenceScreen.removePreference(mPrefRandomKeyboard);
        }
        initEmail(SettingHelper.getInstance().getEmail());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Lock mode and level changes are applied only after the password is confirmed (see onActivityResult)
        switch (preference.getKey()) {
            case "keyLockMode":
                // valueOf throws IllegalArgumentException for a string that is not a LockMode
                // constant name. Picking the current mode returns false without starting setup.
                LockMode mode = LockMode.valueOf((String) newValue);
                if (mode == SettingHelper.getInstance().getLockMode()) {
                    return false;
                }
                PasswordHelper.getInstance().setup(mActivity, mode);
                mPasswordType = mode;
                break;

            case "keyPassLevelClassic":
                // The list value is a level index, and getPasswordNumbers turns it into a digit
                // count; for example, "2" gives 6.
                mPasswordLevelValue = Integer.parseInt((String) newValue);
                int numClassic = getPasswordNumbers(mPasswordLevelValue);
                PasswordHelper.getInstance().setup(mActivity, SettingHelper.getInstance().getLockMode(), numClassic);
                break;

            case "keyPassLevelPattern":
                mPasswordLevelValue = Integer.parseInt((String) newValue);
                // For example, "0" gives a 3 x 3 grid.
                int numPattern = getMatrixNumbers(mPasswordLevelValue);
                PasswordHelper.getInstance().setup(mActivity, SettingHelper.getInstance().getLockMode(), numPattern);
                break;

            case "keyEmail":
                initEmail((String) newValue);
                // Only the email is stored directly: returning true lets the preference save it.
                return true;
            default:
                return false;
        }
        // Returning false keeps the list's old value until onActivityResult sets the new one.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "keyChangePass":
                // Setup starts with the current mode. mPasswordType is left unset, so a successful
                // result takes the "password was changed" path.
                PasswordHelper.getInstance().setup(mActivity, SettingHelper.getInstance().getLockMode());
                break;
            default:
                break;
        }
        return false;
    }

    public final void initLockMode() {
        String[] entries = mActivity.getResources().getStringArray(R.array.entriesMode);
        if (SettingHelper.getInstance().getLockMode() == LockMode.PIN) {
            // This relies on R.array.entriesMode listing the PIN label first and the other mode
            // second.
            mListPrefMode.setSummary(entries[0]);
        } else {
            mListPrefMode.setSummary(entries[1]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 106) {
            if (resultCode == Activity.RESULT_OK) {
                // A pending mode change takes priority. Otherwise the result is a changed
                // password, with an optional pending level.
                if (mPasswordType != null) {
                    // The new mode is written under "keyLockMode", mirrored in the list, reflected
                    // in the summary, and the visible options are swapped.
                    Pref.getInstance().setString("keyLockMode", mPasswordType.toString());
                    mListPrefMode.setValue(mPasswordType.toString());
                    initLockMode();
                    onChangedLockMode(mPasswordType);
                    Toast.makeText(mActivity, mActivity.getString(R.string.lock_mode_was_changed), Toast.LENGTH_SHORT).show();
                    mPasswordType = null;
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.password_was_changed), Toast.LENGTH_SHORT).show();
                    if (mPasswordLevelValue != -1) {
                        onPasswordLevelChanged();
                        mPasswordLevelValue = -1;
                    }
                }
            } else {
                // A cancelled setup drops the pending mode or level.
                mPasswordType = null;
                mPasswordLevelValue = -1;
            }
        }
    }

    public final void onChangedLockMode(LockMode passwordType) {
        if (passwordType == LockMode.PIN) {
            mPreferenceScreen.removePreference(mListPrefPasswordLevelPattern);
            mPreferenceScreen.removePreference(mPrefInvisibleMode);

            mPreferenceScreen.addPreference(mListPrefPasswordLevelClassic);
            mPreferenceScreen.addPreference(mPrefRandomKeyboard);
        } else {
            mPreferenceScreen.removePreference(mListPrefPasswordLevelClassic);
            mPreferenceScreen.removePreference(mPrefRandomKeyboard);

            mPreferenceScreen.addPreference(mListPrefPasswordLevelPattern);
            mPreferenceScreen.addPreference(mPrefInvisibleMode);
        }
    }

    public final void onPasswordLevelChanged() {
        if (SettingHelper.getInstance().getLockMode() == LockMode.PIN) {
            // The index is written to the list of the current mode, and iniPasswordLevel then
            // refreshes both summaries.
            mListPrefPasswordLevelClassic.setValue(String.valueOf(mPasswordLevelValue));
        } else {
            mListPrefPasswordLevelPattern.setValue(String.valueOf(mPasswordLevelValue));
        }
        iniPasswordLevel();
    }

    @Override
    public int getContentView() {
        // A preference XML resource is returned here rather than a layout.
        return R.xml.password;
    }

    public int getMatrixNumbers(int selected) {
        // Index 0 gives 3, 1 gives 4, and any other value, negative included, gives 5.
        if (selected == 0) {
            return 3;
        } else if (selected == 1) {
            return 4;
        } else {
            return 5;
        }
    }

    public int getPasswordNumbers(int selected) {
        // Index 0 gives 4 digits, 1 gives 5, and any other value gives 6.
        if (selected == 0) {
            return 4;
        } else if (selected == 1) {
            return 5;
        } else {
            return 6;
        }
    }
}
