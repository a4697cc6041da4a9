/*
 * Holds a zone's id and name as strings, both starting empty so a new Zone yields "" rather than
 * null.
 */
package ir.solvezo.opencartapp.model;

/**
 * One zone (province) of a Country.
 */
public class Zone {

    private String zone_id = "";
    private String name = "";

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
