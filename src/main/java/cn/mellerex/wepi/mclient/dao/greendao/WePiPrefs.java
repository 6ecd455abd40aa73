/*
 * Data holder for one WE_PI_PREFS row, which WePiPrefsDao treats as a key/value record. modified
 * is a nullable Long holding the System.currentTimeMillis() value that WePiPrefsDao.setStringValue
 * writes on every save; getStringValue compares it with the current time to treat old values as
 * unset.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table WE_PI_PREFS: one stored preference value (prefKey) per owner.
 */
public class WePiPrefs {

    /**
     * Null until inserted; the DAO then copies the rowid into it.
     */
    private Long id;
    private String prefKey;
    private String prefValue;
    private String owner;
    /**
     * A null here makes getStringValue treat the value as never expiring.
     */
    private Long modified;

    public WePiPrefs() {
    }

    public WePiPrefs(Long id) {
        this.id = id;
    }

    public WePiPrefs(Long id, String prefKey, String prefValue, String owner, Long modified) {
        this.id = id;
        this.prefKey = prefKey;
        this.prefValue = prefValue;
        this.owner = owner;
        this.modified = modified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getPrefValue() {
        return prefValue;
    }

    public void setPrefValue(String prefValue) {
        this.prefValue = prefValue;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Long getModified() {
        return modified;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

}
