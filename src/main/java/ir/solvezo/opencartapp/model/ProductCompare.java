/*
 * Pairs a product id with the attribute list parsed for it. ProductCompareList fills both through
 * the setters during Import, and both start empty rather than null.
 */
package ir.solvezo.opencartapp.model;

public class ProductCompare {
    private String product_id               = "";
    private ProductAttributeList productAttributeList   = new ProductAttributeList();
    private String product_price            = "";

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public ProductAttributeList getProductAttributeList() {
        return productAttributeList;
    }

    public void setProductAttributeList(ProductAttributeList productAttributeList) {
        this.productAttributeList = productAttributeList;
    }
}
