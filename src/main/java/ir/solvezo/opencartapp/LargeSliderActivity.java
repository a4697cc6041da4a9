/*
 * Shows a product's images full screen in a WebView slider, with a right-to-left layout. onCreate
 * reads the starting index and product name from the intent extras. It then builds the slider page
 * from the static ProductDetailActivity.imageURLList and loads it against the bundled sliderHtml
 * assets, with every link tap swallowed. Any menu item closes the screen.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.solvezo.opencartapp.adapter.ImageSliderManager;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.ProductHorizentalList;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class LargeSliderActivity extends BaseActivity {

    private WebView webViewDetailImages;
    private String Index = "";
    private ProductHorizentalList productRelatedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before setContentView, so the decor view already has right-to-left direction when
        // the layout is inflated.
        forceRTLIfSupported();

        setContentView(R.layout.activity_largeslider);
        super.onCreate(savedInstanceState);

        // Get Parameters From Intent
        Bundle bundleArt = getIntent().getExtras();
        // Without extras, Index stays empty and the title is left unchanged.
        if (bundleArt != null) {
            Index = bundleArt.getString("Index");
            Lib.setTitle(LargeSliderActivity.this, bundleArt.getString("ProductName"));

        }

        // Get Web View Object
        webViewDetailImages = (WebView) findViewById(R.id.webViewDetailImages);


        // Set Web View Settings
        WebSettings wsMainArticle = webViewDetailImages.getSettings();
        wsMainArticle.setBuiltInZoomControls(true);
        wsMainArticle.setJavaScriptEnabled(true);
        wsMainArticle.setBuiltInZoomControls(false);
        wsMainArticle.setLoadsImagesAutomatically(true);

        // Block all link navigation inside the slider
        webViewDetailImages.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        // Show Images ( Index specify witch part displayed ) [0,1,2,3 , ...]
        Log.d("IndexOfImage", Index);
        // The image list is read from a static field on ProductDetailActivity, so this screen
        // shows whatever list that class holds at this moment.
        String html = ImageSliderManager.getSliderHTMLFullScreen(getApplicationContext(), ProductDetailActivity.imageURLList, "1300", "1300", "50", Index);

        webViewDetailImages.loadDataWithBaseURL("file:///android_asset/sliderHtml/", html, "text/html", "UTF-8", null);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    /**
     * Every menu item, not only a back button, finishes the activity before the default handling
     * runs.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Returns the default display's width in pixels as a decimal string, for example "1080".
     */
    public static String getDeviceWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return String.valueOf(display.getWidth());
    }

    /**
     * Returns the default display's height in pixels as a decimal string.
     */
    public static String getDeviceHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return String.valueOf(display.getHeight());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        // Below API 17 the layout direction is left as the system default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
