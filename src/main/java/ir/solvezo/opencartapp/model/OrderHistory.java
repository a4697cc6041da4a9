/*
 * Holds one order-history entry: two date strings, status, comment and notify value, plus a
 * free-form map of extra properties. Import fills all five strings from a JSON object, while the
 * three-argument constructor builds an entry by hand.
 */
package ir.solvezo.opencartapp.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory {

    private String dateAdded;
    private String status;
    private String comment;
    private String notify;
    private String persianDateAdded;
    /**
     * Import never fills this map; only setAdditionalProperty writes it, and
     * getAdditionalProperties returns the live map, so changes made by callers show here too.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();


    public OrderHistory()
    {

    }

    /**
     * The date argument goes to persianDateAdded, not dateAdded, so entries built this way keep
     * dateAdded and notify null.
     */
    public OrderHistory(String dateAdded,String status,String comment)
    {
        this.setPersianDateAdded(dateAdded);
        this.setStatus(status);
        this.setComment(comment);
    }


    /**
     * Fields are not reset first and the setters run in order; for example, if "notify" is
     * missing, dateAdded, status and comment are updated while notify and persianDateAdded keep
     * their previous values.
     */
    public void Import(String orderhis)
    {
        try {
            JSONObject historyOBJ= new JSONObject(orderhis);

            this.setDateAdded(historyOBJ.getString("date_added"));
            this.setStatus(historyOBJ.getString("status"));
            this.setComment(historyOBJ.getString("comment"));
            this.setNotify(historyOBJ.getString("notify"));
            this.setPersianDateAdded(historyOBJ.getString("persian_date_added"));


        } catch (JSONException e) {
            // JSON errors are only printed; the caller cannot tell a partial import.
            e.printStackTrace();
        }

    }
    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getPersianDateAdded() {
        return persianDateAdded;
    }

    public void setPersianDateAdded(String persianDateAdded) {
        this.persianDateAdded = persianDateAdded;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
