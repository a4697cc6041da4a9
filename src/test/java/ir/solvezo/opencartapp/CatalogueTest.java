/*
 * Tests browsing the catalogue against ShopServer: the category table, product lists with
 * subcategories, sorting, filters and paging, keyword and module lists, link intents, and product
 * pictures with their memory cache. Most tests load the main page first and then open a product
 * list with extras that select the category, keyword or module. Each test then waits until the
 * grid has a new adapter before reading product ids through gridIds. Results from other screens
 * are handed back by hand with receiveResult.
 */
package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;

import ir.solvezo.opencartapp.customcontrol.ProductView;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.Lib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CatalogueTest extends AppTestBase {

    /**
     * Returns once the grid has an adapter, which is when the first page of products has arrived.
     */
    private ProductListActivity productList(Intent intent) {
        ProductListActivity list = start(ProductListActivity.class, intent);
        waitFor("the list", () -> ((GridView) list.findViewById(R.id.productListGridview)).getAdapter() != null);
        return list;
    }

    private ProductListActivity category(String id) {
        return productList(new Intent(app, ProductListActivity.class).putExtra("CatId", id).putExtra("CatName", "دسته"));
    }

    @Test
    public void categoryListShowsTopCategoriesAndOpensOne() {
        loadMainPage();
        CategoryListActivity cats = start(CategoryListActivity.class);
        TableLayout table = (TableLayout) cats.findViewById(R.id.categoryListTableLayout);
        waitFor("the table", () -> table.getChildCount() > 0);
        String shown = allText(cats);
        assertTrue(shown, shown.contains("موبایل") && shown.contains("لپ‌تاپ") && shown.contains("گوشی اقتصادی"));
        // Rows are looked up by view id; the click on row 3 opening category "3" shows a row's id
        // is its category id.
        TableRow mobile = (TableRow) table.findViewById(1);
        int heading = ((android.graphics.drawable.ColorDrawable) mobile.getBackground()).getColor();
        // Both contrast checks use the WCAG minimum of 4.5 for normal text.
        assertTrue("a heading's white text reads on its colour", contrast(((android.widget.TextView) mobile.getChildAt(0)).getCurrentTextColor(), heading) >= 4.5);
        assertTrue("the heading colour reads on white", contrast(android.graphics.Color.WHITE, heading) >= 4.5);
        TableRow economy = (TableRow) table.findViewById(3);
        assertTrue(economy.getChildAt(0) instanceof android.widget.ImageView);
        assertTrue(((android.widget.ImageView) economy.getChildAt(0)).getDrawable() != null);
        economy.performClick();
        assertEquals("3", started(cats, ProductListActivity.class).getStringExtra("CatId"));
    }

    /** The WCAG contrast ratio of two colours. */
    private static double contrast(int a, int b) {
        // Luminance is in 0 to 1, and 0.05 is added to each side; for example, white (1.0) against
        // black (0.0) gives 1.05 / 0.05 = 21.
        double la = android.graphics.Color.luminance(a) + 0.05, lb = android.graphics.Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    public void categoryListSubCategoriesAndSort() {
        loadMainPage();
        ProductListActivity list = category("1");
        // Category 1 lists products 40 to 43 in id order before any sort is chosen.
        assertEquals(List.of("40", "41", "42", "43"), gridIds(list));

        ListView subs = (ListView) list.findViewById(R.id.subCategoryListView);
        assertEquals(2, subs.getAdapter().getCount());
        list.subCatBtClick(null);
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.listElementGroup).getVisibility());
        // Subcategory position 1 opens category 4 in a new product list.
        subs.performItemClick(null, 1, 1);
        assertEquals("4", started(list, ProductListActivity.class).getStringExtra("CatId"));

        list.SortBtClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // The sort dialog offers eight choices. Choosing the fourth reloads the list as 43, 40,
        // 42, 41, and the sort button's label then contains the descending text.
        assertEquals(8, group.getChildCount());
        Object adapterBefore = ((GridView) list.findViewById(R.id.productListGridview)).getAdapter();
        ((RadioButton) group.getChildAt(3)).setChecked(true);
        waitFor("the sorted list", () -> ((GridView) list.findViewById(R.id.productListGridview)).getAdapter() != adapterBefore);
        assertEquals(List.of("43", "40", "42", "41"), gridIds(list));
        assertTrue(text(list, R.id.SortBt).getText().toString().contains(list.getString(R.string.DESC)));
    }

    @Test
    public void filtersNarrowTheList() {
        loadMainPage();
        ProductListActivity list = category("1");
        list.FilterBtClick(null);
        Intent forFilter = started(list, ProductFilterActivity.class);
        ProductFilterActivity filter = start(ProductFilterActivity.class, forFilter);
        waitFor("filter groups", () -> ((android.view.ViewGroup) filter.findViewById(R.id.linearFilterGroups)).getChildCount() == 2);
        // Ticks only the filter box with this label; the other boxes stay unticked.
        for (CheckBox box : find(filter.findViewById(R.id.linearFilters), CheckBox.class))
            if (box.getText().toString().equals("سفید"))
                box.performClick();
        ((Switch) filter.findViewById(R.id.txtOnlyExist)).setChecked(true);
        ((android.view.ViewGroup) filter.findViewById(R.id.linearFilterGroups)).getChildAt(1).performClick();
        filter.doFilterBtClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // The checked filters come back joined by commas in one string extra.
        assertEquals("2,0", result.getStringExtra("filters"));
        // A filter screen opened again with the same intent shows the in-stock switch still on, so
        // the choice outlives the screen.
        assertTrue(((Switch) start(ProductFilterActivity.class, forFilter).findViewById(R.id.txtOnlyExist)).isChecked());

        Object adapterBefore = ((GridView) list.findViewById(R.id.productListGridview)).getAdapter();
        // Delivering the filter result to the list reloads it, and only product 43 matches.
        shadowOf(list).receiveResult(forFilter, Activity.RESULT_OK, result);
        waitFor("the filtered list", () -> ((GridView) list.findViewById(R.id.productListGridview)).getAdapter() != adapterBefore);
        assertEquals(List.of("43"), gridIds(list));
    }

    @Test
    public void categoryWithoutFiltersSaysSoAndCloses() {
        loadMainPage();
        // Category 6 has no filter groups, so the screen toasts and finishes without the user
        // doing anything.
        ProductFilterActivity filter = start(ProductFilterActivity.class, new Intent(app, ProductFilterActivity.class).putExtra("CatId", "6"));
        waitFor("the answer", filter::isFinishing);
        assertEquals(filter.getString(R.string.ThereIsNoFilterForCategory), lastToast());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAnEmptyOne() throws Exception {
        JSONObject seed = server.seed();
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < 30; i++)
            products.put(new JSONObject(products.getJSONObject(6).toString()).put("product_id", String.valueOf(100 + i)));
        server.load(seed);
        loadMainPage();
        ProductListActivity list = category("6");
        GridView grid = (GridView) list.findViewById(R.id.productListGridview);
        // The first page holds 30 products. Building row 29, the last one, asks for page two,
        // which brings the 4 left over, so the count becomes 34.
        assertEquals(30, grid.getAdapter().getCount());
        grid.getAdapter().getView(29, null, grid);
        waitFor("the second page", () -> grid.getAdapter().getCount() == 34);
        grid.getAdapter().getView(33, null, grid);
        // Building row 33 asks for page three, which comes back empty. Building it again after
        // that must send no further request, so exactly 3 page requests reach the server.
        idle(1500);
        grid.getAdapter().getView(33, null, grid);
        idle(1000);
        long pages = server.requests.stream().filter(q -> q.startsWith("route=product/getallproduct&cat=6")).count();
        assertEquals(3, pages);
        assertEquals(34, grid.getAdapter().getCount());
    }

    @Test
    public void keywordLinkSearchesAndModuleListsItsProducts() {
        loadMainPage();
        // A keyword link becomes a product list intent that carries the keyword, and the search
        // returns five products.
        Intent search = Lib.getLinkClickerIntent(app, "opencart://keyword?id=گوشی&title=جستجو");
        assertEquals("گوشی", search.getStringExtra("Keyword"));
        assertEquals(List.of("40", "41", "42", "43", "48"), gridIds(productList(search)));

        ProductListActivity module = productList(new Intent(app, ProductListActivity.class).putExtra("Module", "special").putExtra("CatName", "ویژه"));
        assertEquals(List.of("41", "42"), gridIds(module));
        // A module list such as special hides the filter and sort bar.
        assertEquals(android.view.View.GONE, module.findViewById(R.id.filterSortLinearLayout).getVisibility());
    }

    @Test
    public void linksOpenCategoryProductOrBrowser() {
        Intent cat = Lib.getLinkClickerIntent(app, "opencart://cat?id=2");
        assertEquals(ProductListActivity.class.getName(), cat.getComponent().getClassName());
        assertEquals("2", cat.getStringExtra("CatId"));
        // A category link without a title uses the app's name as the list title.
        assertEquals(app.getString(R.string.app_name), cat.getStringExtra("CatName"));
        Intent product = Lib.getLinkClickerIntent(app, "opencart://product?id=40&title=آلفا");
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("40", product.getStringExtra("ProductId"));
        assertEquals("آلفا", product.getStringExtra("ProductName"));
        // A web link becomes a plain ACTION_VIEW intent with no component, so it is left to the
        // system to open.
        Intent web = Lib.getLinkClickerIntent(app, "http://localhost:8765/index.php");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(null, web.getComponent());
        assertFalse(Lib.WebViewLinkClicker(app, "index.php?route=product/category"));
    }

    @Test
    public void productCardShowsItsLatestPicture() {
        // A bare activity is enough to host the card, so no server data is needed.
        ProductView card = new ProductView(Robolectric.buildActivity(Activity.class).setup().get());
        ImageView picture = (ImageView) card.findViewById(R.id.productViewImg);
        Drawable none = picture.getDrawable();
        card.setImgUrlText("phone-black.png");
        waitFor("the first picture", () -> picture.getDrawable() != none);
        Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        card.setImgUrlText("phone-blue.png");
        // The second picture must replace the first; the bitmaps are compared by identity.
        waitFor("the second picture", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != first);
    }

    @Test
    public void imageMemoryCacheKeepsTheLatestThirty() {
        // Caches 31 one-pixel bitmaps, keys 0 to 30. The cache holds 30, so key 0, the oldest, has
        // been dropped while key 30 is kept.
        for (int i = 0; i <= 30; i++)
            DownloadImg.setImgCache("http://localhost/" + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals(30, DownloadImg.ImgCache.size());
        assertNull(DownloadImg.getImgCache("http://localhost/0"));
        assertNotNull(DownloadImg.getImgCache("http://localhost/30"));
    }
}
