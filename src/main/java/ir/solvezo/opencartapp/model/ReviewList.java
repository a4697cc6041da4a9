/*
 * Parses a JSON array of reviews into Review objects, copying each field as a string, persiandate
 * included.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewList extends ArrayList<Review> {
    public void Import(String json) {
        // Clearing first means a malformed review leaves only the reviews parsed before it.
        this.clear();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Review r = new Review();
                r.setReview_id(obj.getString("review_id"));
                r.setProduct_id((obj.getString("product_id")));
                r.setCustomer_id((obj.getString("customer_id")));
                r.setAuthor(obj.getString("author"));
                r.setText(obj.getString("text"));
                r.setRating(obj.getString("rating"));
                r.setPersiandate(obj.getString("persiandate"));
                this.add(r);
            }
        } catch (JSONException e) {
            Log.d("ReviewList_Import_Error",e.getMessage());
        }
    }

}
