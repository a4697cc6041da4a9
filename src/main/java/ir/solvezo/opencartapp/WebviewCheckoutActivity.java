/*
 * Hands the logged-in customer off to checkout. onCreate loads the stored customer, prepares the
 * WebView and title, and calls CallLoginPageInBrowser. That method packs the customer's login and
 * the order held in GlobalVariables.orderPreparingInfo into one API URL, opens the orders list and
 * then the external browser, and finishes this screen. The WebView helpers follow a checkout
 * inside the view: FinishLoading uses FinishLoadingState to tell shop pages from an outside site,
 * and moves to the orders list once checkout succeeds or the view returns to the shop.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.LoadingHelper;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Customer;

public class WebviewCheckoutActivity extends BaseActivity {

    private String Title = "";
    private String webViewURL="";
    private String webViewContent="";
    private WebView mywebview2 ;
    /**
     * Replaced in onCreate by the stored customer; its email is what both login builders send.
     */
    private Customer cust = new Customer();
    private int FinishLoadingState = 0; //0=still on shop pages, 1=left the shop site (e.g. payment gateway)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_webview_checkout);
        super.onCreate(savedInstanceState);

        cust = CustomerHelper.LoadCustomerInfo();
        mywebview2= (WebView) findViewById(R.id.webView2);
        WebSettings Webs= mywebview2.getSettings();
        Webs.setBuiltInZoomControls(true);
        Webs.setJavaScriptEnabled(true);
        // The later false call wins, so zoom controls end up off.
        Webs.setBuiltInZoomControls(false);

        mywebview2.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
                handler.cancel();
            }
        });
        Title = getString(R.string.CheckOut);
        Lib.setTitle(this,Title);

        // finish() inside this call only schedules the close, so the lines below still run during
        // onCreate.
        CallLoginPageInBrowser();
        mywebview2.setVisibility(View.INVISIBLE);
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();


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
        mywebview2.loadUrl(urlToLoad);


        // setWebViewClient replaces the client set in onCreate, which is why the certificate rule
        // is repeated here and in LoadWebsiteContent.
        mywebview2.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                // Loading the link in this view and returning true keeps the checkout pages inside
                // the WebView, where FinishLoading can watch each URL.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished (WebView view, String url)
            {
                FinishLoading(url);
            }

            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
                handler.cancel();
            }
        });

    }



    private void LoadWebsiteContent(String urlToLoad)
    {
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
                FinishLoading(url);

            }

            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
                handler.cancel();
            }
        });

    }

    /**
     * In state 0, a checkout/success page opens the orders list. An account/account page loads the
     * confirmforapp route for the prepared order. The first page whose URL lacks BaseURL switches
     * to state 1.
     */
    private void FinishLoading(String finishedUrl)
    {

        Log.d("FinishLoading",finishedUrl);
        if(FinishLoadingState == 0) {
            if (finishedUrl.contains("index.php?route=checkout/success")) {

                Intent intent = new Intent(this, AllOrdersActivity.class);
                intent.putExtra("state", "checkoutsuccess");
                startActivity(intent);
                finish();
            } else if (finishedUrl.contains("index.php?route=account/account")) {
                // With a payment method ID of 3 and order ID 120, this builds BaseURL +
                // "index.php?route=checkout/confirmforapp&code=3&orderid=120".
                String Url = getString(R.string.BaseURL) + "index.php?route=checkout/confirmforapp&code=" + GlobalVariables.orderPreparingInfo.getPaymentMethodID()+"&orderid="+ GlobalVariables.orderPreparingInfo.getOrderID();
                LoadWebsite(Url);
            } else if (!finishedUrl.contains(getString(R.string.BaseURL))) {
                FinishLoadingState = 1;
                GlobalVariables.loadingHelper.stop();
                mywebview2.setVisibility(View.VISIBLE);
            }
        }
        else if(FinishLoadingState == 1){
            // In state 1, the first page back on BaseURL, whatever its route, is treated as a
            // finished checkout and leads to the orders list.
            if(finishedUrl.contains(getString(R.string.BaseURL))){
                Intent intent = new Intent(this, AllOrdersActivity.class);
                intent.putExtra("state", "checkoutsuccess");
                startActivity(intent);
                finish();
            }

        }
    }

    private void CallLoginPage(){

        String password = CustomerHelper.LoadPassword();

       String html =
                "<html>\n" +
                "<body>\n"+
               "            <form action='"+ getString(R.string.BaseURL) + "index.php?route=account/login' method='post' enctype='multipart/form-data' id='myForm'>\n" +
               "              <div class='form-group'>\n" +
               "                <input type='text' name='email' value='"+cust.getEmail() +"' id='input-email' class='form-control' />\n" +
               "              </div>\n" +
               "              <div class='form-group'>\n" +
               "                <input type='password' name='password' value='"+password+"'  id='input-password' class='form-control' />\n" +
               "              </div>\n" +
               "              <input type='submit' value='Login' class='btn btn-primary' />\n" +
               "            </form>\n"+
                "<script>\n" +
                "\n" +
                "  document.getElementById('myForm').submit();\n" +
                "</script>\t\t\t\n"+
                "</body>\n"+
               "</html>";

        LoadWebsiteContent(html);

    }

    private void CallLoginPageInBrowser(){

        String password = CustomerHelper.LoadPassword();

        // Email and password go through AddressEditActivity.escapeJson before being placed between
        // single quotes; the payment method code and order id are inserted as they are.
        String data = "{'username':'" + AddressEditActivity.escapeJson(cust.getEmail()) + "','password':'"+ AddressEditActivity.escapeJson(password) +"','code':'"+ GlobalVariables.orderPreparingInfo.getPaymentMethodID() +"','orderid':'"+ GlobalVariables.orderPreparingInfo.getOrderID() +"'}";

        // The value returned by Lib.ConvertUrlToBase64 becomes the au query parameter of the
        // loginforcheckout API route below.
        String Url = Lib.ConvertUrlToBase64(data);



        String U = getString(R.string.BaseURL)+"api/"+JsonDownloader.APIVer+"/?route=customer/loginforcheckout&au="+Url;

        // The orders list starts first and the browser second, so the browser sits on top and the
        // orders list is underneath it.
        Intent intent = new Intent(this, AllOrdersActivity.class);
        intent.putExtra("state", "checkoutsuccess");
        startActivity(intent);

        Log.d("WebviewCheckout","Opening checkout login in browser");
        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(U));
        startActivity(intent1);
        // Nothing is loaded here once the browser has the checkout, so going back skips this screen
        finish();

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
