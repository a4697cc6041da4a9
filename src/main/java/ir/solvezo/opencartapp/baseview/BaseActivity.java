/*
 * Base activity that paints the action bar and window background from the hex colours in
 * GlobalVariables, loads the custom font asset, sends the user to SplashScreen when Lib reports no
 * connection, and attaches the shared footer through IncludeHelper.
 */
package ir.solvezo.opencartapp.baseview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import ir.solvezo.opencartapp.SplashScreen;
import ir.solvezo.opencartapp.customcontrol.IncludeHelper;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.Lib;

public class BaseActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+GlobalVariables.Color_ActionBarBg)));
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#"+GlobalVariables.Color_ActivityBg));

        Typeface myFont = Typeface.createFromAsset(getAssets(),"customfont.ttf");
        // finish only schedules closing, so the footer setup below still runs.
        if(!Lib.CheckInternetConnection(this)) {
            finish();
            startActivity(new Intent(this, SplashScreen.class));
        }
        new IncludeHelper(this, myFont);
    }
}
