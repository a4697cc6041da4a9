package ir.solvezo.opencartapp.model;

/**
 * One line of an order: product name, quantity and line total.
 */
public class OrderProduct {

    private String name = "";
    private String quantity = "";
    private String total = "";

    /**
     * All values are stored as received text. Nothing is parsed or computed.
     */
    public OrderProduct(String name, String quantity, String total) {
        this.name = name;
        this.quantity = quantity;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }
}
