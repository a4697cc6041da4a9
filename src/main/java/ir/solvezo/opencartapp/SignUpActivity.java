/*
 * Shows a registration form, fills its country and state spinners from a list fetched from the
 * server, and sends the filled form as one JSON string to the sign-up endpoint. Each network call
 * goes through a JsonDownloader, and a Handler then polls readyForDisplay until a result arrives.
 * mUpdateTimeTaskCountry loads the country list into GlobalVariables.allCountries and builds the
 * spinners, and mUpdateTimeTask reads the sign-up reply. The spinner listeners keep
 * selectedCountryID and selectedZoneID current, and SignUp reads them when it validates. On a
 * reply whose success is "1" the screen closes, first opening LoginActivity with the redirect
 * extra if one was passed in.
 */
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ir.solvezo.opencartapp.adapter.MySpinnerAdapter;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.CountryList;
import ir.solvezo.opencartapp.model.Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    /**
     * Replaced with a fresh downloader for each request in onCreate and SignUp, so the polling
     * runnables read the result of the latest request.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    /**
     * Drives both polling runnables; SignUp replaces it before it posts the sign-up poll.
     */
    private Handler handler;

    private Spinner txtSignUpCountry,txtSignUpState;
    /**
     * Empty until the user picks an item in the matching spinner; SignUp treats an empty value as
     * not chosen.
     */
    private String selectedCountryID = "",selectedZoneID="";
    private EditText txtSignUpName,txtSignUpLastName,txtSignUpEmail,txtSignUpPhone,txtSignUpFax,txtSignUpCompany,txtSignUpAddress1,txtSignUpAddress2,txtSignUpCity,txtSignUpPostCode,txtSignUpPassword,txtSignUpPasswordRepeat;
    private Activity MyActivity;
    private Button btSignUp;
    private Typeface typeface;
    private Customer loginObj;
    /**
     * Passed on to LoginActivity after a successful sign-up; a null or empty value means no login
     * screen is opened.
     */
    private String RedirectActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies right-to-left layout on API 17 and above before the content view is set.
        forceRTLIfSupported();
        setContentView(R.layout.activity_signup);
        // The base class's onCreate runs only after the layout is in place.
        super.onCreate(savedInstanceState);

        Lib.setTitle(this,getString(R.string.SignUp));
        // Holds the optional "redirect" extra; a missing key leaves null, which the success path
        // treats the same as an empty value.
        Bundle bd = getIntent().getExtras();
        if (bd != null){
            this.RedirectActivity = bd.getString("redirect");
        }

        txtSignUpName = findViewById(R.id.txtSignUpName);
        txtSignUpLastName = findViewById(R.id.txtSignUpLastName);
        txtSignUpEmail = findViewById(R.id.txtSignUpEmail);
        txtSignUpPhone = findViewById(R.id.txtSignUpPhone);
        txtSignUpFax = findViewById(R.id.txtSignUpFax);
        txtSignUpCompany = findViewById(R.id.txtSignUpCompany);
        txtSignUpAddress1 = findViewById(R.id.txtSignUpAddress1);
        txtSignUpAddress2 = findViewById(R.id.txtSignUpAddress2);
        txtSignUpCity = findViewById(R.id.txtSignUpCity);
        txtSignUpPostCode = findViewById(R.id.txtSignUpPostCode);
        txtSignUpPassword = findViewById(R.id.txtSignUpPassword);
        txtSignUpPasswordRepeat = findViewById(R.id.txtSignUpPasswordRepeat);
        txtSignUpCountry = findViewById(R.id.txtSignUpCountry);
        txtSignUpState = findViewById(R.id.txtSignUpState);
        btSignUp = findViewById(R.id.btSignUp);

        MyActivity = this;

        //use custom font
        typeface = Typeface.createFromAsset(getAssets(),  "customfont.ttf");
        // Every button and text field gets the asset font; the two spinners are not given it here.
        btSignUp.setTypeface(typeface);
        txtSignUpName.setTypeface(typeface);
        txtSignUpLastName.setTypeface(typeface);
        txtSignUpEmail.setTypeface(typeface);
        txtSignUpPhone.setTypeface(typeface);
        txtSignUpFax.setTypeface(typeface);
        txtSignUpCompany.setTypeface(typeface);
        txtSignUpAddress1.setTypeface(typeface);
        txtSignUpAddress2.setTypeface(typeface);
        txtSignUpCity.setTypeface(typeface);
        txtSignUpPostCode.setTypeface(typeface);
        txtSignUpPassword.setTypeface(typeface);
        txtSignUpPasswordRepeat.setTypeface(typeface);

        //get all countries & zones
        JDownloader = new JsonDownloader(this);
        // Requests all countries with their zones, with an empty KVList.
        JDownloader.FetchJson("customer/getallcountryzone",new KVList());
        handler = new Handler();
        // First check comes after one second, and mUpdateTimeTaskCountry reposts itself every
        // second until the download is ready.
        handler.postDelayed(mUpdateTimeTaskCountry, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);

        // Returning true makes the inflated toolbar menu show.
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // The refresh item closes the sign-up screen rather than reloading it.
        if (item.getItemId() == R.id.action_refresh){
            this.finish();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Polls the sign-up request every 300 ms. When a reply is ready, it shows the server's message
     * if the JSON has a "success" key. A reply without that key, or one that fails to parse,
     * leaves isSuccess at "false", so the form stays open for another try.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            String isSuccess = "false";

            if (JDownloader.readyForDisplay()) {
                Log.d("SignupActivity_mUpdate",JDownloader.getJsonResult());

                try {
                    JSONObject tmp = new JSONObject(JDownloader.getJsonResult());

                    if (tmp.has("success")){
                        isSuccess = tmp.getString("success");
                        String message = tmp.getString("message");
                        Toast.makeText(MyActivity,message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable e) {
                    Log.d("signup_error", e.getMessage());
                }

                // Only the string "1" counts: {"success":"1","message":"..."} closes the screen,
                // while "0" or "true" keeps it open.
                if (isSuccess.toLowerCase().equals("1")){
                    if (RedirectActivity != null && !RedirectActivity.equals("")){
                        Intent intent = new Intent(MyActivity, LoginActivity.class);
                        intent.putExtra("redirect", RedirectActivity);
                        startActivity(intent);
                    }

                    MyActivity.finish();
                }
                // Stops further polling once a reply has been handled, and clears any repost still
                // pending.
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Polls every second for the country list. When it is ready, it rebuilds
     * GlobalVariables.allCountries from the JSON and fills the spinners. A parse error is logged,
     * and the spinners are still filled from whatever the list holds.
     */
    private  Runnable mUpdateTimeTaskCountry = new Runnable() {
        public void run() {

            if (JDownloader.readyForDisplay()) {

                try {
                    // A new CountryList replaces any list left from earlier, so the spinners show
                    // this download.
                    GlobalVariables.allCountries = new CountryList();
                    GlobalVariables.allCountries.Import(JDownloader.getJsonResult());
                    FillDropDowns();
                } catch (Throwable e) {
                    Log.d("signup_error", e.getMessage());
                }

                FillDropDowns();
                handler.removeCallbacks(mUpdateTimeTaskCountry);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void Login(View v){

    }

    /**
     * Button handler that validates the required fields in a fixed order, stopping at the first
     * empty one, and separately checks that the two passwords match. If every check passes, it
     * sends the sign-up request and starts polling for its reply.
     */
    public void SignUp(View v){
        // A tap while the previous sign-up is still on its way sends nothing more
        if (JDownloader.isWaiting()) return;

        Log.d("SignUp_CountryID",String.valueOf(this.selectedCountryID));
        Log.d("SignUp_ZoneID",String.valueOf(this.selectedZoneID));

        // Each check runs only while Checker is still true, so at most one "please fill" toast
        // appears, for the first empty field in this order. Fax, company and the second address
        // line are optional.
        Boolean Checker = true;
        if (Checker && txtSignUpName.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.Name));
        if (Checker && txtSignUpLastName.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.LastName));
        if (Checker && txtSignUpEmail.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.Email));
        if (Checker && txtSignUpPhone.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.Phone));
        if (Checker && txtSignUpAddress1.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.Address1));
        if (Checker && txtSignUpCity.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.City));
        if (Checker && txtSignUpPostCode.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.PostCode));
        if (Checker && txtSignUpPassword.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.Password));
        if (Checker && txtSignUpPasswordRepeat.getText().toString().equals(""))
            Checker = ShowError(getString(R.string.PasswordRepeat));
        // Country and state come from spinner selections, not text fields; an empty value means
        // the listener never set one.
        if (Checker && this.selectedCountryID.equals(""))
            Checker = ShowError(getString(R.string.Country));
        if (Checker && this.selectedZoneID.equals(""))
            Checker = ShowError(getString(R.string.State));

        // Runs whatever the earlier checks gave; a mismatch blocks sending and shows its own
        // toast.
        if (!txtSignUpPassword.getText().toString().equals(txtSignUpPasswordRepeat.getText().toString()))
        {
            Checker = false;
            Toast.makeText(MyActivity,getString(R.string.PasswordAndPasswordRepeatNotMatch), Toast.LENGTH_SHORT).show();
        }

        if (Checker){
            // values are quoted and escaped so user input cannot break the JSON
            String data = "{\n" +
                    "\t\t\t\"firstname\": " + JSONObject.quote(txtSignUpName.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"lastname\": " + JSONObject.quote(txtSignUpLastName.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"email\": " + JSONObject.quote(txtSignUpEmail.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"password\": " + JSONObject.quote(txtSignUpPassword.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"telephone\": " + JSONObject.quote(txtSignUpPhone.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"fax\": " + JSONObject.quote(txtSignUpFax.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"company\": " + JSONObject.quote(txtSignUpCompany.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"address_1\": " + JSONObject.quote(txtSignUpAddress1.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"address_2\": " + JSONObject.quote(txtSignUpAddress2.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"city\": " + JSONObject.quote(txtSignUpCity.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"postcode\": " + JSONObject.quote(txtSignUpPostCode.getText().toString()) + ",\n" +
                    "\t\t\t\t\t\"country_id\": " + JSONObject.quote(this.selectedCountryID) + ",\n" +
                    "\t\t\t\t\t\"zone_id\": " + JSONObject.quote(this.selectedZoneID) + "\n" +
                    "\t\t}";

            // A fresh downloader for this request lets mUpdateTimeTask read this reply and lets
            // isWaiting reflect this call.
            JDownloader = new JsonDownloader(this);
            // The whole form travels as one "data" parameter holding the JSON string, with
            // country_id and zone_id sent as quoted strings.
            JDownloader.FetchJson("customer/signup", new KVList().add("data", data));

            handler = new Handler();
            // First check comes after 300 ms, and the runnable reposts itself until the reply is
            // ready.
            handler.postDelayed(mUpdateTimeTask, 300);

        }
    }

    /**
     * Shows the PleaseFillX text with every lowercase "x" in it replaced by the field name. It
     * returns false so callers can assign the result straight to Checker.
     */
    private Boolean ShowError(String message){
        Toast.makeText(MyActivity,getString(R.string.PleaseFillX).replace("x",message), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Builds the country spinner from GlobalVariables.allCountries and attaches its listener, so
     * it must run after that list has been imported. Selecting a country rebuilds the state
     * spinner from that country's zones.
     */
    public void FillDropDowns(){

        //fill country
        List<String> values = new ArrayList<String>();
        for(int i = 0;i < GlobalVariables.allCountries.size();i ++){
            values.add(GlobalVariables.allCountries.get(i).getName());
        }
        MySpinnerAdapter arrayAd = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, values);
        arrayAd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txtSignUpCountry.setAdapter(arrayAd);

        //set country spinner event
        txtSignUpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int countryPosition, final long id) {

                // Picking a country rebuilds the zone spinner. The zone ID is cleared until the
                // new zone spinner fires its own selection, so a country without zones has none.
                selectedCountryID = GlobalVariables.allCountries.get(countryPosition).getCountry_id();
                selectedZoneID = "";

                List<String> values = new ArrayList<String>();
                // The zone names are rebuilt from scratch on each country pick, so the state
                // spinner never keeps zones of the previous country.
                for(int i = 0;i < GlobalVariables.allCountries.get(countryPosition).zones.size();i ++){
                    values.add(GlobalVariables.allCountries.get(countryPosition).zones.get(i).getName());
                }
                MySpinnerAdapter arrayAd = new MySpinnerAdapter(parent.getContext(), android.R.layout.simple_spinner_item, values);
                arrayAd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                txtSignUpState.setAdapter(arrayAd);

                //zone select listener
                txtSignUpState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int zonePosition, long id) {
                        selectedZoneID = GlobalVariables.allCountries.get(countryPosition).zones.get(zonePosition).getZone_id();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * setLayoutDirection exists only from API 17, hence the runtime check; older devices keep
     * their default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
