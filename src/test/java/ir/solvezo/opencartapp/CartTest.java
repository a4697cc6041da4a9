/*
 * Tests the guest cart, the signed-in cart and the wish list against ShopServer. A cart screen
 * started with ProductId, ProductOption and ProductQty extras adds that line before it shows the
 * list. The guest cart is kept on the device through CustomerHelper, and signing in moves it into
 * the customer's cart on the server. Each step waits until the screen has replaced its list
 * adapter or shown its no-items view, since either ends a load.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import ir.solvezo.opencartapp.customcontrol.QtyPicker;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CartTest extends AppTestBase {

    /**
     * Returns once the cart has loaded, whether it filled the list or showed the empty view, so it
     * also works for an empty cart.
     */
    private static <T extends Activity> T cart(Class<T> cls, Intent intent) {
        T cart = start(cls, intent);
        waitFor("the cart", () -> ((ListView) cart.findViewById(R.id.cartsListView)).getAdapter() != null
                || cart.findViewById(R.id.cartsNoItems).getVisibility() == View.VISIBLE);
        return cart;
    }

    /**
     * Builds an intent that adds product id in quantity qty with no option; the quantity is passed
     * as a string.
     */
    private Intent add(Class<?> cls, String id, String qty) {
        return new Intent(app, cls).putExtra("ProductId", id).putExtra("ProductOption", "").putExtra("ProductQty", qty);
    }

    /** Each line as "name|price|count", from the list the cart screen shows. */
    private static List<String> lines(Activity cart) {
        // Each row is built through the adapter's getView with no view to reuse, so every line is
        // read without scrolling the list.
        ListView list = (ListView) cart.findViewById(R.id.cartsListView);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            r.add(text(row, R.id.lbCartName) + "|" + text(row, R.id.lbCartPrice1) + "|" + ((QtyPicker) row.findViewById(R.id.Qty)).getCounter());
        }
        return r;
    }

    /** Waits until the list adapter has been replaced after a refresh. */
    private static void refreshed(Activity cart, Runnable action) {
        ListView list = (ListView) cart.findViewById(R.id.cartsListView);
        // A refresh is recognised by a new adapter instance. If the screen kept the same adapter,
        // only the no-items view would end the wait.
        Object before = list.getAdapter();
        action.run();
        waitFor("the refreshed cart", () -> list.getAdapter() != before || cart.findViewById(R.id.cartsNoItems).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestCartAddsChangesRemovesAndKeepsLines() {
        loadMainPage();
        // Adding product 46 once and then twice merges into one line with count 1 + 2 = 3 instead
        // of a second line.
        CartsOfflineActivity first = cart(CartsOfflineActivity.class, add(CartsOfflineActivity.class, "46", "1"));
        assertEquals(List.of("هدفون ساحل|قیمت : ۱,۲۰۰,۰۰۰ تومان|1"), lines(first));
        CartsOfflineActivity cart = cart(CartsOfflineActivity.class, add(CartsOfflineActivity.class, "46", "2"));
        assertEquals(List.of("هدفون ساحل|قیمت : ۱,۲۰۰,۰۰۰ تومان|3"), lines(cart));
        cart = cart(CartsOfflineActivity.class, add(CartsOfflineActivity.class, "47", "1"));
        // With product 47 added there are two lines, and both are kept in the device's guest cart.
        assertEquals(2, CustomerHelper.LoadCartsOffline().getCarts().size());
        assertTrue(server.requests.stream().anyMatch(q -> q.startsWith("route=customer/updatecartsforguest&carts=")));

        ListView list = (ListView) cart.findViewById(R.id.cartsListView);
        View row = list.getAdapter().getView(1, null, list);
        ((QtyPicker) row.findViewById(R.id.Qty)).getChildAt(2).performClick();
        assertEquals(cart.getString(R.string.PleasePressRefreshBt), lastToast());
        // The lambda needs an effectively final reference, and cart is reassigned above.
        CartsOfflineActivity shown = cart;
        refreshed(cart, () -> shown.RefreshCarts(null));
        assertEquals(List.of("هدفون ساحل|قیمت : ۱,۲۰۰,۰۰۰ تومان|3", "شارژر سریع|قیمت : ۴۵۰,۰۰۰ تومان|2"), lines(cart));

        for (int i = 0; i < 2; i++) {
            // The row is fetched again on each pass because every removal replaces the adapter.
            View line = list.getAdapter().getView(0, null, list);
            refreshed(cart, () -> line.findViewById(R.id.cartRemoveBt).performClick());
        }
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cartsNoItems).getVisibility());
        assertEquals(0, CustomerHelper.LoadCartsOffline().getCarts().size());

        // Even with an empty guest cart, checkout moves on to the guest address screen.
        cart.CheckOutClick(null);
        started(cart, AddressOfflineActivity.class);
    }

    @Test
    public void signedInCartTakesTheGuestCartAndIsKeptByTheServer() {
        loadMainPage();
        // The guest line for product 46 is added before signing in, so it should move into the
        // server cart.
        cart(CartsOfflineActivity.class, add(CartsOfflineActivity.class, "46", "1"));
        signIn();
        CartsActivity cart = cart(CartsActivity.class, add(CartsActivity.class, "47", "2"));
        // The signed-in cart shows the guest line next to the new one, and the device's guest cart
        // is then empty.
        assertEquals(List.of("هدفون ساحل|قیمت : ۱,۲۰۰,۰۰۰ تومان|1", "شارژر سریع|قیمت : ۴۵۰,۰۰۰ تومان|2"), lines(cart));
        assertEquals(0, CustomerHelper.LoadCartsOffline().getCarts().size());
        assertTrue(server.requests.stream().anyMatch(q -> q.contains("route=customer/updatecarts&email=test@example.com&scs=") && q.contains("&withupdate=1&carts=")));

        ListView list = (ListView) cart.findViewById(R.id.cartsListView);
        View line = list.getAdapter().getView(0, null, list);
        ((QtyPicker) line.findViewById(R.id.Qty)).getChildAt(2).performClick();
        refreshed(cart, () -> cart.RefreshCarts(null));
        View first = list.getAdapter().getView(1, null, list);
        refreshed(cart, () -> first.findViewById(R.id.cartRemoveBt).performClick());
        assertEquals(List.of("هدفون ساحل|قیمت : ۱,۲۰۰,۰۰۰ تومان|2"), lines(cart));
        cart.CheckOutClick(null);
        started(cart, CheckoutAddressActivity.class);

        // A fresh cart screen shows the same line, so the change was stored by the server, not
        // only on screen.
        CartsActivity again = cart(CartsActivity.class, new Intent(app, CartsActivity.class));
        assertEquals(List.of("هدفون ساحل|قیمت : ۱,۲۰۰,۰۰۰ تومان|2"), lines(again));
    }

    @Test
    public void emptyCartSaysSo() {
        signIn();
        CartsActivity cart = cart(CartsActivity.class, new Intent(app, CartsActivity.class));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cartsNoItems).getVisibility());
    }

    /**
     * Opens the wish list, first adding the product when addId is given, and returns once the grid
     * or its no-items view has loaded.
     */
    private WishListActivity wishList(String addId) {
        Intent intent = new Intent(app, WishListActivity.class);
        if (addId != null) intent.putExtra("ProductId", addId).putExtra("ProductName", "محصول");
        WishListActivity wish = start(WishListActivity.class, intent);
        waitFor("the wish list", () -> ((GridView) wish.findViewById(R.id.productListGridview)).getAdapter() != null
                || wish.findViewById(R.id.productlistNoItems).getVisibility() == View.VISIBLE);
        return wish;
    }

    @Test
    public void wishListAddsOnceListsAndRemoves() {
        signIn();
        assertEquals(View.VISIBLE, wishList(null).findViewById(R.id.productlistNoItems).getVisibility());
        // Products are listed in the order they were added.
        assertEquals(List.of("40"), gridIds(wishList("40")));
        assertEquals(List.of("40", "44"), gridIds(wishList("44")));
        // Adding product 40 a second time leaves the list unchanged and shows a toast that it is
        // already in the list.
        WishListActivity again = wishList("40");
        assertEquals(List.of("40", "44"), gridIds(again));
        assertEquals("این محصول در فهرست علاقه‌مندی‌های شما هست", lastToast());

        GridView grid = (GridView) again.findViewById(R.id.productListGridview);
        Object before = grid.getAdapter();
        // The remove button on the first card takes product 40 out, and the list is rebuilt with a
        // new adapter.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.wishlistRemoveBt).performClick();
        waitFor("the list without it", () -> grid.getAdapter() != before);
        assertEquals(List.of("44"), gridIds(again));
        assertEquals("از علاقه‌مندی‌ها حذف شد", lastToast());
    }

    @Test
    public void guestOpeningTheWishListIsSentToSignIn() {
        loadMainPage();
        // A guest is refused with a toast, the screen finishes, and the sign-in screen is started.
        WishListActivity wish = start(WishListActivity.class);
        assertEquals(wish.getString(R.string.AccessDeniedBecauseOfLogin), lastToast());
        assertTrue(wish.isFinishing());
        started(wish, LoginActivity.class);
    }
}
