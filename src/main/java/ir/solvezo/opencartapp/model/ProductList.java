/*
 * Holds product lines parsed from the server's JSON and turns them back into a compact JSON
 * payload. A line is identified by product id plus option string. AddUnique, ChangeCount and the
 * two-argument Remove all match on that pair, while the one-argument Remove matches on the id
 * alone. Import replaces the contents.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.KVList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends ArrayList<Product> {
    public void Import(String json) {
        // Clearing before parsing means a malformed row ends the loop with only the rows before it
        // kept.
        clear();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject row           = jsonArray.getJSONObject(i);
                Product product = new Product();
                product.setProduct_id(row.getString("product_id"));
                product.setImage(DownloadImg.URLEncoder(row.getString("image")));
                // Every character except digits and dots is stripped, so "$1,250.00" is stored as
                // "1250.00".
                product.setPrice(row.getString("price").replaceAll("[^0123456789.]",""));
                // Optional keys are read only when present, so absent ones keep Product's own
                // defaults.
                if(row.has("pricewithdiscount"))
                    product.setPriceWithDiscount(row.getString("pricewithdiscount"));
                product.setName(row.getString("name"));
               if(row.has("quantity"))
                    product.setQuantity(Integer.valueOf(row.getString("quantity")));
               if(row.has("count"))
               {
                   product.setCount(Integer.valueOf(row.getString("count")));
                   Log.d("ProductList_Import_Count", row.toString()+ " " + row.getString("count"));
               }

                if(row.has("option"))
                    product.setOption(row.getString("option"));
                if(row.has("recurring_id"))
                    product.setRecurring_id(row.getString("recurring_id"));

                if(row.has("optionDesc"))
                {
                    // optionDesc is a JSON array of name/value objects, flattened into a KVList in
                    // array order.
                    product.optionDesc = new KVList();
                    JSONArray optionDescArray = row.getJSONArray("optionDesc");
                    for(int j = 0; j < optionDescArray.length(); j++)
                    {
                        JSONObject optionDescRow = optionDescArray.getJSONObject(j);
                        product.optionDesc.add(optionDescRow.getString("name"), optionDescRow.getString("value"));
                    }
                }
                add(product);
            }
        } catch (JSONException e) {
            Log.d("ProductList_Import_Error",e.getMessage());
        }
    }

    /**
     * Only product_id, option, count and recurring_id are written. A JSONException stops the loop
     * and returns the rows added so far.
     */
    public String Export() {
        JSONArray a = new JSONArray();
        try {
            for (int i=0; i<this.size(); i++) {
                Product product = this.get(i);
                JSONObject row = new JSONObject();
                row.put("product_id", product.getProduct_id());
                row.put("option", product.getOption());
                row.put("count", product.getCount());
                row.put("recurring_id", product.getRecurring_id());
                a.put(row);
            }
        } catch (JSONException e) {
            Log.d("ProductList_Export", e.getMessage());
        }

        return a.toString();
    }

    /**
     * Sets the count on every line with the same id and option, not only the first.
     */
    public void ChangeCount(String product_id, String option, int count)
    {
        for (int i=0; i<this.size(); i++) {
            Product product = this.get(i);
            if (product.getProduct_id().equals(product_id) && product.getOption().equals(option)) {
                this.get(i).setCount(count);
            }
        }
    }

    /**
     * Removes only the first match. The break also keeps the index loop from continuing over the
     * shifted list.
     */
    public void Remove (String product_id, String option)
    {
        for (int i=0; i<this.size(); i++) {
            Product product = this.get(i);
            if (product.getProduct_id().equals(product_id) && product.getOption().equals(option)) {
                this.remove(i);
                break;
            }
        }
    }
    /**
     * Ignores the option, so with several lines of one product only the earliest is removed.
     */
    public void Remove (String product_id)
    {
        for (int i=0; i<this.size(); i++) {
            Product product = this.get(i);
            if (product.getProduct_id().equals(product_id)) {
                this.remove(i);
                break;
            }
        }
    }

    /**
     * Adds p, or raises the count of the line with the same product id and option.
     */
    public void AddUnique(Product p)
    {
        // Every matching line gets p's count added, and p itself is appended only when nothing
        // matched.
        Boolean found = false;
        for (int i=0; i<this.size(); i++) {
            Product product = this.get(i);
            if (product.getProduct_id().equals(p.getProduct_id()) && product.getOption().equals(p.getOption())) {
                found = true;
                product.setCount(product.getCount() + p.getCount());
            }
        }
        if (!found)
            this.add(p);
    }
}
