/*
 * Shows the store's contact details fetched from the page/getcontactinfo endpoint. onCreate starts
 * the request and schedules mUpdateTimeTask, which checks every 300 ms until the reply is ready.
 * It then copies eight string fields into the config_ values and their TextViews. CallDial later
 * uses the stored telephone, and onDestroy cancels any pending poll.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;

import org.json.JSONObject;

public class ContactUs extends BaseActivity {
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Handler handler;

    /**
     * These start empty and stay empty until the reply arrives, or for good if parsing fails
     * early. CallDial reads config_telephone, so a tap before then opens the dialer with no
     * number.
     */
    private String config_name = "";
    private String config_comment = "";
    private String config_telephone_title = "";
    private String config_telephone = "";
    private String config_email_title = "";
    private String config_email = "";
    private String config_address_title = "";
    private String config_address = "";
    private Typeface typeface;

    private TextView txtContactUsName;
    private TextView txtContactUsComment;
    private TextView txtContactUsTelTitle;
    private TextView txtContactUsTel;
    private TextView txtContactUsEmailTitle;
    private TextView txtContactUsEmail;
    private TextView txtContactUsAddressTitle;
    private TextView txtContactUsAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_contactus);
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        Lib.setTitle(this, getString(R.string.ContactUs));

        txtContactUsName = (TextView) findViewById(R.id.txtContactUsName);
        txtContactUsComment = (TextView) findViewById(R.id.txtContactUsComment);
        txtContactUsTelTitle = (TextView) findViewById(R.id.txtContactUsTelTitle);
        txtContactUsTel = (TextView) findViewById(R.id.txtContactUsTel);
        txtContactUsEmailTitle = (TextView) findViewById(R.id.txtContactUsEmailTitle);
        txtContactUsEmail = (TextView) findViewById(R.id.txtContactUsEmail);
        txtContactUsAddressTitle = (TextView) findViewById(R.id.txtContactUsAddressTitle);
        txtContactUsAddress = (TextView) findViewById(R.id.txtContactUsAddress);

        txtContactUsName.setTypeface(typeface);
        txtContactUsComment.setTypeface(typeface);
        txtContactUsTelTitle.setTypeface(typeface);
        txtContactUsTel.setTypeface(typeface);
        txtContactUsEmailTitle.setTypeface(typeface);
        txtContactUsEmail.setTypeface(typeface);
        txtContactUsAddressTitle.setTypeface(typeface);
        txtContactUsAddress.setTypeface(typeface);

        // The first readiness check comes 300 ms after the request starts.
        JDownloader.FetchJson("page/getcontactinfo");
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 300);
    }

    /**
     * Every key must be present. A missing one makes getString throw, the fields not yet read keep
     * their earlier values, and the error is only logged. Only the address is parsed as HTML, so
     * its markup is rendered instead of shown as text.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                try {
                    JSONObject jObject = new JSONObject(JDownloader.getJsonResult());
                    config_name = jObject.getString("config_name");
                    config_comment = jObject.getString("config_comment");
                    config_telephone_title = jObject.getString("config_telephone_title");
                    config_telephone = jObject.getString("config_telephone");
                    config_email_title = jObject.getString("config_email_title");
                    config_email = jObject.getString("config_email");
                    config_address_title = jObject.getString("config_address_title");
                    config_address = jObject.getString("config_address");

                    txtContactUsName.setText(config_name);
                    txtContactUsComment.setText(config_comment);
                    txtContactUsTelTitle.setText(config_telephone_title);
                    txtContactUsTel.setText(config_telephone);
                    txtContactUsEmailTitle.setText(config_email_title);
                    txtContactUsEmail.setText(config_email);
                    txtContactUsAddressTitle.setText(config_address_title);
                    txtContactUsAddress.setText(Html.fromHtml(config_address));
                } catch (Throwable t) {
                    Log.d("contactus_error", t.getMessage());
                }

                // Removes any queued duplicate, so polling stops once the reply is handled.
                handler.removeCallbacks(mUpdateTimeTask);
            } else //try again later if data not ready again
            {
                handler.postDelayed(this, 300);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any menu item, not only refresh, closes the screen.
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    public void CallDial(View v) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + config_telephone));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops a poll still pending when the activity is destroyed, so it cannot write to views
        // of a screen that is gone.
        handler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    //Properly support RTL directly on version 4.2 or higher
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        // Mirrors the window right-to-left on API 17 and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
