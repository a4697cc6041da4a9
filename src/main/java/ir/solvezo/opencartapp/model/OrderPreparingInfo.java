/*
 * Collects the choices made while preparing an order, namely order id, shipping and payment
 * address ids, coupon, voucher, chosen shipping and payment method ids, comment and an address
 * JSON string, together with lists of available methods and the resulting Order. It has only
 * getters and setters, and nothing here validates or links the values.
 */
package ir.solvezo.opencartapp.model;

import ir.solvezo.opencartapp.infrastructure.KVList;

public class OrderPreparingInfo {


    /**
     * String fields start as "" so an unset choice reads as empty, never null.
     */
    private String OrderID="";
    private String ShippingAddressID="";
    private String PaymentAddressID="";
    private String Coupon="";
    private String Voucher="";
    private String ShippingMethodID="";
    private String PaymentMethodID="";
    private String Comment="";


    /**
     * Kept as raw JSON text; nothing in this class parses it.
     */
    private String OfflineAddressJSON="";


    /**
     * Created once and public, so callers fill these method lists directly instead of through
     * setters.
     */
    public KVList ShippingMethods=new KVList();
    public KVList PaymentMethods=new KVList();
    /**
     * Public and starts as a fresh Order, so callers fill or replace it directly.
     */
    public Order finalOrder=new Order();


    public String getShippingAddressID() {
        return ShippingAddressID;
    }

    public void setShippingAddressID(String shippingAddressID) {
        ShippingAddressID = shippingAddressID;
    }

    public String getPaymentAddressID() {
        return PaymentAddressID;
    }

    public void setPaymentAddressID(String paymentAddressID) {
        PaymentAddressID = paymentAddressID;
    }

    public String getCoupon() {
        return Coupon;
    }

    public void setCoupon(String coupon) {
        Coupon = coupon;
    }

    public String getVoucher() {
        return Voucher;
    }

    public void setVoucher(String voucher) {
        Voucher = voucher;
    }

    public String getShippingMethodID() {
        return ShippingMethodID;
    }

    public void setShippingMethodID(String shippingMethodID) {
        ShippingMethodID = shippingMethodID;
    }

    public String getPaymentMethodID() {
        return PaymentMethodID;
    }

    public void setPaymentMethodID(String paymentMethodID) {
        PaymentMethodID = paymentMethodID;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }



    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getOfflineAddressJSON() {
        return OfflineAddressJSON;
    }

    public void setOfflineAddressJSON(String offlineAddressJSON) {
        OfflineAddressJSON = offlineAddressJSON;
    }
}
