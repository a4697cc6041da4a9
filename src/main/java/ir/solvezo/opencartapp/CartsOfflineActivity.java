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
 * Fills Offline Carts Items
 *
 */
public class CartsOfflineActivity extends BaseCartsActivity
{
    /**
     * Not set anywhere in this class; guest carts are sent without a customer id.
     */
    private String CustomerId=""; // Id of Customer from server
    private Button cartsRefreshBt, cartsCheckoutBt; // 2 Button
    /**
     * Defaults mean no product to add and a quantity of 1; a non-null extras bundle overwrites
     * them.
     */
    private String AddProductId="", AddProductOption="", AddProductQty="1";
    private Handler handler; // Handler for Run
    final Context MyContext = this; // Context of current object
    final CartsOfflineActivity MyCartsActivity = this; // this obj
    private JsonDownloader JDownloader = new JsonDownloader(this); // object for get json
    private Typeface typeface; // object for use font in Control
    private String email="", scs="";
    private BaseAdapter listAdapter;
    private List<String> ImgURLs= Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before setContentView so the decor view is already right-to-left when the layout is
        // inflated.
        forceRTLIfSupported();
        setContentView(R.layout.activity_carts);
        super.onCreate(savedInstanceState);
        Lib.setTitle(this, getString(R.string.shopingcarts));

        // Connect to Controls
        cartsRefreshBt = (Button)findViewById(R.id.cartsRefreshBt);
        cartsCheckoutBt = (Button)findViewById(R.id.cartsCheckoutBt);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf"); // set fonts
        cartsRefreshBt.setTypeface(typeface); // set fa font to Refresh carts Button
        cartsCheckoutBt.setTypeface(typeface);

        // Receiving Params from Previous Activity
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            AddProductId = extras.getString("ProductId");
            AddProductOption = extras.getString("ProductOption");
            AddProductQty = extras.getString("ProductQty");
            Log.d("Carts_AddProductId", AddProductId);
        }

        // first call ProductList() to fill List
        FillProductList(false);
    }

    // Customize Action Bar Menu
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Use Common layout of productlist and productdetail
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    
    /**
     * Any menu item closes the screen, whichever item was chosen.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        finish(); // finish Activity
        return super.onMenuItemSelected(featureId, item);
    }

    // Import images in advanced
    public void setImgUrlText(final ProductList _CartsProduct)
    {
        final String imgUrlText = getString(R.string.BaseURL);
        LinearLayout ll = (LinearLayout)findViewById(R.id.activityCarts);
        // Only this list's URLs count towards its readiness
        ImgURLs.clear();

        Runnable downloadImages_runnable = new Runnable()
        {
            @Override
            public void run()
            {
                for(Product p : _CartsProduct)
                {
                    String absAddr = imgUrlText+JsonDownloader.getImagePreLink+Lib.ConvertUrlToBase64(p.getImage())+"&width=240&height=240";
                    doDownloadPic(absAddr);
                    ImgURLs.add(absAddr);
                }
                if(ImgURLs.size() >= _CartsProduct.size()) {
                    Log.d("CartsListAdapter", "LoadingOff");
                    GlobalVariables.loadingHelper.Loading = false;
                }
            }
        };
        new Thread(downloadImages_runnable).start();
    }
    /**
     * Returns null when the download throws; the error is only logged.
     */
    public Bitmap doDownloadPic(String sUrl)
    {
        Bitmap result = null;
        try {
            result = DownloadImg.downloadFile(sUrl);
        } catch (Exception e) {
            Log.d("CartsActivity_Error", " " + e.getMessage());
        }
        return result;
    }

    // get carts info.
    private void FillProductList(Boolean fromRefreshBtClick)
    {
        // On first load the cart is read from the local file, and a product passed in by the
        // previous screen is added to it.
        if(!fromRefreshBtClick)
        {
            // get carts from local file
            CartsProduct = CustomerHelper.LoadCartsOffline().getCarts();
            Log.d("SaveCustomerInfoOffline0", "test!"+CartsProduct.Export());

            // finally add product to carts
            if(!AddProductId.equals(""))
            {
                Product p = new Product();
                p.setProduct_id(AddProductId);
                p.setOption(AddProductOption);
                // Throws NumberFormatException when the ProductQty extra is not a whole number.
                p.setCount(Integer.parseInt(AddProductQty));
                CartsProduct.AddUnique(p); // add or update new product
                // Clearing the id stops the same product from being added again by a later load.
                AddProductId = ""; // after state add product, stop of addproduct
            }
        }

        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();

        JDownloader = new JsonDownloader(this);
        // Sync Carts With Server
        String carts = CartsProduct.Export();
        Log.d("CartsActivity_SyncCartsWithServer", carts);

        // Use Base64 to save all special chars
        carts = Lib.ConvertUrlToBase64(carts);


        // The guest endpoint needs only the Base64 cart; the random t value keeps every URL
        // different so no cached reply is returned.
        String URL = "customer/updatecartsforguest&carts=" + carts + "&t=" + Math.random() * 50000;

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
                // Load _Carts from Json
                customer = new Customer(); // Create new object for reset _Carts
                String ErrorResult = customer.Import(JDownloader.getJsonResult());
                // The server reply replaces the whole in-memory cart and is saved to the file,
                // unless Import reported an error; then the cart held here and in the file stays.
                if (!ErrorResult.equals(""))
                    Toast.makeText(MyContext, ErrorResult, Toast.LENGTH_LONG).show();
                else {
                    CartsProduct = customer.getCarts(); // first clear previous carts
                    CustomerHelper.SaveCartsOffline(customer);
                }

                // finally show user carts
                setImgUrlText(CartsProduct);

                handler = new Handler();
                handler.postDelayed(downloadImage_callback, 300);
                handler.removeCallbacks(FillProductList_callback);
            }
            else
                handler.postDelayed(this, 300);
        }
    };
    private Runnable downloadImage_callback = new Runnable()
    {
        public void run()
        {
            // Waits until the image thread clears the loading flag and every item has a URL,
            // checking once a second.
            if(!GlobalVariables.loadingHelper.Loading && ImgURLs.size()>=CartsProduct.size())
            {
                ListView listViewCarts = (ListView) findViewById(R.id.cartsListView);

                // check carts items
                if(CartsProduct.size()>0)
                {
                    // set list adapter
                    listAdapter = new CartsListAdapter(MyContext, MyCartsActivity);
                    listViewCarts.setAdapter(listAdapter);
                    GlobalVariables.loadingHelper.stop();
                }
                else
                {
                    TextView tvMessage = (TextView)findViewById(R.id.cartsNoItems);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    tvMessage.setTypeface(typeface);
                }

                handler.removeCallbacks(downloadImage_callback);
            }
            else
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Linked from the layout; guests go to the offline address step.
     */
    public void CheckOutClick(View view)
    {
        Intent intent;
        intent = new Intent(this, AddressOfflineActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
    }

    // Click on RefreshCarts for Load items from server
    @Override
    public void RefreshCarts(View view)
    {
        // Sends the current cart again instead of reading the local file.
        FillProductList(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
