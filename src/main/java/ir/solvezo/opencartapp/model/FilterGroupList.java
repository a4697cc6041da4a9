package ir.solvezo.opencartapp.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The filter groups of a category, from a bare array; each element is read by FilterGroup.Import.
 */
public class FilterGroupList extends ArrayList<FilterGroup> {

    public void Import(String json) {
        // A failure keeps the groups read before the bad element and drops the rest.
        this.clear();
        try {
            JSONArray info = new JSONArray(json);
            for (int i = 0; i < info.length(); i++) {
                FilterGroup group = new FilterGroup();
                // Each element is turned back into text, because FilterGroup.Import takes a
                // string.
                group.Import(info.get(i).toString());
                this.add(group);
            }
        } catch (JSONException e) {
            Log.d("FilterGroupList_Import_Error", e.getMessage());
        }
    }
}
