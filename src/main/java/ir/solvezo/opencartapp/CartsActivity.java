/*
 * Shows the signed-in customer's cart, adding a product first when one is passed in. onCreate
 * reads the optional product from the intent extras, and FillProductList loads the stored customer
 * and sends any offline cart to the server. FillProductList_callback polls the JsonDownloader
 * every 300 ms until it is ready, then takes the customer and cart from the reply. If a product
 * was passed in, it is added and SyncCartsWithServer sends the cart again and polls its own
 * callback. Both paths start setImgUrlText's download thread, and downloadImage_callback then
 * polls every second until the images are ready before binding CartsListAdapter or showing the
 * empty-cart message.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.adapter.CartsListAdapter;
import ir.solvezo.opencartapp.baseview.BaseCartsActivity;
import ir.solvezo.opencartapp.customcontrol.LoadingHelper;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Customer;
import ir.solvezo.opencartapp.model.Product;
import ir.solvezo.opencartapp.model.ProductList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fills user Carts Items
 *
 */
public class CartsActivity extends BaseCartsActivity
{
    /**
     * Loaded from the stored customer and replaced by any non-empty id in a server reply; sent as
     * cid in every updatecarts request.
     */
    private String CustomerId=""; // Id of Customer from server
    private Button cartsRefreshBt, cartsCheckoutBt; // 2 Button
    /**
     * An empty AddProductId means the cart is only shown; AddProductQty is parsed as an integer
     * when the product is added, so it defaults to 1.
     */
    private String AddProductId="", AddProductOption="", AddProductQty="1";
    private Handler handler; // Handler for Run
    final Context MyContext = this; // Context of current object
    final CartsActivity MyCartsActivity = this; // this obj
    private JsonDownloader JDownloader = new JsonDownloader(this); // object for get json
    private Typeface typeface; // object for use font in Control
    /**
     * scs is made from email by Lib.GenerateToken in FillProductList, and both are sent with each
     * request.
     */
    private String email="", scs="";
    private BaseAdapter listAdapter;
    /**
     * Synchronized because the download thread adds to it while the main thread reads its size in
     * downloadImage_callback.
     */
    private List<String> ImgURLs= Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout direction is set on the decor view before the content view is inflated.
        forceRTLIfSupported();
        setContentView(R.layout.activity_carts);
        super.onCreate(savedInstanceState);
        Lib.CheckAuthentication(this); // auto check user authentication (for enable/disable action)
        Lib.setTitle(this, getString(R.string.shopingcarts));

        // Connect to Controls
        cartsRefreshBt = (Button)findViewById(R.id.cartsRefreshBt);
        cartsCheckoutBt = (Button)findViewById(R.id.cartsCheckoutBt);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf"); // set fonts
        cartsRefreshBt.setTypeface(typeface); // set fa font to Refresh carts Button
        cartsCheckoutBt.setTypeface(typeface);

        // Receiving Params from Previous Activity
        Bundle extras = getIntent().getExtras();
        // Without extras the defaults stay, so no product is added.
        if(extras != null)
        {
            AddProductId = extras.getString("ProductId");
            AddProductOption = extras.getString("ProductOption");
            AddProductQty = extras.getString("ProductQty");
            Log.d("Carts_AddProductId", AddProductId);
        }

