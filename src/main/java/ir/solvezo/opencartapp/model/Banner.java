/*
 * Holds one banner's id, link, image reference and full image link as strings, each starting as ""
 * rather than null.
 */
package ir.solvezo.opencartapp.model;

public class Banner {


    private String banner_image_id= "";
    private String link= "";
    private String image= "";
    /**
     * BannerList.Import never sets this field; it is filled only through setImagefulllink.
     */
    private String imagefulllink= "";




    public String getBanner_image_id()
    {
        return this.banner_image_id;
    }

    public String getLink()
    {
        return this.link;
    }

    public String getImage()
    {
        return this.image;
    }





    public void setBanner_image_id(String banner_image_id)
    {
        this.banner_image_id=banner_image_id;
    }

    public void setLink(String link)
    {
        this.link=link;
    }

    public void setImage(String image)
    {
        this.image=image;
    }


    public String getImagefulllink() {
        return imagefulllink;
    }

    public void setImagefulllink(String imagefulllink) {
        this.imagefulllink = imagefulllink;
    }
}
