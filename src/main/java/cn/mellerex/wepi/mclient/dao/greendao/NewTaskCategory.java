/*
 * Plain entity that NewTaskCategoryDao reads from and writes to NEW_TASK_CATEGORY, one object per
 * row holding a nullable long id, catalog id and name, a count, an unread count, and the company
 * and user ids the row belongs to.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table NEW_TASK_CATEGORY.
 */
public class NewTaskCategory {

    /**
     * Null until inserted; the DAO then writes the SQLite row id back here.
     */
    private Long id;
    private Integer catalogId;
    private String catalogName;
    /**
     * Kept as text while unReadCount is an Integer, matching the TEXT and INTEGER columns the DAO
     * creates.
     */
    private String count;
    private Integer unReadCount;
    private String companyId;
    private String cmpUserId;

    public NewTaskCategory() {
    }

    public NewTaskCategory(Long id) {
        this.id = id;
    }

    public NewTaskCategory(Long id, Integer catalogId, String catalogName, String count, Integer unReadCount, String companyId, String cmpUserId) {
        this.id = id;
        this.catalogId = catalogId;
        this.catalogName = catalogName;
        this.count = count;
        this.unReadCount = unReadCount;
        this.companyId = companyId;
        this.cmpUserId = cmpUserId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Integer getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCmpUserId() {
        return cmpUserId;
    }

    public void setCmpUserId(String cmpUserId) {
        this.cmpUserId = cmpUserId;
    }

}
