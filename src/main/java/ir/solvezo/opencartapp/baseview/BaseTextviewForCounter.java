/*
 * Fixed-size counter box: white centred text on the counter_bg drawable tinted with the action bar
 * colour, sized 45 by 30 through Lib.GetPixel.
 */
package ir.solvezo.opencartapp.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class BaseTextviewForCounter extends TextView {
    private Context MyContext;

    public BaseTextviewForCounter(Context context) {
        this(context, null);
    }

    public BaseTextviewForCounter(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseTextviewForCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before init, which needs the context for the pixel sizes.
        MyContext=context;
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.counter_bg);
        GradientDrawable drawable = (GradientDrawable) this.getBackground();
        drawable.setColor(Color.parseColor("#"+GlobalVariables.Color_ActionBarBg));
        setTextColor(Color.WHITE);
        // LinearLayout parameters, so the size applies when the box sits in a LinearLayout, as in
        // OPCountDown.
        setLayoutParams(new LinearLayout.LayoutParams(Lib.GetPixel(45,MyContext),Lib.GetPixel(30,MyContext)));
        setGravity(Gravity.CENTER);
    }
}
