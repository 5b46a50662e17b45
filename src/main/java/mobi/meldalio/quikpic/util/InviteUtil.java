package mobi.meldalio.quikpic.util;

import android.text.TextUtils;

import java.util.UUID;

public class InviteUtil {

    public interface IInviteUtil{
    }

    public static void invite(IInviteUtil iInviteUtil){
        String link = "https://photoapp.example/?invitedby=" + getUniqueId();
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