        // first call ProductList() to fill List
        FillProductList();
    }

    // Customize Action Bar Menu
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Use Common layout of productlist and productdetail
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // Any menu item, whichever is chosen, closes the activity.
        finish(); // finish Activity
        return super.onMenuItemSelected(featureId, item);
    }

    // Import images in advanced
    public void setImgUrlText(final ProductList _CartsProduct)
    {
        // Each image URL is BaseURL plus getImagePreLink plus the Base64 image path, with a 240 by
        // 240 size requested.
        final String imgUrlText = getString(R.string.BaseURL);
        LinearLayout ll = (LinearLayout)findViewById(R.id.activityCarts);
        // Only this list's URLs count towards its readiness
        ImgURLs.clear();

        // Downloads run on a new thread so the main thread can keep polling; the Bitmap each call
        // returns is not used here, and only ImgURLs records progress.
        Runnable downloadImages_runnable = new Runnable() 
        {
            @Override
            public void run()
            {
                for(Product p : _CartsProduct)
                {
                    String ImgUrl = imgUrlText+JsonDownloader.getImagePreLink+Lib.ConvertUrlToBase64(p.getImage())+"&width=240&height=240";
                    doDownloadPic(ImgUrl);
                    // The URL is recorded even when its download failed, because doDownloadPic
                    // returns null instead of throwing.
                    ImgURLs.add(ImgUrl);
                }

                // Clearing the shared Loading flag is one of the two conditions
                // downloadImage_callback waits for.
                if(ImgURLs.size() >= _CartsProduct.size()) {
                    Log.d("CartsListAdapter_setImgUrlText", "LoadingOff");
                    GlobalVariables.loadingHelper.Loading = false;
                }
            }
        };
        new Thread(downloadImages_runnable).start();
    }
    public Bitmap doDownloadPic(String sUrl)
    {
        Bitmap result = null;
        // Any exception is logged and null is returned, so one failing image does not stop the
        // loop over the cart.
        try {
            result = DownloadImg.downloadFile(sUrl);
        } catch (Exception e) {
            Log.d("CartsActivity_doDownloadPic_Error", " " + e.getMessage());
        }
        return result;
    }


    // Sync Carts with server
    private void SyncCartsWithServer(Boolean withUpdate)
    {
        // The current cart is exported and then Base64-encoded so its special characters survive
        // in the URL.
        String carts = CartsProduct.Export();
        JDownloader = new JsonDownloader(this);
        Log.d("CartsActivity_SyncCartsWithServer", carts);

        // Use Base64 to save all special chars
        carts = Lib.ConvertUrlToBase64(carts);

        // withupdate is 1 or 0 from the argument; both callers in this class pass true.
        String URL = "customer/updatecarts&email=" + email + "&scs=" + scs + "&cid=" + CustomerId
                + "&withupdate=" + (withUpdate? "1" : "0") + "&carts=" + carts;

        JDownloader.FetchJson(URL, new KVList(), true);
        handler = new Handler();
        // Polling starts 300 ms later and repeats every 300 ms until the reply is ready.
        handler.postDelayed(SyncCartsWithServer_callback, 300);
    }
    // after send to server
    private Runnable SyncCartsWithServer_callback = new Runnable()
    {
        public void run()
        {
            if(JDownloader.readyForDisplay())
            {
                Customer customer;
                Log.d("CartsActivity_SyncCartsWithServer_callback", JDownloader.getJsonResult());

                // Load _Carts from Json
                customer = new Customer(); // Create new object for reset _Carts
                customer.Import(JDownloader.getJsonResult());
                // A reply without a customer id leaves the stored customer and cart unchanged, but
                // the images are still fetched for the current cart.
                if(!customer.getCustomer_id().equals(""))
                {
                    CustomerHelper.SaveCustomerInfo(customer);
                    CustomerId = customer.getCustomer_id();
                    CartsProduct = customer.getCarts(); // first clear previous carts
                }
                setImgUrlText(CartsProduct);

                // Removes any queued copy of this runnable before image polling starts.
                handler.removeCallbacks(SyncCartsWithServer_callback);

                handler = new Handler();
                handler.postDelayed(downloadImage_callback, 300);
            }
            else
                handler.postDelayed(this, 300);
        }
    };

    // First load Products info (Add & List)
    private void FillProductList()
    {
        // get customer info.
        Customer customer = CustomerHelper.LoadCustomerInfo();
        // The stored cart is kept as the fallback if the server reply carries no customer id.
        CustomerId = customer.getCustomer_id();
        CartsProduct = customer.getCarts();
        email = customer.getEmail();
        scs = Lib.GenerateToken(email);

        // A new LoadingHelper is stored globally; the download thread clears its Loading flag and
        // downloadImage_callback reads it.
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();

        JDownloader = new JsonDownloader(this);

        // send offline carts (if any) to server
        String URL;
        // When offline cart items exist they are sent with withupdate=1; otherwise an empty cart
        // is sent with withupdate=0.
        ProductList products = CustomerHelper.LoadCartsOffline().getCarts();
        if(products.size()>0)
        {
            String carts = products.Export();
            carts = Lib.ConvertUrlToBase64(carts);
            // The random t value, between 0 and 50000, makes each request URL differ.
            URL = "customer/updatecarts&email=" + email + "&scs=" + scs + "&cid=" + CustomerId
                    + "&withupdate=1&carts=" + carts + "&t=" + Math.random() * 50000;
        }
        else
        {
            URL = "customer/updatecarts&email=" + email + "&scs=" + scs + "&cid=" + CustomerId
                    + "&withupdate=0&carts=&t=" + Math.random() * 50000;
        }

        JDownloader.FetchJson(URL, new KVList(), true);
        handler = new Handler();
        handler.postDelayed(FillProductList_callback, 300);
    }
    // after callback from server, set objects
    private Runnable FillProductList_callback = new Runnable()
    {
        public void run()
        {
            if(JDownloader.readyForDisplay())
            {
                Customer customer;
                Log.d("CartsActivity_FillProductList_callback", JDownloader.getJsonResult());

                // Load _Carts from Json
                customer = new Customer(); // Create new object for reset _Carts
                String ErrorResult = customer.Import(JDownloader.getJsonResult());
                // Import returns an error text, empty on success; a non-empty one is shown as a
                // toast but processing continues.
                if (!ErrorResult.equals(""))
                    Toast.makeText(MyContext, ErrorResult, Toast.LENGTH_LONG).show();

                // update customer info (first fill or after re-fill to set new CustomerId for guest)
                if(!customer.getCustomer_id().equals(""))
                {
                    // save customer info to file
                    CustomerHelper.SaveCustomerInfo(customer);
                    CustomerId = customer.getCustomer_id();
                    CartsProduct = customer.getCarts(); // first clear previous carts
                    // The offline data is removed only after the server has returned a customer
                    // id.
                    CustomerHelper.RemoveCustomerInfoOffline();
                }
                // This fetches images for the cart before the new product is added;
                // SyncCartsWithServer fetches them again for the updated cart.
                setImgUrlText(CartsProduct);

                // finally sync the new product in carts with server
                if(!AddProductId.equals(""))
                {
                    Product p = new Product();
                    p.setProduct_id(AddProductId);
                    p.setOption(AddProductOption);
                    // For example, a ProductQty of "3" gives a count of 3; AddUnique then adds the
                    // product or updates the one already in the cart.
                    p.setCount(Integer.parseInt(AddProductQty));
                    CartsProduct.AddUnique(p); // add or update new product

                    // The sync runs its own polling chain, which ends by posting
                    // downloadImage_callback, so it is not posted on this branch.
                    SyncCartsWithServer(true);
                }
                else // show user carts
                {
                    handler = new Handler();
                    handler.postDelayed(downloadImage_callback, 300);
                }
                handler.removeCallbacks(FillProductList_callback);
            }
            else
            {
                handler.postDelayed(this, 300);
            }
        }
    };
    private Runnable downloadImage_callback = new Runnable()
    {
        public void run()
        {
            // Both conditions must hold; for example, a 3-item cart waits until the Loading flag
            // is off and ImgURLs holds 3 URLs.
            if(!GlobalVariables.loadingHelper.Loading && ImgURLs.size()>=CartsProduct.size())
            {
                Log.d("CartsActivity_mUpdateTimeTask1_run", String.valueOf(CartsProduct.size()));
                ListView listViewCarts = (ListView) findViewById(R.id.cartsListView);

                // check carts items
                if(CartsProduct.size()>0)
                {
                    // The adapter is given this activity as well as the context.
                    listAdapter = new CartsListAdapter(MyContext, MyCartsActivity);
                    listViewCarts.setAdapter(listAdapter);
                    GlobalVariables.loadingHelper.stop();
                }
                else
                {
                    TextView tvMessage = (TextView)findViewById(R.id.cartsNoItems);
                    tvMessage.setVisibility(View.VISIBLE);
                    // The no-items message is stretched to fill the layout.
                    tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    tvMessage.setTypeface(typeface);
                }

                handler.removeCallbacks(downloadImage_callback);
            }
            else
                handler.postDelayed(this, 1000);
        }
    };

    public void CheckOutClick(View view)
    {
        Intent intent;
        // Checkout continues to the address step.
        intent = new Intent(this, CheckoutAddressActivity.class);
        startActivity(intent);
    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
    }

    // Click on RefreshCarts for Load items from server
    @Override
    public void RefreshCarts(View view)
    {
        // re-fill Product list from server
        SyncCartsWithServer(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists only from API 17, so older versions keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


}
