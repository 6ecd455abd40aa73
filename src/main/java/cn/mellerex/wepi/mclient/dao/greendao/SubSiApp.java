/*
 * Plain data holder for one SUB_SI_APP row, filled and read by SubSiAppDao through its
 * constructors and accessors. It extends BaseModel, so encode() can turn an instance into JSON of
 * these fields. All fields are nullable objects, and id stays null until the DAO stores the row
 * and writes back the rowid.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table SUB_SI_APP. One row is one menu function (action) of an installed SI app, kept per user.
 */
public class SubSiApp extends cn.mellerex.wepi.mclient.framework.base.BaseModel {

    /**
     * Primary key of the row; null before insertion, then set by SubSiAppDao.updateKeyAfterInsert.
     */
    private Long id;
    private String appNo;
    private String action;
    private String name;
    private String iconUrl;
    private String userId;
    private String hot;
    private String status;

    public SubSiApp() {
    }

    public SubSiApp(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of SUB_SI_APP, which SubSiAppDao.readEntity relies on when
     * it passes the cursor values by position.
     */
    public SubSiApp(Long id, String appNo, String action, String name, String iconUrl, String userId, String hot, String status) {
        this.id = id;
        this.appNo = appNo;
        this.action = action;
        this.name = name;
        this.iconUrl = iconUrl;
        this.userId = userId;
        this.hot = hot;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppNo() {
        return appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
