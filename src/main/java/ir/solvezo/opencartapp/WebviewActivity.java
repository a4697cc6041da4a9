/*
 * Shows a page in an embedded WebView, titled from the launching intent. A non-empty "url" extra
 * is loaded as a remote page; otherwise the "content" extra is rendered as HTML. Both load paths
 * hide the view, start a new loading indicator held in GlobalVariables, and keep link clicks
 * inside the WebView. When a page finishes, they show the view, stop the indicator and pass the
 * URL to FinishLoading. FinishLoading closes the screen on the cart page or on a finished sign-up.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.LoadingHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class WebviewActivity extends BaseActivity {

    private String Title = "";
    private String webViewURL="";
    private String webViewContent="";
    private WebView mywebview2 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);


        mywebview2= findViewById(R.id.webView2);
        WebSettings Webs= mywebview2.getSettings();
        // The later false call overrides this one, so built-in zoom controls end up off, while
        // JavaScript stays enabled.
        Webs.setBuiltInZoomControls(true);
        Webs.setJavaScriptEnabled(true);
        Webs.setBuiltInZoomControls(false);

        Bundle extras = getIntent().getExtras();

        // Without extras the three fields keep their empty defaults, which sends control to
        // LoadWebsiteContent with an empty string.
        if (extras != null) {
            Title = extras.getString("title");
            webViewURL = extras.getString("url");
            webViewContent = extras.getString("content");
        }

        Lib.setTitle(this,Title);


        if(webViewURL != null && !webViewURL.equals(""))
            LoadWebsite(webViewURL);
        else
            LoadWebsiteContent(webViewContent);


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


    private void LoadWebsite(String urlToLoad)
    {
        Log.d("LoadWebsite",urlToLoad);
        // A new indicator replaces whatever GlobalVariables.loadingHelper held; onPageFinished
        // later stops whatever the global holds at that moment.
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();
        mywebview2.setVisibility(View.INVISIBLE);
        mywebview2.loadUrl(urlToLoad);
        mywebview2.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished (WebView view, String url)
            {
                mywebview2.setVisibility(View.VISIBLE);
                FinishLoading(url);
                GlobalVariables.loadingHelper.stop();
            }
        });

    }



    private void LoadWebsiteContent(String urlToLoad)
    {
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();
        mywebview2.setVisibility(View.INVISIBLE);
        // With no base64 encoding named, the HTML string is passed as is, and the MIME type
        // declares it as UTF-8.
        mywebview2.loadData(urlToLoad,"text/html; charset=UTF-8",null);
        mywebview2.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished (WebView view, String url)
            {
                mywebview2.setVisibility(View.VISIBLE);
                FinishLoading(url);
                GlobalVariables.loadingHelper.stop();
            }
        });

    }

    /**
     * Matching is by substring, so BaseURL + "index.php?route=common/cart/info&x=1" also opens the
     * cart. Any URL matching neither route leaves the page on screen.
     */
    private void FinishLoading(String finishedUrl)
    {

        Log.d("FinishLoading",finishedUrl);
        if(finishedUrl.contains("index.php?route=common/cart/info"))
        {
            Intent intent = new Intent(this,CartsActivity.class);
            startActivity(intent);
            // Finishing after starting the cart means Back from the cart does not return to this
            // web page.
            finish();
        }
        else if(finishedUrl.contains("index.php?route=account/success"))
        {
            Toast.makeText(this,getString(R.string.SignUpSuccess),Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


}
