package ir.solvezo.opencartapp.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The customer's orders, from a bare array; each order keeps its own JSON (Order.Import).
 */
public class OrderList extends ArrayList<Order> {

    public void Import(String json) {
        // A failure keeps the orders read before the bad element and drops the rest.
        this.clear();
        try {
            JSONArray info = new JSONArray(json);
            for (int i = 0; i < info.length(); i++) {
                Order order = new Order();
                // Each element is turned back into text, and that text becomes the order's
                // JsonOrginal.
                order.Import(info.get(i).toString());
                this.add(order);
            }
        } catch (JSONException e) {
            Log.d("OrderList_Import_Error", e.getMessage());
        }
    }
}
