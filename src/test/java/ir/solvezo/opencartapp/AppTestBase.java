package ir.solvezo.opencartapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.model.Customer;
import ir.solvezo.opencartapp.model.Product;
import ir.solvezo.opencartapp.model.ProductList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the stand-in shop server, started in-process and reset
 * before each test, with the three permissions SplashScreen asks for granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected ShopServer server;

    /**
     * Each test gets fresh server data. The permissions are granted so SplashScreen goes on.
     * Stored customer data, password and globals are static and outlive a test, so they are
     * cleared here.
     */
    @Before
    public void startServer() throws Exception {
        server = ShopServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        CustomerHelper.RemoveCustomerInfo();
        CustomerHelper.RemoveCustomerInfoOffline();
        CustomerHelper.RemovePassword();
        GlobalVariables.compareProducts = new ProductList();
        GlobalVariables.orderPreparingInfo = new ir.solvezo.opencartapp.model.OrderPreparingInfo();
    }

    /** Idles the main looper in small steps, with real time for the download threads, until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // A condition that never holds fails the test after 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            // Each step advances the looper clock 200 ms and then sleeps 30 ms of real time, so
            // download threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs millis / 100 steps, so anything under 100 does nothing. For example, idle(300) advances
     * 300 ms of looper time and sleeps about 60 ms.
     */
    public static void idle(int millis) {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    /** Builds the activity that `from` started last, which must be of class cls. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    /** Runs SplashScreen until it has loaded the main page, as every start of the app does. */
    protected SplashScreen loadMainPage() {
        SplashScreen splash = start(SplashScreen.class);
        waitFor("the main page", splash::isFinishing);
        // Lets signIn skip a second splash run within the same test.
        mainPageLoaded = true;
        return splash;
    }

    protected boolean mainPageLoaded;

    /** The intent that a started last, which must be for cls. */
    protected static Intent started(Activity a, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // checked only once.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        return next;
    }

    /** Every view of class cls under v, in tree order. */
    protected static <T extends View> List<T> find(View v, Class<T> cls) {
        List<T> r = new ArrayList<>();
        // v itself is included when it matches. Children are walked depth first.
        if (cls.isInstance(v))
            r.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                r.addAll(find(((ViewGroup) v).getChildAt(i), cls));
        return r;
    }

    /** Signs the test customer in as LoginActivity does. */
    protected Customer signIn() {
        if (!mainPageLoaded)
            loadMainPage();
        LoginActivity login = start(LoginActivity.class);
        text(login, R.id.txtLoginEmail).setText("test@example.com");
        text(login, R.id.txtLoginPassword).setText("123456");
        login.Login(null);
        waitFor("sign-in", login::isFinishing);
        return CustomerHelper.LoadCustomerInfo();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Every text shown under v, in tree order. */
    protected static List<String> texts(View v) {
        List<String> r = new ArrayList<>();
        for (TextView t : find(v, TextView.class))
            if (t.getVisibility() == View.VISIBLE)
                r.add(t.getText().toString());
        return r;
    }

    /** The ids of the products in a's productListGridview, in grid order; none before it is filled. */
    protected static List<String> gridIds(Activity a) {
        GridView grid = (GridView) a.findViewById(R.id.productListGridview);
        List<String> r = new ArrayList<>();
        // Before the adapter is set, the list is empty, not an error.
        if (grid.getAdapter() != null)
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                r.add(((Product) grid.getAdapter().getItem(i)).getProduct_id());
        return r;
    }

    protected static String allText(Activity a) {
        return String.join("\n", texts(a.getWindow().getDecorView()));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
