/*
 * Requests the attributes of the product whose id arrives in the ProductId extra, then polls the
 * downloader on the main thread every 300 ms until the reply is ready. The reply is parsed into a
 * ProductCompareList, and only its first product's attribute list is drawn. FillTable walks that
 * list and calls addRow, which makes a group title row when it gets no value and a two-cell
 * name/value row otherwise. setTd builds each cell with the shared fonts.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.ProductAttribute;
import ir.solvezo.opencartapp.model.ProductCompareList;

/**
 * Shows one product's attributes (extras ProductId, ProductName) in a table: a title row per
 * attribute group, then a name/value row per attribute.
 */
public class ProductAttributeActivity extends BaseActivity {

	private JsonDownloader JDownloader = new JsonDownloader(this);
	private Handler handler;
	private Typeface typeface;
	private Typeface typefacefancy;
	private TableLayout mainTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_productattribute);
		super.onCreate(savedInstanceState);

		// Both fonts are loaded from assets once here and shared by every cell, so they must be
		// loaded before FillTable runs.
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		mainTable = (TableLayout) findViewById(R.id.productAttributeTableLayout);

		String ProductId = getIntent().getStringExtra("ProductId");
		Lib.setTitle(this, getIntent().getStringExtra("ProductName"));

		// languageid is fixed at 1 in the request path.
		JDownloader.FetchJson("product/getproductattribute&productid=" + ProductId + "&languageid=1");
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 300);
	}

	/**
	 * Runs on the main-thread Handler, so it can touch views. While the reply is not ready it
	 * reposts itself; once the table is drawn it removes any queued copy, and polling stops.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				Log.d("ProductAttributeActivity", JDownloader.getJsonResult());
				ProductCompareList productCompareList = new ProductCompareList();
				productCompareList.Import(JDownloader.getJsonResult());
				// An empty reply leaves the table as it is, so get(0) in FillTable is reached only
				// when at least one product came back.
				if (productCompareList.size() > 0)
					FillTable(productCompareList);
				handler.removeCallbacks(mUpdateTimeTask);
			} else
				handler.postDelayed(this, 300);
		}
	};

	/**
	 * The list is sorted by group, so a title row is added whenever the group changes.
	 */
	public void FillTable(ProductCompareList productCompareList) {
		mainTable.removeAllViews();
		// group starts as null, so the first attribute always opens a title row. For group ids 7,
		// 7, 9 the rows come out as: title of 7, attribute, attribute, title of 9, attribute.
		String group = null;
		for (ProductAttribute attr : productCompareList.get(0).getProductAttributeList()) {
			if (!attr.getAttribute_group_id().equals(group)) {
				group = attr.getAttribute_group_id();
				addRow(attr.getGroup_name(), null);
			}
			addRow(attr.getName(), attr.getText());
		}
	}

	private void addRow(String first, String second) {
		TableRow tr_head = new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		TableLayout.LayoutParams layoutTable = new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutTable.setMargins(0, 0, 0, 2);
		tr_head.setLayoutParams(layoutTable);
		// A null second value marks a group title: one cell in the fancy font, with no white
		// background.
		if (second == null) {
			setTd(tr_head, first, typefacefancy, "#0D0D0D");
		} else {
			tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
			setTd(tr_head, first, typeface, "#adadad");
			setTd(tr_head, second, typeface, "#363636");
		}
		mainTable.addView(tr_head, layoutTable);
	}

	private void setTd(TableRow tr_head, String text, Typeface font, String color) {
		TextView td = new TextView(this);
		td.setText(text);
		td.setTextColor(Color.parseColor(color));
		td.setPadding(30, 10, 30, 10);
		td.setGravity(Gravity.RIGHT);
		td.setTypeface(font);
		tr_head.addView(td);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
