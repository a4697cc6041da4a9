/*
 * TextView on the counter_bg drawable, tinted with the in-page button colour from GlobalVariables.
 */
package ir.solvezo.opencartapp.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class BaseTextviewWithBg extends TextView {
    public BaseTextviewWithBg(Context context) {
        this(context, null);
    }

    public BaseTextviewWithBg(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseTextviewWithBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.counter_bg);
        // mutate gives this view its own drawable state, so the tint does not change other views
        // using the same counter_bg resource; the cast needs the resource to be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) this.getBackground().mutate();
        drawable.setColor(Color.parseColor("#"+GlobalVariables.Color_ButtonInPage));
    }
}
