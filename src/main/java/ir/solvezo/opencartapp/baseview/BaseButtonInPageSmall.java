/*
 * Smaller variant of the in-page button: the button_inpage_small drawable recoloured with the same
 * in-page colour from GlobalVariables; every constructor path reaches init.
 */
package ir.solvezo.opencartapp.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class BaseButtonInPageSmall extends Button {
    public BaseButtonInPageSmall(Context context) {
        this(context, null);
    }

    public BaseButtonInPageSmall(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseButtonInPageSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.button_inpage_small);
        // The cast needs button_inpage_small to inflate to a GradientDrawable, such as a shape, or
        // it throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) this.getBackground();
        drawable.setColor(Color.parseColor("#"+GlobalVariables.Color_ButtonInPage));
    }

}
