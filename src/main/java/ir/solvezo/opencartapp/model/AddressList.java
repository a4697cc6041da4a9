/*
 * Parses a JSON object whose "list" array holds address objects into Address entries, replacing
 * whatever the list held before. Import clears the list first and then adds one Address per array
 * element, in array order, reading every field as a string by its JSON key.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being an ArrayList itself, the parsed addresses are read with the ordinary list methods once
 * Import returns.
 */
public class AddressList extends ArrayList<Address>{

    public void Import(String ADDRESS_JSON)
    {
        // Clearing comes before parsing, so unparseable input leaves the list empty, and a failure
        // midway keeps only the addresses added before the failing element.
        this.clear();
        try {


            JSONArray info = new JSONObject(ADDRESS_JSON).getJSONArray("list");


            for(int i=0;i<info.length();i++) {

                JSONObject jObj = info.getJSONObject(i);

                Address tmp = new Address();
                tmp.setAddress_id(jObj.getString("address_id"));
                tmp.setCustomer_id(jObj.getString("customer_id"));
                tmp.setFirstname(jObj.getString("firstname"));
                tmp.setLastname(jObj.getString("lastname"));
                tmp.setCompany(jObj.getString("company"));
                tmp.setAddress_1(jObj.getString("address_1"));
                tmp.setAddress_2(jObj.getString("address_2"));
                tmp.setCity(jObj.getString("city"));
                tmp.setPostcode(jObj.getString("postcode"));
                tmp.setCountry_id(jObj.getString("country_id"));
                tmp.setZone_id(jObj.getString("zone_id"));
                tmp.setIsdefault(jObj.getString("isdefault"));
                tmp.setFulladdress(jObj.getString("fulladdress"));


                this.add(tmp);
            }

        }
        catch (JSONException e) {

            // Any JSONException, such as a missing key, ends the import here and is only logged;
            // the caller gets no signal.
            Log.d("AddressList_Import_Error",e.getMessage());


        }
    }
}
