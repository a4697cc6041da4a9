/*
 * Builds the store's home screen: a banner slider in a WebView plus a vertical stack of sections
 * taken from GlobalVariables.mainPageParts. onCreateView wires views and fonts. FillParts then
 * starts caching the banner images through ImageCacheManager and schedules mUpdateImageShow. That
 * runnable polls every 500 ms until the cache reports finished, then feeds local file links into
 * the slider HTML. Each product slider becomes either a native horizontal product list or a
 * WebView loading server HTML, and onDestroyView cancels any pending poll.
 */
package ir.solvezo.opencartapp;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.solvezo.opencartapp.adapter.ImageSliderManager;
import ir.solvezo.opencartapp.customcontrol.IncludeHelper;
import ir.solvezo.opencartapp.customcontrol.ProductHorizentalList;
import ir.solvezo.opencartapp.infrastructure.FileManager;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.ImageCacheManager;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.MainPageParts;
import ir.solvezo.opencartapp.model.ProductSlider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private ArrayList<Bitmap> bannerImageList = new ArrayList<Bitmap>();

    private ImageSliderManager imageSlider = new ImageSliderManager(new ArrayList<>());
    // context
    private Context rootContext;

    private Button btShowAllCatList;
    private WebView webViewBanner;
    private LinearLayout linearLayout_fragmenthomeInScrollView;
    private RelativeLayout imagesRelativeLayout;
    /**
     * typeface is handed to IncludeHelper; typefacefancy is applied to the show-all-categories
     * button.
     */
    private Typeface typeface, typefacefancy;


    // Cache Manager
    private ImageCacheManager icm = new ImageCacheManager();

    //Handles Screen Images
    private Handler handlerForImageShow;
    /**
     * Polls the image cache on the main thread; while icm.isFinish() is false it reposts itself
     * after 500 ms, so it keeps running until the downloads finish or onDestroyView removes it.
     */
    private Runnable mUpdateImageShow = new Runnable() {
        @Override
        public void run() {

            if (icm.isFinish()) {

                MainPageParts mainPagePartsObj = GlobalVariables.mainPageParts;
                String extr = Environment.getExternalStorageDirectory().getAbsolutePath();

                List<String> fileURLList = new ArrayList<String>();

                // Rebuilds each banner's fetch link exactly as FillParts does, so
                // convertLinkToFileURL receives the same string that was passed to downloadImages;
                // changing the prefix, width or height in one place and not the other makes the
                // two strings differ.
                for (int i = 0; i < mainPagePartsObj.getBanners().size(); i++) {
                    // Fill With Images
                    String fetchLink = getString(R.string.BaseURL)
                                            + JsonDownloader.getImagePreLink
                                            + Lib.ConvertUrlToBase64(mainPagePartsObj.getBanners().get(i).getImage())
                                            + "&width=" + "478" + "&height=" + "160";
                    String fileURL = "file://" + extr + "/" + FileManager.FolderName + "/cache/" + icm.convertLinkToFileURL(fetchLink) + ".jph";
                    // The local link is stored on the banner itself, because getSliderHTML below
                    // receives the banner list rather than fileURLList.
                    mainPagePartsObj.getBanners().get(i).setImagefulllink(fileURL);
                    Log.d("HomeFragment_FillParts", fileURL);
                    fileURLList.add(fileURL);
                }

                // The asset base URL lets relative paths in the generated page resolve to files
                // bundled under assets/sliderHtml.
                webViewBanner.loadDataWithBaseURL("file:///android_asset/sliderHtml/", ImageSliderManager.getSliderHTML(rootContext, mainPagePartsObj.getBanners(), "1300", "500"), "text/html", "UTF-8", null);

                // The runnable does not repost itself after a successful pass, so the slider page
                // is loaded once; this also clears any repost still queued.
                handlerForImageShow.removeCallbacks(mUpdateImageShow);
            } else {
                handlerForImageShow.postDelayed(this, 500);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept in a field because the poll runnable and the section builders run after this method
        // returns and still need a context.
        rootContext = rootView.getContext();

        // Get View References
        btShowAllCatList = (Button) rootView.findViewById(R.id.btShowAllCatList);
        webViewBanner = (WebView) rootView.findViewById(R.id.webViewBanner);
        linearLayout_fragmenthomeInScrollView = (LinearLayout) rootView.findViewById(R.id.linearLayout_fragmenthomeInScrollView);

        // Set Fonts
        typeface = Typeface.createFromAsset(rootContext.getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(rootContext.getAssets(), "customfontfancy.ttf");
        btShowAllCatList.setTypeface(typefacefancy);

        // Init Web View
        WebSettings wsMainArticle = webViewBanner.getSettings();
        wsMainArticle.setBuiltInZoomControls(true);
        wsMainArticle.setJavaScriptEnabled(true);
        wsMainArticle.setBuiltInZoomControls(false);
        wsMainArticle.setLoadsImagesAutomatically(true);
        // Links tapped in the banner go to Lib.WebViewLinkClicker first; a true result consumes
        // the tap, otherwise the default client returns false and the WebView follows the link
        // itself.
        webViewBanner.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(Lib.WebViewLinkClicker(rootContext,url))
                    return true;

                return super.shouldOverrideUrlLoading(view,url);
            }
        });

        // Set Size Of Images
        int displayWidth = getDeviceWidth(rootContext);
        // The height is derived from the screen width at a 182:478 ratio with integer division; a
        // 1080-pixel-wide screen gives 1080 * 182 / 478 = 411 pixels.
        LinearLayout.LayoutParams imageslayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayWidth * 182 / 478);
        webViewBanner.setLayoutParams(imageslayout);


        // Fill Content
        FillParts(GlobalVariables.mainPageParts);

        //  Include CustomControl
        new IncludeHelper(rootView, rootContext, typeface);

        return rootView;

    }

    @Override
    public void onResume() {
        Log.d("HomeFragment_onResume",":)");
        super.onResume();
    }

    //Fill Home Screen
    private void FillParts(MainPageParts mainPagePartsObj) {

        // Fill With Images
        List<String> fetchLinkList = new ArrayList<String>();

        // Only collects the links here; nothing is shown until the poll sees the cache finished.
        for (int i = 0; i < mainPagePartsObj.getBanners().size(); i++) {
            // Fill With Images
            String fetchLink = getString(R.string.BaseURL)
                    + JsonDownloader.getImagePreLink
                    + Lib.ConvertUrlToBase64(mainPagePartsObj.getBanners().get(i).getImage())
                    + "&width=" + "478" + "&height=" + "160";

                    fetchLinkList.add(fetchLink);
        }

        // start download [Caching]
       icm.downloadImages(fetchLinkList);

        // Start the handler - to manage images
        // load images after icm.isFinish returns true [Process Finished]
        handlerForImageShow = new Handler();
        // Created on the UI thread, so the handler runs the poll on the main looper, where it may
        // safely touch webViewBanner; the first check comes 500 ms later.
        handlerForImageShow.postDelayed(mUpdateImageShow, 500);


        //
        //   Create Home Parts Dynamically
        //

        // This is a loop for Items [Count = mainPagePartsObj.getSliderList().count()]
        List<ProductSlider> productSliderList = mainPagePartsObj.getSliderList();
        // Sections are appended in list order, so the order of getSliderList() is the order on
        // screen.
        for (int i = 0; i < productSliderList.size(); i++) {

            ProductSlider productSliderObj = productSliderList.get(i);

            // An HTML id of zero marks a native product list; any other value is the id of
            // server-side HTML code to show in a WebView.
            if (productSliderObj.getHtmlId() == 0) {
                ProductHorizentalList productHorizentalList = getProductListElement(productSliderObj);
                linearLayout_fragmenthomeInScrollView.addView(productHorizentalList);

            } else {
                LinearLayout layoutHTML = getHTMLElement(productSliderObj);
                linearLayout_fragmenthomeInScrollView.addView(layoutHTML);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Banners that finish after the view is gone are not shown
        if (handlerForImageShow != null) handlerForImageShow.removeCallbacks(mUpdateImageShow);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Custom Controls and HTML Items
     */

    // [ Type = Horizental ListView ]
    private ProductHorizentalList getProductListElement(ProductSlider productSliderObj) {

        // Full width with wrap-content height, so the list's height follows its content.
        ProductHorizentalList productHorizentalList = new ProductHorizentalList(rootContext);
        productHorizentalList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        productHorizentalList.setProductSlider(productSliderObj);

        return productHorizentalList;
    }

    // [ Type = Web View ]
    private LinearLayout getHTMLElement(ProductSlider productSliderObj) {

        // Each HTML section is one WebView wrapped in its own vertical layout before being added
        // to the scroll container.
        LinearLayout parentLayout = new LinearLayout(rootContext);
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        final WebView webViewHtmlContent = new WebView(rootContext);

        // Overview mode with a wide viewport scales the returned page to fit the view's width.
        webViewHtmlContent.getSettings().setLoadWithOverviewMode(true);
        webViewHtmlContent.getSettings().setUseWideViewPort(true);

        WebSettings webSetting = webViewHtmlContent.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(false);
        webViewHtmlContent.setWebViewClient(new WebViewClient());
        webViewHtmlContent.setWebChromeClient(new WebChromeClient());

        String TimeStampToBack =  DateFormat.format("ddMMyyyyhhmmss", new Date()).toString();

        // Set Html To Download
        String webHtmlURL = getString(R.string.BaseURL) + "api/" + JsonDownloader.APIVer + "/?route=page/gethtml" +
                // Set HtmlCode Id [ From Web ]
                "&htmlcode=" + productSliderObj.getHtmlId() +
                // Set Web Background Color
                "&bgcolor=" + GlobalVariables.Color_ActivityBg  +
                // Set Screen Width [ From Phone ]
                "&screenwidth1=" + getDeviceWidthInPixel(rootContext) +
                // Timestamp to avoid cached responses
                "&cache=" + TimeStampToBack;
        Log.d("HomeFragment","webHtmlURL: " + webHtmlURL);

        webViewHtmlContent.loadUrl(webHtmlURL);
        // Uses the same link routing as the banner: Lib.WebViewLinkClicker decides first, and a
        // false result leaves navigation to the WebView.
        webViewHtmlContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(Lib.WebViewLinkClicker(rootContext,url))
                    return true;

                return super.shouldOverrideUrlLoading(view,url);
            }
        });

        parentLayout.addView(webViewHtmlContent);

        return parentLayout;
    }


    /**
     *  Calculate Images Size | Get Screen Info
     */
    public int getDeviceWidth(Context context) {
        // Returns the default display's width in pixels; onCreateView uses it to size the banner.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Reads the display width through Display.getSize; the value is sent as screenwidth1 in the
     * HTML section request.
     */
    public int getDeviceWidthInPixel(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.x;
    }
}
