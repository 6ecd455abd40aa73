/*
 * Holds one of the five integer state codes below, plus a company name and a one-department
 * display flag. All three are read and written through plain accessors with no checks.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 记录用户变更公司的返回信息
 */
@SuppressWarnings("serial")
public class UserComapnyModel extends BaseModel {

    public static final int CHANGE_COMPANY = 1;// 改变了公司ID
    public static final int NOT_JOIN_COMPANY = 2;// 未加入公司
    public static final int JOIN_COMPANY = 3;// 申请加入公司，等待处理
    public static final int EXIT_COMPANY = 4; // 退出公司
    public static final int NOT_CHANGE = 5; // 返回和本地公司ID一样，不做改变

    /**
     * Starts at NOT_JOIN_COMPANY (2) until setState is called. setState stores any int, including
     * values outside 1 to 5.
     */
    private int state = NOT_JOIN_COMPANY;
    private String mCompanyName;
    /**
     * Starts false and changes only through setOneDepShow.
     */
    private boolean isOneDepShow = false;// 标志那一个部门是否首次显示

    public UserComapnyModel() {

    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public boolean isOneDepShow() {
        return isOneDepShow;
    }

    public void setOneDepShow(boolean isOneDepShow) {
        this.isOneDepShow = isOneDepShow;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
