/*
 * Constants for company membership flows: string states for an application or invitation, integer
 * application types, and string codes returned when leaving a company fails.
 */
package cn.mellerex.wepi.mclient.constant;

/**
 * 企业相关状态常量
 */
public class CompanyStatus {

    // 申请/邀请处理状态
    public static final String PENDING = "PENDING";
    public static final String ACCEPTED = "ACCEPTED";

    // 申请类型：0 企业邀请等待回复，1 用户提交审核中
    public static final int APPLY_TYPE_COMPANY_ASK_0 = 0;
    public static final int APPLY_TYPE_SUBMIT_1 = 1;

    // 退出企业失败时返回的错误码
    public static final String COMPANY_EXIT_ERROR = "1";
    public static final String COMPANY_EXIT_RIGHT = "2";
    public static final String COMPANY_EXIT_O = "3";
    public static final String COMPANY_ERROR = "4";
}
