/*
 * Holds the device serial, the app version and the OS version for a tourist request. The one
 * constructor sets all three as given.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 游客登屏 Model
 */
@SuppressWarnings("serial")
public class TouristRequestModel extends BaseModel {
    // 手机序列号
    public String imei;
    // 移动端程序版本号
    public String ver;
    // 移动端操作系统版本号
    public String os;

    public TouristRequestModel(String imei, String ver, String os) {
        this.imei = imei;
        this.ver = ver;
        this.os = os;
    }
}
