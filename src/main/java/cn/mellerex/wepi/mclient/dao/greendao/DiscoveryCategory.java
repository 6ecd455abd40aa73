/*
 * Links one app to a discovery category at a given position. Several rows can share a category or
 * an appNo, and DiscoveryAppDao reads them through a join on APP_NO ordered by orderNum.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table DISCOVERY_CATEGORY. One row places one app (appNo) at position orderNum
 * of a discovery category such as "hotRank".
 */
public class DiscoveryCategory {

    /**
     * Null until the row is inserted; DiscoveryCategoryDao then sets it to the row id SQLite
     * assigns.
     */
    private Long id;
    private String category;
    private String appNo;
    /**
     * Ascending sort key of the category query in DiscoveryAppDao. Rows with equal orderNum have
     * no fixed order among themselves.
     */
    private Integer orderNum;
    /**
     * Stored as milliseconds in an INTEGER column and rebuilt as a new Date on read.
     */
    private java.util.Date createTime;

    public DiscoveryCategory() {
    }

    public DiscoveryCategory(Long id) {
        this.id = id;
    }

    public DiscoveryCategory(Long id, String category, String appNo, Integer orderNum, java.util.Date createTime) {
        this.id = id;
        this.category = category;
        this.appNo = appNo;
        this.orderNum = orderNum;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAppNo() {
        return appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

}
