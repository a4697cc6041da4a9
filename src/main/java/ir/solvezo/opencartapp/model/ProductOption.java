/*
 * One option of a product, with its selectable values in the public product_option_value list,
 * which starts empty. All fields are strings that default to "", type and required included, so no
 * conversion happens here.
 */
package ir.solvezo.opencartapp.model;

import java.util.ArrayList;
import java.util.List;

public class ProductOption {

    private String product_option_id = "";
    private String option_id = "";
    private String name = "";
    private String type = "";
    private String value = "";
    private String required = "";

    /**
     * Filled directly by whoever builds the option; nothing in this class adds to it.
     */
    public List<ProductOptionValue> product_option_value = new ArrayList<>();

    public String getProduct_option_id() {
        return product_option_id;
    }

    public void setProduct_option_id(String product_option_id) {
        this.product_option_id = product_option_id;
    }

    /**
     * option_id can be set but, with no getter, not read back through this class.
     */
    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }
}
