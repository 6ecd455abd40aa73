/*
 * Pairs a tourist account with its password. The single constructor sets both values exactly as
 * passed.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 游客登屏 Model
 */
@SuppressWarnings("serial")
public class TouristResultModel extends BaseModel {
    // 游客账号
    public String account;
    // 游客密码
    public String pwd;

    public TouristResultModel(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }
}
