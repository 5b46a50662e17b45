/*
 * A lazily created single instance opens PasswordActivity in the configured lock mode. It keeps
 * the password in Pref as an MD5 hex string under one key, and isHasPassword treats a missing or
 * empty stored value as no password.
 */
package mobi.meldalio.quikpic.password;

import android.app.Activity;
import android.text.TextUtils;

import mobi.meldalio.quikpic.activity.PasswordActivity;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.Pref;

public class PasswordHelper {
    public static PasswordHelper sInstance;
    public boolean mRelock = true;

    public static PasswordHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PasswordHelper();
        }
        return sInstance;
    }

    public void start(Activity activity) {

        // The lock mode comes from SettingHelper, not from the caller.
        PasswordActivity.start(
                activity,
                SettingHelper.getInstance().getLockMode()
        );
    }

    public void setup(Activity activity, LockMode mode) {
        PasswordActivity.setup(activity, mode);
    }

    public void setup(Activity activity, LockMode mode, int code) {
        PasswordActivity.setup(activity, mode, code);
    }

    public void setPassword(String password) {
        // Only the hash is stored, so getPassword returns that hash, not the plain text.
        Pref.getInstance().setString("prefPassword", Md5.md5(password));
    }

    public String getPassword() {
        return Pref.getInstance().getString("prefPassword", null);
    }

    public boolean isHasPassword() {

        return !TextUtils.isEmpty(getPassword());
    }
}
