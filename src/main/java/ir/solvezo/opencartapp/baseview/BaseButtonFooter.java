/*
 * Button filled with the flat footer colour from GlobalVariables, stored as hex digits without the
 * leading '#'.
 */
package ir.solvezo.opencartapp.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class BaseButtonFooter extends Button {
    public BaseButtonFooter(Context context) {
        this(context, null);
    }

    public BaseButtonFooter(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Both shorter constructors end here, so init runs whether the button is built in code or
     * inflated from XML.
     */
    public BaseButtonFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundColor(Color.parseColor("#"+GlobalVariables.Color_ButtonFooter));
    }

}
