/*
 * Holds one row of the BANNER table as a plain bean. The fields map one to one onto the table's
 * columns, and BannerDao reads and writes them in the same order as the full constructor's
 * arguments.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table BANNER. One row is one carousel picture or topic poster; type tells
 * which list it belongs to ("homePage", "discoveryBanner", or a topic name such as "hotTopic").
 */
public class Banner {

    /**
     * Null until the row is inserted. The DAO then stores the new row id here.
     */
    private Long id;
    /**
     * Selects the list the row belongs to. BannerDao's save helpers overwrite it with the list
     * being saved.
     */
    private String type;
    private String name;
    private String imageurl;
    private String url;
    private String location;
    private String version;

    public Banner() {
    }

    /**
     * Builds a banner with only its key set and every other field null.
     */
    public Banner(Long id) {
        this.id = id;
    }

    public Banner(Long id, String type, String name, String imageurl, String url, String location, String version) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.imageurl = imageurl;
        this.url = url;
        this.location = location;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
