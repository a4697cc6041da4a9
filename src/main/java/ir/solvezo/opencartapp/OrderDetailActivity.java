/*
 * Renders the order that AllOrdersActivity stored in its static SelectedOrderObj, so that field
 * must be set before this screen starts. Authentication is checked first, then the title is built
 * from the order number and one OrderView is added to the layout. Any toolbar menu item closes the
 * screen.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.OrderView;
import ir.solvezo.opencartapp.infrastructure.Lib;

/**
 * Shows the order tapped in AllOrdersActivity (AllOrdersActivity.SelectedOrderObj) in one full
 * OrderView: date and number, lines with totals, and status history.
 */
public class OrderDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_orderdetail);
		super.onCreate(savedInstanceState);

		// Check User Authentication
		Lib.CheckAuthentication(this);
		// The order number passes through Lib.S before it is joined to the localized label.
		Lib.setTitle(this, getString(R.string.OrderNumber) + " " + Lib.S(AllOrdersActivity.SelectedOrderObj.getOrderId()));

		OrderView orderView = new OrderView(this);
		orderView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		orderView.setOrder(AllOrdersActivity.SelectedOrderObj);
		// setPadding takes pixels, so the inset is 20 px on each side whatever the screen density.
		orderView.setPadding(20, 20, 20, 20);
		((LinearLayout) findViewById(R.id.allOrderLinearLayout)).addView(orderView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu item finishes the activity, whatever its id; super still handles the item
		// afterwards.
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
