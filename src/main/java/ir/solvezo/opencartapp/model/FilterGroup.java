/*
 * Parses one filter-group JSON object into its id, its name and the list of its filters. Import
 * clears Filters, reads "filter_group_id" and "name", then appends one Filter per element of the
 * "filter" array.
 */
package ir.solvezo.opencartapp.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterGroup {

    private String FilterGroupID ;
    private String Name ;

    /**
     * Public, and cleared and refilled in place by Import rather than replaced, so any reference
     * held elsewhere sees the new contents.
     */
    public FilterList Filters=new FilterList();

    public void Import(String filterGroup)
    {
        Filters.clear();

        try {
            JSONObject info =new JSONObject(filterGroup);

            this.setFilterGroupID(info.getString("filter_group_id"));
            this.setName(info.getString("name"));

            JSONArray infoFilters =info.getJSONArray("filter");

            for (int i=0;i<infoFilters.length();i++)
            {
                JSONObject filterObj = infoFilters.getJSONObject(i);
                Filter tmp=new Filter();
                tmp.setFilterID(filterObj.getString("filter_id"));
                tmp.setName(filterObj.getString("name"));
                Filters.add(tmp);

            }

        } catch (JSONException e) {
            // After a JSON error the id and name may already be updated while Filters holds only
            // the filters read so far.
            e.printStackTrace();
        }
    }



    public String getFilterGroupID() {
        return FilterGroupID;
    }

    public void setFilterGroupID(String filterGroupID) {
        FilterGroupID = filterGroupID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
