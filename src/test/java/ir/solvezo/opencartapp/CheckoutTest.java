/*
 * Drives checkout end to end under Robolectric against the test server in AppTestBase. A cart
 * activity's extras fill the cart, the address step is continued with a coupon, and the methods
 * step sends the order. The helpers must run in that order, because each step is reached by
 * following the screen the previous one started. Each helper clears or peeks the shadow's
 * started-activity queue, so a test can tell which launch came from which call. Assertions read
 * the screens' text, the mock server's request log and the shared order info in GlobalVariables.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import ir.solvezo.opencartapp.customcontrol.OrderView;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CheckoutTest extends AppTestBase {

    /**
     * Opening a cart screen with ProductId, an empty ProductOption and ProductQty puts that
     * product in the cart. The wait on the list adapter holds the test until the cart has loaded.
     */
    private <T extends Activity> void cart(Class<T> cls, String product, String qty) {
        T cart = start(cls, new Intent(app, cls).putExtra("ProductId", product).putExtra("ProductOption", "").putExtra("ProductQty", qty));
        waitFor("the cart", () -> ((ListView) cart.findViewById(R.id.cartsListView)).getAdapter() != null);
    }

    private CheckoutAddressActivity addressStep(String coupon) {
        CheckoutAddressActivity step = start(CheckoutAddressActivity.class);
        // The wait for the shipping spinner's adapter and the short idle after it let the address
        // list load and its selection settle before the coupon is typed and the step is continued.
        waitFor("the addresses", () -> ((Spinner) step.findViewById(R.id.spShippingAddress)).getAdapter() != null);
        idle(300);
        text(step, R.id.txtCouponCode).setText(coupon);
        // Clearing the queue means the only launch a caller later peeks is the one
        // CheckoutContinue makes.
        shadowOf(step).clearNextStartedActivities();
        step.CheckoutContinue(null);
        return step;
    }

    /** Chooses the first shipping and payment methods, or none, and sends the order. */
    private static void pay(CheckoutMethodsActivity methods, boolean choose) {
        // With choose false both groups stay unchecked, which the missing-method test relies on.
        if (choose) {
            ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioShippingMethod)).getChildAt(0)).setChecked(true);
            ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioPaymentMethod)).getChildAt(0)).setChecked(true);
        }
        // The description is filled whether or not methods are chosen, so only the method checks
        // can stop the order.
        text(methods, R.id.txtDescription).setText("لطفا زنگ بزنید");
        methods.FinalPayment(null);
    }

    /**
     * Joins every text of the first OrderView on screen with |, so the order summary can be
     * compared as one string of product, quantity and amount cells.
     */
    private static String orderTable(Activity a) {
        return String.join("|", texts(find(a.getWindow().getDecorView(), OrderView.class).get(0)));
    }

    @Test
    public void signedInCheckoutWithACouponMakesTheOrder() throws Exception {
        signIn();
        // Product 46 at quantity 2 is the single cart line that the order table below shows.
        cart(CartsActivity.class, "46", "2");
        CheckoutAddressActivity step = addressStep("OFF10");
        waitFor("the methods", () -> shadowOf(step).peekNextStartedActivity() != null);
        CheckoutMethodsActivity methods = follow(step, CheckoutMethodsActivity.class);
        // Two shipping methods are offered, and the first, at 20,000 toman, is the one pay picks
        // later.
        assertEquals(2, ((RadioGroup) methods.findViewById(R.id.radioShippingMethod)).getChildCount());
        assertEquals(" پیک (۲۰۰۰۰ تومان)", " " + ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioShippingMethod)).getChildAt(0)).getText());
        // Worked example: the line is 2 × 1,200,000 = 2,400,000, the 10 percent coupon takes off
        // 240,000, and the total is 2,160,000.
        assertTrue(orderTable(methods), orderTable(methods).endsWith(
                " نام محصول|تعداد|مبلغ کل| هدفون ساحل|۲|۲,۴۰۰,۰۰۰| جمع جزء||۲,۴۰۰,۰۰۰| کوپن ۱۰ درصد||-۲۴۰۰۰۰| جمع کل||۲,۱۶۰,۰۰۰"));

        // Adding a new address from the address step opens AddressesActivity, while the methods
        // screen stays usable for the order.
        step.addNewAddress(null);
        started(step, AddressesActivity.class);

        pay(methods, true);
        // FinalPayment runs a second time after pay has already sent the order, and the count
        // below expects exactly one addneworder request.
        methods.FinalPayment(null);
        waitFor("the order", () -> shadowOf(methods).peekNextStartedActivity() != null);
        // The extra idle gives a possible second request time to reach the server before the
        // count.
        idle(1500);
        assertEquals(1, server.requests.stream().filter(q -> q.startsWith("route=customer/addneworder&")).count());
        WebviewCheckoutActivity done = follow(methods, WebviewCheckoutActivity.class);
        // The web checkout screen launches both a browser view intent and AllOrdersActivity
        // carrying state checkoutsuccess.
        Intent browser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Intent orders = started(done, AllOrdersActivity.class);
        assertEquals("checkoutsuccess", orders.getStringExtra("state"));
        // Fetching the browser's URL from the test server returns the confirmation page for order
        // 1000.
        try (InputStream page = new URL(browser.getDataString()).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("سفارش شماره 1000 تایید شد"));
        }

        AllOrdersActivity list = start(AllOrdersActivity.class, orders);
        waitFor("the orders", () -> !find(list.findViewById(R.id.allOrderLinearLayout), OrderView.class).isEmpty());
        String card = allText(list);
        // 2,180,000 is the 2,160,000 order total plus the 20,000 shipping picked above. The card
        // also shows the order's status.
        assertTrue(card, card.contains("۲,۱۸۰,۰۰۰ تومان") && card.contains("در حال پردازش"));

        // After the order, the customer's cart is shown with its no-items view.
        CartsActivity empty = start(CartsActivity.class);
        waitFor("the empty cart", () -> empty.findViewById(R.id.cartsNoItems).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unknownCouponStaysOnTheAddressStepWithItsAddresses() throws Exception {
        // The seed gives the first customer a second address, a copy of the first with address_id
        // 2, so the spinner has an index 1 to pick.
        JSONObject seed = server.seed();
        JSONArray own = seed.getJSONArray("customers").getJSONObject(0).getJSONArray("addresses");
        own.put(new JSONObject(own.getJSONObject(0).toString()).put("address_id", "2"));
        server.load(seed);
        signIn();
        cart(CartsActivity.class, "46", "1");
        CheckoutAddressActivity step = addressStep("NOPE");
        // The unknown coupon is answered only by a toast, and no next screen is started.
        waitFor("the answer", () -> "کد تخفیف معتبر نیست".equals(lastToast()));
        assertNull(shadowOf(step).getNextStartedActivity());
        ((Spinner) step.findViewById(R.id.spShippingAddress)).setSelection(1);
        // Picking index 1 after the rejection still writes address 2 into the shared order info.
        idle(300);
        assertEquals("2", GlobalVariables.orderPreparingInfo.getShippingAddressID());
    }

    @Test
    public void orderNeedsShippingAndPaymentMethods() {
        signIn();
        cart(CartsActivity.class, "46", "1");
        CheckoutAddressActivity step = addressStep("");
        waitFor("the methods", () -> shadowOf(step).peekNextStartedActivity() != null);
        CheckoutMethodsActivity methods = follow(step, CheckoutMethodsActivity.class);
        pay(methods, false);
        // With no method chosen, the payment method is reported first. Once only a payment method
        // is picked, the shipping method is reported next.
        assertEquals("لطفا روش پرداخت را وارد کنید", lastToast());
        ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioPaymentMethod)).getChildAt(1)).setChecked(true);
        methods.FinalPayment(null);
        assertEquals("لطفا روش ارسال را وارد کنید", lastToast());
        // The idle is long enough for a late order launch to show up, and none does.
        idle(1500);
        assertNull(shadowOf(methods).getNextStartedActivity());
    }

    @Test
    public void guestCheckoutMakesAGuestOrderAndDropsTheGuestCart() {
        // Not signed in, the order goes through the offline cart and the offline address screen.
        loadMainPage();
        cart(CartsOfflineActivity.class, "47", "3");
        AddressOfflineActivity guest = start(AddressOfflineActivity.class);
        guest.GoToLogin(null);
        assertEquals("cartsactivity", started(guest, LoginActivity.class).getStringExtra("redirect"));
        guest.GoToSignUp(null);
        started(guest, SignUpActivity.class);
        // ShowGuestField hides the login and sign-up buttons and shows the guest form.
        guest.ShowGuestField(null);
        assertEquals(View.GONE, guest.findViewById(R.id.linearButtons).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.linearFields).getVisibility());
        waitFor("the countries", () -> ((Spinner) guest.findViewById(R.id.txtEditCountry)).getAdapter() != null);
        // Each spinner choice is followed by an idle, so whatever it reloads can settle before the
        // next. The state is picked first, then the country moves from index 0 to 1.
        idle(300);
        ((Spinner) guest.findViewById(R.id.txtEditState)).setSelection(2);
        ((Spinner) guest.findViewById(R.id.txtEditCountry)).setSelection(0);
        idle(300);
        ((Spinner) guest.findViewById(R.id.txtEditCountry)).setSelection(1);
        idle(300);
        // Clearing the queue drops the login and sign-up launches, so the peek below sees only the
        // methods screen.
        shadowOf(guest).clearNextStartedActivities();

        guest.CheckoutContinue(null);
        // With the form empty, the first complaint is the email.
        assertEquals("لطفا ایمیل را وارد کنید", lastToast());
        int[] ids = {R.id.txtEditEmail, R.id.txtEditTelephone, R.id.txtEditName, R.id.txtEditLastName, R.id.txtEditAddress1,
                R.id.txtEditCity, R.id.txtEditPostCode};
        // The name holds single and double quotes, and the guest order request must still go
        // through with them.
        String[] values = {"guest@example.com", "09123334444", "نگار 'نگی' \"ن\"", "رحیمی", "خیابان حافظ", "تهران", "1234512345"};
        for (int i = 0; i < ids.length; i++)
            text(guest, ids[i]).setText(values[i]);
        guest.CheckoutContinue(null);
        waitFor("the methods", () -> shadowOf(guest).peekNextStartedActivity() != null);
        CheckoutMethodsActivity methods = follow(guest, CheckoutMethodsActivity.class);
        // 1,350,000 is 3 × 450,000 for product 47.
        assertTrue(orderTable(methods).contains(" شارژر سریع|۳|۱,۳۵۰,۰۰۰"));
        pay(methods, true);
        waitFor("the order", () -> shadowOf(methods).peekNextStartedActivity() != null);
        started(methods, WebviewCheckoutActivity.class);
        // The guest order's id 1000 lands in the shared order info, the offline cart is emptied,
        // and the request used the guest route with a carts parameter.
        assertEquals("1000", GlobalVariables.orderPreparingInfo.getOrderID());
        assertEquals(0, CustomerHelper.LoadCartsOffline().getCarts().size());
        assertTrue(server.requests.stream().anyMatch(q -> q.startsWith("route=customer/addneworderforguest&carts=")));
    }
}
