package mobi.meldalio.quikpic.util;

import android.content.Context;
import android.text.TextUtils;

import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.Md5;

public class AppUtils {

    /**
     * Returns null when no email is stored; otherwise the first 16 hex characters of the MD5 of the
     * fixed prefix plus six characters taken from the email, so the AES key and IV are 16 bytes.
     */
    public static String getPassword(Context context) {
        String email = SettingHelper.getInstance().getEmail();
        if (TextUtils.isEmpty(email))
            return null;

        String suffix;
        // Emails of six characters or fewer are padded with digits, so "ab" gives "ab1234".
        if (email.length() > 6)
            suffix = email.substring(0, 6);
        else
            suffix = (email + "123456789").substring(0, 6);

        return Md5.md5("PASSWORD_PREFIX_PLACEHOLDER" + suffix).substring(0, 16);
    }

    public static String getPasswordForEmail(Context context) {
        return Md5.md5("EMAIL_PASSWORD_PLACEHOLDER").substring(0, 16);
    }
}
