/*
 * Holds the customer's profile and cart parsed from a server JSON reply, and keeps that reply's
 * raw text in Json. Import fills the profile from "info" and the cart from "cart", then returns
 * any "message" value. IsLogin combines the parsed customer id with the password loaded through
 * CustomerHelper. clearCarts empties the cart both in memory and inside the stored JSON text.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import ir.solvezo.opencartapp.infrastructure.CustomerHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {

    private String customer_id = "";
    private String customer_group_id = "";
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String Json = "";
    /**
     * Import refills this same instance through ProductList.Import; only setCarts and clearCarts
     * swap in a different list.
     */
    private ProductList carts = new ProductList();


    public String Import(String _info) {
        // Prefixing "" turns a null argument into the text "null", so trim() cannot throw; that
        // text is non-empty, fails JSON parsing and ends in the catch below.
        String info = "" + _info;
        Log.d("Customer_Import", info);
        if (info.trim().isEmpty() == false) {


            // Json is replaced before parsing, so even text that fails to parse overwrites the
            // previous raw reply.
            this.Json = info;

            try {
                JSONObject jobj = new JSONObject(info);
                // Profile and cart change only when "info" is present; a reply holding just
                // "message" leaves the earlier values in place.
                if (jobj.has("info")) {
                    JSONObject infoObj = jobj.getJSONObject("info");
                    setCustomer_id(infoObj.getString("customer_id"));
                    setFirstname(infoObj.getString("firstname"));
                    setLastname(infoObj.getString("lastname"));
                    setCustomer_group_id(infoObj.getString("customer_group_id"));
                    setEmail(infoObj.getString("email"));

                    // Whenever "info" exists, "cart" is required; if it is missing the profile
                    // fields are already updated when the exception is thrown.
                    String CartJson = jobj.getString("cart");
                    carts.Import(CartJson);
                }

                // For example {"message":"x"} returns "x"; replies without a message, and parse
                // errors, fall through to return "".
                if (jobj.has("message")) {
                    return jobj.getString("message");
                }



            } catch (JSONException e) {
                Log.d("Customer_Import_Error", e.getMessage());


            }
        }
        return "";
    }

    /**
     * True only when both customer_id and the loaded password are non-empty; customer_id stays ""
     * until an Import with "info" sets it.
     */
    public Boolean IsLogin() {
        String CusPass = CustomerHelper.LoadPassword();

        if (customer_id.equals("") || CusPass.equals("")) {
            return false;
        } else {
            return true;
        }

    }

    public String getCustomer_id() {
        return this.customer_id;
    }

    public String getFirstname() {
        return this.firstname;
    }

    public String getLastname() {
        return this.lastname;
    }

    public String getEmail() {
        return this.email;
    }


    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getJson() {
        return Json;
    }


    public ProductList getCarts() {
        return carts;
    }

    public void setCarts(ProductList carts) {
        this.carts = carts;
    }

    /**
     * Sets "cart" in the stored JSON to the string "[]" so getJson no longer carries the old
     * items. If Json is "" or invalid, parsing throws first and neither carts nor Json changes.
     */
    public void clearCarts() {
        try {
            JSONObject jobj = new JSONObject(Json);
            carts = new ProductList();
            jobj.put("cart", "[]");
            this.Json = jobj.toString();
            Log.d("clearCarts", this.Json);
        }
        catch (JSONException e) {
            Log.d("Customer_Cart_Error", e.getMessage());
        }
    }

    public String getCustomer_group_id() {
        return customer_group_id;
    }

    public void setCustomer_group_id(String customer_group_id) {
        this.customer_group_id = customer_group_id;
    }
}
