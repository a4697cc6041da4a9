/*
 * Process-wide static state shared across screens: the loading view that JsonDownloader creates
 * and stops, cached home page, country and category data, products picked for comparison, order
 * data, device identifiers posted with each API request, and theme colours. Any code can replace
 * these fields at any time.
 */
package ir.solvezo.opencartapp.infrastructure;

import ir.solvezo.opencartapp.customcontrol.LoadingHelper;
import ir.solvezo.opencartapp.model.CountryList;
import ir.solvezo.opencartapp.model.MainPageParts;
import ir.solvezo.opencartapp.model.OrderPreparingInfo;
import ir.solvezo.opencartapp.model.ProductList;

public class GlobalVariables {
    public static LoadingHelper loadingHelper;
    public static MainPageParts mainPageParts=new MainPageParts();
    public static CountryList allCountries=new CountryList();
    public static ProductList compareProducts=new ProductList();
    /**
     * Posted as "devicemodel" and "deviceuid" on every JsonDownloader request; they stay empty
     * until set elsewhere.
     */
    public static String DeviceModel="";
    public static String DeviceUID="";
    /**
     * Colours are six hex digits with no leading '#'.
     */
    public static String Color_SplashStart="ffffff";
    public static String Color_SplashEnd="ffffff";
    public static String Color_ActionBarBg="03a9f4";
    public static String Color_ButtonFooter="03a9f4";
    public static String Color_ButtonInPage="A5B559";
    public static String Color_Loading="03a9f4";
    public static String Color_ActivityBg="fbfcfc";
    public static String Color_ButtonHeader="ffffff";
    public static String Color_TableHeader="ffffff";
    public static String SendToFriends_Message="";
    public static String SplashImage="";
    public static OrderPreparingInfo orderPreparingInfo=new OrderPreparingInfo();
    public static String CatListJson="";

}
