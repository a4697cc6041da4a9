/*
 * One selectable value of a product option, with its ids, name, image and price held as strings
 * that default to "".
 */
package ir.solvezo.opencartapp.model;

public class ProductOptionValue {

    private String product_option_value_id = "";
    private String option_value_id = "";
    private String name = "";
    private String image = "";
    /**
     * price and price_prefix are separate fields; the prefix is stored as given and never applied
     * to the price here.
     */
    private String price = "";
    private String price_prefix = "";

    public String getProduct_option_value_id() {
        return product_option_value_id;
    }

    public void setProduct_option_value_id(String product_option_value_id) {
        this.product_option_value_id = product_option_value_id;
    }

    /**
     * Like image, option_value_id can be set but not read back through this class.
     */
    public void setOption_value_id(String option_value_id) {
        this.option_value_id = option_value_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_prefix() {
        return price_prefix;
    }

    public void setPrice_prefix(String price_prefix) {
        this.price_prefix = price_prefix;
    }
}
