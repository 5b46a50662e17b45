/*
 * Empties the trash when this broadcast arrives, by handing the receiver's context to
 * MainActivity.deleteTrash with false as its second argument.
 */
package mobi.meldalio.quikpic.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.meldalio.quikpic.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.deleteTrash(context, false);
    }
}
