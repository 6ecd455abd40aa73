/*
 * Holds one contact user's profile on top of inherited identity fields, which the constructors
 * assign as userId, realname, account and email. It adds sort keys, contact channels, organization
 * data and flags. Any field a constructor skips keeps its default: "" for most strings, 0 for
 * sortWeight and isConstUser, false for enabled, and null for the rest. Several accessors are
 * aliases over a single field. simplifyList reduces a list to BaseUserModel objects that keep only
 * the four identity fields.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.model.vo.SharePositionModel;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class UserModel extends BaseUserModel {

    private static final long serialVersionUID = -3389938044492391717L;

    /**
     * Capitalized name as it stands. It is read and written only through getOrgId and setOrgId,
     * and no constructor sets it.
     */
    private String OrgId;
    private String fullPing = "";
    private String shortPing = "";
    private String nickname = "";
    private String sex = "";
    private String phone1 = "";
    /**
     * Primitive int. The constructors that take an Integer, and setSortWeight(Integer), unbox
     * their argument, so passing null throws NullPointerException.
     */
    private int sortWeight = 0;
    /**
     * Boxed, with a default of 0. The constructors take an int and autobox it, while
     * setIsConstUser can store null.
     */
    private Integer isConstUser = 0;
    /**
     * Raw JSON element kept as received, separate from the typed positionAlls list. Nothing in
     * this class converts between the two.
     */
    private JsonElement position;
    private String type = "";
    /**
     * 第一字母
     */
    private String firstChat = "";
    /**
     * 头像url
     */
    private String logoUrl;
    private String qq;
    private String weixin;

    /**
     * 根部门id
     */
    private String rootOrgs;
    /**
     * 是否隐藏联系信息( N:不隐藏， Y：隐藏)
     */
    private String isHideContactInfo;
    /**
     * 部门和岗位关系
     */
    private List<SharePositionModel> positionAlls;

    /**
     * 该用户的组织路径， 该字段数组仅包含组织的id
     */
    private String[] orgPath;


    /**
     * Kept as the text Y or N rather than as a boolean, and stored as given with no check.
     */
    private String isCompanyManager;// 是否是公司管理员 Y:是 N：否

    /**
     * Primitive boolean. The eight-argument and twenty-argument constructors do not set it, so it
     * stays false there.
     */
    private boolean enabled; // 是否启用


    /**
     * No-argument form: every field keeps its declared default.
     */
    public UserModel() {
        super();
    }

    /**
     * Sets every profile field except OrgId, position, logoUrl, rootOrgs, positionAlls and
     * orgPath, which keep their defaults.
     */
    public UserModel(String userId, String fullPing, String shortPing, String nickname, String realName, String account, String email,
                     String sex, String phone, boolean enabled, Integer sortWeight, String type,
                     String firstChat, int isConstUser, String qq, String weixin, String isHideContactInfo, String isCompanyManager) {
        super();
        this.userId = userId;
        this.fullPing = fullPing;
        this.shortPing = shortPing;
        this.nickname = nickname;
        this.realname = realName;
        this.account = account;
        this.email = email;
        this.sex = sex;
        this.phone1 = phone;
        this.enabled = enabled;
        this.sortWeight = sortWeight;
        this.type = type;
        this.firstChat = firstChat;
        this.isConstUser = isConstUser;
        this.qq = qq;
        this.weixin = weixin;
        this.isHideContactInfo = isHideContactInfo;
        this.isCompanyManager = isCompanyManager;
    }

    /**
     * Same as the previous constructor, plus logoUrl. The extra String sits between isConstUser
     * and qq, so check the argument order when calling either one.
     */
    public UserModel(String userId, String fullPing, String shortPing, String nickname, String realName, String account, String email,
                     String sex, String phone, boolean enabled, Integer sortWeight, String type,
                     String firstChat, int isConstUser, String logoUrl, String qq, String weixin, String isHideContactInfo, String isCompanyManager) {
        super();
        this.userId = userId;
        this.fullPing = fullPing;
        this.shortPing = shortPing;
        this.nickname = nickname;
        this.realname = realName;
        this.account = account;
        this.email = email;
        this.sex = sex;
        this.phone1 = phone;
        this.enabled = enabled;
        this.sortWeight = sortWeight;
        this.type = type;
        this.firstChat = firstChat;
        this.isConstUser = isConstUser;
        this.logoUrl = logoUrl;
        this.qq = qq;
        this.weixin = weixin;
        this.isHideContactInfo = isHideContactInfo;
        this.isCompanyManager = isCompanyManager;
    }

    /**
     * Sets only identity, sort keys, type and isCompanyManager. nickname, sex and phone1 stay "",
     * sortWeight stays 0, and qq, weixin and logoUrl stay null.
     */
    public UserModel(String userId, String fullPing, String shortPing, String realName, String account, String type, String firstChat, String isCompanyManager) {
        super();
        this.userId = userId;
        this.fullPing = fullPing;
        this.shortPing = shortPing;
        this.realname = realName;
        this.account = account;
        this.type = type;
        this.firstChat = firstChat;
        this.isCompanyManager = isCompanyManager;
    }

    /**
     * Fills identity, sort keys, contact channels, positionAlls and orgPath. The list and the
     * array are stored by reference, not copied. nickname and phone1 stay "", and enabled stays
     * false.
     */
    public UserModel(String userId, String fullPing, String shortPing, String realName,
                     String account, String email, String sex, Integer sortWeight,
                     String firstChat, int isConstUser, String logoUrl, String qq, String weixin, String isHideContactInfo, String orgId, String companyName,
                     List<SharePositionModel> positions, String[] orgPath, String type,
                     String isCompanyManager) {
        super();
        this.userId = userId;
        this.fullPing = fullPing;
        this.shortPing = shortPing;
        this.realname = realName;
        this.account = account;
        this.email = email;
        this.sex = sex;
        this.sortWeight = sortWeight;
        this.firstChat = firstChat;
        this.isConstUser = isConstUser;
        this.logoUrl = logoUrl;
        this.qq = qq;
        this.weixin = weixin;
        this.isHideContactInfo = isHideContactInfo;
        this.positionAlls = positions;
        this.orgPath = orgPath;
        this.type = type;
        this.isCompanyManager = isCompanyManager;
    }
    /**
     * Returns the stored array itself, so any changes a caller makes to its elements show up in
     * this model.
     */
    public String[] getOrgPath() {
        return orgPath;
    }

    public void setOrgPath(String[] orgPath) {
        this.orgPath = orgPath;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Returns the stored list itself. It is null until setPositionAlls or the twenty-argument
     * constructor fills it.
     */
    public List<SharePositionModel> getPositionAlls() {
        return positionAlls;
    }

    public void setPositionAlls(List<SharePositionModel> positionAlls) {
        this.positionAlls = positionAlls;
    }

    public String getIsHideContactInfo() {
        return isHideContactInfo;
    }

    public void setIsHideContactInfo(String isHideContactInfo) {
        this.isHideContactInfo = isHideContactInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullPing() {
        return fullPing;
    }

    public void setFullPing(String fullPing) {
        this.fullPing = fullPing;
    }

    public String getShortPing() {
        return shortPing;
    }

    public void setShortPing(String shortPing) {
        this.shortPing = shortPing;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public Integer getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(Integer sortWeight) {
        this.sortWeight = sortWeight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public JsonElement getPosition() {
        return position;
    }

    public void setPosition(JsonElement position) {
        this.position = position;
    }

    /**
     * Overload for primitives: a call with an int picks this one. A call with an Integer picks
     * setSortWeight(Integer), which unboxes and throws on null.
     */
    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public Integer getIsConstUser() {
        return isConstUser;
    }

    public void setIsConstUser(Integer isConstUser) {
        this.isConstUser = isConstUser;
    }

    /**
     * getPhone/setPhone and getPhone1/setPhone1 both act on the single phone1 field.
     */
    public String getPhone() {
        return phone1;
    }

    public void setPhone(String phone) {
        this.phone1 = phone;
    }

    public String getFirstChat() {
        return firstChat;
    }

    public void setFirstChat(String firstChat) {
        this.firstChat = firstChat;
    }

    /**
     * getQQ/setQQ alias getQq/setQq; all four act on the same qq field.
     */
    public String getQQ() {
        return qq;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    /**
     * Only setRootOrgs fills this field; no constructor does.
     */
    public String getRootOrgs() {
        return rootOrgs;
    }

    public void setRootOrgs(String rootOrgs) {
        this.rootOrgs = rootOrgs;
    }

    /**
     * For each entry, in input order, builds a fresh BaseUserModel holding only userId, realname,
     * account and email. For example, two UserModels give two new objects with no sort keys, phone
     * or positions. An empty list gives an empty list, and fullData must be non-null.
     */
    public static List<BaseUserModel> simplifyList(List<UserModel> fullData) {
        List<BaseUserModel> selBaseItems = new ArrayList<BaseUserModel>();
        for (BaseUserModel u : fullData) {
            selBaseItems.add(new BaseUserModel(u.getUserId(), u.getRealname(), u
                    .getAccount(), u.getEmail()));
        }
        return selBaseItems;
    }

    public String getIsCompanyManager() {
        return isCompanyManager;
    }

    public void setIsCompanyManager(String isCompanyManager) {
        this.isCompanyManager = isCompanyManager;
    }
}
