/*
 * Parses a JSON array of product attributes into ProductAttribute objects, passing group name,
 * name and text through Lib.S, and keeps them sorted by attribute group. Import replaces the
 * list's contents only after every row has parsed, so on a JSONException the previous attributes
 * stay.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import ir.solvezo.opencartapp.infrastructure.Lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAttributeList extends ArrayList<ProductAttribute> {
    public void Import(String json) {
        Log.d("ProductAttributeList", json);
        List<ProductAttribute> tempList = new ArrayList<ProductAttribute>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject row           = jsonArray.getJSONObject(i);
                ProductAttribute attr    = new ProductAttribute();

                attr.setAttribute_id(row.getString("attribute_id"));
                attr.setAttribute_group_id(row.getString("attribute_group_id"));
                attr.setGroup_name(Lib.S(row.getString("group_name")));
                attr.setName(Lib.S(row.getString("name")));
                attr.setText(Lib.S(row.getString("text")));
                tempList.add(attr);
            }
            // Group ids are compared as strings in descending order, so "9" sorts before "10"
            // because '9' is greater than '1'.
            Collections.sort(tempList, new Comparator<ProductAttribute>() {
               @Override
                public int compare (ProductAttribute a, ProductAttribute b)
               {
                   return b.getAttribute_group_id().compareTo(a.getAttribute_group_id());
               }
            });
            // The replacement happens only here, after the full parse and sort.
            clear();
            addAll(tempList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
