/*
 * Parses the home-page JSON reply into banners, product sliders and version info, and as side
 * effects writes colors, splash image, share message and raw category JSON into GlobalVariables.
 * Import reads the three arrays first, then the colors through setColors, which also saves the
 * splash color through FileManager. Getters return whatever the last Import assigned; banners and
 * sliderList stay null until an Import reaches them.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import ir.solvezo.opencartapp.infrastructure.FileManager;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageParts {


    private BannerList banners;
    /**
     * Null until Import builds it, so getSliderList can return null.
     */
    private List<ProductSlider> sliderList;

    private String version =  "";
    private String versionUpdateMessage = "";
    private String versionNeedUpdate = "";



    public void Import(String json)
    {

        try {
            JSONObject jObj = new JSONObject(json);


            // All three arrays are read up front, so a reply missing any of them throws before any
            // global or field changes.
            JSONArray bannersArray = jObj.getJSONArray("banners");
            JSONArray modules = jObj.getJSONArray("modules");
            JSONArray cats = jObj.getJSONArray("cats");

            // setColors catches its own errors, so a partial "colors" object does not stop this
            // Import, but a missing "colors" key throws here and aborts it.
            setColors(jObj.getJSONObject("colors"));

            // These globals are set before the version fields; if a later key is missing, the
            // globals keep their new values while the fields keep their old ones.
            GlobalVariables.SplashImage=jObj.getString("splashimage");
            GlobalVariables.SendToFriends_Message=jObj.getString("sendtofriends");

            this.version = jObj.getString("version");
            this.versionUpdateMessage = jObj.getString("versionUpdateMessage");
            this.versionNeedUpdate = jObj.getString("versionNeedUpdate");


            // A fresh list is built instead of clearing the old one, so a BannerList obtained
            // earlier from getBanners keeps its old contents.
            this.banners=new BannerList();
            banners.Import(bannersArray.toString());

            sliderList = new ArrayList<ProductSlider>();


            for (int i = 0; i < modules.length(); i++) {
                ProductSlider slider = new ProductSlider();
                // Each module element is turned back into JSON text and parsed by
                // ProductSlider.Import; slider order follows array order.
                slider.Import(modules.get(i).toString());
                sliderList.add(slider);
            }


            // Categories are not parsed here; only the raw array text is stored globally.
            GlobalVariables.CatListJson=cats.toString();

        }
        catch (JSONException e) {
            // Fields and globals assigned before the failing key keep their new values.
            Log.d("MainPageParts_Import",e.getMessage());
        }
    }


    public List<ProductSlider> getSliderList()
    {
        return this.sliderList;
    }



    public BannerList getBanners() {
        return banners;
    }

    public void setBanners(BannerList banners) {
        this.banners = banners;
    }

    /**
     * Reads the keys in order, and both splash start and end take the same "splash" value; a
     * missing key stops the remaining assignments and the file write, leaving earlier colors set.
     */
    private void setColors(JSONObject obj)
    {

        try {
            GlobalVariables.Color_ActionBarBg=obj.getString("actionbar");
            GlobalVariables.Color_SplashStart= obj.getString("splash");
            GlobalVariables.Color_SplashEnd= obj.getString("splash");
            GlobalVariables.Color_ButtonFooter= obj.getString("buttonfooter");
            GlobalVariables.Color_ButtonInPage= obj.getString("buttoninpage");
            GlobalVariables.Color_Loading= obj.getString("loading");
            GlobalVariables.Color_ActivityBg= obj.getString("activitybg");
            GlobalVariables.Color_ButtonHeader= obj.getString("buttonheader");
            GlobalVariables.Color_TableHeader= obj.getString("tableheader");

            // Only the splash color is written to storage; the other colors are held only in
            // GlobalVariables.
            FileManager.Write("splashcolor",GlobalVariables.Color_SplashStart);
        }
        catch (JSONException e) {
            Log.d("MainPageParts_setColors",e.getMessage());
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionUpdateMessage() {
        return versionUpdateMessage;
    }

    public void setVersionUpdateMessage(String versionUpdateMessage) {
        this.versionUpdateMessage = versionUpdateMessage;
    }

    public String getVersionNeedUpdate() {
        return versionNeedUpdate;
    }

    public void setVersionNeedUpdate(String versionNeedUpdate) {
        this.versionNeedUpdate = versionNeedUpdate;
    }
}
