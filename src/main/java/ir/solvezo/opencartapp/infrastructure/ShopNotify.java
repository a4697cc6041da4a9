/*
 * Posts status-bar notifications. SendNotify uses the activity passed to one constructor, and
 * SendNotifyByIntent uses the context passed to the other, so each method works only on an
 * instance built with its matching constructor. Both post under id 0, so each new notification
 * replaces the previous one.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ir.solvezo.opencartapp.MainActivity;
import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.model.MainPageParts;

public class ShopNotify {
    public Activity Act;
    public Context context;

    /**
     * Sets only Act and leaves context null.
     */
    ShopNotify(Activity Act) {
        this.Act = Act;
    }

    public ShopNotify(Context context) {
        this.context = context;
    }

    /**
     * Uses the older Notification constructor and setLatestEventInfo; tapping the notification
     * opens MainActivity.
     */
    public void SendNotify(String Ticker, String Title, String Desc) {
        NotificationManager mNotificationManager =
                (NotificationManager) Act.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, Ticker, System.currentTimeMillis());
        Intent notificationIntent = new Intent(Act.getApplicationContext(), MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(Act.getApplicationContext(), 0, notificationIntent, 0);
        notification.setLatestEventInfo(Act.getApplicationContext(), Title, Desc, contentIntent);
        mNotificationManager.notify(0, notification);
    }

    /**
     * ClickUrl is turned into an intent by Lib.getLinkClickerIntent, so opencart links open
     * product screens directly. MainActivity is placed beneath that intent on the back stack.
     */
    public void SendNotifyByIntent(String Ticker, String Title, String Desc, String ClickUrl, Bitmap Image) {

        MainPageParts Parts = new MainPageParts();
        Parts.Import(FileManager.Read("mainpageparts"));

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent contentIntent = Lib.getLinkClickerIntent(context,ClickUrl);
        // A link the app can't read opens the main screen
        if (contentIntent == null) contentIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(contentIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and a newer
        // notification overwrites its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.BigPictureStyle BigNotifyStyle = new NotificationCompat.BigPictureStyle().bigPicture(Image);
        BigNotifyStyle.setSummaryText(Desc);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);
        mNotifyBuilder.setTicker(Ticker);
        mNotifyBuilder.setContentTitle(Title);
        mNotifyBuilder.setContentText(Desc);
        mNotifyBuilder.setContentIntent(pendingIntent);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
        mNotifyBuilder.setSound(soundUri);
        // The pattern alternates off and on times in milliseconds, starting with a one-second wait
        // and then two one-second buzzes.
        mNotifyBuilder.setVibrate(new long[]{1000,1000,1000,1000,1000});
        // Blue light, three seconds on and three seconds off.
        mNotifyBuilder.setLights(Color.BLUE, 3000, 3000);
        mNotifyBuilder.setStyle(BigNotifyStyle);
        Notification notify=mNotifyBuilder.build();
        // Auto-cancel removes the notification once it is tapped.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, notify);
    }

}
