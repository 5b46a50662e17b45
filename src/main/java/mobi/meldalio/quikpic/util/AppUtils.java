package mobi.meldalio.quikpic.util;

import android.content.Context;
import android.text.TextUtils;

import mobi.meldalio.quikpic.helper.SettingHelper;

public class AppUtils {

    /**
     * Returns null when no email is stored; otherwise the fixed prefix plus six characters taken
     * from the email.
     */
    public static String getPassword(Context context) {
        String string = SettingHelper.getInstance().getEmail();
        if (TextUtils.isEmpty(string))
            return null;

        String suffix;
        // Emails of six characters or fewer are padded with digits, so "ab" gives "ab1234".
        if (string.length() > 6)
            suffix = string.substring(0, 6);
        else
            suffix = (string + "123456789").substring(0, 6);

        return "PASSWORD_PREFIX_PLACEHOLDER" + suffix;
    }

    public static String getPasswordForEmail(Context context) {
        return "EMAIL_PASSWORD_PLACEHOLDER";
    }
}
