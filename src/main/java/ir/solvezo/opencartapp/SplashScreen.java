/*
 * Startup screen that first asks for the listed permissions and, once they are granted, records
 * device details and makes sure a per-device AES key file exists. It then paints a gradient
 * background and the cached splash image, and fetches the main page data. A Handler polls the
 * JsonDownloader every second. On success the data is parsed into GlobalVariables.mainPageParts
 * and cached to a file, and the splash image and background are refreshed. The app then either
 * shows an update dialog or opens MainActivity and closes this screen. On a download error the
 * loading spinner is hidden and a no-internet picture is shown.
 */
package ir.solvezo.opencartapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.FileManager;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;
import ir.solvezo.opencartapp.infrastructure.JsonDownloader;
import ir.solvezo.opencartapp.infrastructure.KVList;
import ir.solvezo.opencartapp.infrastructure.Lib;
import ir.solvezo.opencartapp.model.MainPageParts;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SplashScreen extends AppCompatActivity {

    private Handler handler;
    /**
     * Created in onCreateAfterPermission, before mUpdateTimeTask is first posted, since that
     * runnable reads it.
     */
    private JsonDownloader JDownloader;
    private Activity MyActivity;
    private ImageView splashMainImage;
    /**
     * Used for the text of the update dialog.
     */
    private Typeface typefacefancy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MyActivity = this;

        // askRequest returns false after asking for the missing permissions; setup then continues
        // from onRequestPermissionsResult instead.
        if (askRequest()) {
            onCreateAfterPermission();
        }
    }

    private void onCreateAfterPermission(){
        //init global device data
        GlobalVariables.DeviceModel = getDeviceName();
        GlobalVariables.DeviceUID = Lib.getUniquePsuedoID();

        splashMainImage = findViewById(R.id.splashmainimage);

        // initializing custom font
        typefacefancy = Typeface.createFromAsset(getAssets(),  "customfontfancy.ttf");

        //create encryption key
        String ID = Lib.getUniquePsuedoID();
        if (!FileManager.CheckExist(ID)){
            try{
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                SecretKey secretKey = keyGenerator.generateKey();
                byte[] key = secretKey.getEncoded();
                Log.d("SplashScreen_onCreate", "key size: " + key.length);
                FileManager.Write(ID, key);
            }
            catch(Exception ex){
                Log.d("SplashScreen_onCreate",ex.getMessage());
            }
        }

        // A saved colour sets both gradient ends, giving a flat background; an empty read keeps
        // the default colours.
        String splashColor = FileManager.Read("splashcolor");
        if (!splashColor.equals("")){
            GlobalVariables.Color_SplashStart = splashColor;
            GlobalVariables.Color_SplashEnd = splashColor;
        }
        SetBackground();
        this.setSplashImageFromSD();

        JDownloader = new JsonDownloader(this);
        // Failures are left to the runnable's error branch, which checks getErrorStr.
        JDownloader.ShowErrorActiviry = false;
        JDownloader.FetchJson("page/getmainpage", new KVList(),true);

        //event for download completed
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 1000);

    }

    /**
     * Checks the download once a second, and a non-empty result is handled before any error. An
     * error stops polling and leaves the no-internet picture on screen; otherwise the runnable
     * reposts itself.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            if(!JDownloader.getJsonResult().equals(""))
            {
                MainPageParts tmp = new MainPageParts();
                tmp.Import(JDownloader.getJsonResult());
                //save for cashing
                FileManager.Write("mainpageparts",JDownloader.getJsonResult());
                GlobalVariables.mainPageParts = tmp;

                // checkSplashImage and SetBackground read the global values only after the new
                // main page data has been stored.
                checkSplashImage();
                SetBackground();
                // actionForUpdate returns true when it has shown the update dialog; the dialog
                // buttons then decide where to go.
                if (!actionForUpdate(tmp.getVersion(), tmp.getVersionUpdateMessage(),tmp.getVersionNeedUpdate())) {
                    goToNextPage();
                    MyActivity.finish();
                }
                handler.removeCallbacks(mUpdateTimeTask);

            }
            else if(!JDownloader.getErrorStr().equals(""))
            {
                findViewById(R.id.spin_kit).setVisibility(View.GONE);
                splashMainImage.setImageBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.nointernet));
            }
            else
            {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void SetBackground(){
        //set gradient background
        View LayoutTop = findViewById(R.id.splashLayout);

        // The colour globals hold hex digits without "#", so "FF0000" becomes "#FF0000";
        // parseColor throws on text it cannot read.
        int[] colors = {Color.parseColor("#" + GlobalVariables.Color_SplashStart) , Color.parseColor("#" + GlobalVariables.Color_SplashEnd)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius(300);
        gd.setCornerRadius(0f);
        LayoutTop.setBackgroundDrawable(gd);
    }

    /**
     * Compares the image name saved in the "splashimage" file with the one from the server. Only
     * when they differ and the server's name is non-empty does it save the new name, download the
     * picture as "splashpic" and show it.
     */
    private void checkSplashImage(){
        //check version if image updated
        String baseURL = this.getString(R.string.BaseURL);
        String lastSplashavailable = FileManager.Read("splashimage");
        if (!lastSplashavailable.equals(GlobalVariables.SplashImage) && !GlobalVariables.SplashImage.equals(""))
        {
            Log.d("DownloadSplashImage1",GlobalVariables.SplashImage);
            FileManager.Write("splashimage",GlobalVariables.SplashImage);

            Log.d("DownloadSplashImage12",getPicURL(GlobalVariables.SplashImage));
            DownloadImg.savePicToSD(getPicURL(GlobalVariables.SplashImage),"splashpic");
            setSplashImageFromSD();
        }
    }

    private void setSplashImageFromSD(){

        // A null result means no picture has been saved, and the layout's default image stays.
        Bitmap myBitmap = DownloadImg.loadPicFromSD("splashpic");
        Log.d("DownloadSplashImage2",":)");
        if (myBitmap != null){
            splashMainImage.setImageBitmap(myBitmap);
        }
    }

    public String getPicURL(String imageURL){
        // Joins the base URL, the downloader's image prefix and the Base64 form of the image path,
        // then asks for a fixed 468 by 468 size.
        return this.getString(R.string.BaseURL)  + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(imageURL) + "&width=" + 468 + "&height=" + 468;
    }

    /**
     * Leaves out the maker when the model already starts with it, ignoring case. Maker "abc" with
     * model "abc one" gives "Abc one", while maker "abc" with model "X1" gives "Abc X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character; null or empty input gives "", and text that already
     * starts in upper case is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Checked one by one in askRequest, and any permissions not yet granted are requested
     * together.
     */
    String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
        };

    @Override
    protected void onDestroy() {
        // Leaving before the main page data has arrived opens nothing later
        if (handler != null) handler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests the
     * missing ones with code 100 and returns false.
     */
    private boolean askRequest(){
        List<String> permissionsNeeded = new ArrayList<String>();

            for(String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(perm);
                }
            }

            if(!permissionsNeeded.isEmpty()) {

                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),  100);
                return false;
            }
        return true;
    }

    /**
     * Compares the installed versionCode with lastversion from the server; if the package lookup
     * fails, the installed version counts as 0. With versionCode 5 and lastversion "6", it shows a
     * non-cancelable dialog and returns true, while "5" returns false. A lastversion that is not a
     * number throws, is caught, and returns false, so the app moves on.
     */
    private Boolean actionForUpdate(String lastversion,String verionUpdateMessage,String ForceUpdateFinal){

        int previousVersion = 0;
        try {
            previousVersion = MyActivity.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        Log.d("Update", "app version: "+ previousVersion + " lastversion:"+lastversion);

        try{
            if (previousVersion < Integer.valueOf(lastversion)){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final Item[] items = {
                        new Item(verionUpdateMessage,R.drawable.basket)
                };

                ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(this,
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        items){
                    // Renders the message as HTML at 15sp in the fancy font, in place of the
                    // adapter's plain toString text.
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);

                        TextView tv = (TextView)v.findViewById(android.R.id.text1);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        tv.setText(Html.fromHtml(items[position].text));
                        tv.setTypeface(typefacefancy);

                        return v;
                    }
                };

                builder
                        .setCancelable(false)
                        .setPositiveButton(R.string.DoUpdate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoToUpdate();
                            }
                        })
                        .setNegativeButton(R.string.NotNow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { //force update mod
                                // A ForceUpdateFinal of "1" makes declining close the whole app;
                                // any other value continues to MainActivity.
                                if (ForceUpdateFinal.equals("1")){
                                    MyActivity.finish();
                                    finishAffinity();
                                    System.exit(0);
                                }
                                else{
                                    goToNextPage();
                                }
                            }
                        }).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    // Tapping the message itself also leads to the update.
                    public void onClick(DialogInterface dialog, int item) {
                        GoToUpdate();
                    }
                });

                builder.show();
                return true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return  false;
    }

    private void goToNextPage(){
        Intent intent = new Intent(MyActivity, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Opens this app's page in the store app named by the intent's package, then exits. If that
     * app is missing, startActivity throws and the exception is swallowed, so the app stays on
     * this screen.
     */
    private void GoToUpdate(){
        try {
            Intent intent= new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
            MyActivity.finish();
            finishAffinity();
            System.exit(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the code used in askRequest; setup continues only when the first requested
            // permission was granted.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCreateAfterPermission();
                }
            }
        }
    }

    /**
     * One entry in the update dialog list; toString returns the text so the ArrayAdapter has
     * something to show, and the icon id is kept alongside it.
     */
    public static class Item{
        public final String text;
        public final int icon;
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
            return text;
        }
    }

}
