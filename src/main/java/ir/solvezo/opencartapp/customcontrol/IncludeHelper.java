/*
 * Wires the shared footer bar: it finds the footer either in an activity or inside a given view,
 * gives its four labels the supplied typeface, colours its background, and makes its four tabs
 * open the main, category list, wish list and user dashboard screens. All work happens in the
 * constructor, so callers need not keep the object. When the footer id is absent, nothing further
 * is done.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.CategoryListActivity;
import ir.solvezo.opencartapp.MainActivity;
import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.UserDashboardActivity;
import ir.solvezo.opencartapp.WishListActivity;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class IncludeHelper{
    public Activity act;
    public View view;
    public Context rootCtx;
    private Typeface MyTypeface;
    private TextView footerlb1,footerlb2,footerlb3,footerlb4;
    private LinearLayout includeHomeBt,includeCategoryBt,includeWishListBt,includeAccountBt;
    /**
     * Activity form: lookups go through the activity's current content, which must already include
     * the footer for it to be wired.
     */
    public IncludeHelper(Activity act,Typeface f) {
        this.act=act;
        this.MyTypeface=f;
        FooterHandler();
    }
    /**
     * View form: act stays null, so lookups search the given view and rootCtx is used to start
     * activities.
     */
    public IncludeHelper(View view,Context ctx,Typeface f){
        this.view=view;
        this.rootCtx=ctx;
        this.MyTypeface=f;
        FooterHandler();
    }

    /**
     * Returns null when the id is not found under the chosen root.
     */
    private View findView(int viewId){
        // act takes precedence; with act null the view must be non-null or this throws
        // NullPointerException.
        View v = act==null ? view.findViewById(viewId):act.findViewById(viewId);
        if(act==null)  Log.d("incude","view: "+view.toString());
        else Log.d("incude","act: "+act.toString());

        return v;
    }
    private void FooterHandler(){
        RelativeLayout vwFooter = (RelativeLayout)findView(R.id.includeFooter);
        // Layouts without the footer are left alone.
        if(vwFooter!=null){
            Log.d("incude","Include Footer Exist!");
            // All four label and tab ids must exist inside the footer, otherwise the setTypeface
            // or setOnClickListener calls below throw NullPointerException.
            footerlb1 = (TextView) vwFooter.findViewById(R.id.footerlb1);
            footerlb2 = (TextView) vwFooter.findViewById(R.id.footerlb2);
            footerlb3 = (TextView) vwFooter.findViewById(R.id.footerlb3);
            footerlb4 = (TextView) vwFooter.findViewById(R.id.footerlb4);

            footerlb1.setTypeface(MyTypeface);
            footerlb2.setTypeface(MyTypeface);
            footerlb3.setTypeface(MyTypeface);
            footerlb4.setTypeface(MyTypeface);

            vwFooter.setBackgroundColor(Color.parseColor("#"+GlobalVariables.Color_ButtonFooter));

            includeHomeBt = (LinearLayout)vwFooter.findViewById(R.id.includeHomeBt);
            includeCategoryBt = (LinearLayout)vwFooter.findViewById(R.id.includeCategoryBt);
            includeWishListBt = (LinearLayout)vwFooter.findViewById(R.id.includeWishListBt);
            includeAccountBt = (LinearLayout)vwFooter.findViewById(R.id.includeAccountBt);

            // Chosen once and final so each listener captures the same context.
            final Context cnx = act==null ? rootCtx : act;

            includeHomeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("incude","includeHomeBt Clicked!");
                    Intent intent = new Intent(cnx, MainActivity.class);
                    cnx.startActivity(intent);
                }
            });
            includeCategoryBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("incude","includeCategoryBt Clicked!");
                    Intent intent = new Intent(cnx, CategoryListActivity.class);
                    cnx.startActivity(intent);
                }
            });
            includeWishListBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("incude","includeWishListBt Clicked!");
                    Intent intent = new Intent(cnx, WishListActivity.class);
                    cnx.startActivity(intent);
                }
            });
            includeAccountBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("incude","includeAccountBt Clicked!");
                    Intent intent = new Intent(cnx, UserDashboardActivity.class);
                    cnx.startActivity(intent);
                }
            });
        }

    }

}
