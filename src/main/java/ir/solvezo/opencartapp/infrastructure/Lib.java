/*
 * Shared static helpers for the app's activities: styling the action-bar title, Base64 and MD5
 * string encoding, redirecting to login, deriving a per-device id and a request token, converting
 * dp to pixels, printing numbers with Persian digits, turning links into intents, and checking
 * connectivity. Each method stands alone, except that SG formats a number and then hands it to S,
 * and WebViewLinkClicker starts the intent built by getLinkClickerIntent. CheckInternetConnection
 * also writes its answer into JsonDownloader.isConnectionOk, which other classes can read.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import ir.solvezo.opencartapp.LoginActivity;
import ir.solvezo.opencartapp.ProductDetailActivity;
import ir.solvezo.opencartapp.ProductListActivity;
import ir.solvezo.opencartapp.R;

import java.util.UUID;

public class Lib {

    @SuppressLint("ResourceAsColor")
    public static void setTitle(Activity activity, String NewTitle) {
        Typeface mTypeface =  Typeface.createFromAsset(activity.getAssets(),  "customfont.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(Html.fromHtml("<font color='#ffffff'>"+NewTitle+"</font>"));
        SS.setSpan(new CustomTypefaceSpan("" , mTypeface), 0 , SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        activity.setTitleColor(activity.getResources().getColor(android.R.color.white));
        activity.setTitle(SS);
    }

    /**
     * If encoding fails, the input comes back unchanged. For example, "ab" becomes "YWI=".
     */
    public static String ConvertUrlToBase64(String Url){
        String result = Url;
        try {
            // Base64.DEFAULT breaks long output into lines, so the line-break characters are
            // removed next to give a single-line string.
            result =Base64.encodeToString(Url.getBytes("UTF-8"), Base64.DEFAULT).trim();
            result=result.replace("\n","").replace("\r","");
        } catch (Exception e1) {
            Log.d("Lib_ConvertUrlToBase64_Error", Url + " base64 encode error!");
        }
        return result;
    }

    /**
     * Does nothing when the customer is logged in. Otherwise it shows a toast, opens LoginActivity
     * and finishes the calling activity, so Back does not return to the protected screen.
     */
    public static void CheckAuthentication(Activity Act){
        if(!CustomerHelper.LoadCustomerInfo().IsLogin()){
            Toast.makeText(Act, Act.getString(R.string.AccessDeniedBecauseOfLogin), Toast.LENGTH_LONG).show();
            Intent LoginActivity=new Intent(Act,LoginActivity.class);
            Act.startActivity(LoginActivity);
            Act.finish();
        }
    }

    /**
     * The result depends only on the build fields and the serial, so it stays the same for a
     * device across calls. Each build field adds a single digit, its length mod 10; for example, a
     * BOARD of length 12 adds 2.
     */
    public static String getUniquePsuedoID() {
        // Short device id built from the lengths of the device information fields
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = "152";

        try {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // On success this returns from inside the try, so the final return is reached only
            // after the catch has reset the serial.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // Fall back to a fixed serial value
            serial = "152";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String MD5(String Value){
        return Hash.md5(Value);
    }

    /**
     * MD5 of the session id, with its non-digits removed and the first five digits kept, so
     * "01234" gives 1234. That becomes 1234*50+20 = 61720, then MD5("61720"), and the digits of
     * that hash are returned. A digest with fewer than five digits makes substring throw. The
     * largest value, 99999*50+20, still fits in an int.
     */
    public static String GenerateToken(String SessionId){
        String token;
        token= MD5(String.valueOf(Integer.valueOf(Integer.valueOf(
                MD5(SessionId).replaceAll("\\D+","").substring(0,5)) * 50 + 20)));
        Log.d("Lib_GenerateToken",token);
        return  token.replaceAll("\\D+","");
    }

    /**
     * Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5+0.5 = 5.
     */
    public static int GetPixel(float dp, Context context){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Only strings of digits longer than two characters get grouping separators, from the default
     * locale; for example, "1234567" becomes "1,234,567" under an English locale. Values too large
     * for a long are left ungrouped because the exception is ignored. The result always passes
     * through S.
     */
    public static String SG(String price) {
        if (price.matches("[0-9]+") && price.length() > 2) {
            try {
                price=String.format("%,d", Long.valueOf(price));
            } catch (NumberFormatException e) {
            }
        }
        return S(price);
    }

    public static String S(final String str) {

        String[] strchars = { "\u06F0", "\u06F1", "\u06F2", "\u06F3", "\u06F4",
                "\u06F5", "\u06F6", "\u06F7", "\u06F8", "\u06F9" };
        String rp = "";
        if (str.length() == 0)
            return "";

        final int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if ('0' <= c && c <= '9')
                rp = rp + strchars[Integer.parseInt(String.valueOf(c))];

            else if (c == '\u066B') // Arabic decimal separator
                rp = rp + "\u060C"; // Arabic comma
            else
                rp = rp + c;
        }
        return rp;

    }

    /**
     * Returns true only when an intent was built and started.
     */
    public static Boolean WebViewLinkClicker(Context cnt, String Url){
        // A link the app can't read is left to the web view
        Intent i = getLinkClickerIntent(cnt,Url);
        if (i == null) return false;
        cnt.startActivity(i);
        return true;
    }

    /**
     * An opencart link with host cat or keyword opens ProductListActivity. The id is passed as
     * CatId or as Keyword, and the title, or the app name when the title is missing, is passed as
     * CatName. Host product opens ProductDetailActivity. Other opencart hosts keep the ACTION_VIEW
     * intent made first, and other schemes view the link. Any exception, such as a link with no
     * scheme or host reaching toLowerCase, gives null.
     */
    public static Intent getLinkClickerIntent(Context cnt, String Url){
        Intent i;
        try {
            Uri uri = Uri.parse(Url);
            i = new Intent(android.content.Intent.ACTION_VIEW, uri);
            String mScheme = uri.getScheme();
            String mHost = uri.getAuthority();
            String mPath = uri.getPath();
            String Id = uri.getQueryParameter("id");
            String Title = uri.getQueryParameter("title");
            Log.d("HomeFragment","Click: " + Url + " " + mScheme+" "+mHost+" "+mPath+" "+Id+" "+Title);
            if(mScheme.toLowerCase().equals("opencart")) {
                if(Title==null)Title=cnt.getString(R.string.app_name);
                if (mHost.toLowerCase().equals("cat") || mHost.toLowerCase().equals("keyword")) {
                    i = new Intent(cnt, ProductListActivity.class);
                    i.putExtra("CatName", Title);
                    if (mHost.toLowerCase().equals("cat")) {
                        i.putExtra("CatId", Id);
                    } else if (mHost.toLowerCase().equals("keyword")) {
                        i.putExtra("Keyword", Id);
                    }
                } else if (mHost.toLowerCase().equals("product")) {
                    i = new Intent(cnt, ProductDetailActivity.class);
                    i.putExtra("ProductId", Id);
                    i.putExtra("ProductName", Title);
                }
            }
            else {
                i = new Intent(android.content.Intent.ACTION_VIEW, uri);
            }
        } catch (Exception e) {
            i=null;
            Log.d("Lib_LinkClicker_Error",e.getMessage());
        }
        return i;
    }

    /**
     * Counts only mobile and Wi-Fi networks in the CONNECTED state; any other network type counts
     * as offline.
     */
    public static boolean CheckInternetConnection(Activity Act) {
        boolean HaveConnectedMobile = false;
        boolean HaveConnectedWifi = false;
        ConnectivityManager cm = (ConnectivityManager) Act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        HaveConnectedMobile=(mobileInfo != null && mobileInfo.getState()== NetworkInfo.State.CONNECTED);
        HaveConnectedWifi=(wifiInfo != null && wifiInfo.getState()== NetworkInfo.State.CONNECTED);
        boolean result= (HaveConnectedMobile || HaveConnectedWifi);
        // Besides returning the result, this publishes it for JsonDownloader through a shared
        // static flag.
        JsonDownloader.isConnectionOk=result;
        return result;
    }

}
