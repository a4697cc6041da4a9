/*
 * Checks the contact page, the in-app web screen's handling of finished routes and the boot-time
 * message alarm under Robolectric. The contact test reads the shop details the test server seeds
 * and the dial intent, then checks that the main looper has nothing left scheduled. The web test
 * hands URLs to the WebView client's onPageFinished and checks which screen opens or which toast
 * shows. The notification tests get the alarm scheduled by a boot broadcast or by calling
 * AutoStartUp directly, then fire its PendingIntent. They compare the posted notification, and the
 * message id that NotifyHelper stores, against the seed.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.webkit.WebView;

import ir.solvezo.opencartapp.infrastructure.NotifyHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

public class ContactWebAndNotifyTest extends AppTestBase {

    @Test
    public void contactPageShowsTheShopAndDials() {
        loadMainPage();
        ContactUs contact = start(ContactUs.class);
        waitFor("the contact details", () -> text(contact, R.id.txtContactUsTel).getText().length() > 0);
        assertEquals("فروشگاه نمونه", text(contact, R.id.txtContactUsName).getText().toString());
        assertEquals("info@example.com", text(contact, R.id.txtContactUsEmail).getText().toString());
        assertEquals("تهران، خیابان آزادی، پلاک ۱", text(contact, R.id.txtContactUsAddress).getText().toString());
        contact.CallDial(null);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        idle(1000);
        // Duration.ZERO from getNextScheduledTaskTime means the main looper has no task waiting,
        // so the page keeps no polling going after its details arrive.
        assertEquals("nothing polls once the page has loaded", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Opens the web screen with a title and one extra: url for a page to load, or content for HTML
     * to show.
     */
    private WebviewActivity web(String extra, String value) {
        return start(WebviewActivity.class, new Intent(app, WebviewActivity.class).putExtra("title", "صفحه").putExtra(extra, value));
    }

    @Test
    public void webPagesLoadAndTheirFinishedRoutesOpenTheCartOrCloseAfterSignUp() {
        loadMainPage();
        WebviewActivity site = web("url", "http://localhost:8765/index.php");
        WebView view = (WebView) site.findViewById(R.id.webView2);
        assertEquals("http://localhost:8765/index.php", shadowOf(view).getLastLoadedUrl());
        // Finishing on the cart info route starts the cart screen and closes the web screen.
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost:8765/index.php?route=common/cart/info");
        started(site, CartsActivity.class);
        assertTrue(site.isFinishing());

        WebviewActivity content = web("content", "<p>درباره ما</p>");
        WebView contentView = (WebView) content.findViewById(R.id.webView2);
        assertEquals("<p>درباره ما</p>", shadowOf(contentView).getLastLoadData().data);
        // Finishing on the account success route shows the sign-up toast and closes the screen.
        shadowOf(contentView).getWebViewClient().onPageFinished(contentView, "http://localhost:8765/index.php?route=account/success");
        assertEquals(content.getString(R.string.SignUpSuccess), lastToast());
        assertTrue(content.isFinishing());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm that the boot broadcast scheduled and gives it time to finish. */
    private void fireAlarm() throws Exception {
        // Only the first scheduled alarm is fired, and the idle lets the message fetch and the
        // notification it triggers complete.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        alarms.get(0).operation.send();
        idle(2500);
    }

    @Test
    public void bootSchedulesTheAlarmThatNotifiesANewMessageOnce() throws Exception {
        loadMainPage();
        // The boot broadcast is sent to the app's own package, so its receiver schedules exactly
        // one repeating alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(200);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // 30 × 60 × 1000 = 1,800,000 ms, a thirty-minute repeat.
        assertEquals(30 * 60 * 1000, alarms.get(0).getIntervalMs());

        fireAlarm();
        waitFor("the notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("فروشگاه", shown.tickerText.toString());
        assertEquals("حراج پاییزه", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("تا ۳۰ درصد تخفیف روی گوشی‌ها", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE);
        // A 512 by 256 picture has a width twice its height, and comparing that ratio keeps the
        // check true whatever size the bitmap is scaled to.
        assertEquals("the server's 512x256 picture, as the platform scales it", picture.getWidth(), 2 * picture.getHeight());
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        // With a link in the message, the tap's last intent opens the product list for category 1.
        // Once the link is cleared, it opens MainActivity instead.
        assertEquals(ProductListActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        assertEquals("1", tap[tap.length - 1].getStringExtra("CatId"));
        // NotifyHelper stores the shown message's id, 5, and the picture was requested at 512 by
        // 256.
        assertEquals("5", NotifyHelper.LoadNotify().getNotifyid());
        assertTrue(server.requests.stream().anyMatch(q -> q.endsWith("&width=512&height=256")));

        // Firing again while the seed still holds id 5 posts nothing, so a message is shown once.
        notifications().cancelAll();
        fireAlarm();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        JSONObject seed = server.seed();
        // A new id 6 with no image and no link is shown again, with no picture request after the
        // reload.
        seed.getJSONObject("notify").put("notifyid", "6").put("img", "").put("link", "");
        server.load(seed);
        fireAlarm();
        waitFor("the second message", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
        tap = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        assertTrue(server.requests.stream().noneMatch(q -> q.endsWith("&width=512&height=256")));
        assertEquals("6", NotifyHelper.LoadNotify().getNotifyid());
    }

    @Test
    public void anEmptyMessageIdNotifiesNothing() throws Exception {
        JSONObject seed = server.seed();
        seed.getJSONObject("notify").put("notifyid", "");
        server.load(seed);
        loadMainPage();
        // The receiver is called directly rather than through a broadcast, and it still schedules
        // the alarm that fireAlarm sends.
        new AutoStartUp().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireAlarm();
        idle(1000);
        // An empty message id posts no notification, and the stored id stays empty.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("", NotifyHelper.LoadNotify().getNotifyid());
    }
}
