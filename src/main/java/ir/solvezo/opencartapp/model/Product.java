/*
 * Holds one product's details, cart count and related products, parsed from a JSON reply with
 * "info" and "images" parts. Import sets the required fields from "info", sets optional ones only
 * when their keys exist, loads related products through ProductList.Import, and then rebuilds the
 * image list. getPriceFinal picks the discounted price when one has been set. Image paths pass
 * through DownloadImg.URLEncoder before they are stored.
 */
package ir.solvezo.opencartapp.model;

import ir.solvezo.opencartapp.infrastructure.DownloadImg;
import ir.solvezo.opencartapp.infrastructure.KVList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private String product_id = "";
    private String image = "";
    private String price = "";
    private String priceWithDiscount = "";
    private String name = "";
    private String description = "";
    private String model = "";
    /**
     * Starts at 1 and is never touched by Import; only setCount changes it.
     */
    private int count = 1;
    private int quantity = 0;
    private int optionexist = 0;
    private String stock_status = "";
    /**
     * getImages returns this same list, so changes made by callers affect the product.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private String producturl = "";
    private String option = "";
    private String recurring_id = "";


    /**
     * Raw text of "optionlist"; this class never parses it.
     */
    private String optionList = "";
    private ProductList relatedProducts = new ProductList();

    /**
     * Stays 0 unless the reply carries "timer".
     */
    private int timer=0;



    /**
     * Public and never filled by Import; callers fill it directly.
     */
    public KVList optionDesc = new KVList();


    public String getProduct_id() {
        return this.product_id;
    }

    public String getImage() {
        return this.image;
    }

    public String getPrice() {
        return this.price;
    }

    public String getName() {
        return this.name;
    }

    public int getOptionExist() {
        return this.optionexist;
    }

    public void setOptionExist(int optionexist) {
        this.optionexist = optionexist;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImages() {

        return this.images;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getOptionList() {
        return optionList;
    }

    public void setOptionList(String optionList) {
        this.optionList = optionList;
    }

    public ProductList getRelatedProducts() {
        return relatedProducts;
    }



    /**
     * Returns priceWithDiscount unless it is ""; for example price "100" with discount "" gives
     * "100", and discount "80" gives "80". Import sets the discount only when "pricewithdiscount"
     * exists, so otherwise the result falls back to price.
     */
    public String getPriceFinal() {


        if (this.getPriceWithDiscount().equals(""))
            return this.getPrice();
        else
            return this.getPriceWithDiscount();
    }




    public void Import(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            // Both "info" and "images" are required; if either is missing, the exception comes
            // before any field changes.
            JSONObject infoObj = jObj.getJSONObject("info");
            JSONArray productImgs = jObj.getJSONArray("images");


            this.setProduct_id(infoObj.getString("product_id"));
            this.setImage(DownloadImg.URLEncoder(infoObj.getString("image")));
            this.setPrice(infoObj.getString("price"));
            this.setName(infoObj.getString("name"));
            this.setDescription(infoObj.getString("description"));
            this.setModel(infoObj.getString("model"));
            // Integer.valueOf throws NumberFormatException on non-numeric text; that is not a
            // JSONException, so it escapes Import after the earlier fields are already set.
            this.setQuantity(Integer.valueOf (infoObj.getString("quantity")));
            this.setOptionExist(Integer.valueOf (infoObj.getString("optionexist")));
            // When an optional key is absent, the previous value is kept rather than reset.
            if (infoObj.has("stock_status"))
                this.setStock_status(infoObj.getString("stock_status"));
            if(infoObj.has("producturl"))
                this.setProducturl(infoObj.getString("producturl"));

            if (infoObj.has("pricewithdiscount"))
                this.setPriceWithDiscount(infoObj.getString("pricewithdiscount"));

            if (jObj.has("optionlist"))
                this.setOptionList(jObj.getString("optionlist"));


            // Replaced only when "related" is present; otherwise the earlier list, empty at first,
            // stays.
            if (jObj.has("related"))
            {
                relatedProducts = new ProductList();
                relatedProducts.Import(jObj.getString("related"));
            }

            // Read as a string and then parsed, so non-numeric text throws the same uncaught
            // NumberFormatException.
            if (jObj.has("timer"))
                this.setTimer(Integer.valueOf(jObj.getString("timer")));




            // Cleared just before the rebuild, so a JSON error inside the loop leaves a partial
            // image list.
            this.images.clear();
            for (int i = 0; i < productImgs.length(); i++) {
                JSONObject imageObj = productImgs.getJSONObject(i);
                this.images.add(DownloadImg.URLEncoder(imageObj.getString("image")));
            }


        } catch (JSONException e) {
            // JSON errors are only printed; fields assigned so far keep their new values.
            e.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getStock_status() {
        return stock_status;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }

    public String getProducturl() {
        return producturl;
    }

    public void setProducturl(String producturl) {
        this.producturl = producturl;
    }

    public String getPriceWithDiscount() {
        return priceWithDiscount;
    }

    public void setPriceWithDiscount(String priceWithDiscount) {
        this.priceWithDiscount = priceWithDiscount;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getRecurring_id() {
        return recurring_id;
    }

    public void setRecurring_id(String recurring_id) {
        this.recurring_id = recurring_id;
    }


    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }
}
