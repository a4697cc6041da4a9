/*
 * Shows the signed-in customer's saved addresses in a table and lets the user edit, delete or add
 * them. Every request goes through the JsonDownloader held in a field. The same mUpdateTimeTask
 * runnable polls that field every 300 ms and redraws the table from the returned address list, so
 * each remove, edit or add request replaces the field and posts the runnable again. Edits and
 * additions happen in AddressEditActivity, which is started for a result (101 for edit, 102 for
 * add) and returns the data this screen then sends. MyAddressList keeps the last list drawn so
 * that the edit button can look up its address.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Address;
import ir.solvezo.opencartapp.model.AddressList;
import ir.solvezo.opencartapp.model.Customer;

import org.json.JSONObject;

public class AddressesActivity extends BaseActivity {


	private JsonDownloader JDownloader = new JsonDownloader(this);
	/**
	 * Set in onCreate from the stored customer info. It is reused as the cid parameter and the
	 * customer_id value of every later request.
	 */
	private String CustomerId = "";
	/**
	 * True only when the launching intent's state extra is checkoutsuccess. It changes what
	 * leaving the screen through the menu does.
	 */
	private Boolean isCheckoutSuccess = false;

	private Activity ThisActiviy = this;
	/**
	 * Replaced by each parsed response, empty or not. findAddressById searches it.
	 */
	private AddressList MyAddressList = null;
	private TableLayout mainTableLayout;
	private Typeface typeface;
	private Typeface typefacefancy;
	/**
	 * Holds the row FillTable is building. setTd1 and setTdBt add their cells to whichever row
	 * this holds, so they must run after it is assigned.
	 */
	private TableRow tr_head;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_addresses);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String State = extras.getString("state");
			// The final equals already covers the null and empty checks. Any other state, or no
			// extra at all, leaves the flag false.
			if ((State != null) && (!State.equals("")) && (State.equals("checkoutsuccess")))
				isCheckoutSuccess = true;
		}

		// Check User Authentication
		Lib.CheckAuthentication(this);

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		mainTableLayout = (TableLayout) findViewById(R.id.mainTableLayout);
		// Each row later gets a 2-pixel bottom margin, so this background colour shows between
		// rows as separator lines.
		mainTableLayout.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
		Lib.setTitle(this, this.getString(R.string.Addresses));


		// Get customer addresses
		CustomerId = CustomerHelper.LoadCustomerInfo().getCustomer_id();
		JDownloader = new JsonDownloader(this);
		// With a customer id of 7, the request path is customer/getcustomeraddresses&cid=7.
		JDownloader.FetchJson("customer/getcustomeraddresses" + "&cid=" + CustomerId);
		handler = new Handler();
		// Starts the polling loop that waits for this response and then draws it.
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

		// Any menu item leaves the screen. After a successful checkout, the saved customer's carts
		// are emptied and stored first, and MainActivity is started before finishing.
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
			// Until the downloader reports ready, the runnable posts itself again every 300 ms.
			// Once ready, it draws the result and removes any pending copy of itself.
			if (JDownloader.readyForDisplay()) {
				Log.d("AddressesActivity",JDownloader.getJsonResult());
				AddressList _AddressList = new AddressList();
				_AddressList.Import(JDownloader.getJsonResult());
				String Message = "";
				// A non-empty message field in the response is shown as a toast. A response
				// without that field, or one that is not a JSON object, is only logged.
				try {
					JSONObject jobject = new JSONObject(JDownloader.getJsonResult());
					Message =  jobject.getString("message");
					if (!Message.equals(""))
						Toast.makeText(ThisActiviy, Message, Toast.LENGTH_LONG).show();
				}catch (Exception e){
					Log.d("addresses_error",e.getMessage());
				}

				// An empty list clears the rows drawn earlier and shows the "no items" text.
				TextView NoItem = (TextView) findViewById(R.id.noItems);
				if (_AddressList.size() > 0) {
					MyAddressList = _AddressList;
					FillTable(MyAddressList);
					NoItem.setVisibility(View.GONE);
				} else {
					MyAddressList = _AddressList;
					mainTableLayout.removeAllViews();
					NoItem.setVisibility(View.VISIBLE);
					NoItem.setTypeface(typeface);
				}

				handler.removeCallbacks(mUpdateTimeTask);
			} else
				handler.postDelayed(this, 300);
		}
	};


	public void FillTable(AddressList tempAddressList) {
		mainTableLayout.removeAllViews();
		for (int i = 0; i < tempAddressList.size(); i++) {
			Address tempAddress = tempAddressList.get(i);
			tr_head = new TableRow(this);
			tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tr_head.setGravity(Gravity.RIGHT);
			TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			tableLayoutParams.setMargins(0, 0, 0, 2);
			tr_head.setLayoutParams(tableLayoutParams);
			// The row id is the numeric address id, so an id that is not an integer makes parseInt
			// throw.
			tr_head.setId(Integer.parseInt(tempAddress.getAddress_id()));
			setTd1(tempAddress.getFulladdress());
			setTdBt(tempAddress.getAddress_id());
			mainTableLayout.addView(tr_head, tableLayoutParams);
		}
	}

	/**
	 * Adds the address text cell. Width 0 with weight 0.85, against the button cell's 0.15, splits
	 * the row width 85 to 15.
	 */
	private void setTd1(String Text) {
		TextView textViewCol1 = new TextView(this);
		textViewCol1.setText(Text);
		textViewCol1.setTextSize(14);
		textViewCol1.setTextColor(Color.parseColor("#0D0D0D"));
		textViewCol1.setPadding(0, 0, 0, 0);
		textViewCol1.setGravity(Gravity.START | Gravity.TOP);
		textViewCol1.setTypeface(typeface);
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.MATCH_PARENT, 0.85f);
		params.setMargins(10, 20, 20, 0);
		textViewCol1.setLayoutParams(params);
		tr_head.addView(textViewCol1, params);
	}

	/**
	 * Adds a vertical column with edit and delete buttons. Both buttons carry the address id as
	 * their tag, which the click handlers read back.
	 */
	private void setTdBt(final String addressid) {
		LinearLayout linearLayout_main = new LinearLayout(this);
		linearLayout_main.setOrientation(LinearLayout.VERTICAL);
		linearLayout_main.setGravity(Gravity.END);
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, 0.15f);
		params.setMargins(0, 0, 0, 0);
		linearLayout_main.setLayoutParams(params);

		ImageButton button1 = new ImageButton(AddressesActivity.this);
		button1.setTag(addressid);
		button1.setImageResource(R.drawable.ic_edit);
		button1.setBackgroundColor(Color.TRANSPARENT);
		button1.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params1.setMargins(20, 20, 0, 0);
		button1.setLayoutParams(params1);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = null;
				intent = new Intent(ThisActiviy, AddressEditActivity.class);

				// The address object reaches the edit screen through the static field, and its id
				// through the AddressId extra. Request code 101 makes onActivityResult send the
				// result as an edit.
				AddressEditActivity.SelectedAddress = findAddressById(String.valueOf(v.getTag()));
				intent.putExtra("AddressId", String.valueOf(v.getTag()));
				startActivityForResult(intent, 101);
			}
		});
		linearLayout_main.addView(button1, params1);


		ImageButton button2 = new ImageButton(AddressesActivity.this);
		button2.setTag(addressid);
		button2.setImageResource(R.drawable.ic_delete);
		button2.setBackgroundColor(Color.TRANSPARENT);
		button2.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params2.setMargins(20, 20, 0, 20);
		button2.setLayoutParams(params2);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final String MyAddressId = String.valueOf(v.getTag());
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// For address 5 and customer 7 this builds {"address_id": "5",
								// "customer_id": "7"} with tabs and newlines. It is written with
								// single quotes, which the next line turns into double quotes.
								String DataToSend = "" + "{\n" + "\t\t\t'address_id': '"
										+ MyAddressId + "',\n" + "\t\t\t\t\t" + "'customer_id': '"
										+ CustomerId + "'\n" + "\t\t" + "}";
								DataToSend = DataToSend.replace("'", "\"");
								// A new downloader and handler replace the fields, so the poll
								// reads this remove request and draws its response as the new
								// address list.
								JDownloader = new JsonDownloader(ThisActiviy);
								JDownloader.FetchJson("customer/getcustomeraddresses" + "&cid=" + CustomerId + "&type=remove",
										new KVList().add("data", DataToSend));
								handler = new Handler();
								handler.postDelayed(mUpdateTimeTask, 300);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ThisActiviy);
				builder.setMessage(AddressesActivity.this.getString(R.string.AreYouSure)).setPositiveButton(AddressesActivity.this.getString(R.string.Yes), dialogClickListener)
						.setNegativeButton(AddressesActivity.this.getString(R.string.No), dialogClickListener).show();

			}
		});
		linearLayout_main.addView(button2, params2);


		tr_head.addView(linearLayout_main, params);

	}

	private Address findAddressById(String AddressId){
		Address tempAddress = null;
		// Searches linearly by string id and returns null when no address matches. MyAddressList
		// is assigned before FillTable draws any row, so the buttons that call this never see it
		// null.
		for (int i = 0; i < MyAddressList.size(); i++) {
			tempAddress = MyAddressList.get(i);
			if (tempAddress.getAddress_id().equals(AddressId))
				return tempAddress;
		}
		return null;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// The edit screen's result string is forwarded unchanged as the data form value,
				// with type=edit.
				String DataToSend = data.getStringExtra("AddressEditData");

				JDownloader = new JsonDownloader(ThisActiviy);
				JDownloader.FetchJson("customer/getcustomeraddresses" + "&cid=" + CustomerId + "&type=edit",
						new KVList().add("data", DataToSend));
				handler = new Handler();
				handler.postDelayed(mUpdateTimeTask, 300);
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// Same flow as an edit, but sent with type=add.
				String DataToSend = data.getStringExtra("AddressEditData");

				JDownloader = new JsonDownloader(ThisActiviy);
				JDownloader.FetchJson("customer/getcustomeraddresses" + "&cid=" + CustomerId + "&type=add",
						new KVList().add("data", DataToSend));
				handler = new Handler();
				handler.postDelayed(mUpdateTimeTask, 300);
			}
		}

	}


	/**
	 * Opens the edit screen with a null SelectedAddress and an empty AddressId in place of an
	 * existing address. Request code 102 makes the result go out as an add. The public (View)
	 * signature is the form a layout onClick attribute needs.
	 */
	public void goToAddAddress(View view) {
		Intent intent = null;
		intent = new Intent(ThisActiviy, AddressEditActivity.class);
		AddressEditActivity.SelectedAddress = null;
		intent.putExtra("AddressId","");
		startActivityForResult(intent, 102);
	}



	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported()
	{
		// Right-to-left layout is forced only on API 17 and later, where setLayoutDirection
		// exists. Older devices keep the default direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}

}
