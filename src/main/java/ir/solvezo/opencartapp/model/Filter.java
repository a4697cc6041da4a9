/*
 * Holds one filter's id and name; both start as null until set, unlike the "" defaults used by
 * most other models here.
 */
package ir.solvezo.opencartapp.model;

public class Filter {


    private String FilterID;
    private String Name;



    public String getFilterID() {
        return FilterID;
    }

    public void setFilterID(String filterID) {
        FilterID = filterID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


}
