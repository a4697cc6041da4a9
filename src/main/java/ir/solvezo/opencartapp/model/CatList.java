/*
 * Parses a JSON array of category objects into Cat entries after clearing the list. The image goes
 * through DownloadImg.URLEncoder and the name through Lib.S before storing; id and parent id are
 * stored as given.
 */
package ir.solvezo.opencartapp.model;

import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.Lib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatList extends ArrayList<Cat> {

    public void Import(String cats)
    {
        // Clearing first means a JSON error leaves only the categories read before the failing
        // element.
        this.clear();


        try {
            JSONArray info = new JSONArray(cats);


            for (int i = 0; i < info.length(); i++) {
                JSONObject jObj = info.getJSONObject(i);

                Cat tmp =new Cat();
                tmp.setCategory_id(jObj.getString("category_id"));
                tmp.setImage(DownloadImg.URLEncoder(jObj.getString("image")));
                tmp.setParent_id(jObj.getString("parent_id"));
                tmp.setName(Lib.S(jObj.getString("name")));

                this.add(tmp);
            }
        } catch (JSONException e) {
            // Errors are only printed; the caller sees a shorter or empty list.
            e.printStackTrace();
        }
    }

}
