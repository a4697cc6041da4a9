/*
 * Holds one product review as plain strings, each starting empty so a getter returns "" rather
 * than null until a setter stores another value; the rating and the persiandate field are kept as
 * text, not parsed into numbers or dates.
 */
package ir.solvezo.opencartapp.model;

public class Review {

    private String review_id = "";
    private String product_id = "";
    private String customer_id = "";
    private String author = "";
    private String text = "";
    private String rating = "";
    private String persiandate = "";

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPersiandate() {
        return persiandate;
    }

    public void setPersiandate(String persiandate) {
        this.persiandate = persiandate;
    }
}
