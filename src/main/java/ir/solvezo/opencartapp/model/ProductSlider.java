/*
 * Describes one product carousel: its title, name, a numeric html id, a timer value, a product
 * count and the ProductList it shows. Import fills every field from one JSON object whose list key
 * holds product rows in the format ProductList.Import reads.
 */
package ir.solvezo.opencartapp.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSlider {
    public ProductSlider() {}
    public ProductSlider(ProductList myList, String title, Integer count) {
        this.setProductList(myList);
        this.setTitle(title);
        this.setProductCount(count);
    }

    private ProductList productList = new ProductList();
    private String title = "";
    private String name = "";
    /**
     * This default of 10 applies until the constructor or Import sets a count.
     */
    private Integer productCount = 10;
    private Integer htmlId = 0;
    private Long timer = 0L;

    public ProductList getProductList() {
        return productList;
    }

    public String getTitle() {
        return title;
    }

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductList(ProductList myList) {
        this.productList = myList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getHtmlId() {
        return htmlId;
    }

    public void setHtmlId(Integer htmlId) {
        this.htmlId = htmlId;
    }

    public Long getTimer() {
        return timer;
    }

    public void setTimer(Long timer) {
        this.timer = timer;
    }

    public void Import(String json) {
        try {
            // All six keys are read before any setter runs, so a missing key leaves the slider
            // unchanged. The numbers arrive as strings and go through valueOf, so "5000" becomes
            // timer 5000.
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArr_List = jsonObj.getJSONArray("list");
            String name = jsonObj.getString("name");
            String title = jsonObj.getString("title");
            String count = jsonObj.getString("count");
            String htmlId = jsonObj.getString("htmlid");
            String timer =  jsonObj.getString("timer");
            ProductList l = new ProductList();
            // The nested array is turned back into text because ProductList.Import takes a JSON
            // string.
            l.Import(jsonArr_List.toString());
            this.setProductList(l);
            this.setTitle(title.toString());
            this.setProductCount(Integer.valueOf(count.toString()));
            this.setHtmlId(Integer.valueOf(htmlId.toString()));
            this.setName(name);
            this.setTimer(Long.valueOf(timer.toString()));

        } catch (JSONException e) {
            // Json Parsing fail
            Log.d("ProductSlider_Import_Error",e.getMessage());
        }


    }
}
