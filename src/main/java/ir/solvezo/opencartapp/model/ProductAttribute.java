/*
 * Holds one product attribute: its id, the id and name of its group, the attribute name and its
 * text value, all strings starting as "". It has only getters and setters, and no parsing happens
 * here.
 */
package ir.solvezo.opencartapp.model;

public class ProductAttribute {




   /**
    * With "" defaults, these getters return null only if a setter was given null.
    */
   private String attribute_id  = "";
   private String attribute_group_id  = "";
   private String group_name  = "";
   private String name  = "";
   private String text  = "";



    public String getAttribute_id()
    {
        return this.attribute_id;
    }

    public String getAttribute_group_id()
    {
        return this.attribute_group_id;
    }

    public String getGroup_name()
    {
        return this.group_name;
    }

    public String getName()
    {
        return this.name;
    }

    public String getText()
    {
        return this.text;
    }


    public void setAttribute_id(String attribute_id) {
        this.attribute_id = attribute_id;
    }

    public void setAttribute_group_id(String attribute_group_id) {
        this.attribute_group_id = attribute_group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }


}
