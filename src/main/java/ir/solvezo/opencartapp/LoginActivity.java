package ir.solvezo.opencartapp;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Customer;

/**
 * Sign-in screen. Opening it while a customer is already signed in signs that customer out and
 * closes it instead.
 */
public class LoginActivity extends BaseActivity {

    private EditText txtLoginEmail, txtLoginPassword;
    private Typeface typeface;
    private Button btSignUp, btLogin;
    private Activity MyActivity;
    private Handler handler;
    private Customer customerObj;
    /**
     * Created up front so the first tap on Login has a downloader to ask isWaiting.
     */
    private JsonDownloader JDownloader = new JsonDownloader(LoginActivity.this);
    /**
     * When this is "cartsactivity", a successful login opens the cart screen.
     */
    private String RedirectActivity = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        forceRTLIfSupported();

        // Keyboard Default Not Shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        // set Page Title Text And Common Header
        Lib.setTitle(LoginActivity.this, getString(R.string.LoginAndSignUp));

        Bundle bundleArt = getIntent().getExtras();
        if (bundleArt != null) {
            RedirectActivity = bundleArt.getString("redirect");
        }

        // Get Edit Texts
        txtLoginEmail = ((EditText) findViewById(R.id.txtLoginEmail));
        txtLoginPassword = ((EditText) findViewById(R.id.txtLoginPassword));
        btSignUp = ((Button) findViewById(R.id.btSignUp));
        btLogin = ((Button) findViewById(R.id.btLogin));

        // Get My Activity
        MyActivity = LoginActivity.this;

        // Set Font
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        txtLoginEmail.setTypeface(typeface);
        txtLoginPassword.setTypeface(typeface);
        btLogin.setTypeface(typeface);
        btSignUp.setTypeface(typeface);

        // Log out if a customer is already logged in
        if (CustomerHelper.LoadCustomerInfo().IsLogin()) {
            CustomerHelper.RemoveCustomerInfo();
            CustomerHelper.RemovePassword();
            MyActivity.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();

        return super.onMenuItemSelected(featureId, item);
    }

    //
    //  Login Customer
    // [ Show Result Function Is : mUpdateTimeTask ]
    //
    public void Login(View view) {
        // A tap while the previous sign-in is still on its way sends nothing more
        if (JDownloader.isWaiting()) return;
        // Download Json
        JDownloader = new JsonDownloader(LoginActivity.this);
        // The credentials go in the request body, form-encoded, not in the URL
        JDownloader.FetchJson("customer/login", new KVList()
                .add("email", txtLoginEmail.getText().toString())
                .add("password", txtLoginPassword.getText().toString()));

        // Poll for the login result
        handler = new Handler();
        // The result is checked every 300 ms by mUpdateTimeTask.
        handler.postDelayed(mUpdateTimeTask, 300);
    }

    //
    //  Check And Show Login Result
    //
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Nothing is read until the downloader reports the reply is ready; until then the task
            // reposts itself.
            if (JDownloader.readyForDisplay()) {
                // get Temp String Json
                Log.d("LoginActivity_mUpdateTimeTask", JDownloader.getJsonResult());

                // Save Json to Customer Obj
                customerObj = new Customer();
                customerObj.Import(JDownloader.getJsonResult());

                if (customerObj != null) {
                    // An empty customer_id after Import means the server matched no customer.
                    if (!customerObj.getCustomer_id().equals("")) {
                        Toast.makeText(MyActivity, MyActivity.getString(R.string.LoginSuccess), Toast.LENGTH_SHORT).show();
                        //Save Customer Information
                        CustomerHelper.SavePassword(txtLoginPassword.getText().toString());
                        CustomerHelper.SaveCustomerInfo(customerObj);

                        // Redirect to Cart Activity if RedirectActivity string is cartsactivity
                        if (RedirectActivity.equals("cartsactivity")) {
                            // The cart opens before finish, so it takes the place of this screen.
                            Intent intent = new Intent(MyActivity, CartsActivity.class);
                            startActivity(intent);
                        }

                        // Close Activity
                        MyActivity.finish();

                    } else { //User Not Found
                        Toast.makeText(MyActivity, MyActivity.getString(R.string.LoginFailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d("LoginActivity_mUpdateTimeTask", "Obj null!");
                }
                // The reply has been handled; no further checks are scheduled.
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A reply that arrives after the screen has closed is not handled
        if (handler != null) handler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    //
    //  User Want new account
    //
    public void SignUp(View view) {
        startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
