/*
 * Countdown display made of three counter boxes separated by colons, added in the order seconds,
 * minutes, hours. setCounterSeconds stores the duration and starts a CountDownTimer that ticks
 * every second; each tick splits the remaining seconds into hours, minutes and seconds and
 * rewrites only the boxes whose text changed. Detaching the view cancels the timer.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solvezo.opencartapp.baseview.BaseTextviewForCounter;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class OPCountDown extends LinearLayout {
    private BaseTextviewForCounter tvSeconds;
    private BaseTextviewForCounter tvMins;
    private BaseTextviewForCounter tvHours;
    /**
     * Holds seconds until StartTimer runs, then milliseconds for the running timer.
     */
    private long CounterSeconds = 100000;
    private Typeface typeface;
    private Handler handler;
    private Context ThisActiviy;
    private CountDownTimer timer;

    public OPCountDown(Context context) {
        this(context, null);
    }

    public OPCountDown(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OPCountDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThisActiviy = context;
        typeface= Typeface.createFromAsset(context.getAssets(),"customfont.ttf");
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // Top padding of 7, converted by Lib.GetPixel, shifts the row down.
        this.setPadding(0,Lib.GetPixel(7,context),0,0);


        tvSeconds = new BaseTextviewForCounter(context);
        tvSeconds.setTypeface(typeface);
        this.addView(tvSeconds);

        addSeperator(context);

        tvMins = new BaseTextviewForCounter(context);
        tvMins.setTypeface(typeface);
        this.addView(tvMins);

        addSeperator(context);

        tvHours = new BaseTextviewForCounter(context);
        tvHours.setTypeface(typeface);
        this.addView(tvHours);
    }

    /**
     * Colon label in the in-page colour at 20 sp with 20 px horizontal padding.
     */
    private void addSeperator(Context context){
        TextView tv = new TextView(context);
        tv.setTypeface(typeface);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTextColor(Color.parseColor("#"+GlobalVariables.Color_ButtonInPage));
        tv.setPadding(20, 0, 20, 0);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(":");
        this.addView(tv);
    }

    /**
     * Starts a new timer on every call; an earlier timer is cancelled.
     */
    public void setCounterSeconds(long seconds){
        // With 0 or less the timer finishes at once and, as onFinish is empty, the boxes keep
        // their previous text.
        this.CounterSeconds=seconds;
        StartTimer();
    }

    private void StartTimer(){
        // Converts in place, e.g. 3600 s becomes 3600000 ms; this relies on setCounterSeconds
        // having just stored seconds.
        CounterSeconds=CounterSeconds*1000;
        if (timer != null) timer.cancel();
        // Ticks every 1000 ms; onFinish does nothing, so the boxes keep the last ticked value.
        timer = new CountDownTimer(CounterSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondUntilFinished = millisUntilFinished / 1000;
                if(secondUntilFinished<CounterSeconds)
                DisplayTimer(secondUntilFinished);
            }
            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer ends with the view
        if (timer != null) timer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Example: 3725 s gives hours 1, minutes 2, seconds 5. Hours are taken modulo 24, so 90061 s
     * shows hours 1, minutes 1, seconds 1.
     */
    private void DisplayTimer(long secondUntilFinished){
        long seconds = secondUntilFinished;

        long days = seconds / 86400;
        long hours = (seconds / 3600) % 24;
        long mins = (seconds / 60) % 60;
        long seconds1 = (seconds) % 60;
        String strDays = Lib.S(String.valueOf(days));
        String strHours = Lib.S(String.valueOf(hours));
        String strMins = Lib.S(String.valueOf(mins));
        String strSeconds = Lib.S(String.valueOf(seconds1));

        // Compares first so unchanged boxes are not reset every tick.
        if(!strHours.equals(tvHours.getText()))
            tvHours.setText(String.valueOf(strHours));

        if(!strMins.equals(tvMins.getText()))
            tvMins.setText(String.valueOf(strMins));

        if(!strSeconds.equals(tvSeconds.getText()))
            tvSeconds.setText(String.valueOf(strSeconds));
    }
}
