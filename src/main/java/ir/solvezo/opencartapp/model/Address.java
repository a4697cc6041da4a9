/*
 * Holds one customer address as plain strings, one field for each part of the address. Every field
 * starts as "", so an Address that was only partly filled returns "" rather than null for the
 * rest. Nothing here checks or converts values: ids, the postcode and the default flag stay text
 * exactly as set.
 */
package ir.solvezo.opencartapp.model;

public class Address {

    private String address_id = "";
    /**
     * Has a setter but no getter, so the customer id can be stored on the object but not read back
     * through this class.
     */
    private String customer_id = "";
    private String firstname = "";
    private String lastname = "";
    private String company = "";
    private String address_1 = "";
    private String address_2 = "";
    private String city = "";
    private String postcode = "";
    private String country_id = "";
    private String zone_id = "";
    /**
     * Kept as text with no boolean meaning applied here, so callers compare the string themselves.
     */
    private String isdefault = "";
    /**
     * A separate field with its own setter; this class does not build it from the name and line
     * fields.
     */
    private String fulladdress = "";

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress_1() {
        return address_1;
    }

    public void setAddress_1(String address_1) {
        this.address_1 = address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getFulladdress() {
        return fulladdress;
    }

    public void setFulladdress(String fulladdress) {
        this.fulladdress = fulladdress;
    }
}
