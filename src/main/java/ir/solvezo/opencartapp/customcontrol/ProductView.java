/*
 * Shows one product as a tappable card with a title, a price that may carry a struck-out discount,
 * and a thumbnail fetched over the network. The setters fill the inflated child views.
 * setImgUrlText builds the image address and starts a background download, while a handler poll
 * started in the constructor retries the download and puts the bitmap on screen once it arrives.
 * The download threads and the poll share MyImg and ErrorInImageDownloading. Releasing a touch
 * opens the product detail screen, and setOnClickListener is rerouted to the wishlist remove
 * button, which setProductCode shows only when isWishList was set to true first.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.ProductDetailActivity;
import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class ProductView extends LinearLayout {

    private Context MyContext;

    private String titleText;
    private String priceText ;
    private String priceTextWithDiscount = "";
    private String productCode;

    private String imgUrlText = "";
    private ImageView mImage;
    private LinearLayout linearLayout_customcontrol_productView;

    private Bitmap MyImg = null;
    private Typeface typeface;
    /**
     * Starts true so the poll keeps retrying until a download succeeds; it is written from the
     * download thread and read on the handler's thread.
     */
    private Boolean ErrorInImageDownloading = true;
    /**
     * Read only in setProductCode, so it must be set before that call to take effect.
     */
    public  Boolean isWishList = false;
    /**
     * Holds whatever is passed to setOnClickListener; it is fired only from the wishlist remove
     * button.
     */
    private View.OnClickListener listenerForWishlistDelete = null;

    public ProductView(Context context) {
        this(context, null);
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MyContext = context;
        productCode = "";

        // The font is loaded from assets once per instance and applied to the text views as the
        // setters fill them.
        typeface=Typeface.createFromAsset(context.getAssets(), "customfont.ttf");

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.customcontrol_productview, this, true);

        handlerForImageShow = new Handler();
        // The first poll runs 800 ms after construction; if no image URL is set by then, that
        // poll's download does nothing, but the retries still continue.
        handlerForImageShow.postDelayed(UpdateForImageShow, 800);
    }

    public void setLinearView(View convertView,ViewGroup viewGroup)
    {
        LayoutInflater inflate = LayoutInflater.from(MyContext);
        convertView = inflate.inflate(R.layout.customcontrol_productview, viewGroup, false);


    }

    public void setTitleText(String titleText)
    {
        this.titleText = Lib.S(titleText);

        TextView productViewTitleText = (TextView) findViewById(R.id.productViewTitleText);
        productViewTitleText.setText(this.titleText);
        productViewTitleText.setTypeface(typeface);

    }

    public void setPriceText(String priceText,String priceTextWithDiscount,int Quantity)
    {
        // The price is parsed as a float and truncated, not rounded, before Lib.SG formats it, so
        // "12500.9" becomes 12500; non-numeric text throws NumberFormatException.
        this.priceText = Lib.SG(String.valueOf((int)Float.parseFloat(priceText)));

        // An empty discount leaves the previous discount value in place, and that value starts
        // empty.
        if(!priceTextWithDiscount.equals(""))
            this.priceTextWithDiscount =  Lib.SG(String.valueOf((int)Float.parseFloat(priceTextWithDiscount)));

        TextView productViewPriceText = (TextView) findViewById(R.id.productViewPriceText);
        TextView productViewPriceTextWithDiscount = (TextView) findViewById(R.id.productViewPriceTextWithDiscount);
        Boolean SetSize = false;

        // In stock with a discount, the original price is struck out and the discount shown; in
        // stock without one, only the price is shown; a quantity of zero or below shows the
        // R.string.RanOut text and ignores both prices.
        if(Quantity>0){
            if(!this.priceTextWithDiscount.equals("")){
                productViewPriceText.setText(this.priceText + " " + MyContext.getString(R.string.TOM));
                productViewPriceText.setPaintFlags(productViewPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productViewPriceTextWithDiscount.setText(this.priceTextWithDiscount + " " + MyContext.getString(R.string.TOM));
                productViewPriceTextWithDiscount.setVisibility(VISIBLE);
            }else{
                productViewPriceText.setText(this.priceText + " " + MyContext.getString(R.string.TOM));
                SetSize=true;
            }
        }else{
            productViewPriceText.setText(MyContext.getString(R.string.RanOut));
            SetSize=true;
        }

        // The single-line cases get a fixed height of 60 passed through Lib.GetPixel; the cast
        // assumes the price view sits inside a LinearLayout.
        if(SetSize){
            LayoutParams params = (LayoutParams) productViewPriceText.getLayoutParams();
            params.height = Lib.GetPixel(60,MyContext);
            productViewPriceText.setLayoutParams(params);
        }

        productViewPriceText.setTypeface(typeface);
        productViewPriceTextWithDiscount.setTypeface(typeface);
    }

    public void setProductCode(String productCode)
    {
        this.productCode = productCode;

        // The product code goes into the button's tag, and the button view itself is handed to the
        // delete listener, so the listener can read the code from it.
        if(isWishList==true){
            Button wishlistRemoveBt = (Button) findViewById(R.id.wishlistRemoveBt);
            wishlistRemoveBt.setTypeface(typeface);
            wishlistRemoveBt.setVisibility(VISIBLE);
            wishlistRemoveBt.setTag(this.productCode);

            wishlistRemoveBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listenerForWishlistDelete!=null){
                        listenerForWishlistDelete.onClick(view);
                    }
                }
            });
        }
    }

    public void setImgUrlText(String imgUrlText)
    {
        // The path is encoded before the Log call, so the log shows the encoded form.
        imgUrlText = Lib.ConvertUrlToBase64(imgUrlText);
        Log.d("ProductView" ,"setImgUrlText" +titleText + " " +imgUrlText);

        // The address is BaseURL, then JsonDownloader.getImagePreLink, then the encoded path, then
        // a fixed request for a 200 by 200 image.
        this.imgUrlText = MyContext.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + imgUrlText + "&width=200&height=200";
        linearLayout_customcontrol_productView = (LinearLayout)findViewById(R.id.linearLayout_customcontrol_productView);
        // Starts one download at once; if it fails, the poll retries later.
        doDownloadPic();
    }

    private Handler handlerForImageShow;
    /**
     * Poll counter: it starts at 1 and the retry branch stops once it reaches 20, so there are at
     * most 19 retries.
     */
    int callCount = 1;

    // Shows the image once downloaded, otherwise retries the download every 3 seconds
    private Runnable UpdateForImageShow = new Runnable() {
        @Override
        public void run() {
            // On success the bitmap is set and any queued poll is removed, which ends the loop.
            if (ErrorInImageDownloading == false) {
                if (MyImg != null) {
                    ImageView mImage = (ImageView)findViewById(R.id.productViewImg);
                    mImage.setImageBitmap(MyImg);
                    handlerForImageShow.removeCallbacks(UpdateForImageShow);
                }
            }else if(ErrorInImageDownloading == true && callCount <20 ) {
                callCount++;
                doDownloadPic();
                handlerForImageShow.postDelayed(this,3000);
            }
        }
    };

    /**
     * Each call starts a new thread and does nothing while no URL is set; calls from setImgUrlText
     * and from the poll can overlap, and the last one to finish decides MyImg.
     */
    public void doDownloadPic() {

        if (!imgUrlText.equals("")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        MyImg = DownloadImg.downloadFile(imgUrlText);
                        if(MyImg == null){
                            // A null result keeps the retry poll running.
                            ErrorInImageDownloading = true;
                            Log.d("ProductView_ErrorInImageDownloading", imgUrlText + " " + String.valueOf(ErrorInImageDownloading));
                        }else {
                            ErrorInImageDownloading = false;
                            // Shown at once, also when the poll has already ended
                            handlerForImageShow.post(UpdateForImageShow);
                        }

                    } catch (Exception e) {
                        // A thrown error leaves the flag as it was, so the poll behaves as it did
                        // before this attempt.
                        Log.d("ProductView_doDownloadPic_Error", imgUrlText + " " + e.getMessage());
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release opens the detail screen. Returning true for every action is what lets
        // this view receive the later ACTION_UP at all.
        if(event.getAction()==MotionEvent.ACTION_UP){
            Intent i = new Intent(MyContext, ProductDetailActivity.class);
            //passing data to the product detail activity
            i.putExtra("ProductId", String.valueOf(productCode));
            // String.valueOf turns an unset title into the text "null".
            i.putExtra("ProductName", String.valueOf(titleText));
            MyContext.startActivity(i);
        }
        return true;
    }

    /**
     * Replaces the normal click listener: it is called only from the wishlist remove button, while
     * plain taps on the card go through onTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        listenerForWishlistDelete = onClickListener;
    }

    /**
     * Returns this same view, typed as a LinearLayout.
     */
    public LinearLayout ExportAsLinearLayout(){
        return this;
    }
}
