/*
 * Shows a full-screen overlay with a centred ThreeBounce spinner over an activity's content. The
 * overlay is built hidden; start makes it visible, sets Loading and schedules a poll, while stop
 * only clears the flag and the poll hides the overlay on its next run.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.style.ThreeBounce;

import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

public class LoadingHelper {
    private Handler handler;
    /**
     * The poll task hides the overlay once this is false.
     */
    public Boolean Loading=false;
    private RelativeLayout relativeLayout;
    private Activity baseContext;

    public LoadingHelper(Activity baseContext){
        this.baseContext=baseContext;
        Log.d("LoadingHelper",this.baseContext.toString());
        createLayout();
        // The Handler is bound to the constructing thread's Looper, so build this on the UI
        // thread.
        handler = new Handler();
        // Polls while loading, so the overlay hides within about 300 ms of stop.
        handler.postDelayed(mUpdateTimeTask1, 300);
    }

    private void createLayout(){
        relativeLayout = new RelativeLayout(baseContext);
        RelativeLayout.LayoutParams mainLayoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        ProgressBar mProgressBar = new ProgressBar(baseContext, null, android.R.attr.progressBarStyleLarge);

        ThreeBounce aDrawable=new ThreeBounce();
        aDrawable.setColor(Color.parseColor("#"+GlobalVariables.Color_Loading));

        mProgressBar.setIndeterminateDrawable(aDrawable);
        RelativeLayout.LayoutParams tenpLayout =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tenpLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        mProgressBar.setLayoutParams(tenpLayout);
        relativeLayout.addView(mProgressBar);

        // addContentView places the overlay above the current content, so this must come after
        // setContentView; a later setContentView would remove it.
        baseContext.addContentView(relativeLayout, mainLayoutParams);
        relativeLayout.setVisibility(View.GONE);
    }

    public void start(){
        relativeLayout.setVisibility(View.VISIBLE);
        Loading=true;
        // Removing first keeps a single pending poll however often start is called.
        handler.removeCallbacks(mUpdateTimeTask1);
        handler.postDelayed(mUpdateTimeTask1, 300);
    }
    /**
     * Does not touch the view; for example, stop at time t hides the overlay at the next poll, at
     * most about 300 ms later.
     */
    public void stop(){
        Log.d("LoadingHelper_stop",baseContext.toString());
        Loading=false;
    }

    // Hides the overlay once loading has stopped; reschedules itself until then, or until the
    // activity finishes
    private Runnable mUpdateTimeTask1 = new Runnable() {
        public void run() {
            if(!Loading) relativeLayout.setVisibility(View.GONE);
            else if(!baseContext.isFinishing()) handler.postDelayed(this, 300);
        }
    };
}
