/*
 * Tests the account side of the app end to end against the in-process ShopServer: sign-in,
 * sign-up, the dashboard, the address book, orders and the request token. Each test drives a real
 * activity under Robolectric, often by calling its button handler directly with a null view. It
 * then idles the main looper through AppTestBase.waitFor until a toast, a finishing screen or new
 * text shows the background request has answered. The signed-in customer and password that
 * CustomerHelper stores carry state from one step of a test to the next. Tests that change the
 * seed load it into the server before any screen starts.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;

import ir.solvezo.opencartapp.customcontrol.OrderView;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.Hash;
import ir.solvezo.opencartapp.infrastructure.Lib;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AccountTest extends AppTestBase {

    /**
     * Opens the sign-in screen with the given intent, types the credentials and submits. It
     * returns once any new toast appears, so it serves both the success and the failure case and
     * leaves the assertions to the caller.
     */
    private LoginActivity login(String email, String password, Intent intent) {
        LoginActivity login = start(LoginActivity.class, intent);
        text(login, R.id.txtLoginEmail).setText(email);
        text(login, R.id.txtLoginPassword).setText(password);
        // The count is taken before submitting so the wait ends on the toast this sign-in
        // produces, not on a stale one left by an earlier step.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        login.Login(null);
        waitFor("the answer", () -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        return login;
    }

    @Test
    public void signInKeepsTheCustomerAndOpensTheCartThenSignsOut() {
        loadMainPage();
        // The redirect extra names the screen to open after a successful sign-in; the asserts
        // below expect CartsActivity to be started and the login screen to finish.
        LoginActivity login = login("test@example.com", "123456",
                new Intent(app, LoginActivity.class).putExtra("redirect", "cartsactivity"));
        assertEquals(login.getString(R.string.LoginSuccess), lastToast());
        assertTrue(login.isFinishing());
        started(login, CartsActivity.class);
        assertEquals("1", CustomerHelper.LoadCustomerInfo().getCustomer_id());
        assertEquals("123456", CustomerHelper.LoadPassword());

        // While a customer is signed in, opening the sign-in screen again finishes it at once and
        // leaves nobody signed in, as the two asserts show.
        LoginActivity again = start(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(CustomerHelper.LoadCustomerInfo().IsLogin());
    }

    @Test
    public void wrongPasswordSignsNobodyIn() {
        loadMainPage();
        // With a wrong password the failure toast shows and the screen stays open, so the customer
        // can try again without re-entering the email.
        LoginActivity login = login("test@example.com", "wrong", new Intent(app, LoginActivity.class));
        assertEquals(login.getString(R.string.LoginFailed), lastToast());
        assertFalse(login.isFinishing());
        assertFalse(CustomerHelper.LoadCustomerInfo().IsLogin());
    }

    @Test
    public void signInSendsReservedCharactersAsTypedAndKeepsThemOutOfTheURL() throws Exception {
        JSONObject seed = server.seed();
        // The seeded customer's password is given the reserved characters &, = and + before the
        // server loads the seed. Sign-in therefore only succeeds if the password reaches the
        // server exactly as typed.
        seed.getJSONArray("customers").getJSONObject(0).put("password", "a&b=c+d");
        server.load(seed);
        loadMainPage();
        LoginActivity login = login("test@example.com", "a&b=c+d", new Intent(app, LoginActivity.class));
        assertEquals(login.getString(R.string.LoginSuccess), lastToast());
        // server.requests records each request's query string, so no entry containing "password"
        // means the password was not sent in any URL.
        assertTrue(server.requests.stream().noneMatch(q -> q.contains("password")));
    }

    /**
     * Fills the sign-up form without submitting it. It first waits for the country spinner's
     * adapter, which only exists once the countries have downloaded. It then idles so the zone
     * list can load before a zone is picked.
     */
    private SignUpActivity signUpForm(String email, String password, String repeat) {
        SignUpActivity form = start(SignUpActivity.class);
        waitFor("the countries", () -> ((Spinner) form.findViewById(R.id.txtSignUpCountry)).getAdapter() != null);
        idle(300);
        ((Spinner) form.findViewById(R.id.txtSignUpState)).setSelection(1);
        idle(300);
        int[] ids = {R.id.txtSignUpName, R.id.txtSignUpLastName, R.id.txtSignUpEmail, R.id.txtSignUpPhone, R.id.txtSignUpAddress1,
                R.id.txtSignUpCity, R.id.txtSignUpPostCode, R.id.txtSignUpPassword, R.id.txtSignUpPasswordRepeat};
        // Values pair with ids by index, so both arrays must keep the same length and order: name,
        // last name, email, phone, address, city, post code, password, repeat.
        String[] values = {"رضا", "کریمی", email, "09121111111", "خیابان ولیعصر", "اصفهان", "8134567890", password, repeat};
        for (int i = 0; i < ids.length; i++)
            text(form, ids[i]).setText(values[i]);
        return form;
    }

    @Test
    public void signUpCreatesACustomerWithTheFirstAddress() {
        loadMainPage();
        SignUpActivity form = signUpForm("reza@example.com", "secret", "secret");
        // On success the form finishes itself, which is what the wait below relies on to know the
        // server has answered.
        form.SignUp(null);
        waitFor("the answer", form::isFinishing);
        assertEquals("ثبت نام با موفقیت انجام شد", lastToast());

        login("reza@example.com", "secret", new Intent(app, LoginActivity.class));
        assertTrue(CustomerHelper.LoadCustomerInfo().IsLogin());
        AddressesActivity addresses = start(AddressesActivity.class);
        waitFor("the addresses", () -> allText(addresses).contains("خیابان ولیعصر"));
        // The first address is listed as name, country, zone, city, street and post code, joined
        // by the Persian comma.
        assertTrue(allText(addresses).contains("رضا کریمی، ایران، اصفهان، اصفهان، خیابان ولیعصر، 8134567890"));
    }

    @Test
    public void signUpRefusesEmptyFieldsUnequalPasswordsAndATakenEmail() {
        loadMainPage();
        SignUpActivity form = signUpForm("reza@example.com", "secret", "secret");
        // An empty city is refused at once, with no wait, so this check runs before any request is
        // sent.
        text(form, R.id.txtSignUpCity).setText("");
        form.SignUp(null);
        assertEquals("لطفا شهر را وارد کنید", lastToast());

        form = signUpForm("reza@example.com", "secret", "other");
        form.SignUp(null);
        assertEquals(form.getString(R.string.PasswordAndPasswordRepeatNotMatch), lastToast());

        SignUpActivity taken = signUpForm("test@example.com", "secret", "secret");
        taken.SignUp(null);
        // A taken email is only known after the server answers, so this waits for that toast. The
        // idle afterwards gives a late finish time to happen before asserting the form is still
        // open.
        waitFor("the answer", () -> "این ایمیل قبلا ثبت شده است".equals(lastToast()));
        idle(300);
        assertFalse(taken.isFinishing());
    }

    @Test
    public void dashboardOpensOrdersWishListAndAddressesOrSendsAGuestToSignIn() {
        loadMainPage();
        UserDashboardActivity guest = start(UserDashboardActivity.class);
        started(guest, LoginActivity.class);

        signIn();
        UserDashboardActivity dashboard = start(UserDashboardActivity.class);
        dashboard.goToAllOrder(null);
        started(dashboard, AllOrdersActivity.class);
        dashboard.goToWishList(null);
        started(dashboard, WishListActivity.class);
        dashboard.goToAddresses(null);
        started(dashboard, AddressesActivity.class);
    }

    /**
     * Waits for the countries, idles for the zone list, then fills the five text fields. Country,
     * zone and the default switch keep what the form loaded.
     */
    private static void fillAddress(AddressEditActivity edit, String city) {
        waitFor("the countries", () -> ((Spinner) edit.findViewById(R.id.txtEditCountry)).getAdapter() != null);
        idle(300);
        text(edit, R.id.txtEditName).setText("سارا");
        text(edit, R.id.txtEditLastName).setText("احمدی");
        text(edit, R.id.txtEditAddress1).setText("میدان انقلاب");
        text(edit, R.id.txtEditCity).setText(city);
        text(edit, R.id.txtEditPostCode).setText("1111111111");
    }

    /** Hands the result of the address form back to the address list, as Android does. */
    private static void returnTo(AddressesActivity addresses, Intent request, AddressEditActivity edit, String expect) {
        // Save must finish the edit screen. Its result code and intent are then handed to the list
        // with the original request intent, and the wait ends when the expected city appears in
        // the list.
        edit.Save(null);
        assertTrue(edit.isFinishing());
        shadowOf(addresses).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(expect, () -> allText(addresses).contains(expect));
    }

    @Test
    public void addressesAreAddedEditedAndRemoved() {
        signIn();
        AddressesActivity addresses = start(AddressesActivity.class);
        TableLayout table = (TableLayout) addresses.findViewById(R.id.mainTableLayout);
        // The seeded test customer starts with one address, so the table has one row.
        waitFor("the addresses", () -> table.getChildCount() == 1);

        addresses.goToAddAddress(null);
        Intent add = started(addresses, AddressEditActivity.class);
        AddressEditActivity edit = start(AddressEditActivity.class, add);
        fillAddress(edit, "شیراز");
        text(edit, R.id.txtEditPostCode).setText("");
        // Saving with an empty post code is refused with a toast, and the screen stays open for
        // the field to be filled.
        edit.Save(null);
        assertEquals("لطفا کد پستی را وارد کنید", lastToast());
        text(edit, R.id.txtEditPostCode).setText("1111111111");
        returnTo(addresses, add, edit, "شیراز");
        // The new address is added as a second row.
        assertEquals(2, table.getChildCount());

        // In each address row the first image button opens the edit screen and the second asks to
        // delete.
        find(table.getChildAt(1), ImageButton.class).get(0).performClick();
        Intent change = started(addresses, AddressEditActivity.class);
        AddressEditActivity editing = start(AddressEditActivity.class, change);
        assertEquals("شیراز", text(editing, R.id.txtEditCity).getText().toString());
        // The address just added opens with its default switch on.
        assertTrue(((Switch) editing.findViewById(R.id.txtEditIsDefault)).isChecked());
        fillAddress(editing, "تبریز");
        returnTo(addresses, change, editing, "تبریز");
        assertFalse(allText(addresses).contains("شیراز"));

        // Row 0 is the seeded address, so deleting it after confirming the dialog leaves only the
        // edited address.
        find(table.getChildAt(0), ImageButton.class).get(1).performClick();
        assertEquals(addresses.getString(R.string.AreYouSure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("one address", () -> table.getChildCount() == 1);
        assertTrue(allText(addresses).contains("تبریز"));

        find(table.getChildAt(0), ImageButton.class).get(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last address empties the table and shows the no-items view; adding one
        // afterwards hides it again.
        waitFor("no address", () -> addresses.findViewById(R.id.noItems).getVisibility() == View.VISIBLE);
        assertEquals(0, table.getChildCount());
        addresses.goToAddAddress(null);
        add = started(addresses, AddressEditActivity.class);
        edit = start(AddressEditActivity.class, add);
        fillAddress(edit, "یزد");
        returnTo(addresses, add, edit, "یزد");
        assertEquals(View.GONE, addresses.findViewById(R.id.noItems).getVisibility());
    }

    @Test
    public void anotherCountryDropsTheZoneOfTheFirst() throws Exception {
        JSONObject seed = server.seed();
        // The seeded address is given this zone id so that the edit form preselects position 2 of
        // the zone spinner.
        seed.getJSONArray("customers").getJSONObject(0).getJSONArray("addresses").getJSONObject(0).put("zone_id", "1603");
        server.load(seed);
        signIn();
        AddressesActivity addresses = start(AddressesActivity.class);
        TableLayout table = (TableLayout) addresses.findViewById(R.id.mainTableLayout);
        waitFor("the addresses", () -> table.getChildCount() == 1);
        find(table.getChildAt(0), ImageButton.class).get(0).performClick();
        AddressEditActivity edit = start(AddressEditActivity.class, started(addresses, AddressEditActivity.class));
        fillAddress(edit, "هرات");
        assertEquals(2, ((Spinner) edit.findViewById(R.id.txtEditState)).getSelectedItemPosition());
        ((Spinner) edit.findViewById(R.id.txtEditCountry)).setSelection(1);
        idle(300);
        edit.Save(null);
        JSONObject saved = new JSONObject(shadowOf(edit).getResultIntent().getStringExtra("AddressEditData"));
        assertEquals("1", saved.getString("country_id"));
        assertEquals("1", saved.getString("zone_id"));
    }

    /**
     * Sends a POST with the whole request in the query string to the local test server's API and
     * returns the body as UTF-8. For an HTTP error status, getInputStream throws instead of
     * returning a body.
     */
    static String get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/api/1.2.2.3.0/?" + query).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void ordersListAndOpenTheirDetail() throws Exception {
        signIn();
        // The carts parameter is the Base64 of a JSON array of cart lines; here it is one line of
        // product 46 with count 2.
        String lines = Base64.getEncoder().encodeToString("[{\"product_id\":\"46\",\"option\":\"\",\"count\":2,\"recurring_id\":\"\"}]".getBytes(StandardCharsets.UTF_8));
        get("route=customer/updatecarts&email=test@example.com&scs=" + Lib.GenerateToken("test@example.com") + "&cid=1&withupdate=1&carts=" + lines);
        // Places an order from that cart through the API, so the orders screen has one order to
        // show.
        assertTrue(get("route=customer/addneworder&cid=1&said=1&paid=1&smethod=flat.flat&pmethod=cod&coupon=&voucher=&comment=").contains("\"success\":\"1\""));

        AllOrdersActivity orders = start(AllOrdersActivity.class);
        waitFor("the orders", () -> !find(orders.findViewById(R.id.allOrderLinearLayout), OrderView.class).isEmpty());
        String card = allText(orders);
        // Amounts use Persian digits with comma grouping. The total is 2 × 1,200,000 for the two
        // items plus 20,000 shipping, which gives 2,420,000.
        assertTrue(card, card.contains("۱۰۰۰") && card.contains("۲,۴۲۰,۰۰۰ تومان") && card.contains("در انتظار بررسی"));

        OrderView view = find(orders.findViewById(R.id.allOrderLinearLayout), OrderView.class).get(0);
        // The order card is opened through a synthetic ACTION_UP touch at (0, 0) passed straight
        // to onTouchEvent, not through performClick.
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        String shown = allText(detail);
        // The detail shows the order number, the product line of 2,400,000, the courier shipping
        // of 20,000, the grand total and the history heading.
        assertTrue(shown, shown.contains("شماره سفارش: ۱۰۰۰") && shown.contains(" هدفون ساحل") && shown.contains("۲,۴۰۰,۰۰۰")
                && shown.contains("پیک") && shown.contains("۲۰,۰۰۰") && shown.contains("جمع کل") && shown.contains("تاریخچه سفارش:"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.historyTableLayout).getVisibility());
    }

    @Test
    public void tokenIsTheOneTheServerChecks() throws Exception {
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", Hash.md5("168"));
        assertEquals("48432190086316859502832", Lib.GenerateToken("1"));
        assertEquals("5603822159986221298265", Lib.GenerateToken("test@example.com"));
        assertTrue(get("route=product/getallorders&customer_id=1&scs=" + Lib.GenerateToken("1")).startsWith("["));
        assertTrue(get("route=product/getallorders&customer_id=1&scs=" + Lib.GenerateToken("2")).contains("isCatch"));
    }
}
