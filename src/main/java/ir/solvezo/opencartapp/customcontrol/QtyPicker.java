/*
 * A quantity stepper built in code as a row holding a minus button, the number text and a plus
 * button. The count stays within MinValue and MaxValue, which are 1 and 1000 unless changed. Each
 * button steps the count by one and, only when it changed, redraws the number and calls the
 * listener given to setOnClickListener with the pressed button. The bound setters pull the count
 * inside a new bound before storing it.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class QtyPicker extends LinearLayout {
    private TextView tvCounter;
    private Button btMinus;
    private Button btPlus;

    private Typeface face;

    /**
     * The constructor overwrites this 10 with MinValue, so a new picker shows 1.
     */
    private Integer Counter = 10;
    private Integer MaxValue = 1000;
    private Integer MinValue = 1;
    /**
     * getTag and setTag use this field instead of the view's own tag.
     */
    private Object Tag;

    /**
     * Called only after a button really changes the count, never for a click at a bound.
     */
    private OnClickListener listener = null;

    public QtyPicker(Context context) {
        this(context, null);
    }
    public QtyPicker(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public QtyPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Counter = MinValue;
        face=Typeface.createFromAsset(context.getAssets(), "customfont.ttf");


        btMinus = new Button(context);
        btMinus.setText("-");
        btMinus.setTypeface(face);

        btMinus.setBackgroundColor(Color.TRANSPARENT);
        btMinus.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
        btMinus.setTextColor(Color.parseColor("#0D0D0D"));
        btMinus.setPadding(0,0,0,0);

        LayoutParams minusParams = new LayoutParams(Lib.GetPixel(40,context), Lib.GetPixel(30,context));
        btMinus.setLayoutParams(minusParams);

        btMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with MinValue 1 and Counter 1, pressing minus changes nothing and
                // notifies no one.
                if (Counter > MinValue) {
                    Counter--;
                    UpdateTextView();
                    if(listener!=null){
                        listener.onClick(view);
                    }
                }
            }
        });

        addView(btMinus);


        tvCounter = new TextView(context);
        tvCounter.setTypeface(face);

        tvCounter.setBackgroundColor(Color.TRANSPARENT);
        tvCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The global color value gets a "#" prefix; Color.parseColor throws
        // IllegalArgumentException if the result is not a valid color.
        tvCounter.setTextColor( Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
        tvCounter.setPadding(0,0,0,0);
        tvCounter.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(tvCounter);

        // This runs only after tvCounter exists, since UpdateTextView writes into it.
        UpdateTextView();

        btPlus = new Button(context);
        btPlus.setText("+");
        btPlus.setTypeface(face);

        btPlus.setBackgroundColor(Color.TRANSPARENT);
        btPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
        btPlus.setTextColor(Color.parseColor("#0D0D0D"));
        btPlus.setPadding(0,0,0,0);

        LayoutParams plusParams = new LayoutParams(Lib.GetPixel(40,context), Lib.GetPixel(30,context));

        btPlus.setLayoutParams(plusParams);
        btPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Counter < MaxValue) {
                    Counter++;
                    UpdateTextView();

                    if(listener!=null){
                        listener.onClick(view);
                    }
                }
            }
        });
        addView(btPlus);
    }

    public void UpdateTextView(){
        tvCounter.setText(Lib.S(String.valueOf(Counter)));
    }

    public Integer getCounter() {
        return Counter;
    }

    /**
     * Out-of-range values are ignored without notice, but the text is refreshed anyway; a null
     * argument throws on unboxing.
     */
    public void setCounter(Integer counter) {
        if(counter>=MinValue && counter<=MaxValue)
            Counter = counter;
        UpdateTextView();
    }

    public Integer getMaxValue() {
        return MaxValue;
    }

    /**
     * For example, with Counter 5, setMaxValue(3) sets Counter to 3. The new maximum is not
     * compared with MinValue.
     */
    public void setMaxValue(Integer maxValue) {
        if(maxValue < Counter)
            Counter = maxValue;

        MaxValue = maxValue;
        UpdateTextView();
    }

    public Integer getMinValue() {
        return MinValue;
    }

    /**
     * For example, with Counter 1, setMinValue(2) raises Counter to 2.
     */
    public void setMinValue(Integer minValue) {
        if(minValue > Counter)
            Counter = minValue;

        MinValue = minValue;
        UpdateTextView();
    }

    @Override
    public Object getTag() {
        return Tag;
    }

    @Override
    public void setTag(Object tag) {
        Tag = tag;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }
}
