/*
 * Turns a top-level JSON array of banner objects into Banner entries, replacing earlier contents.
 * The image value passes through DownloadImg.URLEncoder before it is stored; id and link are
 * stored as given.
 */
package ir.solvezo.opencartapp.model;

import ir.solvezo.opencartapp.infrastructure.DownloadImg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerList extends ArrayList<Banner> {

    public void Import(String BannerList)
    {
        // Clearing before parsing means a JSON error leaves only the banners added before the
        // failing element.
        this.clear();

        try {
            JSONArray info =new JSONArray(BannerList);
            for (int i = 0; i < info.length(); i++) {
                JSONObject jObj = info.getJSONObject(i);

                Banner tmp =new Banner();
                tmp.setBanner_image_id(jObj.getString("banner_image_id"));
                tmp.setLink(jObj.getString("link"));
                tmp.setImage(DownloadImg.URLEncoder(jObj.getString("image")));

                this.add(tmp);

            }

        } catch (JSONException e) {
            // Errors are only printed, so callers cannot tell a failed import from an empty array.
            e.printStackTrace();
        }
    }
}
