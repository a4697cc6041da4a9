/*
 * Button with no visible background whose text uses the action bar colour from GlobalVariables;
 * all three constructors end in init.
 */
package ir.solvezo.opencartapp.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class BaseButtonWithoutBg extends Button {
    public BaseButtonWithoutBg(Context context) {
        this(context, null);
    }

    public BaseButtonWithoutBg(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseButtonWithoutBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundColor(Color.TRANSPARENT);
        // The colour is stored as hex digits only, hence the prepended '#' that Color.parseColor
        // requires.
        setTextColor(Color.parseColor("#"+GlobalVariables.Color_ActionBarBg));
    }

}
