/*
 * Robolectric tests run the splash screen and home activity against the in-process shop server
 * held by the test base. They cover the main page being fetched and cached, the app's behaviour
 * with no server and with an update notice, and the home screen's banners, product strips, HTML
 * blocks, footer and drawer. Most tests move from one activity to the next with helpers from
 * AppTestBase, such as start, waitFor, follow, started and loadMainPage. Two tests change
 * process-wide state for their own run: one reloads the server's data and one swaps the JVM
 * security manager.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.solvezo.opencartapp.customcontrol.ProductHorizentalList;
import ir.solvezo.opencartapp.customcontrol.ProductView;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.FileManager;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.ImageCacheManager;
import ir.solvezo.opencartapp.infrastructure.Lib;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Permission;

import shopserver.ShopServer;

public class StartAndHomeTest extends AppTestBase {

    @Test
    public void splashLoadsMainPageAndOpensHome() {
        SplashScreen splash = start(SplashScreen.class);
        assertNotNull(splash.findViewById(R.id.splashLayout));
        // The splash finishing is the signal that the main page request has completed.
        waitFor("main page", splash::isFinishing);
        // After that, a file named after the device's pseudo ID must exist, and the main page
        // parts must be cached with their banners.
        assertTrue(FileManager.CheckExist(Lib.getUniquePsuedoID()));
        assertTrue(FileManager.Read("mainpageparts").contains("banners"));
        // The footer button colour must come from the colours in the served main page.
        assertEquals("0288d1", GlobalVariables.Color_ButtonFooter);
        waitFor("the splash picture", () -> DownloadImg.loadPicFromSD("splashpic") != null);
        follow(splash, MainActivity.class);
    }

    @Test
    public void splashWithoutServerShowsNoInternet() {
        // With nobody answering, the splash must hide its spinner, keep a bitmap on screen and
        // stay open rather than move on.
        ShopServer.stop();
        SplashScreen splash = start(SplashScreen.class);
        waitFor("the error", () -> splash.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        ImageView picture = (ImageView) splash.findViewById(R.id.splashmainimage);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertFalse(splash.isFinishing());
    }

    /**
     * Works on a copy of the served data, so only the version fields change. load also drops
     * everything the server keeps in memory. The splash must then stay open behind the update
     * dialog.
     */
    private SplashScreen splashWithUpdate(String forced) throws Exception {
        JSONObject seed = server.seed();
        server.load(seed.put("version", "2").put("versionNeedUpdate", forced));
        SplashScreen splash = start(SplashScreen.class);
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(splash.isFinishing());
        return splash;
    }

    @Test
    public void updateDialogNotNowGoesOnUnlessForced() throws Exception {
        SplashScreen splash = splashWithUpdate("0");
        // Back is ignored: the dialog is still showing afterwards, so only its buttons can dismiss
        // it.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // For a non-forced update, the negative button lets the app go on to MainActivity once the
        // looper has run briefly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(200);
        started(splash, MainActivity.class);
    }

    @Test
    public void forcedUpdateNotNowClosesTheApp() throws Exception {
        SplashScreen splash = splashWithUpdate("1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // System.exit would end the test JVM, so a temporary security manager turns the exit into
        // a SecurityException that carries its status.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every other permission check passes, including the call that
            // restores the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(200);
            // Reached only if the click did not try to exit within the idle time.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored whether or not the exit happened, so later tests run under the JVM's usual
            // manager.
            System.setSecurityManager(before);
        }
        assertTrue(splash.isFinishing());
        // A forced update closes the splash without starting any activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Scans every product strip under the window and matches its title text exactly. It throws
     * instead of returning null, so a missing strip fails the test with its title.
     */
    private static ProductHorizentalList strip(MainActivity main, String title) {
        for (ProductHorizentalList s : find(main.getWindow().getDecorView(), ProductHorizentalList.class))
            if (((TextView) s.findViewById(R.id.fragment_home_lb1)).getText().toString().equals(title))
                return s;
        throw new AssertionError("no strip " + title);
    }

    @Test
    public void homeShowsBannersStripsAndHtmlAndOpensScreens() {
        MainActivity main = follow(loadMainPage(), MainActivity.class);
        WebView banner = (WebView) main.findViewById(R.id.webViewBanner);
        // The banner slider is delivered through loadDataWithBaseURL, so the test waits until that
        // call has happened.
        waitFor("banners", () -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        String slider = shadowOf(banner).getLastLoadDataWithBaseURL().data;
        // Links use the app's own scheme with ampersands HTML-escaped, and the images come from
        // the cache folder. The slider text is the assertion message, so a failure shows the HTML.
        assertTrue(slider, slider.contains("href='opencart://cat?id=1&amp;title=") && slider.contains("/OpencartApp/cache/"));

        ProductHorizentalList special = strip(main, "پیشنهاد ویژه");
        // The special offer strip shows its countdown.
        assertEquals(View.VISIBLE, special.findViewById(R.id.countDownPL).getVisibility());
        ProductView beta = find(special, ProductView.class).get(0);
        TextView old = (TextView) beta.findViewById(R.id.productViewPriceText);
        assertEquals("گوشی بتا", ((TextView) beta.findViewById(R.id.productViewTitleText)).getText().toString());
        assertEquals("۸,۰۰۰,۰۰۰ تومان", old.getText().toString());
        // The old price is drawn struck through. The discounted price sits in a separate view, and
        // both use Persian digits with thousands separators.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("۷,۲۰۰,۰۰۰ تومان", ((TextView) beta.findViewById(R.id.productViewPriceTextWithDiscount)).getText().toString());

        strip(main, "جدیدترین محصولات").findViewById(R.id.fullListBt).performClick();
        assertEquals("latest", started(main, ProductListActivity.class).getStringExtra("Module"));

        // Index 1 picks the second WebView under the scrolling layout. That one must request an
        // HTML block through the page/gethtml route with htmlcode 1.
        WebView html = find(main.findViewById(R.id.linearLayout_fragmenthomeInScrollView), WebView.class).get(1);
        assertTrue(shadowOf(html).getLastLoadedUrl().contains("route=page/gethtml&htmlcode=1&"));

        main.findViewById(R.id.btShowAllCatList).performClick();
        started(main, CategoryListActivity.class);
        // The two arrays are paired by index, so they must keep the same length and order. The
        // home button starts MainActivity again.
        int[] footer = {R.id.includeHomeBt, R.id.includeCategoryBt, R.id.includeWishListBt, R.id.includeAccountBt};
        Class<?>[] opens = {MainActivity.class, CategoryListActivity.class, WishListActivity.class, UserDashboardActivity.class};
        for (int i = 0; i < footer.length; i++) {
            main.findViewById(footer[i]).performClick();
            started(main, opens[i]);
        }
    }

    @Test
    public void leavingHomeBeforeItsBannersAreShownIsQuiet() {
        loadMainPage();
        // A separate MainActivity goes through its full lifecycle before its banners can arrive.
        // The idle lets pending work run, and the test passes only if nothing throws.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle(1500);
    }

    @Test
    public void fullImageCacheDropsItsOldestFilesOnly() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), FileManager.FolderName + "/cache");
        cache.mkdirs();
        // Makes three files of 8 << 20 = 8,388,608 bytes each, 24 MiB in total. setLength sizes
        // each file without writing its contents.
        for (int i = 0; i < 3; i++) {
            File f = new File(cache, "big" + i + ".jph");
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
                r.setLength(8 << 20);
            }
            // Modification times of 1,000,000, 2,000,000 and 3,000,000 ms make big0 the oldest and
            // big2 the newest.
            f.setLastModified(1000000L * (i + 1));
        }
        // Only constructing the cache manager triggers the trim that the assertions check.
        new ImageCacheManager();
        assertFalse(new File(cache, "big0.jph").exists());
        assertTrue(new File(cache, "big1.jph").exists() && new File(cache, "big2.jph").exists());
    }

    @Test
    public void drawerOpensContactWebSiteShareCartAndSignIn() {
        MainActivity main = follow(loadMainPage(), MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Drawer items are clicked by position, 0 to 4, and each click must start the activity
        // checked just after it.
        drawer.performItemClick(null, 0, 0);
        started(main, ContactUs.class);
        drawer.performItemClick(null, 1, 1);
        assertEquals("http://localhost:8765/", started(main, WebviewActivity.class).getStringExtra("url"));
        drawer.performItemClick(null, 2, 2);
        // Sharing starts a chooser, and the actual share intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("این فروشگاه را به دوستانتان معرفی کنید"));
        drawer.performItemClick(null, 3, 3);
        started(main, CartsOfflineActivity.class);
        drawer.performItemClick(null, 4, 4);
        started(main, LoginActivity.class);
    }
}
