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
import android.widget.Switch;
import android.widget.Toast;

import ir.solvezo.opencartapp.adapter.MySpinnerAdapter;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Address;
import ir.solvezo.opencartapp.model.Country;
import ir.solvezo.opencartapp.model.CountryList;
import ir.solvezo.opencartapp.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends BaseActivity {

    private Activity MyActivity;
    private Handler handler;
    private JsonDownloader JDownloader = new JsonDownloader(this);

    private EditText txtEditName;
    private EditText txtEditLastName;
    private EditText txtEditCompany;
    private EditText txtEditAddress1;
    private EditText txtEditAddress2;
    private EditText txtEditCity;
    private EditText txtEditPostCode;
    private Spinner txtEditCountry;
    private Spinner txtEditState;
    private Switch txtEditIsDefault;

    private Button btEdit;
    private android.graphics.Typeface typeface;
    public static Address SelectedAddress = new Address();

    private String AddressId = "";
    private String CustomerId = "";

    private String selectedCountryID = "";
    private String selectedZoneID = "";
    private int selectedCountryPosition = 0;
    private int selectedZonePosition = 0;

    private Customer loginObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        forceRTLIfSupported();
        setContentView(R.layout.activity_address_edit);
        super.onCreate(savedInstanceState);
        Lib.setTitle(this,getString(R.string.AddressAddEdit));

        //Binding -------------------------------
        txtEditName = (EditText) findViewById(R.id.txtEditName);
        txtEditLastName = (EditText) findViewById(R.id.txtEditLastName);
        txtEditCompany = (EditText) findViewById(R.id.txtEditCompany);
        txtEditAddress1 = (EditText) findViewById(R.id.txtEditAddress1);
        txtEditAddress2 = (EditText) findViewById(R.id.txtEditAddress2);
        txtEditCity = (EditText) findViewById(R.id.txtEditCity);
        txtEditPostCode = (EditText) findViewById(R.id.txtEditPostCode);
        txtEditCountry = (Spinner) findViewById(R.id.txtEditCountry);
        txtEditState = (Spinner) findViewById(R.id.txtEditState);
        txtEditIsDefault = (Switch) findViewById(R.id.txtEditIsDefault);

        btEdit = (Button) findViewById(R.id.btEdit);

        //-------------------------- Get Params -
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            AddressId = extras.getString("AddressId");
        }

        CustomerId = CustomerHelper.LoadCustomerInfo().getCustomer_id();

        MyActivity = this;

        //--------- Font -----------------------------
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        btEdit.setTypeface(typeface);
        txtEditName.setTypeface(typeface);
        txtEditLastName.setTypeface(typeface);
        txtEditCompany.setTypeface(typeface);
        txtEditAddress1.setTypeface(typeface);
        txtEditAddress2.setTypeface(typeface);
        txtEditCity.setTypeface(typeface);
        txtEditPostCode.setTypeface(typeface);
        txtEditIsDefault.setTypeface(typeface);


        if (!AddressId.equals("")) {
            txtEditName.setText(SelectedAddress.getFirstname());
            txtEditLastName.setText(SelectedAddress.getLastname());
            txtEditCompany.setText(SelectedAddress.getCompany());
            txtEditAddress1.setText(SelectedAddress.getAddress_1());
            txtEditAddress2.setText(SelectedAddress.getAddress_2());
            txtEditCity.setText(SelectedAddress.getCity());
            txtEditPostCode.setText(SelectedAddress.getPostcode());

            selectedCountryID = SelectedAddress.getCountry_id();
            selectedZoneID = SelectedAddress.getZone_id();

            txtEditIsDefault.setChecked((SelectedAddress.getIsdefault().equals("1")));
        } else {
            txtEditIsDefault.setChecked(true);
        }

        //--------------------------- Countries ---------------------

        JDownloader = new JsonDownloader(this);
        JDownloader.FetchJson("customer/getallcountryzone", new KVList());

        handler = new Handler();
        handler.postDelayed(mUpdateTimeTaskCountry, 1000);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                finish();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public void Save(View view) {

        Log.d("Address_CountryID", String.valueOf(selectedCountryID));
        Log.d("Address_ZoneID", String.valueOf(selectedZoneID));

        Boolean sub = true;
        if (sub && txtEditName.getText().toString().equals("")) sub = ShowError(getString(R.string.Name));
        if (sub && txtEditLastName.getText().toString().equals(""))
            sub = ShowError(getString(R.string.LastName));

        if (sub && txtEditAddress1.getText().toString().equals("")) sub = ShowError(getString(R.string.Address1));
        if (sub && txtEditCity.getText().toString().equals("")) sub = ShowError(getString(R.string.City));
        if (sub && txtEditPostCode.getText().toString().equals(""))
            sub = ShowError(getString(R.string.PostCode));
        if (sub && selectedCountryID.equals("")) sub = ShowError(getString(R.string.Country));
        if (sub && selectedZoneID.equals("")) sub = ShowError(getString(R.string.State));

        if (sub) {

            String json = "{\n" +
                    "\t\t\t\t\t'address_id': '" + AddressId + "',\n" +
                    "\t\t\t\t\t'customer_id': '" + CustomerId + "',\n" +
                    "\t\t\t\t\t'firstname': '" + escapeJson(txtEditName.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'lastname': '" + escapeJson(txtEditLastName.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'company': '" + escapeJson(txtEditCompany.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'address_1': '" + escapeJson(txtEditAddress1.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'address_2': '" + escapeJson(txtEditAddress2.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'city': '" + escapeJson(txtEditCity.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'postcode': '" + escapeJson(txtEditPostCode.getText().toString()) + "',\n" +
                    "\t\t\t\t\t'country_id': '" + selectedCountryID + "',\n" +
                    "\t\t\t\t\t'zone_id': '" + selectedZoneID + "',\n" +
                    "\t\t\t\t\t'isdefault': '" + (txtEditIsDefault.isChecked() ? "1" : "0") + "'\n" +
                    "\t\t}";
            json = json.replace("'", "\"");

            Intent data = new Intent();
            data.putExtra("AddressEditData", json);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    // Escapes user text for a JSON string value; apostrophes become \u0027 so the quote replacement above leaves them alone
    static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\u0027")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }


    private Boolean ShowError(String key) {
        Toast toast = Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", key), Toast.LENGTH_SHORT);

        toast.show();
        return false;
    }


    //________________________ Checking Updated Items ______________________________
    private Runnable mUpdateTimeTaskCountry = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                try {
                    GlobalVariables.allCountries = new CountryList();
                    GlobalVariables.allCountries.Import(JDownloader.getJsonResult());
                    FillDropDowns();
                } catch (Throwable ex) {
                    Log.d("signup_error", ex.getMessage());
                }
                FillDropDowns();
                handler.removeCallbacks(mUpdateTimeTaskCountry);
            } else {
                handler.postDelayed(this, 1000);
            }

        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(mUpdateTimeTaskCountry);
        super.onDestroy();
    }

    public void FillDropDowns() {
        List<String> spinnerArray = new ArrayList<String>();
        for (int i = 0; i < GlobalVariables.allCountries.size(); i++) {
            spinnerArray.add(GlobalVariables.allCountries.get(i).getName());

            if (selectedCountryID.equals(GlobalVariables.allCountries.get(i).getCountry_id())) {
                selectedCountryPosition = i;
            }
        }

        MySpinnerAdapter<String> adapter = new MySpinnerAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txtEditCountry.setAdapter(adapter);

        txtEditCountry.post(new Runnable() {
            @Override
            public void run() {
                txtEditCountry.setSelection(selectedCountryPosition);
            }
        });

        txtEditCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountryID = GlobalVariables.allCountries.get(position).getCountry_id();

                // A zone of another country is dropped; the new zone spinner then selects its own
                String zoneID = selectedZoneID;
                selectedZoneID = "";
                selectedZonePosition = 0;
                List<String> spinnerArray = new ArrayList<String>();
                for (int i = 0; i < GlobalVariables.allCountries.get(position).zones.size(); i++) {
                    spinnerArray.add(GlobalVariables.allCountries.get(position).zones.get(i).getName());

                    if (zoneID.equals(GlobalVariables.allCountries.get(position).zones.get(i).getZone_id())) {
                        selectedZonePosition = i;
                        selectedZoneID = zoneID;
                    }
                }

                MySpinnerAdapter<String> adapter = new MySpinnerAdapter<String>(parent.getContext(),
                        android.R.layout.simple_spinner_item, spinnerArray);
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
                    public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {
                        selectedZoneID = GlobalVariables.allCountries.get(position).zones.get(position2).getZone_id();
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }



}
