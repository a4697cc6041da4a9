/*
 * Lets a customer choose payment and shipping addresses and enter coupon and voucher codes before
 * checkout. Addresses are requested on every onResume, so returning from AddressesActivity
 * refreshes the spinners. The response is read by a Handler Runnable that checks
 * JsonDownloader.readyForDisplay every 300 ms after a first 1 s wait. Spinner choices are written
 * straight into GlobalVariables.orderPreparingInfo, and CheckoutContinue sends them with the codes
 * to the server, whose reply fills the shipping methods, payment methods and pre-order there
 * before CheckoutMethodsActivity is opened. Both polling Runnables share the handler and
 * JDownloader fields.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import ir.solvezo.opencartapp.model.Customer;
import ir.solvezo.opencartapp.model.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutAddressActivity extends BaseActivity {

    private TextView lbCouponCode;
    private TextView lbVoucherCode;
    private TextView lbPaymentAddress;
    private TextView lbShippingAddress;

    private EditText txtCouponCode;
    private EditText txtVoucherCode;

    private JsonDownloader JDownloader = new JsonDownloader(this);

    private Typeface typeface;

    private Button btCheckoutContinueBt;

    private Spinner spPaymentAddress;
    private Spinner spShippingAddress;

    /**
     * Pairs of address id (Key) and full text (Value), in the same order as the spinner items, so
     * a spinner position indexes straight into it.
     */
    private KVList Addresses = new KVList();
    /**
     * Set in FetchAddresses and reused in the continue request.
     */
    private String customerID = "";
    private Activity MyActivity = this;

    private Button btAddNewAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        forceRTLIfSupported();
        // Keeps the keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_checkout_address);

        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");

        Lib.setTitle(this, getString(R.string.CheckOut));

        lbCouponCode = (TextView) findViewById(R.id.lbCouponCode);
        lbVoucherCode = (TextView) findViewById(R.id.lbVoucherCode);
        lbPaymentAddress = (TextView) findViewById(R.id.lbPaymentAddress);
        lbShippingAddress = (TextView) findViewById(R.id.lbShippingAddress);
        txtCouponCode = (EditText) findViewById(R.id.txtCouponCode);
        txtVoucherCode = (EditText) findViewById(R.id.txtVoucherCode);
        btCheckoutContinueBt = (Button) findViewById(R.id.btCheckoutContinueBt);
        spPaymentAddress = (Spinner) findViewById(R.id.spPaymentAddress);
        spShippingAddress = (Spinner) findViewById(R.id.spShippingAddress);
        btAddNewAddress = (Button) findViewById(R.id.btAddNewAddress);


        lbCouponCode.setTypeface(typeface);
        lbVoucherCode.setTypeface(typeface);
        lbPaymentAddress.setTypeface(typeface);
        lbShippingAddress.setTypeface(typeface);
        txtCouponCode.setTypeface(typeface);
        txtVoucherCode.setTypeface(typeface);
        btCheckoutContinueBt.setTypeface(typeface);
        btAddNewAddress.setTypeface(typeface);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate picks up addresses added in AddressesActivity when
        // the user comes back.
        FetchAddresses();
    }

    private void FetchAddresses() {

        Customer c = CustomerHelper.LoadCustomerInfo();
        // A fresh downloader for each request, so readyForDisplay refers to this request only.
        JDownloader = new JsonDownloader(this);
        customerID = c.getCustomer_id();
        JDownloader.FetchJson("customer/getcustomeraddresses&cid=" + customerID, new KVList());
        handler = new Handler();
        // Replaces the handler; the first check comes after 1 s and later ones every 300 ms.
        handler.postDelayed(mUpdateTimeTask, 1000);
    }


    /**
     * Builds one item per address and gives the same adapter to both spinners, so both show the
     * identical list in the same order.
     */
    private void FillAddresses() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < Addresses.size(); i++) {
            list.add(Addresses.get(i).Value);
        }

        MySpinnerAdapter<String> dataAdapter = new MySpinnerAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spPaymentAddress.setAdapter(dataAdapter);
        spShippingAddress.setAdapter(dataAdapter);


        spPaymentAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position p maps to Addresses.get(p).Key, the address_id sent by the server.
                GlobalVariables.orderPreparingInfo.setPaymentAddressID(Addresses.get(position).Key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spShippingAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                GlobalVariables.orderPreparingInfo.setShippingAddressID(Addresses.get(position).Key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private Handler handler;
    // Polls the downloader until the address list has arrived
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Cleared on every tick, ready or not, so after a successful parse the list holds only
            // this response's addresses.
            Addresses = new KVList();

            if (JDownloader.readyForDisplay()) {
                Log.d("CheckoutAddress_mUpdate", JDownloader.getJsonResult());
                try {
                    JSONObject cartInfoJson = new JSONObject(JDownloader.getJsonResult());
                    // The expected shape is {"list":[{"address_id":..,"fulladdress":..},..]}; a
                    // missing key throws and is only logged, and FillAddresses is then not called.
                    JSONArray jarray = cartInfoJson.getJSONArray("list");

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobj = jarray.getJSONObject(i);
                        Addresses.add(jobj.getString("address_id"), jobj.getString("fulladdress"));
                    }

                    FillAddresses();

                } catch (Throwable t) {

                    Log.d("heckoutAddress_error", t.getMessage());
                }
                // Stops polling after the first ready result, whether parsing worked or not.
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 300);

            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only action_refresh closes the screen; both branches hand the item to
        // onOptionsItemSelected.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                finish();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void CheckoutContinue(View v) {
        // A tap while the previous request is still on its way sends nothing more
        if (JDownloader.isWaiting()) return;

        String shipping = GlobalVariables.orderPreparingInfo.getShippingAddressID();
        String payment = GlobalVariables.orderPreparingInfo.getPaymentAddressID();

        // Both ids must be chosen; otherwise the tap does nothing and shows no message.
        if (!"".equals(payment) && !"".equals(shipping)) {

            JDownloader = new JsonDownloader(this);
            // The coupon and voucher text is URI-encoded, while the ids are sent as they are.
            // Example: cid 12, shipping 3, payment 4, coupon "A B" and an empty voucher give
            // ...&cid=12&said=3&paid=4&coupon=A%20B&voucher=.
            JDownloader.FetchJson("customer/getcheckoutpreparingmethods&cid=" + customerID + "&said=" + shipping + "&paid=" + payment + "&coupon=" + Uri.encode(txtCouponCode.getText().toString()) + "&voucher=" + Uri.encode(txtVoucherCode.getText().toString()), new KVList());

            handler = new Handler();
            handler.postDelayed(mUpdateTimeTaskContinue, 1000);
        }


    }

    // Polls the downloader until the checkout methods have arrived
    private Runnable mUpdateTimeTaskContinue = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                Log.d("CheckoutAddress_mUpdate", JDownloader.getJsonResult());
                try {
                    JSONObject cartInfoJson = new JSONObject(JDownloader.getJsonResult());

                    // Both keys are required; if either is missing, getString throws, the catch
                    // logs it, and no toast or navigation follows.
                    String message = cartInfoJson.getString("message");
                    String success = cartInfoJson.getString("success");

                    // The stored fields are replaced one by one, so an exception part-way leaves
                    // the earlier ones already replaced and no screen is opened.
                    if (success.equals("1")) {

                        GlobalVariables.orderPreparingInfo.ShippingMethods = new KVList();
                        JSONArray jarray = cartInfoJson.getJSONArray("shippingmethods");

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            GlobalVariables.orderPreparingInfo.ShippingMethods.add(jobj.getString("key"), jobj.getString("value"));
                        }


                        GlobalVariables.orderPreparingInfo.PaymentMethods = new KVList();
                        jarray = cartInfoJson.getJSONArray("paymentmethods");

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            GlobalVariables.orderPreparingInfo.PaymentMethods.add(jobj.getString("key"), jobj.getString("value"));
                        }

                        GlobalVariables.orderPreparingInfo.finalOrder = new Order();
                        JSONObject jobj = cartInfoJson.getJSONObject("products");
                        GlobalVariables.orderPreparingInfo.finalOrder.ImportPreOrder(jobj.toString());
                        // The codes are read from the fields again at this point, not taken from
                        // the values sent in the request.
                        GlobalVariables.orderPreparingInfo.setCoupon(txtCouponCode.getText().toString());
                        GlobalVariables.orderPreparingInfo.setVoucher(txtVoucherCode.getText().toString());

                        Intent intent = new Intent(MyActivity, CheckoutMethodsActivity.class);
                        startActivity(intent);

                    }

                    // Shown on failure and on success alike, whenever the server sent text.
                    if (!message.equals("")) {
                        Toast.makeText(MyActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable t) {

                    Log.d("heckoutAddress_error", t.getMessage());
                }
                handler.removeCallbacks(mUpdateTimeTaskContinue);
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * On return, onResume fetches the addresses again, so a new one appears in the spinners.
     */
    public void addNewAddress(View v) {
        Intent i = new Intent(this, AddressesActivity.class);
        startActivity(i);
    }

    /**
     * On API 17 and above it forces right-to-left layout on the window; on older versions it does
     * nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(
                    View.LAYOUT_DIRECTION_RTL);
        }
    }
}
