package ir.solvezo.opencartapp.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order with its lines, totals and status history. JsonOrginal keeps the text it was read
 * from, so that a clean copy can be rebuilt after the lists have been changed for display.
 */
public class Order {

    public String JsonOrginal = "";
    public List<OrderProduct> orderProductList = new ArrayList<>();
    public List<OrderTotal> orderTotalList = new ArrayList<>();
    public List<OrderHistory> orderHistoryList = new ArrayList<>();

    private String order_id = "";
    private String persian_date_added = "";
    private String total = "";
    private String status = "";

    /**
     * Reads one order of product/getallorders.
     */
    public void Import(String json) {
        // The original text is kept before parsing, so it survives a parse failure.
        JsonOrginal = json;
        try {
            JSONObject jObj = new JSONObject(json);
            // getString throws on a missing key and ends the import. Fields and lines read before
            // that keep their values.
            order_id = jObj.getString("order_id");
            persian_date_added = jObj.getString("persian_date_added");
            total = jObj.getString("total");
            status = jObj.getString("status");
            // Lines and totals are read before the history. A failure in the history keeps them.
            ImportLists(jObj);
            JSONArray histories = jObj.getJSONArray("histories");
            for (int i = 0; i < histories.length(); i++) {
                OrderHistory history = new OrderHistory();
                history.Import(histories.get(i).toString());
                orderHistoryList.add(history);
            }
        } catch (JSONException e) {
            Log.d("Order_Import_Error", e.getMessage());
        }
    }

    /**
     * Reads the "products" object of the checkout-preparing reply: lines and totals only, with no
     * order id or history yet.
     */
    public void ImportPreOrder(String json) {
        JsonOrginal = json;
        try {
            // No order id, date, total, status or history is read here, so those getters return
            // "".
            ImportLists(new JSONObject(json));
        } catch (JSONException e) {
            Log.d("Order_ImportPreOrder_Error", e.getMessage());
        }
    }

    /**
     * Lines and totals are appended, never cleared. Importing twice into one Order lists each line
     * twice.
     */
    private void ImportLists(JSONObject jObj) throws JSONException {
        JSONArray products = jObj.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            // Quantity and total are kept as received text, with no arithmetic.
            orderProductList.add(new OrderProduct(p.getString("name"), p.getString("quantity"), p.getString("total")));
        }
        JSONArray totals = jObj.getJSONArray("totals");
        for (int i = 0; i < totals.length(); i++) {
            JSONObject t = totals.getJSONObject(i);
            orderTotalList.add(new OrderTotal(t.getString("title"), t.getString("value")));
        }
    }

    public String getOrderId() {
        return order_id;
    }

    public String getPersianDateAdded() {
        return persian_date_added;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }
}
