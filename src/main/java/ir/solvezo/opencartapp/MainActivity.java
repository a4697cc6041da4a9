/*
 * Builds the home screen: the layout is set, the drawer list is filled with five fixed entries,
 * and the home fragment goes into the frame container on first creation. A tap on a drawer row
 * closes the drawer and passes the row's position to displayView, which starts the matching
 * screen. The order of items in onCreate and the case numbers in displayView must therefore change
 * together. The action bar's home button opens and closes the same drawer instead of navigating
 * up.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ir.solvezo.opencartapp.adapter.NavDrawerListAdapter;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Home screen: hosts HomeFragment and a navigation drawer, opened from the action bar's home
 * button, for the contact page, the web site, send to friends, the cart and sign-in.
 */
public class MainActivity extends BaseActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before setContentView, so the right-to-left direction is already set on the
		// window's decor view when the layout is attached.
		forceRTLIfSupported();
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		Lib.setTitle(this, getString(R.string.app_name));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		// The order of these entries fixes each row's position, and displayView switches on it: 0
		// contact, 1 web site, 2 share, 3 cart, 4 login.
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		navDrawerItems.add(new NavDrawerItem(getString(R.string.ContactUs), android.R.drawable.ic_menu_call));
		navDrawerItems.add(new NavDrawerItem(getString(R.string.WebSite), android.R.drawable.ic_menu_view));
		navDrawerItems.add(new NavDrawerItem(getString(R.string.SendToFriends), android.R.drawable.ic_menu_share));
		navDrawerItems.add(new NavDrawerItem(getString(R.string.shopingcarts), R.drawable.basket));
		navDrawerItems.add(new NavDrawerItem(getString(R.string.LoginAndSignUp), android.R.drawable.ic_menu_myplaces));
		mDrawerList.setAdapter(new NavDrawerListAdapter(this, navDrawerItems));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawers();
				displayView(position);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only on first creation: after a re-creation the fragment manager restores the fragment
		// it already holds, and replacing here would swap in a new instance.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
	}

	private void displayView(int position) {
		switch (position) {
			case 0:
				startActivity(new Intent(this, ContactUs.class));
				break;
			case 1:
				// WebviewActivity gets its title and address from the extras title and url; here
				// the url is the BaseURL string resource.
				Intent web = new Intent(this, WebviewActivity.class);
				web.putExtra("title", getString(R.string.WebSite));
				web.putExtra("url", getString(R.string.BaseURL));
				startActivity(web);
				break;
			case 2:
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, GlobalVariables.SendToFriends_Message);
				startActivity(Intent.createChooser(send, getString(R.string.SendToFriends)));
				break;
			case 3:
				// The cart screen depends on the sign-in state at the moment of the tap: signed-in
				// customers get CartsActivity and others get CartsOfflineActivity.
				Class c = CartsActivity.class;
				if (!CustomerHelper.LoadCustomerInfo().IsLogin())
					c = CartsOfflineActivity.class;
				startActivity(new Intent(this, c));
				break;
			case 4:
				startActivity(new Intent(this, LoginActivity.class));
				break;
		}
	}

	/**
	 * The action bar's home button opens and closes the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(Gravity.START))
				mDrawerLayout.closeDrawer(Gravity.START);
			else
				mDrawerLayout.openDrawer(Gravity.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Linked from fragment_home's btShowAllCatList.
	 */
	public void goToCategoryList(View v) {
		startActivity(new Intent(this, CategoryListActivity.class));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		// setLayoutDirection exists only from API 17 on, so on older devices this call is skipped
		// and they keep the default direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
