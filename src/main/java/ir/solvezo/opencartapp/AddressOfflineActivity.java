/*
 * Collects a guest buyer's contact and address details, checks them, and asks the server which
 * shipping and payment methods apply to the offline carts. On create it requests the country and
 * zone list and polls the JsonDownloader on a Handler until the reply arrives. It then fills the
 * country spinner, and each country selection rebuilds the zone spinner; the chosen ids are kept
 * in fields. CheckoutContinue validates the form, builds an address JSON and sends it with the
 * carts. A second polling runnable copies the reply into GlobalVariables.orderPreparingInfo and
 * opens CheckoutMethodsActivity. The login and sign-up buttons open those screens, and the guest
 * button reveals the form.
 */
package ir.solvezo.opencartapp;

import android.net.Uri;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.adapter.MySpinnerAdapter;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Address;
import ir.solvezo.opencartapp.model.CountryList;
import ir.solvezo.opencartapp.model.Customer;
import ir.solvezo.opencartapp.model.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressOfflineActivity extends BaseActivity {

	private Activity MyActivity;
	private Typeface typeface;

	private EditText txtEditEmail;
	private EditText txtEditTelephone;
	private EditText txtEditFax;
	private EditText txtEditName;
	private EditText txtEditLastName;
	private EditText txtEditCompany;
	private EditText txtEditAddress1;
	private EditText txtEditAddress2;
	private EditText txtEditCity;
	private EditText txtEditPostCode;
	private Spinner txtEditCountry;
	private Spinner txtEditState;
	private EditText txtCouponCode;
	private EditText txtVoucherCode;

	private Button btEdit;
	private Button btGoToLogin;
	private Button btGoToSignUp;
	private Button btShowGuestField;

	private LinearLayout linearButtons;
	private LinearLayout linearFields;

	private TextView lbCouponCode;
	private TextView lbVoucherCode;

	/**
	 * Both polling runnables read this field rather than a captured copy, so each newly assigned
	 * downloader becomes the one whose readyForDisplay they check.
	 */
	private JsonDownloader JDownloader = new JsonDownloader(this);

	/**
	 * Replaced by a new Handler for each request; the runnables stop by removing themselves from
	 * whichever handler the field holds at that moment.
	 */
	private Handler handler;
	/**
	 * Filled from the "AddressId" intent extra and sent as address_id; it stays "" when the intent
	 * has no extras.
	 */
	private String AddressId = "";
	private String CustomerId = "";

	/**
	 * An empty string means nothing is chosen yet; CheckoutContinue refuses to send while either
	 * id is empty.
	 */
	private String selectedCountryID = "";
	private String selectedZoneID = "";
	/**
	 * Read later by runnables posted to the spinners, so they hold the list index that should be
	 * selected once the spinner is laid out.
	 */
	private int selectedCountryPosition = 0;
	private int selectedZonePosition = 0;

	public static Address SelectedAddress = new Address();
	private Customer loginObj;
	/**
	 * Kept in a field so the reply handler can store the same text that was sent.
	 */
	private String addressJSON = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_address_offline);
		super.onCreate(savedInstanceState);
		Lib.setTitle(this, getString(R.string.CheckOut));

		txtEditEmail=(EditText)findViewById(R.id.txtEditEmail);
		txtEditTelephone=(EditText)findViewById(R.id.txtEditTelephone);
		txtEditFax=(EditText)findViewById(R.id.txtEditFax);
		txtEditName=(EditText)findViewById(R.id.txtEditName);
		txtEditLastName=(EditText)findViewById(R.id.txtEditLastName);
		txtEditCompany=(EditText)findViewById(R.id.txtEditCompany);
		txtEditAddress1=(EditText)findViewById(R.id.txtEditAddress1);
		txtEditAddress2=(EditText)findViewById(R.id.txtEditAddress2);
		txtEditCity=(EditText)findViewById(R.id.txtEditCity);
		txtEditPostCode=(EditText)findViewById(R.id.txtEditPostCode);
		txtEditCountry=(Spinner)findViewById(R.id.txtEditCountry);
		txtEditState=(Spinner)findViewById(R.id.txtEditState);
		btEdit=(Button)findViewById(R.id.btEdit);
		btGoToLogin=(Button)findViewById(R.id.btGoToLogin);
		btGoToSignUp=(Button)findViewById(R.id.btGoToSignUp);
		btShowGuestField=(Button)findViewById(R.id.btShowGuestField);
		linearButtons=(LinearLayout)findViewById(R.id.linearButtons);
		linearFields=(LinearLayout)findViewById(R.id.linearFields);
		lbCouponCode=(TextView)findViewById(R.id.lbCouponCode);
		lbVoucherCode=(TextView)findViewById(R.id.lbVoucherCode);
		txtCouponCode=(EditText)findViewById(R.id.txtCouponCode);
		txtVoucherCode=(EditText)findViewById(R.id.txtVoucherCode);

		// The extras are read only once, here, so the address id is fixed for the life of this
		// screen.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			AddressId = extras.getString("AddressId");
		}
		MyActivity=this;

		// The spinners do not receive this font; only the buttons, labels and text fields do.
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		btEdit.setTypeface(typeface);
		btGoToLogin.setTypeface(typeface);
		btGoToSignUp.setTypeface(typeface);
		btShowGuestField.setTypeface(typeface);
		txtEditEmail.setTypeface(typeface);
		txtEditTelephone.setTypeface(typeface);
		txtEditFax.setTypeface(typeface);
		txtEditName.setTypeface(typeface);
		txtEditLastName.setTypeface(typeface);
		txtEditCompany.setTypeface(typeface);
		txtEditAddress1.setTypeface(typeface);
		txtEditAddress2.setTypeface(typeface);
		txtEditCity.setTypeface(typeface);
		txtEditPostCode.setTypeface(typeface);
		lbCouponCode.setTypeface(typeface);
		lbVoucherCode.setTypeface(typeface);
		txtCouponCode.setTypeface(typeface);
		txtVoucherCode.setTypeface(typeface);

		JDownloader = new JsonDownloader(this);
		// Starts the country and zone download; polling begins one second later and repeats every
		// second until the reply is ready.
		JDownloader.FetchJson("customer/getallcountryzone", new KVList());
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTaskCountry, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	/*  menu items click listener  */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			// The refresh item closes this screen rather than reloading it.
			case R.id.action_refresh:
				finish();
				return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	public void CheckoutContinue(View view) {
		// A press while the previous request is still on its way sends nothing more
		if (JDownloader.isWaiting()) return;
		Log.d("Address_CountryID", String.valueOf(selectedCountryID));
		Log.d("Address_ZoneID", String.valueOf(selectedZoneID));
		Boolean isValid=true;

		if(isValid && txtEditEmail.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.Email));
		}
		if(isValid && txtEditTelephone.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.Phone));
		}
		if(isValid && txtEditName.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.Name));
		}
		if(isValid && txtEditLastName.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.LastName));
		}
		if(isValid && txtEditAddress1.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.Address1));
		}
		if(isValid && txtEditCity.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.City));
		}
		if(isValid && txtEditPostCode.getText().toString().equals("")){
			isValid = ShowError(getString(R.string.PostCode));
		}
		// These ids come from the spinners, not from typed text; a country with no zones leaves
		// the zone id empty, which triggers the State message.
		if(isValid && selectedCountryID.equals("")){
			isValid = ShowError(getString(R.string.Country));
		}
		if(isValid && selectedZoneID.equals("")){
			isValid = ShowError(getString(R.string.State));
		}

		if(isValid) {
			// Written with single quotes for readability. The customer group is fixed at 0,
			// custom_field is empty, and the id values are inserted without escaping.
			addressJSON = "{\n" +
					"\t\t\t\t\t'address_id': '" + AddressId + "',\n" +
					"\t\t\t\t\t'customer_id': '" + CustomerId + "',\n" +
					"\t\t\t\t\t'customer_group_id': '0',\n" +
					"\t\t\t\t\t'firstname': '" + AddressEditActivity.escapeJson(txtEditName.getText().toString()) + "',\n" +
					"\t\t\t\t\t'lastname': '" + AddressEditActivity.escapeJson(txtEditLastName.getText().toString()) + "',\n" +
					"\t\t\t\t\t'email': '" + AddressEditActivity.escapeJson(txtEditEmail.getText().toString()) + "',\n" +
					"\t\t\t\t\t'telephone': '" + AddressEditActivity.escapeJson(txtEditTelephone.getText().toString()) + "',\n" +
					"\t\t\t\t\t'fax': '" + AddressEditActivity.escapeJson(txtEditFax.getText().toString()) + "',\n" +
					"\t\t\t\t\t'company': '" + AddressEditActivity.escapeJson(txtEditCompany.getText().toString()) + "',\n" +
					"\t\t\t\t\t'address_1': '" + AddressEditActivity.escapeJson(txtEditAddress1.getText().toString()) + "',\n" +
					"\t\t\t\t\t'address_2': '" + AddressEditActivity.escapeJson(txtEditAddress2.getText().toString()) + "',\n" +
					"\t\t\t\t\t'city': '" + AddressEditActivity.escapeJson(txtEditCity.getText().toString()) + "',\n" +
					"\t\t\t\t\t'postcode': '" + AddressEditActivity.escapeJson(txtEditPostCode.getText().toString()) + "',\n" +
					"\t\t\t\t\t'country_id': '" + selectedCountryID + "',\n" +
					"\t\t\t\t\t'zone_id': '" + selectedZoneID + "',\n" +
					"\t\t\t\t\t'custom_field': ''\n" +
					"\t\t}";
			// Swaps every single quote for a double quote to make the template valid JSON; field
			// text is escaped first, so a quote or backslash typed into it stays as typed.
			addressJSON=addressJSON.replace("'","\"");
			// The carts come from offline storage rather than from a logged-in account, which fits
			// the guest flow.
			String cartsJson= CustomerHelper.LoadCartsOffline().getCarts().Export();
			// A fresh downloader is used so that the continue runnable waits on this request and
			// not on the earlier country download.
			JDownloader = new JsonDownloader(this);
			// The carts and the address are Base64 encoded for the URL, and the same address is
			// sent as both shipping and payment address. Coupon and voucher text are URL-encoded.
			JDownloader.FetchJson("customer/getcheckoutpreparingmethodsforguest&carts="+Lib.ConvertUrlToBase64(cartsJson)+"&shaddress="+Lib.ConvertUrlToBase64(addressJSON)+"&paddress="+Lib.ConvertUrlToBase64(addressJSON)+"&coupon="+Uri.encode(txtCouponCode.getText().toString())+"&voucher="+Uri.encode(txtVoucherCode.getText().toString()), new KVList());
			handler = new Handler();
			handler.postDelayed(mUpdateTimeTaskContinue, 1000);
		}
	}

	/**
	 * Replaces every lowercase x in the PleaseFillX text with the field name. It always returns
	 * false so the caller can assign the result straight to isValid.
	 */
	private Boolean ShowError(String fieldName){
		Toast.makeText(MyActivity,getString(R.string.PleaseFillX).replace("x",fieldName), Toast.LENGTH_SHORT).show();
		return false;
	}

	private  Runnable mUpdateTimeTaskContinue= new Runnable() {
		public void run() {
			// Checks again every 300 ms with no limit on how many times, and stops only once a
			// result is ready.
			if (JDownloader.readyForDisplay()) {
				Log.d("CheckoutAddress_mUpdate", JDownloader.getJsonResult());
				try {
					JSONObject jsonObject = new JSONObject(JDownloader.getJsonResult());
					String message=jsonObject.getString("message");
					String success=jsonObject.getString("success");

					// Only the string "1" counts as success; any other value skips navigation but
					// still shows the server's message below.
					if(success.equals("1")){
						// The method lists are replaced rather than appended to, so methods from
						// an earlier checkout attempt do not carry over.
						GlobalVariables.orderPreparingInfo.ShippingMethods = new KVList();
						JSONArray methodsJsonArray = jsonObject.getJSONArray("shippingmethods");
						for(int i=0;i<methodsJsonArray.length();i++){
							JSONObject itemJsonObject=methodsJsonArray.getJSONObject(i);
							GlobalVariables.orderPreparingInfo.ShippingMethods.add(itemJsonObject.getString("key"),itemJsonObject.getString("value"));
						}
						GlobalVariables.orderPreparingInfo.PaymentMethods = new KVList();
						methodsJsonArray = jsonObject.getJSONArray("paymentmethods");
						for(int i=0;i<methodsJsonArray.length();i++){
							JSONObject itemJsonObject=methodsJsonArray.getJSONObject(i);
							GlobalVariables.orderPreparingInfo.PaymentMethods.add(itemJsonObject.getString("key"),itemJsonObject.getString("value"));
						}
						GlobalVariables.orderPreparingInfo.finalOrder=new Order();
						// The "products" object is passed on as text, and the new Order parses it
						// into the pending order.
						JSONObject orderJsonObj= jsonObject.getJSONObject("products");
						GlobalVariables.orderPreparingInfo.finalOrder.ImportPreOrder(orderJsonObj.toString());
						GlobalVariables.orderPreparingInfo.setCoupon(txtCouponCode.getText().toString());
						GlobalVariables.orderPreparingInfo.setVoucher(txtVoucherCode.getText().toString());
						// The coupon, voucher and address are stored so that the methods screen
						// can reuse them without asking again.
						GlobalVariables.orderPreparingInfo.setOfflineAddressJSON(addressJSON);
						Intent intent=new Intent(MyActivity, CheckoutMethodsActivity.class);
						startActivity(intent);
					}

					// Shown on both success and failure whenever the server sends a non-empty
					// message.
					if(!message.equals("")) {
						Toast.makeText(MyActivity, message, Toast.LENGTH_LONG).show();
					}
				} catch (Throwable e) {
					Log.d("checkoutAddress_error",e.getMessage());
				}
				// Without this removal the runnable could be left queued for the handler.
				handler.removeCallbacks(mUpdateTimeTaskContinue);
			}else{
				handler.postDelayed(this, 300);

			}
		}
	};

	private Runnable mUpdateTimeTaskCountry = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				try {
					// A new list is assigned before the import, so a failed import leaves
					// allCountries holding an empty or partly filled list instead of the previous
					// one.
					GlobalVariables.allCountries = new CountryList();
					GlobalVariables.allCountries.Import(JDownloader.getJsonResult());
					FillDropDowns();
				} catch (Throwable e) {
					Log.d("signup_error",e.getMessage());
				}
				// Runs whether or not the import failed, so the spinners are always rebuilt from
				// whatever allCountries holds after the attempt.
				FillDropDowns();
				handler.removeCallbacks(mUpdateTimeTaskCountry);
			}else{
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Builds the country spinner from GlobalVariables.allCountries in the same order, so a spinner
	 * position is also an index into that list. The country listener in turn rebuilds the zone
	 * spinner.
	 */
	public void FillDropDowns(){
		List<String> spinnerArray =  new ArrayList<String>();
		for (int countryIndex=0;countryIndex<GlobalVariables.allCountries.size();countryIndex++){
			spinnerArray.add(GlobalVariables.allCountries.get(countryIndex).getName());
			// selectedCountryID starts as "", so on the first fill the position stays 0 unless a
			// country id matches.
			if(selectedCountryID.equals(GlobalVariables.allCountries.get(countryIndex).getCountry_id())){
				selectedCountryPosition=countryIndex;
			}
		}
		MySpinnerAdapter<String> adapter =
				new MySpinnerAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtEditCountry.setAdapter(adapter);
		// The selection is posted so that it is applied after the new adapter has been attached
		// and laid out.
		txtEditCountry.post(new Runnable() {
			@Override
			public void run() {
				txtEditCountry.setSelection(selectedCountryPosition);
			}
		});
		// Android also reports the spinner's initial selection here, so the zone spinner is filled
		// as soon as the country spinner shows a country.
		txtEditCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int countryPosition, long id) {
				selectedCountryID=GlobalVariables.allCountries.get(countryPosition).getCountry_id();
				// A zone of another country is dropped; the new zone spinner then selects its own
				String zoneID=selectedZoneID;
				selectedZoneID="";
				selectedZonePosition=0;
				List<String> spinnerArray =  new ArrayList<String>();
				// For example, if zone "5" was chosen and the new country also has a zone "5" at
				// index 2, that zone is kept at position 2; otherwise the zone id stays "" until
				// the zone spinner reports its own selection.
				for (int zoneIndex=0;zoneIndex<GlobalVariables.allCountries.get(countryPosition).zones.size();zoneIndex++){
					spinnerArray.add(GlobalVariables.allCountries.get(countryPosition).zones.get(zoneIndex).getName());
					if(zoneID.equals(GlobalVariables.allCountries.get(countryPosition).zones.get(zoneIndex).getZone_id())) {
						selectedZonePosition=zoneIndex;
						selectedZoneID=zoneID;
					}
				}
				MySpinnerAdapter<String> adapter =
						new MySpinnerAdapter<String>(parent.getContext(), android.R.layout.simple_spinner_item, spinnerArray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				txtEditState.setAdapter(adapter);
				txtEditState.post(new Runnable() {
					@Override
					public void run() {
						txtEditState.setSelection(selectedZonePosition);
					}
				});
				txtEditState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int zonePosition, long id) {
						// Uses the countryPosition captured when this listener was created;
						// choosing a new country installs a new listener with the new position.
						selectedZoneID=GlobalVariables.allCountries.get(countryPosition).zones.get(zonePosition).getZone_id();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The redirect extra tells the login screen where to return; the same value is passed to
	 * sign-up below.
	 */
	public void GoToLogin(View view) {
		Intent intent=new Intent(this, LoginActivity.class);
		intent.putExtra("redirect", "cartsactivity");
		startActivity(intent);
	}
	public void GoToSignUp(View view) {
		Intent intent=new Intent(this, SignUpActivity.class);
		intent.putExtra("redirect", "cartsactivity");
		startActivity(intent);
	}

	/**
	 * The form stays hidden until the guest option is chosen, and the account buttons are then
	 * hidden in its place.
	 */
	public void ShowGuestField(View view) {
		linearButtons.setVisibility(View.GONE);
		linearFields.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		// Layout direction exists only from API 17, so older devices keep their default direction.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

}
