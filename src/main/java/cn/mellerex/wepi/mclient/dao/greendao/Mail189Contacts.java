/*
 * Holds one contact record for Mail189ContactsDao as a plain value object, with constructors for
 * different subsets of fields and an accessor pair for each. Every field is a reference type, so
 * any may be null, and which fields end up set depends on the constructor used.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

public class Mail189Contacts {
    private String id;
    private String linkMan;
    private String mobile;
    private String telephone;
    private String emailAddress;
    private Integer gender;
    private String homeAddress;
    private Long version;
    private String ownerId;
    private String pyFull;
    private String pyAhead;

    /**
     * Fills only linkMan, telephone, pyAhead and emailAddress, in an argument order that differs
     * from the field order, and id stays null.
     */
    public Mail189Contacts(String linkMan, String telephone, String pyAhead, String emailAddress) {
        this.linkMan = linkMan;
        this.telephone = telephone;
        this.emailAddress = emailAddress;
        this.pyAhead = pyAhead;
    }

    public Mail189Contacts() {
    }

    /**
     * Sets only id, leaving every other field null.
     */
    public Mail189Contacts(String id) {
        this.id = id;
    }

    public String getPyFull() {
        return pyFull;
    }

    public void setPyFull(String pyFull) {
        this.pyFull = pyFull;
    }

    public String getPyAhead() {
        return pyAhead;
    }

    public void setPyAhead(String pyAhead) {
        this.pyAhead = pyAhead;
    }

    /**
     * Sets ten fields. The version argument comes before pyFull and pyAhead in the list but is
     * assigned last, which has no effect on the result.
     */
    public Mail189Contacts(String id, String linkMan, String mobile, String telephone, String emailAddress, Integer gender, String homeAddress, Long version, String pyFull, String pyAhead) {
        this.id = id;
        this.linkMan = linkMan;
        this.mobile = mobile;
        this.telephone = telephone;
        this.emailAddress = emailAddress;
        this.gender = gender;
        this.homeAddress = homeAddress;
        this.pyFull = pyFull;
        this.pyAhead = pyAhead;
        this.version = version;
    }

    /**
     * Same as the ten-argument form without pyFull and pyAhead, which stay null.
     */
    public Mail189Contacts(String id, String linkMan, String mobile, String telephone,
                           String emailAddress, Integer gender, String homeAddress, Long version) {
        this.id = id;
        this.linkMan = linkMan;
        this.mobile = mobile;
        this.telephone = telephone;
        this.emailAddress = emailAddress;
        this.gender = gender;
        this.homeAddress = homeAddress;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * No constructor sets ownerId; only this setter does, so it is null until called.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
