/*
 * Button whose background is the button_inpage drawable recoloured with the in-page colour from
 * GlobalVariables; every constructor path reaches init.
 */
package ir.solvezo.opencartapp.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class BaseButtonInPage extends Button {
    public BaseButtonInPage(Context context) {
        this(context, null);
    }

    public BaseButtonInPage(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseButtonInPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.button_inpage);
        // The cast needs button_inpage to inflate to a GradientDrawable, such as a shape, or it
        // throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) this.getBackground();
        drawable.setColor(Color.parseColor("#"+GlobalVariables.Color_ButtonInPage));
    }

}
