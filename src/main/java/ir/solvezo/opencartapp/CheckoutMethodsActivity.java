/*
 * Shows the last checkout step: the prepared order, a choice of payment and shipping methods taken
 * from the shared order-preparation state, and a free-text comment, and then submits the order to
 * the server. The radio listeners write each choice straight into
 * GlobalVariables.orderPreparingInfo. FinalPayment checks those choices, builds either a logged-in
 * or a guest order request, and starts polling with mUpdateTimeTaskContinue. On a successful reply
 * the order id is stored and the web checkout screen opens, and any server message is shown as a
 * toast.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.OrderView;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.KeyValueItem;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Customer;
import ir.solvezo.opencartapp.model.Order;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckoutMethodsActivity extends BaseActivity {
    private RadioGroup radioPaymentMethod;
    private RadioGroup radioShippingMethod;
    private TextView lbPaymentMethod;
    private TextView lbShippingMethod;
    private TextView lbDescription;
    private EditText txtDescription;
    private Button btCheckoutContinueBt;
    /**
     * FinalPayment replaces this with a fresh instance for every submission. The polling runnable
     * reads the field each time it runs, so it always checks the latest request.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    /**
     * Created only in FinalPayment, so polling can start only after an order has been sent.
     */
    private Handler handler;
    private Typeface typeface;
    /**
     * Kept so the anonymous Runnable, where this means the runnable itself, can still pass the
     * activity to Toast and Intent.
     */
    private Activity MyActivity = this;
    private LinearLayout allOrderLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_checkout_methods);
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        Lib.setTitle(this, getString(R.string.CheckOut));

        radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);
        radioShippingMethod = (RadioGroup) findViewById(R.id.radioShippingMethod);
        lbPaymentMethod = (TextView) findViewById(R.id.lbPaymentMethod);
        lbShippingMethod = (TextView) findViewById(R.id.lbShippingMethod);
        lbDescription = (TextView) findViewById(R.id.lbDescription);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        btCheckoutContinueBt = (Button) findViewById(R.id.btCheckoutContinueBt);
        allOrderLinearLayout = (LinearLayout) findViewById(R.id.allOrderLinearLayout);

        lbPaymentMethod.setTypeface(typeface);
        lbShippingMethod.setTypeface(typeface);
        txtDescription.setTypeface(typeface);
        lbDescription.setTypeface(typeface);
        btCheckoutContinueBt.setTypeface(typeface);

        // Both groups are built from the method lists already held in the shared order state;
        // FillRadioGroup explains how a tap maps back to a key.
        FillRadioGroup(radioPaymentMethod, GlobalVariables.orderPreparingInfo.PaymentMethods, "payment");
        FillRadioGroup(radioShippingMethod, GlobalVariables.orderPreparingInfo.ShippingMethods, "shipping");

        allOrderLinearLayout.removeAllViews();
        allOrderLinearLayout.addView(getOrderElement(GlobalVariables.orderPreparingInfo.finalOrder));

        // Clears method ids left from an earlier visit, so the empty-string checks in FinalPayment
        // demand a fresh choice on this screen.
        GlobalVariables.orderPreparingInfo.setPaymentMethodID("");
        GlobalVariables.orderPreparingInfo.setShippingMethodID("");
    }

    /**
     * Adds one RadioButton per entry of pairList and registers a listener that copies the chosen
     * entry's Key into the shared order state. An rgType of "payment" uses the payment setter and
     * any other value uses the shipping setter. An empty list adds no buttons, so the user cannot
     * make a choice.
     */
    private void FillRadioGroup(RadioGroup r, final KVList pairList, final String rgType) {
        for (int i = 0; i < pairList.size(); i++) {
            // Create KeyValue
            final KeyValueItem kv = pairList.get(i);

            // Create Item
            RadioButton radioButton = new RadioButton(this);

            // Set id.
            radioButton.setId(i);

            // Set Width
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);

            // Set Margin
            params.setMargins(0, 0, 0, 20);

            // Set Gravity
            radioButton.setGravity(Gravity.START);

            // set View LayoutParam
            radioButton.setLayoutParams(params);

            // Set Text
            radioButton.setText(Lib.S(kv.Value));

            //Set Text Size
            radioButton.setTextSize(13);

            // Set Font
            radioButton.setTypeface(typeface);

            // Add to radio group
            r.addView(radioButton, params);
        }


        r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rgType.equals("payment")) {
                    // checkedId equals the list index because each button's id was set to its loop
                    // position i. For example, tapping the third button gives checkedId 2 and
                    // stores pairList.get(2).Key. Ids 0..n-1 repeat across the two groups, but
                    // each listener reads only its own list.
                    GlobalVariables.orderPreparingInfo.setPaymentMethodID(pairList.get(checkedId).Key);
                } else {
                    GlobalVariables.orderPreparingInfo.setShippingMethodID(pairList.get(checkedId).Key);
                }
            }
        });
    }

    /**
     * Wraps the order in a full-width OrderView with a 10-pixel top padding so it can be placed
     * into allOrderLinearLayout.
     */
    private OrderView getOrderElement(Order o) {
        OrderView or = new OrderView(this);
        //set item's layout
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        or.setLayoutParams(layoutParams);
        //set itemview
        or.setOrder(o);
        or.setPadding(0, 10, 0, 0);
        return or;
    }

    /**
     * Re-posts itself every 300 ms until the downloader's reply is ready, then reads success,
     * message and orderid. All three keys must be present; otherwise getString throws and the
     * reply is only logged. A success of "1" clears the offline customer data, records the order
     * id and opens WebviewCheckoutActivity. A non-empty message is shown whatever the outcome.
     */
    private Runnable mUpdateTimeTaskContinue = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                Log.d("CheckoutMethod_mUpdate", JDownloader.getJsonResult());
                try {
                    JSONObject jObject = new JSONObject(JDownloader.getJsonResult());
                    String success = jObject.getString("success");
                    String message = jObject.getString("message");
                    String orderid = jObject.getString("orderid");

                    if (success.equals("1")) {
                        //remove offline user. for next order, he can specify his offline order
                        CustomerHelper.RemoveCustomerInfoOffline();

                        GlobalVariables.orderPreparingInfo.setOrderID(orderid);
                        Intent it = new Intent(MyActivity, WebviewCheckoutActivity.class);
                        startActivity(it);
                    }

                    if (!message.equals("")) {
                        Toast.makeText(MyActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable t) {
                    Log.d("checkoutMethod_error", t.getMessage());
                }
                // Removes any copy still queued, so polling ends once a reply has been handled.
                handler.removeCallbacks(mUpdateTimeTaskContinue);
            } else //try again later if data not ready again
            {
                handler.postDelayed(this, 300);
            }
        }
    };

    //check menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // The refresh action simply closes this screen and returns to the previous one.
            case R.id.action_refresh:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound to the continue button. It checks the method choices, sends one of two order requests,
     * and schedules the first poll 1000 ms later.
     */
    public void FinalPayment(View v) {
        // A tap while the order is still on its way sends nothing more
        if (JDownloader.isWaiting()) return;
        // The comment is URL-encoded here with UTF-8, so a space becomes +, and it is appended to
        // the request as is. Coupon and voucher are instead encoded with Uri.encode while the URL
        // is built.
        try {
            //Comment
            GlobalVariables.orderPreparingInfo.setComment(URLEncoder.encode(txtDescription.getText().toString(), "utf-8"));

            //Check that the user has chosen the required methods
            Boolean flag = true;
            String methodName;

            // Shipping is required only when at least one shipping method is offered, while
            // payment is always required. Both checks run, so two toasts can appear together.
            if (GlobalVariables.orderPreparingInfo.ShippingMethods.size() > 0) {
                if (GlobalVariables.orderPreparingInfo.getShippingMethodID().equals("")) {
                    methodName = getString(R.string.CheckoutShippingMethod);
                    methodName = methodName.replace(":", "");
                    // The label's colon is removed and every lowercase x in the PleaseFillX
                    // template is replaced by that label to form the prompt.
                    Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", methodName), Toast.LENGTH_LONG).show();
                    flag = false;
                }
            }

            if (GlobalVariables.orderPreparingInfo.getPaymentMethodID().equals("")) {
                methodName = getString(R.string.CheckoutPaymentMethod);
                methodName = methodName.replace(":", "");
                Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", methodName), Toast.LENGTH_LONG).show();
                flag = false;
            }

            if (flag) {
                String said = GlobalVariables.orderPreparingInfo.getShippingAddressID();
                String paid = GlobalVariables.orderPreparingInfo.getPaymentAddressID();
                String smethod = GlobalVariables.orderPreparingInfo.getShippingMethodID();
                String pmethod = GlobalVariables.orderPreparingInfo.getPaymentMethodID();
                Customer c = CustomerHelper.LoadCustomerInfo();

                //Send to server for final proccess
                if (c.IsLogin()) {
                    // A logged-in customer's order is sent only when both address ids are set;
                    // otherwise nothing is sent and no message is shown.
                    if (!"".equals(paid) && !"".equals(said)) {
                        String cid = c.getCustomer_id();
                        JDownloader = new JsonDownloader(this);
                        JDownloader.FetchJson("customer/addneworder&" +
                                "cid=" + cid + "&said=" + said + "&paid=" + paid + "&smethod=" + smethod + "&pmethod=" + pmethod +
                                "&coupon=" + Uri.encode(GlobalVariables.orderPreparingInfo.getCoupon()) +
                                "&voucher=" + Uri.encode(GlobalVariables.orderPreparingInfo.getVoucher()) +
                                "&comment=" + GlobalVariables.orderPreparingInfo.getComment(), new KVList());
                        handler = new Handler();
                        handler.postDelayed(mUpdateTimeTaskContinue, 1000);
                    }
                } else {
                    //Offline active, sending to server for completing proccess of payment
                    String cartsJSONString = CustomerHelper.LoadCartsOffline().getCarts().Export();
                    // A guest order carries the offline cart and address as JSON passed through
                    // Lib.ConvertUrlToBase64. The same offline address is sent as both the
                    // shipping and the payment address.
                    JDownloader = new JsonDownloader(this);
                    JDownloader.FetchJson("customer/addneworderforguest&" +
                            "carts=" + Lib.ConvertUrlToBase64(cartsJSONString) +
                            "&shaddress=" + Lib.ConvertUrlToBase64(GlobalVariables.orderPreparingInfo.getOfflineAddressJSON()) +
                            "&paddress=" + Lib.ConvertUrlToBase64(GlobalVariables.orderPreparingInfo.getOfflineAddressJSON()) +
                            "&smethod=" + smethod + "&pmethod=" + pmethod +
                            "&coupon=" + Uri.encode(GlobalVariables.orderPreparingInfo.getCoupon()) +
                            "&voucher=" + Uri.encode(GlobalVariables.orderPreparingInfo.getVoucher()) +
                            "&comment=" + GlobalVariables.orderPreparingInfo.getComment(), new KVList());
                    handler = new Handler();
                    handler.postDelayed(mUpdateTimeTaskContinue, 1000);
                }
            }
        } catch (Exception ex) {
            // A failure while encoding or building the request is only logged, so the user gets no
            // feedback.
            Log.d("FinalPayment_Error", ex.getMessage());
        }
    }

    //Properly support RTL directly on version 4.2 or higher
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        // Mirrors the whole window right-to-left on API 17 and above; older versions keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
