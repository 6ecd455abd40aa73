/*
 * Data holder for one USER_SI_APP row, made of an id, a user id and a role, that UserSiAppDao
 * fills and reads.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

/**
 * Entity mapped to table USER_SI_APP: the SI role of a user (e.g. "user").
 */
public class UserSiApp {

    /**
     * Null until the row is inserted, then set from the rowid by UserSiAppDao.
     */
    private Long id;
    private String userId;
    private String role;

    public UserSiApp() {
    }

    public UserSiApp(Long id) {
        this.id = id;
    }

    public UserSiApp(Long id, String userId, String role) {
        this.id = id;
        this.userId = userId;
        this.role = role;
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

}
