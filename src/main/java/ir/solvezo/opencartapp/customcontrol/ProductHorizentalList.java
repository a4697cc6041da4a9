/*
 * Shows a titled, horizontally scrolling row of product cards driven by a ProductSlider. The
 * constructor inflates the layout and caches the scroll view and its inner row; setProductSlider
 * then sets the title, chooses between a countdown and a full-list button from the slider's timer,
 * adds one ProductView per product and scrolls to the far right end. The full-list button opens
 * ProductListActivity for either a category or a named module.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.ProductListActivity;
import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.baseview.BaseButtonWithoutBg;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.model.Product;
import ir.solvezo.opencartapp.model.ProductSlider;

public class ProductHorizentalList extends LinearLayout {

    /**
     * Slider title, read later by the full-list click handler, so it holds the value from the most
     * recent setProductSlider call.
     */
    private String titleText;
    private Context MyContext;
    private Typeface typeface;
    private LinearLayout linearLayout_customcontrol_productHorizentalList;
    private LinearLayout mostViewedLinearLayout;
    private HorizontalScrollView mostViewedScrollView;

    public ProductHorizentalList(Context context) {
        this(context, null);
    }

    public ProductHorizentalList(final Context context, AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
        titleText = "";
        // Only the fancy font is loaded here; it styles the title and the full-list button.
        typeface = Typeface.createFromAsset(MyContext.getAssets(), "customfontfancy.ttf");
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customcontrol_producthorizentallist, this, true);


        mostViewedScrollView = (HorizontalScrollView) findViewById(R.id.mostViewedScrollView);
        mostViewedLinearLayout = (LinearLayout) findViewById(R.id.mostViewedLinearLayout);
    }

    public void setProductSlider(ProductSlider productSlider) {
        // Final so the click listener below can capture it.
        final String NameOfModule = productSlider.getName();
        titleText = productSlider.getTitle();

        TextView txt = (TextView) findViewById(R.id.fragment_home_lb1);
        txt.setText(this.titleText);
        txt.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));

        txt.setTypeface(typeface);
        BaseButtonWithoutBg FullListBt=(BaseButtonWithoutBg)findViewById(R.id.fullListBt);
        OPCountDown CountDownPL=(OPCountDown)findViewById(R.id.countDownPL);


        long timerProductSlider=productSlider.getTimer();

        // -2 hides both the countdown and the full-list button
        if(timerProductSlider == -2) {
            CountDownPL.setVisibility(GONE);
            FullListBt.setVisibility(GONE);
        }
        else if(productSlider.getTimer()>0)
        {
            // A positive timer shows the countdown, seeded with the timer value through
            // setCounterSeconds; the button's visibility is left as the layout sets it.
            CountDownPL.setVisibility(VISIBLE);
            CountDownPL.setCounterSeconds(productSlider.getTimer());
        }
        else
        {
            // Zero, or any negative value other than -2, shows the full-list button instead of the
            // countdown.
            FullListBt.setVisibility(VISIBLE);
            FullListBt.setTypeface(typeface);

            FullListBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenPageHandler(titleText, NameOfModule);
                }
            });
        }


        // Cards are appended to whatever mostViewedLinearLayout already holds; nothing is removed
        // first.
        for (int i = 0; i < productSlider.getProductList().size(); i++) {
            mostViewedLinearLayout.addView(getProductElement(productSlider.getProductList().get(i)));
        }

        // fullScroll depends on the laid-out width of the row, so it runs 100 ms later instead of
        // straight after the children are added.
        mostViewedScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mostViewedScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Builds one card from a Product, with a 20-pixel padding on the left and 5 on the other
     * sides.
     */
    private ProductView getProductElement(Product product) {
        ProductView viewl = new ProductView(MyContext);
        viewl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        viewl.setTitleText(product.getName());
        viewl.setPriceText(product.getPrice(), product.getPriceWithDiscount(), product.getQuantity());
        viewl.setImgUrlText(product.getImage());
        viewl.setProductCode(product.getProduct_id());
        viewl.setPadding(20, 5, 5, 5);
        return viewl;
    }

    private void OpenPageHandler(String Title, String Name) {
        Log.d("fulllist", Name + " Clicked!");
        Intent intent = new Intent(MyContext, ProductListActivity.class);
        intent.putExtra("CatName", Title);
        // A module name such as "category.25" sends CatId "25"; any other name is passed whole as
        // Module. CatName always carries the title.
        if (Name.startsWith("category.")) {
            intent.putExtra("CatId", Name.replace("category.", ""));
        } else {
            intent.putExtra("Module", Name);
        }
        MyContext.startActivity(intent);
    }
}
