/*
 * Exercises the product detail screen and the screens it opens under Robolectric against the
 * seeded test server. It covers prices, the image gallery and large slider, options and quantity,
 * add to cart, attributes, reviews, compare and the wish list. The product helper loads the main
 * page at most once per test, opens a product by id and waits for its layout to show. It then
 * clears the started-activity queue, so later checks see only the launches a test's own taps
 * cause. The compare tests read the shared GlobalVariables.compareProducts list, which grows as
 * products are compared and shrinks as columns are removed.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import ir.solvezo.opencartapp.customcontrol.ProductOptionForm;
import ir.solvezo.opencartapp.customcontrol.ProductView;
import ir.solvezo.opencartapp.customcontrol.QtyPicker;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ProductTest extends AppTestBase {

    private ProductDetailActivity product(String id) {
        // mainPageLoaded lets a test that opens several products skip reloading the main page.
        if (!mainPageLoaded)
            loadMainPage();
        ProductDetailActivity page = start(ProductDetailActivity.class, new Intent(app, ProductDetailActivity.class)
                .putExtra("ProductId", id).putExtra("ProductName", "محصول"));
        waitFor("the product", () -> page.findViewById(R.id.activity_productdetail_LinearLayout).getVisibility() == View.VISIBLE);
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    @Test
    public void productPageShowsDetailsGalleryOptionsRelatedAndShares() throws Exception {
        JSONObject seed = server.seed();
        // A name mixing Latin and Persian letters checks that the title and the share text carry
        // the seeded name unchanged.
        seed.getJSONArray("products").getJSONObject(0).put("name", "Galaxy آلفا");
        server.load(seed);
        ProductDetailActivity page = product("40");
        assertEquals("Galaxy آلفا", text(page, R.id.productDetailTitle).getText().toString());
        assertEquals("کد محصول: ALPHA-۱\nوضعیت موجودی: موجود", text(page, R.id.productDetailSubTitle).getText().toString());
        assertTrue(text(page, R.id.productDetailDesc).getText().toString().contains("گوشی آلفا با صفحه نمایش بزرگ"));
        assertEquals("قیمت: ۱۲,۰۰۰,۰۰۰ تومان", text(page, R.id.productDetailPriceWithDiscount).getText().toString());
        // Without a special price, the plain price view and the countdown stay hidden, and only
        // the one price line shows.
        assertEquals(View.GONE, page.findViewById(R.id.productDetailPrice).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.countDownPL).getVisibility());

        WebView gallery = (WebView) page.findViewById(R.id.webViewDetailImages);
        waitFor("the gallery", () -> shadowOf(gallery).getLastLoadDataWithBaseURL() != null);
        // Splitting on the tag start gives one piece more than there are images, so three img tags
        // give four pieces.
        assertEquals(3, shadowOf(gallery).getLastLoadDataWithBaseURL().data.split("<img ").length - 1);
        shadowOf(gallery).getWebViewClient().shouldOverrideUrlLoading(gallery, "op://1");
        LargeSliderActivity large = follow(page, LargeSliderActivity.class);
        assertTrue(shadowOf((WebView) large.findViewById(R.id.webViewDetailImages)).getLastLoadDataWithBaseURL().data.contains("current = 1;"));

        String options = allText(page);
        // The page text holds each option label and a value shown with its added price.
        assertTrue(options, options.contains("رنگ: *") && options.contains("طلایی (+500000)") && options.contains("لوازم همراه: "));
        ViewGroup related = (ViewGroup) page.findViewById(R.id.productRelatedList);
        assertTrue(texts(related).contains(page.getString(R.string.RelatedProducts)));
        // The related block shows its heading and two product views.
        assertEquals(2, find(related, ProductView.class).size());

        // Share goes through a chooser, and its EXTRA_INTENT is the intent whose text holds the
        // product URL with product_id 40.
        page.onMenuItemSelected(0, new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Galaxy آلفا را در فروشگاه ببینید http://localhost:8765/index.php?route=product/product&product_id=40",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareBeforeTheProductHasLoadedDoesNothing() {
        loadMainPage();
        // No wait for the product here, so share is tapped while its data is still loading, and
        // nothing is started.
        ProductDetailActivity page = start(ProductDetailActivity.class, new Intent(app, ProductDetailActivity.class)
                .putExtra("ProductId", "40").putExtra("ProductName", "محصول"));
        shadowOf(page).clearNextStartedActivities();
        page.onMenuItemSelected(0, new RoboMenuItem(R.id.action_share));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void specialPriceIsShownBesideTheStruckPriceWithACountdown() {
        ProductDetailActivity page = product("41");
        assertEquals("۸,۰۰۰,۰۰۰ تومان", text(page, R.id.productDetailPrice).getText().toString());
        assertTrue((text(page, R.id.productDetailPrice).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Worked example: the struck price is 8,000,000 and the special price is 7,200,000, ten
        // percent lower.
        assertEquals("قیمت: ۷,۲۰۰,۰۰۰ تومان", text(page, R.id.productDetailPriceWithDiscount).getText().toString());
        View countDown = page.findViewById(R.id.countDownPL);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        ((ViewGroup) countDown.getParent()).removeView(countDown);
        String left = String.join(":", texts(countDown));
        idle(2500);
        assertEquals(left, String.join(":", texts(countDown)));
    }

    @Test
    public void chosenOptionsAndQuantityGoToTheGuestCartWithTheirPrice() throws Exception {
        ProductDetailActivity page = product("40");
        ProductOptionForm form = find(page.getWindow().getDecorView(), ProductOptionForm.class).get(0);
        // The radio button and check box tagged 62 and 63 are chosen, the spinner takes index 2,
        // and the text field gets a name.
        for (RadioButton r : find(form, RadioButton.class))
            if ("62".equals(r.getTag())) r.setChecked(true);
        for (CheckBox c : find(form, CheckBox.class))
            if ("63".equals(c.getTag())) c.setChecked(true);
        find(form, Spinner.class).get(0).setSelection(2);
        find(form, EditText.class).get(0).setText("علی");
        // The picker's third child raises the quantity from the default 1 to 2.
        find(form, QtyPicker.class).get(0).getChildAt(2).performClick();
        page.AddToCard(null);

        Intent toCart = started(page, CartsOfflineActivity.class);
        assertEquals("40", toCart.getStringExtra("ProductId"));
        // Options are sent as JSON keyed by option id. Text goes as typed, radio and spinner
        // choices as single value ids, and check boxes as an array.
        assertEquals("{\"228\":\"علی\",\"225\":\"62\",\"226\":[\"63\"],\"227\":\"66\"}", toCart.getStringExtra("ProductOption"));
        assertEquals("2", toCart.getStringExtra("ProductQty"));

        CartsOfflineActivity cart = start(CartsOfflineActivity.class, toCart);
        ListView lines = (ListView) cart.findViewById(R.id.cartsListView);
        waitFor("the cart", () -> lines.getAdapter() != null);
        View line = lines.getAdapter().getView(0, null, lines);
        // The cart line's price includes the chosen options, and the options text lists each label
        // and value on its own line.
        assertEquals("قیمت : ۱۴,۶۵۰,۰۰۰ تومان", text(line, R.id.lbCartPrice1));
        assertEquals("رنگ: طلایی\nلوازم همراه: قاب\nحافظه: ۱۲۸ گیگ\nمتن حکاکی: علی\n", text(line, R.id.lbCartOptions));
    }

    @Test
    public void signedInAddToCartOpensTheCustomersCart() throws Exception {
        signIn();
        ProductDetailActivity page = product("46");
        page.AddToCard(null);
        Intent toCart = started(page, CartsActivity.class);
        assertEquals("46", toCart.getStringExtra("ProductId"));
        // With no options, the extras carry an empty option string and the default quantity 1.
        assertEquals("", toCart.getStringExtra("ProductOption"));
        assertEquals("1", toCart.getStringExtra("ProductQty"));
    }

    @Test
    public void requiredOptionLeftEmptyOrOutOfStockAddsNothing() throws Exception {
        ProductDetailActivity page = product("40");
        // Adding without the required option filled shows a toast naming it and starts nothing.
        page.AddToCard(null);
        assertEquals("لطفا حافظه را وارد کنید", lastToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        ProductDetailActivity ranOut = product("42");
        // Product 42 is out of stock: its button shows the RanOut text and tapping it starts
        // nothing.
        assertEquals(ranOut.getString(R.string.RanOut), text(ranOut, R.id.productDetailAddToCardBt).getText().toString());
        ranOut.AddToCard(null);
        assertNull(shadowOf(ranOut).getNextStartedActivity());
    }

    @Test
    public void attributesAreGroupedUnderTheirGroups() {
        ProductDetailActivity page = product("40");
        page.GoToAttribute(null);
        ProductAttributeActivity attrs = follow(page, ProductAttributeActivity.class);
        TableLayout table = (TableLayout) attrs.findViewById(R.id.productAttributeTableLayout);
        waitFor("the attributes", () -> table.getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        // Each table row is joined with |, so a group heading is one cell and an attribute is
        // name|value.
        for (int i = 0; i < table.getChildCount(); i++)
            rows.append(String.join("|", texts(table.getChildAt(i)))).append("\n");
        assertEquals("باتری\nظرفیت|۵۰۰۰ میلی‌آمپر\nصفحه نمایش\nاندازه|۶.۵ اینچ\nفناوری|OLED\n", rows.toString());
    }

    @Test
    public void reviewsListAuthorDateRatingAndTextOrSayThereAreNone() {
        ProductDetailActivity page = product("40");
        page.goToReview(null);
        ReviewActivity reviews = follow(page, ReviewActivity.class);
        waitFor("the reviews", () -> allText(reviews).contains("علی"));
        String shown = allText(reviews);
        // Each review header reads author, date and rating out of 5, followed by the review text.
        assertTrue(shown, shown.contains("علی - ۱۴۰۵/۰۸/۱۱ - ۵/۵") && shown.contains("گوشی بسیار خوبی است."));
        assertTrue(shown, shown.contains("مریم - ۱۴۰۵/۰۸/۲۹ - ۴/۵"));

        // Product 41 has no reviews, so the no-items view shows.
        ReviewActivity none = start(ReviewActivity.class, new Intent(app, ReviewActivity.class).putExtra("ProductId", "41").putExtra("ProductName", "بتا"));
        waitFor("the answer", () -> none.findViewById(R.id.noItems).getVisibility() == View.VISIBLE);
    }

    /**
     * Row 1 has one label cell plus one cell per compared product, so one product gives 2 and two
     * give 3.
     */
    private static int columns(ProductCompareActivity compare) {
        TableLayout table = (TableLayout) compare.findViewById(R.id.productAttributeTableLayout);
        return ((TableRow) table.getChildAt(1)).getChildCount();
    }

    @Test
    public void compareAddsColumnsRemovesProductsAndClosesWhenNoneIsLeft() {
        ProductDetailActivity page = product("40");
        page.goToCompare(null);
        ProductCompareActivity compare = follow(page, ProductCompareActivity.class);
        // More than four rows means the table is built, and the hint toast shows on opening
        // compare.
        waitFor("the table", () -> ((TableLayout) compare.findViewById(R.id.productAttributeTableLayout)).getChildCount() > 4);
        assertEquals(compare.getString(R.string.CompareHint), lastToast());
        assertEquals(2, columns(compare));
        String shown = allText(compare);
        assertTrue(shown, shown.contains("صفحه نمایش") && shown.contains("فناوری") && shown.contains("OLED"));

        ProductDetailActivity second = product("41");
        second.goToCompare(null);
        ProductCompareActivity both = follow(second, ProductCompareActivity.class);
        waitFor("the table", () -> ((TableLayout) both.findViewById(R.id.productAttributeTableLayout)).getChildCount() > 4);
        assertEquals(3, columns(both));
        assertTrue(allText(both).contains("۶.۱ اینچ"));

        // The row at index 3 holds a remove control per product. Clicking the second product's
        // control leaves one product in compareProducts.
        TableRow removeRow = (TableRow) ((TableLayout) both.findViewById(R.id.productAttributeTableLayout)).getChildAt(3);
        removeRow.getChildAt(2).performClick();
        waitFor("one column", () -> ((TableLayout) both.findViewById(R.id.productAttributeTableLayout)).getChildCount() > 4 && columns(both) == 2);
        assertEquals(1, GlobalVariables.compareProducts.size());

        removeRow = (TableRow) ((TableLayout) both.findViewById(R.id.productAttributeTableLayout)).getChildAt(3);
        // Removing the last product closes the compare screen.
        removeRow.getChildAt(1).performClick();
        waitFor("the screen to close", both::isFinishing);
    }

    @Test
    public void productWithoutAttributesIsDroppedFromCompare() {
        // Product 43 has no attributes, so compare shows ThereIsNoAttr, drops it from the list and
        // closes.
        ProductDetailActivity page = product("43");
        page.goToCompare(null);
        ProductCompareActivity compare = follow(page, ProductCompareActivity.class);
        waitFor("the answer", () -> compare.getString(R.string.ThereIsNoAttr).equals(lastToast()));
        assertEquals(0, GlobalVariables.compareProducts.size());
        assertTrue(compare.isFinishing());
    }

    @Test
    public void wishListFromTheProductPageAddsIt() {
        signIn();
        ProductDetailActivity page = product("40");
        // Adding to the wish list opens the signed-in customer's wish list, showing the product
        // and a confirmation toast.
        page.addToWishList(null);
        WishListActivity wish = follow(page, WishListActivity.class);
        waitFor("the wish list", () -> allText(wish).contains("گوشی آلفا"));
        assertEquals("به علاقه‌مندی‌ها افزوده شد", lastToast());

        GridView grid = (GridView) wish.findViewById(R.id.productListGridview);
        // The remove button on the first grid item empties the list, which then shows its no-items
        // view.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.wishlistRemoveBt).performClick();
        waitFor("the empty list", () -> wish.findViewById(R.id.productlistNoItems).getVisibility() == View.VISIBLE);
        assertEquals(0, gridIds(wish).size());
    }
}
