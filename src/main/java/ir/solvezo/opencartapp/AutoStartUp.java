package ir.solvezo.opencartapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * On receiving a broadcast, schedules the repeating alarm that wakes AlarmReciever every 30
 * minutes.
 */
public class AutoStartUp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm here.
        scheduleAlarm(context,intent,30);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so calling this again
     * replaces the earlier alarm instead of adding another. The delay is in minutes; for example,
     * 30 gives 30*60*1000 = 1,800,000 ms.
     */
    public void scheduleAlarm(Context con , Intent i,int delay)
    {
        // Construct an intention that will be executed
        Intent intent = new Intent(con, AlarmReciever.class);

        // Create a PendingIntent containing an entity that can later be broadcasted
        PendingIntent pendingIntent = PendingIntent.getBroadcast(con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the Alarm Manager system-level service
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);

        // Repeat the broadcast starting now, every "delay" minutes
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                delay*60*1000, pendingIntent);
    }
}
