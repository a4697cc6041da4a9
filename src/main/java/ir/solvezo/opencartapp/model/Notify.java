/*
 * Holds one shop message that Import reads from a JSON object; the getters only return what Import
 * stored.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A broadcast message from the shop (alarm/getnotifyinfo). An empty notifyid means nothing new.
 */
public class Notify {

    private String notifyid = "";
    private String name = "";
    private String subject = "";
    private String body = "";
    private String img = "";
    private String link = "";
    private String Json = "";

    /**
     * Keeps the raw JSON before parsing, as Customer does; missing keys leave their fields "".
     */
    public void Import(String _info) {
        // Concatenating with "" means trim is never called on a null argument.
        String info = "" + _info;
        // Blank input is ignored, and every field, Json included, keeps its earlier value.
        if (info.trim().isEmpty() == false) {
            // Stored before parsing, so text that fails to parse is still kept in Json while the
            // other fields keep their earlier values.
            this.Json = info;
            try {
                JSONObject jobj = new JSONObject(info);
                notifyid = jobj.optString("notifyid");
                name = jobj.optString("name");
                subject = jobj.optString("subject");
                body = jobj.optString("body");
                img = jobj.optString("img");
                link = jobj.optString("link");
            } catch (JSONException e) {
                Log.d("Notify_Import_Error", e.getMessage());
            }
        }
    }

    public String getJson() {
        return Json;
    }

    public String getNotifyid() {
        return notifyid;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
