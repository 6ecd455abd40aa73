package cn.evsario.im.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录IM的用户（账号为云通讯账号，即微派登录账号）
 */
public class ClientUser {

    private String userId;
    private String userName;
    private int sex;
    private long birth;
    /** 个人信息在IM服务端的版本号 */
    private int pVersion;

    public ClientUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setpVersion(int pVersion) {
        this.pVersion = pVersion;
    }

    /**
     * JSON形式，用于保存到配置中
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("sex", sex);
            json.put("birth", birth);
            json.put("pVersion", pVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
