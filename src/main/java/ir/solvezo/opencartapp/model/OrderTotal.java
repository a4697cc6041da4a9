package ir.solvezo.opencartapp.model;

/**
 * One total row of an order (sub-total, shipping, coupon, total).
 */
public class OrderTotal {

    private String title = "";
    private String value = "";

    /**
     * The title and value are stored as received text.
     */
    public OrderTotal(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
