/*
 * One country, with its id and name and a public zones list that starts empty and that
 * CountryList.Import appends to.
 */
package ir.solvezo.opencartapp.model;

import java.util.ArrayList;
import java.util.List;

public class Country {

    private String country_id = "";
    private String name = "";

    public List<Zone> zones = new ArrayList<>();

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
