/*
 * Turns the country reply into Country objects, each carrying its zones, in the order of the
 * array.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Countries with their zones, from a bare array of {country_id, name, zones[{zone_id, name}]}.
 */
public class CountryList extends ArrayList<Country> {

    /**
     * Clears first, so each call replaces the list. A JSON error ends the loop: countries read
     * before it stay, and the country being read is dropped. Each country must carry a zones
     * array, even an empty one, or it counts as an error.
     */
    public void Import(String json) {
        this.clear();
        try {
            JSONArray info = new JSONArray(json);
            for (int i = 0; i < info.length(); i++) {
                JSONObject jObj = info.getJSONObject(i);
                Country country = new Country();
                country.setCountry_id(jObj.getString("country_id"));
                country.setName(jObj.getString("name"));
                JSONArray zones = jObj.getJSONArray("zones");
                for (int j = 0; j < zones.length(); j++) {
                    Zone zone = new Zone();
                    zone.setZone_id(zones.getJSONObject(j).getString("zone_id"));
                    zone.setName(zones.getJSONObject(j).getString("name"));
                    country.zones.add(zone);
                }
                this.add(country);
            }
        } catch (JSONException e) {
            Log.d("CountryList_Import_Error", e.getMessage());
        }
    }
}
