/*
 * Schedules a broadcast to AlarmReceiver that fires every day at 06:00 local time, through one
 * shared instance that holds the application context. start always runs stop first. stop builds a
 * PendingIntent equal to the one start registers (same receiver, request code 0, no flags), so
 * AlarmManager.cancel matches and removes the existing schedule before a new one is set.
 */
package mobi.meldalio.quikpic.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import mobi.meldalio.quikpic.Receiver.AlarmReceiver;

public class AlarmHelper {
    public AlarmManager mAlarmManager;
    public static AlarmHelper sInstance;
    public Context mContext;

    public AlarmHelper(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored so the shared instance never keeps an Activity
            // alive.
            sInstance = new AlarmHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void start() {
        // Clears any earlier schedule, so calling start again leaves only the new one.
        stop();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);

        // From calendar get hour and minute
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(calendar.getTimeInMillis());

        Calendar trigger = Calendar.getInstance();
        trigger.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        trigger.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));

        long timeMillis = trigger.getTimeInMillis();
        // If 06:00 has already passed today, the first trigger moves to tomorrow. For example, a
        // call at 08:30 pushes today's 06:00 forward by one day.
        if (System.currentTimeMillis() > timeMillis)
            timeMillis = timeMillis + AlarmManager.INTERVAL_DAY;

        Intent intent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        // RTC_WAKEUP wakes the device at wall-clock time, and the alarm repeats every INTERVAL_DAY
        // counted from the first trigger.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public void stop() {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        mAlarmManager.cancel(alarmIntent);
    }
}
