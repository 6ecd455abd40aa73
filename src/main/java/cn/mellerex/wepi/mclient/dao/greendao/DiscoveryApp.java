/*
 * Holds one row of the DISCOVERY_APP table as plain fields that DiscoveryAppDao fills from a
 * cursor and binds back into statements column by column. Identity rests on appNo alone, so
 * equality and hashing ignore every other, mutable field.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import java.util.List;

/**
 * Entity mapped to table DISCOVERY_APP. One row per app shown on the discovery page, keyed by
 * appNo; two instances with the same appNo are equal.
 */
public class DiscoveryApp {

    /**
     * Primary key, mapped to the APP_NO column, which is NOT NULL; an instance needs a non-null
     * appNo before insert. It is also the only field that equals and hashCode read.
     */
    private String appNo;
    private String appName;
    private String status;
    private String description;
    private String version;
    private String iconUrl;
    /** 海报地址，库中存为JSON数组文本 */
    private List<String> posterImageUrl;
    /**
     * The three int fields map to NOT NULL integer columns, so an instance that never sets them
     * stores 0. The boxed fields may be null and then store SQL NULL.
     */
    private int downloadCount;
    private int trial;
    private int catalog;
    /**
     * Kept as Float; the DAO binds it as a double and reads it back with getFloat.
     */
    private Float rate;
    private String appType;
    private Integer isOrdered;
    private String payMode;
    private Integer isValid;
    /**
     * Boxed Long so an absent value stays null instead of 0; it is stored in an INTEGER column.
     */
    private Long validTime;
    private String payType;
    private String appMode;

    /**
     * Leaves every field at its default: null for the object fields, 0 for the three ints.
     */
    public DiscoveryApp() {
    }

    /**
     * Sets only the key, which is enough for equals, hashCode and the DAO's getKey.
     */
    public DiscoveryApp(String appNo) {
        this.appNo = appNo;
    }

    /**
     * Parameter order matches the column order of DISCOVERY_APP, which readEntity(Cursor, int)
     * relies on when it passes values positionally. The poster list is assigned by reference.
     */
    public DiscoveryApp(String appNo, String appName, String status, String description, String version, String iconUrl, List<String> posterImageUrl, int downloadCount, int trial, int catalog, Float rate, String appType, Integer isOrdered, String payMode, Integer isValid, Long validTime, String payType, String appMode) {
        this.appNo = appNo;
        this.appName = appName;
        this.status = status;
        this.description = description;
        this.version = version;
        this.iconUrl = iconUrl;
        this.posterImageUrl = posterImageUrl;
        this.downloadCount = downloadCount;
        this.trial = trial;
        this.catalog = catalog;
        this.rate = rate;
        this.appType = appType;
        this.isOrdered = isOrdered;
        this.payMode = payMode;
        this.isValid = isValid;
        this.validTime = validTime;
        this.payType = payType;
        this.appMode = appMode;
    }

    public String getAppNo() {
        return appNo;
    }

    /**
     * Changing appNo changes equals and hashCode, so do not re-key an instance while it sits in a
     * HashSet or serves as a HashMap key.
     */
    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getPosterImageUrl() {
        return posterImageUrl;
    }

    /**
     * The list is turned into JSON only when the DAO binds the entity. Later changes to the same
     * list reach the database only on the next insert or update.
     */
    public void setPosterImageUrl(List<String> posterImageUrl) {
        this.posterImageUrl = posterImageUrl;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public int getCatalog() {
        return catalog;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public Integer getIsOrdered() {
        return isOrdered;
    }

    public void setIsOrdered(Integer isOrdered) {
        this.isOrdered = isOrdered;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public Integer getIsValid() {
        return isValid;
    }

    public void setIsValid(Integer isValid) {
        this.isValid = isValid;
    }

    public Long getValidTime() {
        return validTime;
    }

    public void setValidTime(Long validTime) {
        this.validTime = validTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiscoveryApp)) {
            return false;
        }
        DiscoveryApp other = (DiscoveryApp) o;
        // Two null keys count as equal, and because the test uses instanceof a subclass instance
        // can equal a DiscoveryApp. For example, new DiscoveryApp("A1") equals a fully filled
        // instance whose appNo is "A1".
        return appNo == null ? other.appNo == null : appNo.equals(other.appNo);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null key hashes to 0, and any other key to the String hash of
        // appNo.
        return appNo == null ? 0 : appNo.hashCode();
    }

}
