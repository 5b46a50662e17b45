package mobi.meldalio.quikpic.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

public class InviteUtil {

    /**
     * Hands the invite link, addressed to the given e-mail, to the phone's mail app and records
     * that an invite was sent.
     */
    public static void invite(Activity activity, String to){
        String link = "https://photoapp.example/?invitedby=" + getUniqueId();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(intent);
        Pref.getInstance().setBool("key_pref_invited", true);
    }


    /**
     * Synchronized so that two first calls cannot store different ids. The id is then reused from
     * preferences.
     */
    public static synchronized String getUniqueId() {
        String uniqueId = Pref.getInstance().getString("prefUniqueId", null);
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            Pref.getInstance().setString("prefUniqueId", uniqueId);
        }
        return uniqueId;
    }
}
