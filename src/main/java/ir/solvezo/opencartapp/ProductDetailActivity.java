/*
 * Shows one store product. onCreate reads the product id and name from the launching intent,
 * starts a JSON detail download, and polls it every 300 ms on the main thread until it is ready.
 * FillDetail then fills in the prices, subtitle, description, options, related products and
 * countdown, and starts caching the product images. A second poll, every 500 ms, turns the cached
 * images into a local HTML slider in the WebView. productObj, ValidForAddToCart and form are set
 * by FillDetail and read by the button handlers, so those handlers expect the detail to have
 * loaded.
 */
package ir.solvezo.opencartapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.solvezo.opencartapp.adapter.ImageSliderManager;
import ir.solvezo.opencartapp.baseview.BaseActivity;
import ir.solvezo.opencartapp.customcontrol.LoadingHelper;
import ir.solvezo.opencartapp.customcontrol.OPCountDown;
import ir.solvezo.opencartapp.customcontrol.ProductHorizentalList;
import ir.solvezo.opencartapp.customcontrol.ProductOptionForm;
import ir.solvezo.opencartapp.infrastructure.CustomerHelper;
import ir.solvezo.opencartapp.infrastructure.FileManager;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.ImageCacheManager;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.Product;
import ir.solvezo.opencartapp.model.ProductOptionList;
import ir.solvezo.opencartapp.model.ProductSlider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity
{
    /**
     * Bound to this activity. mUpdateTimeTask reads its result by polling, not through a callback.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Handler handler;
    /**
     * Polls JDownloader. It is rescheduled on handler until the detail JSON is ready.
     */
    private Runnable mUpdateTimeTask;
    private String ProductId = "";
    private String ProductName = "";

    private Typeface typeface;
    private Typeface typefacefancy;

    private ScrollView productDetailScrollView;
    private LinearLayout activity_productdetail_LinearLayout;
    private TextView productDetailTitle;
    private TextView productDetailSubTitle;
    private Button productDetailViewAttrBt;
    private TextView productDetailPrice;
    private TextView productDetailPriceWithDiscount;
    private TextView productDetailDesc;
    private WebView webViewDetailImages;
    private Button productDetailAddToCardBt;
    private Button productCommentBt;
    private ProductHorizentalList productRelatedList;
    private Handler handlerForImageShow;

    /**
     * Only FillDetail sets this to true, when quantity is positive. AddToCard does nothing while
     * it is false.
     */
    private Boolean ValidForAddToCart=false;
    private Boolean needToGoWebsite=false;
    private Boolean isLogin=true;
    /**
     * Tracks whether the toolbar strip is slid in. ToolbarBtAnimation flips it on each call, and
     * the scroll listener checks it so it animates only on a change of state.
     */
    private Boolean ToolbarBtisShow=false;

    private LinearLayout optionLinear;
    private Product productObj;

    private ImageCacheManager icm = new ImageCacheManager();
    /**
     * Rebuilt by mUpdateImageShow with file URLs: the main image first, then the extra images.
     * Because it is static, every instance shares it and other classes can read it.
     */
    public static List<String>  imageURLList=new ArrayList<>();
    /**
     * Stays null when the product has no options. AddToCard uses null to skip the option export.
     */
    private ProductOptionForm form=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Right-to-left layout is forced only on API 17 and later; older devices keep the default
        // direction.
        forceRTLIfSupported();
        setContentView(R.layout.activity_productdetail);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras, ProductId stays "" and the detail request goes out with an empty id.
        if(bundle != null) {
            ProductId = bundle.getString("ProductId");
            ProductName = bundle.getString("ProductName");
            Lib.setTitle(this,ProductName);
        }


        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");

        productDetailScrollView = (ScrollView)findViewById(R.id.productDetailScrollView);
        activity_productdetail_LinearLayout = (LinearLayout)findViewById(R.id.activity_productdetail_LinearLayout);
        productDetailTitle = (TextView)findViewById(R.id.productDetailTitle);
        productDetailSubTitle = (TextView)findViewById(R.id.productDetailSubTitle);
        productDetailViewAttrBt = (Button)findViewById(R.id.productDetailViewAttrBt);
        productDetailDesc = (TextView)findViewById(R.id.productDetailDesc);
        webViewDetailImages = (WebView)findViewById(R.id.webViewDetailImages);
        productDetailAddToCardBt = (Button)findViewById(R.id.productDetailAddToCardBt);
        productCommentBt = (Button)findViewById(R.id.productCommentBt);
        productDetailPrice = (TextView)findViewById(R.id.productDetailPrice);
        productDetailPriceWithDiscount = (TextView)findViewById(R.id.productDetailPriceWithDiscount);
        optionLinear = (LinearLayout)findViewById(R.id.optionLinear);
        productRelatedList = (ProductHorizentalList)findViewById(R.id.productRelatedList);

        //فانتزی
        productDetailTitle.setTypeface(typefacefancy);
        productDetailSubTitle.setTypeface(typeface);
        productDetailViewAttrBt.setTypeface(typefacefancy);
        productDetailDesc.setTypeface(typeface);
        productDetailAddToCardBt.setTypeface(typefacefancy);
        productDetailPrice.setTypeface(typeface);
        productDetailPriceWithDiscount.setTypeface(typeface);
        productCommentBt.setTypeface(typefacefancy);

        // The slider page is loaded into this view later, from generated HTML with JavaScript
        // turned on.
        WebSettings settings = webViewDetailImages.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        final Activity thisActivity=this;
        webViewDetailImages.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String Url) {
                Intent intent = new Intent(thisActivity, LargeSliderActivity.class);
                intent.putExtra("Index",Url.replace("op://",""));
                intent.putExtra("ProductName",ProductName);
                startActivity(intent);
                return true;
            }
        });
        // The WebView height is set to the device width so the image area is square. For example,
        // a 1080 px wide screen gives a 1080 px tall view.
        int widthForWebImage=getDeviceWidth(getApplicationContext());
        LinearLayout.LayoutParams parsms=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,widthForWebImage);
        webViewDetailImages.setLayoutParams(parsms);

        // The loading indicator is kept globally and stopped only in mUpdateImageShow. It
        // therefore stays up until both the JSON and the image downloads finish.
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();

        // Starts the detail fetch. The product id is appended to the request path as a query
        // parameter.
        JDownloader.FetchJson("product/getproductdetail&productid="+ProductId,new KVList(),true);

        mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. It returns here every 300 ms until readyForDisplay is
                // true, then imports the product once and stops. If the result never becomes
                // ready, it keeps polling until onDestroy removes it.
                if (JDownloader.readyForDisplay())
                {
                    Log.d("CategoryListActivity_mUpdateTimeTask",JDownloader.getJsonResult());
                    productObj=new Product();
                    productObj.Import(JDownloader.getJsonResult());
                    if (productObj!=null)
                    {
                        FillDetail();
                    }
                    else
                    {
                        Log.d("ProductDetailActivity_mUpdateTimeTask","Obj null!");
                    }
                    handler.removeCallbacks(mUpdateTimeTask);
                }
                else
                {
                    handler.postDelayed(this, 300);
                }

            }
        };

        // run() uses this field to reschedule itself, so the field must be set before the first
        // post below.
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 300);


    }


    /**
     * A field initializer, but it is only posted from FillDetail, after handlerForImageShow and
     * productObj exist. It waits for ImageCacheManager to finish, then points at the cached files
     * instead of the remote URLs.
     */
    private Runnable mUpdateImageShow = new Runnable() {
        @Override
        public void run() {
            if (icm.isFinish()){
                String extStorage= Environment.getExternalStorageDirectory().getAbsolutePath();
                imageURLList=new ArrayList<String>();

                // The order matches FillDetail's download list, main image and then extras, so
                // slider index n is image n.
                String s=getPicURL(productObj.getImage());
                // The cache file name is derived from the same remote URL through
                // convertLinkToFileURL. getPicURL must therefore return the same string here as it
                // did when the download was queued.
                String mainPicFileURL="file://"+extStorage +"/"+ FileManager.FolderName+"/cache/"+icm.convertLinkToFileURL(s)+".jph";
                imageURLList.add(mainPicFileURL);

                for (int i=0;i<productObj.getImages().size();i++) {
                    String picURL=getPicURL(productObj.getImages().get(i));
                    Log.d("ProductDetailImage1",picURL);

                    String picFileURL = "file://" + extStorage + "/" + FileManager.FolderName + "/cache/" + icm.convertLinkToFileURL(picURL) + ".jph";
                    Log.d("ProductDetailImage2",picFileURL);

                    imageURLList.add(picFileURL);
                }



                // The asset folder is the base URL, so relative references in the generated slider
                // HTML resolve to bundled files under sliderHtml.
                webViewDetailImages.loadDataWithBaseURL("file:///android_asset/sliderHtml/", ImageSliderManager.getSliderHTML(getApplicationContext(), imageURLList,"1300","1300"), "text/html", "UTF-8", null);

                GlobalVariables.loadingHelper.stop();
                // Removes any pending repost so the slider is built only once.
                handlerForImageShow.removeCallbacks(mUpdateImageShow);
            }
            else
            {
                handlerForImageShow.postDelayed(this, 500);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productdetailtoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_refresh:
            {
                // The refresh item simply closes this screen.
                this.finish();
                return true;
            }
            case R.id.action_share:
            {
                // productObj is null until the JSON has loaded; share does nothing before that.
                if (productObj != null && !productObj.getProduct_id().equals("")) {
                    Intent sendIntent = new Intent();
                    // The placeholders "x" and "y" are swapped in by plain text replacement, "y"
                    // first, so a "y" in the product name stays as it is.
                    String msg = getString(R.string.LookAtXInY).replace("y", getString(R.string.app_name));
                    msg = msg.replace("x", productObj.getName());
                    msg += " " + productObj.getProducturl();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.PleaseChoose)));
                }
                return true;
            }
            default:break;
        }
        // Items not handled above fall through to the base activity.
        return super.onMenuItemSelected(featureId, item);
    }



    /**
     * Called once from mUpdateTimeTask after productObj has been imported. It makes the content
     * visible and starts the image download and the toolbar behaviour.
     */
    private void FillDetail()
    {
        activity_productdetail_LinearLayout.setVisibility(View.VISIBLE);

        productDetailTitle.setText(Lib.S(productObj.getName()));
        // The price is parsed as a float and truncated to an int for display, so "125000.5000"
        // shows as 125000. A non-numeric price makes Float.valueOf throw NumberFormatException.
        float finalPrice=Float.valueOf(productObj.getPrice());

        String priceText=getString(R.string.Price)+": ";
        // An empty discount string means there is no special price. Then only the discounted-price
        // view shows, holding the regular price with its label. Otherwise the regular price is
        // struck through in productDetailPrice, and the discount price is shown with the label.
        if (productObj.getPriceWithDiscount().equals("")) {
            priceText += Lib.SG(String.valueOf((int)finalPrice)) + " " + getString(R.string.TOM);
            productDetailPriceWithDiscount.setText(priceText);
        }
        else {
            productDetailPrice.setText(Lib.SG(String.valueOf((int)finalPrice)) + " " + getString(R.string.TOM));
            productDetailPrice.setPaintFlags(productDetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productDetailPrice.setVisibility(View.VISIBLE);
            finalPrice = Float.valueOf(productObj.getPriceWithDiscount());
            priceText += Lib.SG(String.valueOf((int) finalPrice)) + " " + getString(R.string.TOM);
            productDetailPriceWithDiscount.setText(priceText);
        }

        String html="";
        String subTitlePart1=getString(R.string.ProductCode)+": "+Lib.S(productObj.getModel());
        String subTitlePart2=getString(R.string.StockStatus)+": "+Lib.S(productObj.getStock_status());
        // The two parts are joined with a br tag, and Html.fromHtml renders it as a line break.
        html=subTitlePart1+"<br />"+subTitlePart2;

        productDetailSubTitle.setText(Html.fromHtml(html));

        productDetailDesc.setText(stripHtml(productObj.getDescription()));

        Lib.setTitle(this, Lib.S(productObj.getName()));

        // At zero or below, the button reads as sold out. ValidForAddToCart stays false, so
        // AddToCard ignores taps.
        if (productObj.getQuantity()<=0)
        {
            productDetailAddToCardBt.setText(R.string.RanOut);
            needToGoWebsite=false;
        }
        else
        {
            ValidForAddToCart=true;
            needToGoWebsite=false;
        }

        if (productObj.getOptionExist()>0)
        {
            needToGoWebsite=true;
        }


        // Remote URLs in slider order. mUpdateImageShow rebuilds the same list as local file URLs.
        List<String>  listUrl=new ArrayList<String>();
        String url=getPicURL(productObj.getImage());
        listUrl.add(url);
        for (int i=0;i<productObj.getImages().size();i++) {
            listUrl.add(getPicURL(productObj.getImages().get(i)));
        }
        icm.downloadImages(listUrl);
        // Created before the post because mUpdateImageShow reschedules itself through this field.
        handlerForImageShow = new Handler();
        handlerForImageShow.postDelayed(mUpdateImageShow, 500);

        // The first call slides the strip in, because ToolbarBtisShow starts false.
        ToolbarBtAnimation();
        // Below the top with the strip shown, it hides the strip; back at the top with the strip
        // hidden, it shows it. The flag checks keep each scroll event from starting another
        // animation.
        productDetailScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (productDetailScrollView.getScrollY() > 0 && ToolbarBtisShow)
                        {
                            ToolbarBtAnimation();
                        }
                        else if (productDetailScrollView.getScrollY() == 0 && !ToolbarBtisShow)
                        {
                            ToolbarBtAnimation();
                        }
                    }
                });

        // The option list arrives as a JSON string and is parsed in FillOptionSection.
        FillOptionSection(productObj.getOptionList());

        // Related products are wrapped in a locally built ProductSlider so the horizontal list can
        // render them. With none, the list is hidden.
        if (productObj.getRelatedProducts().size()>0) {

            ProductSlider productSliderObj = new ProductSlider();
            productSliderObj.setHtmlId(0);
            productSliderObj.setName("test");
            productSliderObj.setProductCount(10);
            productSliderObj.setTimer(-2L);
            productSliderObj.setTitle(getString(R.string.RelatedProducts));
            productSliderObj.setProductList(productObj.getRelatedProducts());
            productRelatedList.setProductSlider(productSliderObj);
        }
        else {
            productRelatedList.setVisibility(View.GONE);
        }

        // The countdown appears only when the product timer is positive.
        if (productObj.getTimer()>0)
        {
            OPCountDown countDownPL = (OPCountDown)findViewById(R.id.countDownPL);
            countDownPL.setVisibility(View.VISIBLE);
            countDownPL.setCounterSeconds(productObj.getTimer());
        }


    }

    /**
     * Parses the option JSON and adds a generated form only when at least one option exists.
     * Otherwise form stays null, and AddToCard treats the product as having no options.
     */
    private void FillOptionSection(String Json)
    {
        ProductOptionList productOptionList =new ProductOptionList(this);
        productOptionList.Import(Json);
        if (productOptionList.size()>0) {
            form = new ProductOptionForm(this);
            form.SetProductOptionList(productOptionList);
            form.GenerateForm();
            form.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            form.setPadding(30, 30, 30, 30);
            optionLinear.addView(form);
        }
    }


    /**
     * Builds the image URL as BaseURL, then the image prefix, then the Base64 of the path,
     * followed by fixed width and height parameters of 468. The same path always gives the same
     * URL, which the cache lookup relies on.
     */
    public String getPicURL(String path)
    {
        String url=getString(R.string.BaseURL)+ JsonDownloader.getImagePreLink+ Lib.ConvertUrlToBase64(path);
        url+="&width=468&height=468";
        return url;
    }

    /**
     * Sends logged-in customers to CartsActivity and others to CartsOfflineActivity. Taps do
     * nothing unless FillDetail found stock.
     */
    public void AddToCard(View v) throws UnsupportedEncodingException {

        Class c=CartsActivity.class;
        if (!CustomerHelper.LoadCustomerInfo().IsLogin())
        {
            c=CartsOfflineActivity.class;
        }



        if (ValidForAddToCart)
        {
            // Without options, the cart gets an empty option string and quantity 1, and this
            // screen stays open.
            if (form==null)
            {
                Intent i = new Intent(ProductDetailActivity.this, c);
                i.putExtra("ProductId",String.valueOf(this.ProductId));
                i.putExtra("ProductOption","");
                i.putExtra("ProductQty","1");
                startActivity(i);
            }
            else {
                // Export returns JSON starting with "{" when the options are complete. Otherwise
                // it returns text that is put into the PleaseFillX toast in place of "x".
                String priceOfOption = form.Export();
                if (priceOfOption.startsWith("{")) {
                    Log.d("ProductOptionActivity",priceOfOption);
                    Intent i = new Intent(ProductDetailActivity.this, c);
                    i.putExtra("ProductId",String.valueOf(this.ProductId));
                    i.putExtra("ProductOption",priceOfOption);
                    i.putExtra("ProductQty",String.valueOf(form.getSelectedQty()));
                    startActivity(i);
                    // After a successful add with options, this screen closes, so returning from
                    // the cart skips it.
                    this.finish();
                } else {
                    Toast.makeText(this, getString(R.string.PleaseFillX).replace("x", priceOfOption), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Returns the discount price when it is non-empty, otherwise the regular price.
     */
    private String getPrice()
    {
        String Price="".equals(productObj.getPriceWithDiscount())?productObj.getPrice():productObj.getPriceWithDiscount();

        return Price;
    }

    /**
     * Renders the HTML and returns only its text, which drops tags and decodes entities.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Reads productObj's name, so it needs the detail to have loaded.
     */
    public void GoToAttribute(View v)
    {
        Intent i = new Intent(ProductDetailActivity.this,ProductAttributeActivity.class);
        i.putExtra("ProductId",String.valueOf(this.ProductId));
        i.putExtra("ProductName",productObj.getName());
        startActivity(i);
    }
    /**
     * Returns the default display's width in pixels, used to size the square image slider.
     */
    public static int getDeviceWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        return width;
    }

    /**
     * Toggles the toolbar strip. Showing it translates from -200 px to 0; hiding it translates
     * from 0 to -200. fillAfter keeps the strip at the end position after the 300 ms animation.
     */
    public void ToolbarBtAnimation()
    {
        LinearLayout linearToolbarBts=(LinearLayout)findViewById(R.id.linearToolbarBts);
        if (!ToolbarBtisShow) {
            TranslateAnimation anim = new TranslateAnimation(-200, 0,  0,  0);
            anim.setDuration(300);
            anim.setFillAfter( true );
            linearToolbarBts.startAnimation(anim);
            ToolbarBtisShow=true;
        }
        else {
            TranslateAnimation anim = new TranslateAnimation(0, -200,  0,  0);
            anim.setDuration(300);
            anim.setFillAfter( true );
            linearToolbarBts.startAnimation(anim);
            ToolbarBtisShow=false;
        }

    }

    /**
     * Like the review and compare handlers, it passes productObj's name, so it needs the detail to
     * have loaded.
     */
    public void addToWishList(View v)
    {
        Intent i = new Intent(ProductDetailActivity.this,WishListActivity.class);
        i.putExtra("ProductId",String.valueOf(this.ProductId));
        i.putExtra("ProductName",productObj.getName());
        startActivity(i);
    }

    public void goToReview(View v)
    {
        Intent i = new Intent(ProductDetailActivity.this,ReviewActivity.class);
        i.putExtra("ProductId",String.valueOf(this.ProductId));
        i.putExtra("ProductName",productObj.getName());
        startActivity(i);
    }

    public void goToCompare(View v)
    {
        // Added to the global compare list only if not already there, so revisiting a product does
        // not duplicate it.
        GlobalVariables.compareProducts.AddUnique(productObj);
        Intent i = new Intent(ProductDetailActivity.this,ProductCompareActivity.class);
        i.putExtra("ProductId",String.valueOf(this.ProductId));
        i.putExtra("ProductName",productObj.getName());
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Downloads that end after the page has closed are not shown
        handler.removeCallbacks(mUpdateTimeTask);
        // handlerForImageShow exists only once FillDetail has run, hence the null check.
        if (handlerForImageShow != null) handlerForImageShow.removeCallbacks(mUpdateImageShow);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        // LAYOUT_DIRECTION_RTL only exists from API 17, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
