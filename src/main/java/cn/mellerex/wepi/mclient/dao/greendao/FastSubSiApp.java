/*
 * Plain entity for one FAST_SUB_SI_APP row pairing a userId with an appNo, read and written by
 * FastSubSiAppDao.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table FAST_SUB_SI_APP: a shortcut to an SI app function kept per user.
 */
public class FastSubSiApp {

    /**
     * Null before insert; the DAO fills it with the SQLite row id afterwards.
     */
    private Long id;
    private String userId;
    private String appNo;

    public FastSubSiApp() {
    }

    public FastSubSiApp(Long id) {
        this.id = id;
    }

    public FastSubSiApp(Long id, String userId, String appNo) {
        this.id = id;
        this.userId = userId;
        this.appNo = appNo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppNo() {
        return appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

}
