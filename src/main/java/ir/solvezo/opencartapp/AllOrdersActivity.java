/*
 * Lists the signed-in customer's orders as a column of OrderView widgets. onResume requests the
 * orders each time the screen comes to the foreground, signing the request with a token built from
 * the customer id. mUpdateTimeTask then polls the downloader every 300 ms until the response is
 * ready. A non-empty list replaces the column's children through FillTable, while an empty one
 * shows the no-items text. Leaving through the menu after a successful checkout empties the saved
 * carts and opens MainActivity.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.OrderView;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Customer;
import ir.solvezo.opencartapp.model.Order;
import ir.solvezo.opencartapp.model.OrderList;

public class AllOrdersActivity extends BaseActivity {

	public static Order SelectedOrderObj;
	private JsonDownloader JDownloader = new JsonDownloader(this);
	private String ProductId = "";
	/**
	 * True only when the launching intent's state extra equals checkoutsuccess.
	 */
	private Boolean isCheckoutSuccess = false;

	private TableRow tr_head;
	private Typeface typeface;
	private Typeface typefacefancy;
	private Handler handler;
	private LinearLayout allOrderLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_allorders);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String State = extras.getString("state");
			if ((State != null) && (!State.equals("")) && (State.equals("checkoutsuccess")))
				isCheckoutSuccess = true;
		}

		// Check User Authentication
		Lib.CheckAuthentication(this);

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		allOrderLinearLayout = (LinearLayout) findViewById(R.id.allOrderLinearLayout);
		Lib.setTitle(this, this.getString(R.string.AllOrders));


	}

	@Override
	protected void onResume() {
		super.onResume();

		// Get Order Info
		Customer mCustomer = CustomerHelper.LoadCustomerInfo();
		String CustomerId = mCustomer.getCustomer_id();
		String scs = Lib.GenerateToken(CustomerId);
		JDownloader = new JsonDownloader(this);
		// The customer id and its token both go in the query, as customer_id and scs.
		JDownloader.FetchJson("product/getallorders" + "&customer_id=" + CustomerId + "&scs=" + scs);
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 300);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Any menu item finishes the screen. After a checkout, the carts are cleared and saved and
		// MainActivity is started first.
		if (isCheckoutSuccess) {
			Customer customer = CustomerHelper.LoadCustomerInfo();
			customer.clearCarts();
			CustomerHelper.SaveCustomerInfo(customer);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else
			finish();


		return super.onMenuItemSelected(featureId, item);
	}


	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Posts itself again every 300 ms until ready, then draws once and removes any pending
			// copy.
			if (JDownloader.readyForDisplay()) {
				Log.d("AllOrdersActivity", JDownloader.getJsonResult());
				OrderList _OrderList = new OrderList();
				_OrderList.Import(JDownloader.getJsonResult());
				if (_OrderList.size() > 0) {
					FillTable(_OrderList);
				} else {
					TextView NoItem = (TextView) findViewById(R.id.noItems);
					NoItem.setVisibility(View.VISIBLE);
					NoItem.setTypeface(typeface);
				}

				handler.removeCallbacks(mUpdateTimeTask);
			} else
				handler.postDelayed(this, 300);
		}
	};


	public void FillTable(OrderList tempOrderList) {
		// Clearing first keeps a later refresh from appending a second copy of the orders.
		allOrderLinearLayout.removeAllViews();
		for (int i = 0; i < tempOrderList.size(); i++) {
			Order order = tempOrderList.get(i);
			OrderView orderView = getOrderElement(order);
			allOrderLinearLayout.addView(orderView);

		}
	}

	/**
	 * Wraps one order in a full-width OrderView in minimal mode, with 20-pixel padding on each
	 * side.
	 */
	private OrderView getOrderElement(Order order)
	{
		OrderView orderView = new OrderView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		orderView.setLayoutParams(params);
		orderView.setIsMinimal(true);
		orderView.setOrder(order);
		orderView.setPadding(20,20,20,20);
		return orderView;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported()
	{
		// Right-to-left layout is forced only on API 17 and later. Earlier versions keep the
		// default direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}

}
