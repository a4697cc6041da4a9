/*
 * Posts a request to the shop API on a background thread and keeps the reply for the caller to
 * poll. FetchJson builds the URL from the BaseURL string resource and the route, adds device
 * fields, the customer group when signed in, and the caller's KVList pairs, then stores the body
 * in JsonResult or a message in ErrorStr. Callers poll isWaiting and readyForDisplay; the volatile
 * fields let the polling thread see the worker's writes.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import ir.solvezo.opencartapp.R;
import ir.solvezo.opencartapp.model.Customer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class JsonDownloader {

    /**
     * Static, and not changed in this class; while false, readyForDisplay returns false for every
     * instance.
     */
    public static boolean isConnectionOk=true;
     public static String APIVer="1.2.2.3.0";
    /**
     * Relative path; a caller must put the site address in front.
     */
    public static String getImagePreLink="api/"+APIVer+"/?route=product/getproductimage&t=2642&url=";

    private Activity act=null;
    private Context context=null;
    private volatile String JsonResult = "";
    private volatile String ErrorStr = "";
    private volatile boolean Fetched = false;
    /**
     * Not read in this class; FetchJson turns it off when there is no Activity.
     */
    public Boolean ShowErrorActiviry=true;


    public JsonDownloader() {

    }

    public JsonDownloader(Activity act) {

        this.act = act;
    }

    /**
     * A reply with "isCatch" and a "message" sets ErrorStr, so this is false even though
     * JsonResult holds the body.
     */
    public boolean readyForDisplay() {

        if(!isConnectionOk)
        {
            return false;
        }
        else if (!getErrorStr().equals(""))
            return false;
        else if (getJsonResult().equals("")) return false;
        else return true;
    }

    /** True from the start of a fetch until its reply or its error has arrived. */
    public boolean isWaiting() {
        // Fetched is never reset and old results are not cleared, so on a reused instance this is
        // false from the second fetch on.
        return Fetched && JsonResult.equals("") && ErrorStr.equals("");
    }

    public void setContext(Context c)
    {
        context=c;
    }

    public String getJsonResult() {
        return JsonResult;
    }

    public String getErrorStr() {
        return ErrorStr;
    }

    public void FetchJson(String ServiceFunction) {
        KVList KV = new KVList();
        FetchJson(ServiceFunction, KV, false);
    }

    public void FetchJson(String ServiceFunction, KVList KV) {
        FetchJson(ServiceFunction, KV, false);
    }

    public void FetchJson(final String ServiceFunction, final KVList JsonData, Boolean WithoutLoading_B) {


        if(act==null )
        {
            // Without an Activity there is nowhere to show the loading view, so it is forced off.
            ShowErrorActiviry=false;
            WithoutLoading_B=true;
        }
        final Boolean WithoutLoading=WithoutLoading_B;
        // Set before the thread starts so isWaiting is true at once.
        Fetched = true;

        if(!WithoutLoading)
        {
            // The helper sits in a shared static field and the worker stops whatever that field
            // holds when it ends, so overlapping fetches with loading act on the latest helper.
            GlobalVariables.loadingHelper = new ir.solvezo.opencartapp.customcontrol.LoadingHelper(act);
            GlobalVariables.loadingHelper.start();

        }
        // context takes precedence over act when both are set.
        String siteURL=(context==null?act:context).getString(R.string.BaseURL);
        final String BaseURL=siteURL+"api/"+APIVer+"/?route=";
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    HttpClient client = new DefaultHttpClient();

                    // The timestamp is appended as trnd so successive URLs differ.
                    String trnd= DateFormat.format("ddMMyyyyhhmmss",new Date()).toString();

                    String url=BaseURL + ServiceFunction+"&trnd="+trnd;
                    HttpPost post = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    Log.d("JsonDownloader_JsonURL", url);

                    nameValuePairs.add(new BasicNameValuePair("devicetype", "android"));
                    nameValuePairs.add(new BasicNameValuePair("devicemodel", GlobalVariables.DeviceModel));
                    nameValuePairs.add(new BasicNameValuePair("deviceuid", GlobalVariables.DeviceUID));

                    Log.d("deviceuid", GlobalVariables.DeviceUID);

                    // The customer file is read and decrypted on the worker thread for each
                    // request.
                    Customer c= CustomerHelper.LoadCustomerInfo();
                    if(c.IsLogin()) {
                        Log.d("UserGroupID",c.getCustomer_group_id());
                        nameValuePairs.add(new BasicNameValuePair("cgid", c.getCustomer_group_id()));
                    }

                    for (KeyValueItem kv : JsonData) {
                        nameValuePairs.add(new BasicNameValuePair(kv.Key, kv.Value));
                        Log.d("JsonDownloader_JsonPost", kv.Key);
                    }


                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = client.execute(post);
                    int codeRes = response.getStatusLine().getStatusCode();
                    // 400 is handled like 200: its body is read and stored, so JSON error replies
                    // reach the caller.
                    if (codeRes == 200 || codeRes == 400) {
                        InputStream responseStream = response.getEntity().getContent();
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(responseStream));
                        String Line = "";

                        while ((Line = br.readLine()) != null) {
                            sb.append(Line);
                        }
                        br.close();
                        JsonResult = sb.toString();
                        Log.d("JsonDownloader_JsonRes", JsonResult);
                        // The substring check avoids parsing every reply; only a parsed "message"
                        // becomes the error, and JsonResult keeps the body.
                        if(JsonResult.contains("isCatch")){
                            JSONObject jsonObj = new JSONObject(JsonResult);
                            if(jsonObj.has("message")) {
                                ErrorStr = jsonObj.getString("message");
                            }
                        }
                    } else {
                        // Any other status leaves JsonResult empty.
                        ErrorStr = "statusCode: "+codeRes;
                        Log.d("JsonDownloader_Error", ErrorStr);
                    }
                    client.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    // Any exception, including a parse failure after JsonResult was set, ends up
                    // in ErrorStr.
                    ErrorStr = ex.toString();
                    Log.d("JsonDownloader_Error1", ErrorStr);
                }

                // Reached on every path because the catch above does not rethrow, so the loading
                // view is always stopped.
                if(!WithoutLoading)
                {
                    GlobalVariables.loadingHelper.stop();
                }

            }
        });
        th.start();


    }



}
