/*
 * Shows the customer's wish list in a grid and adds or removes items through the productwishlist
 * API route. onCreate checks authentication, reads the customer id and an optional ProductId
 * extra, and starts one request: either a plain fetch, or an add that carries a JSON packet from
 * GetProductJsonPacket. mUpdateTimeTask then polls the downloader on the main thread every 300 ms
 * until its result is ready. It parses the result, shows any server message, and fills the grid or
 * shows the empty-list text. Each delete click starts a remove request on a new downloader and
 * restarts the same polling.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.adapter.WishListAdapter;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Cat;
import ir.solvezo.opencartapp.model.CatList;
import ir.solvezo.opencartapp.model.ProductList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListActivity extends BaseActivity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    ListView listView;
    BaseAdapter listSimpleAdapter;
    CatList listDataHeader;
    HashMap<Cat, CatList> listDataChild;
    CatList listDataHeaderWithoutChild;
    private Handler handler;
    Typeface typeface;
    Typeface typefacefancy;

    private JsonDownloader JDownloader = new JsonDownloader(this);
    /**
     * Holds this activity so the anonymous Runnable and click listener can pass it as a Context.
     */
    private Activity currentAct = this;
    private String ProductIdForAdd = "";
    private String CustomerID = "";
    private Activity MyActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_wishlist);
        super.onCreate(savedInstanceState);

        Lib.CheckAuthentication(this);
        Lib.setTitle(this,getString(R.string.WishList));


        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
        CustomerID = CustomerHelper.LoadCustomerInfo().getCustomer_id();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ProductIdForAdd = extras.getString("ProductId");
            extras.getString("ProductName");
        }


        JDownloader = new JsonDownloader(this);

        // An empty ProductId only fetches the list; otherwise the product is added, and the same
        // response is later parsed as the list to show.
        if(ProductIdForAdd.equals("")){
            JDownloader.FetchJson("productwishlist/getcustomerwishlist&customer_id="+CustomerID);
        }
        else{
            JDownloader.FetchJson("productwishlist/getcustomerwishlist&customer_id="+CustomerID+"&type=add", new KVList().add("data",GetProductJsonPacket(ProductIdForAdd,CustomerID)));
        }

        handler = new Handler();
        // Polling starts after 300 ms; the runnable keeps rescheduling itself until JDownloader
        // reports ready.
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
        finish();
        return super.onMenuItemSelected(featureId, item);
    }




    // Polls until the wishlist download is done, then shows the result
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // readyForDisplay is read from the JDownloader field, so after a delete click swaps in
            // a new downloader, the same runnable waits on that one.
            if (JDownloader.readyForDisplay()) {



                ProductList productlist = new ProductList();

                try {
                    JSONObject j = new JSONObject(JDownloader.getJsonResult());
                    // A response without "success" leaves productlist empty and falls through to
                    // the empty-list view; a JSONException does the same after logging.
                    if (j.has("success")) {
                        j.getString("success");
                        String message = j.getString("message");
                        productlist.Import(j.getString("list"));
                        if (!message.equals("") )
                            Toast.makeText(MyActivity, message, Toast.LENGTH_LONG).show();


                    }

                } catch (JSONException e) {
                    Log.d("WishList_Error",e.getMessage());
                }

                 if (productlist.size() > 0) {

                     GridView gridView = (GridView) findViewById(R.id.productListGridview);



                     WishListAdapter ProductlistAdapter = new WishListAdapter(currentAct, productlist);

                     ProductlistAdapter.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // The adapter must have stored the product id as a String tag on the
                             // clicked view, or this cast throws.
                             String productId = (String) v.getTag();

                             Log.d("WishlistActivity", "ProductView Detele clicked! " + productId);

                              JDownloader = new JsonDownloader(MyActivity);
                             JDownloader.FetchJson("productwishlist/getcustomerwishlist&customer_id="+CustomerID+"&type=remove", new KVList().add("data",GetProductJsonPacket(productId,CustomerID)));
                              // The new Handler replaces the field, so the removeCallbacks at the
                              // end of the next successful run acts on this handler.
                              handler = new Handler();
                             handler.postDelayed(mUpdateTimeTask, 300);
                         }
                     });


                     gridView.setAdapter(ProductlistAdapter);


                 } else {
                     ((GridView) findViewById(R.id.productListGridview)).setAdapter(null);
                     TextView tv = (TextView) findViewById(R.id.productlistNoItems);


                     tv.setVisibility(View.VISIBLE);
                     // These params only apply if the TextView's parent is a LinearLayout; they
                     // stretch the empty-list text to fill it.
                     LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                             LinearLayout.LayoutParams.MATCH_PARENT,
                             LinearLayout.LayoutParams.MATCH_PARENT);

                     tv.setLayoutParams(layoutParams);
                     tv.setTypeface(typeface);

                 }

                // Removes any pending posts of this runnable, so no stale poll runs after the
                // result has been shown.
                handler.removeCallbacks(mUpdateTimeTask);


            } else {


                // The result is not ready yet, so it checks again in 300 ms, with no limit on the
                // number of tries.
                handler.postDelayed(this, 300);
            }

        }
    };



    /**
     * Builds the body with single quotes, then turns every single quote into a double quote.
     * Product "42" and customer "7" give {  "product_id": "42",  "customer_id": "7" }. Any single
     * quote inside the ids is changed too.
     */
    private String GetProductJsonPacket(String ProductID, String targetCustomerID)
    {

        String jsonItem =
                "{  " +
                        "'product_id': '" + ProductID + "',  " +
                        "'customer_id': '" + targetCustomerID + "' " +
                        "}";

        jsonItem =  jsonItem.replace("'","\"");

        return jsonItem;
    }

    /**
     * Layout direction exists only from API 17; older devices keep their default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
