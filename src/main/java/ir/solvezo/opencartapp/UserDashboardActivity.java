/*
 * Shows the signed-in user's dashboard screen. onCreate forces a right-to-left layout, sets the
 * layout and title, and runs Lib.CheckAuthentication. Three public methods each start one account
 * screen (orders, wish list or addresses) on top of this one.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class UserDashboardActivity extends BaseActivity {

    private Handler handler;
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_userdashboard);
        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");

        Lib.setTitle(this,getString(R.string.MyDashboard));

        Lib.CheckAuthentication(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);


        return true;
    }

    /**
     * Every menu item, whatever its id, closes this screen before the default handling runs, so
     * the toolbar only works as a way back.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * The View parameter matches the signature Android needs for a handler named in a layout
     * onClick attribute; the method never reads it.
     */
    public void goToAllOrder(View v)
    {
        Intent intent = new Intent(this,AllOrdersActivity.class);
        startActivity(intent);
    }

    public void goToWishList(View v)
    {
        Intent intent = new Intent(this,WishListActivity.class);
        startActivity(intent);
    }

    public void goToAddresses(View v)
    {
        Intent intent = new Intent(this,AddressesActivity.class);
        startActivity(intent);
    }

    /**
     * Layout direction exists only from API 17 (JELLY_BEAN_MR1). On older devices the check skips
     * the call and the default direction stays.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
