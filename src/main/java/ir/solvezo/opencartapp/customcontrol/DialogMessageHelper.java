package ir.solvezo.opencartapp.customcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.baseview.BaseButtonFooter;

public class DialogMessageHelper {
    private static Activity act;
    private static Typeface typeface;
    /**
     * Shows a one-button dialog with the message in the custom font. The activity is held in a
     * static field only while the dialog is built; the typeface is kept.
     */
    public static void Show(Activity act , String message) {
        DialogMessageHelper.act=act;
        typeface = Typeface.createFromAsset(DialogMessageHelper.act.getAssets(),"customfont.ttf");

        final Dialog dialog = new Dialog(DialogMessageHelper.act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);

        TextView myText = (TextView)dialog.findViewById(R.id.dialogMessageText);
        // The layout must declare this id as a BaseButtonFooter, or the cast throws.
        BaseButtonFooter myButton = (BaseButtonFooter)dialog.findViewById(R.id.dialogMessageOKBt);

        myText.setTypeface(typeface);
        myButton.setTypeface(typeface);

        myText.setText(message);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        DialogMessageHelper.act = null;
    }
}
