/*
 * Holds one category's id, image, parent id, name and parent name, all strings that start as "".
 */
package ir.solvezo.opencartapp.model;

public class Cat {

    public Cat(){

    }
    /**
     * Fills only id, name and parent id; image and parent_name stay "" until their setters run.
     */
    public Cat(String category_id,String name,String parent_id)
    {
        this.category_id=category_id;
        this.name=name;
        this.parent_id=parent_id;
    }

    private String category_id= "";
    private String image= "";
    private String parent_id= "";
    private String name= "";
    /**
     * Nothing in CatList.Import sets this, so it stays "" unless setParent_name is called.
     */
    private String parent_name= "";


    public String getCategory_id()
    {
        return this.category_id;
    }

    public String getImage()
    {
        return this.image;
    }

    public String getParent_id()
    {
        return this.parent_id;
    }

    public String getName()
    {
        return this.name;
    }

    public String getParent_name()
    {
        return this.parent_name;
    }

    public void setCategory_id(String category_id)
    {
        this.category_id = category_id;

    }

    public void setImage(String image)
    {
        this.image = image;

    }

    public void setParent_id(String parent_id)
    {
        this.parent_id = parent_id;

    }

    public void setName(String name)
    {
        this.name = name;

    }

    public void setParent_name(String parent_name)
    {
        this.parent_name = parent_name;

    }

}
