/*
 * Int codes that tell apart the kinds of pushed or broadcast messages, so a receiver can branch on
 * the code it gets. Most codes lie between 90000 and 90042. Outside that range are 90080, the tab
 * value -1 and the version value 1. A receiver can only act on a message whose code matches one of
 * these values exactly.
 */
package cn.mellerex.wepi.mclient.constant;

/**
 * Every member is a static int, so each one is a compile-time constant that is copied into the
 * code that reads it.
 */
public class MsgTypes {
    /**
     * 下线提示.
     */
    public static final int OFFLINE_MSG = 90000;
    /**
     * 部门更新信息
     */
    public static final int DEPARTMENT_UPDATE_MSG = 90001;
    /**
     * 联系人顯示發生改變
     */
    public static final int USER_CONTACT_CHANG = 90022;

    /**
     * 申请入团/邀请入团通知
     */

    public static final int APPLY_OR_INVITE_MSG = 90003;

    /**
     * 新建退圈
     */
    public static final int RETREAT_COMPANY_MSG = 90004;

    /**
     * SI信息 90006
     */
    public static final int SI_MSG = 90006;

    /**
     * SI更新信息 90007
     */
    public static final int SI_UPDATE_MSG = 90007;

    /**
     * 团消息
     */
    public static final int VEPI_TEAM_MSG = 90008;

    /**退圈审核能否被驳回 和 圈解散*/
    public static final int RETREAT_COMPANY_CHANGE_MSG = 90020;
    /**退圈用户退圈状态改变*/
    public static final int RETREAT_USER_EXIT_COMPANY = 90021;
    /**待办状态改变*/
    public static final int TOGETHER_MSG = 90022;

    /**
     * 消息栏Tab
     */

    public static final int ALL_MSG = -1;
    /**
     * Listed under the message-bar tab heading together with ALL_MSG (-1), which lies outside the
     * 9xxxx range used by the pushed types.
     */
    public static final int INFORMATION_MSG = 90009;
    /**
     * 公告消息
     */
    public static final int ANOUNCEMENT_MSG = 90010;
    /**
     * 消息通知 下级之公告
     */
    public static final int ANOUNCEMENT_DOWNNEW_MSG = 90011;
    /**
     * 接收到公告 90014
     */
    public static final int ANOUNCEMENT_RECEIVENNEW_MSG = 90014;
    /**
     * 是否是团管理员变更
     */
    public static final int IS_COMPANY_MANAGER = 90012;
    /**
     * 版检更新 90013
     */
    public static final int CHECK_VERSION = 90013;

    /**
     * 新的版本信息
     */
    public static final int NEWVERSION_MSG = 1;
    /**
     * weipiTeam
     */
    public static final int WEPITEAM_MSG = 90015;
    /**
     * 被迫下线通知 90016
     */
    public static final int BE_OFF_LINE = 90016;
    /**
     * 接收权限变更通知90017
     */
    public static final int PURVIEW_MSG = 90017;
    /**
     * 通知公告更新90018
     */
    public static final int ANOUNCEMENT_AUTOUPDATA_MSG = 90018;
    /**
     * 接收通讯录变更消息 90002
     */
    public static final int CONTACT__UPDATE_MSG = 90002;

    //调研推送数据
    public final static int SURVEY_UPDATE = 90025;
    /** 任务更新 */
    public static final int TASK_UPDATE =  90023;
    /**
     * 90024 and 90026 sit on either side of SURVEY_UPDATE (90025), which is declared above them.
     */
    public static final int RED_SPOT_CHANGING =  90024;
    /**
     * 90026 is used only by BANNER_UPDATE.
     */
    public static final int BANNER_UPDATE =  90026;

    //免费无线网消息更新 90027
    public static final int FREE_WIFI_ONLINE_CHANGED = 90027;
    //免费无线网消息更新 90028
    public static final int FREE_WIFI_OFFLINE_CHANGED = 90028;
    /**
     * 90032 and 90033 come after the 90030 and 90031 declared at the end of the file.
     */
    public static final int APP_ORDER =  90032;//应用发生变更
    public static final int APPS_FORCE_RELOAD =  90033;

    /**
     * 90080 is well above the other codes, so a range check that stops at the 9004x codes would
     * not match it.
     */
    public static final int IM_UNREAD_CHANGED = 90080;//通讯消息变更

    /**
     * The codes from here on run from 90034 to 90042, with 90030 and 90031 declared last.
     */
    public static final int ENT_NEWS_NEW_MSG = 90034;
    //慈善推送
    public static final int BENEVOLENCE = 90035;
    //调薪信息推送
    public static final int WAGE_FUNCTION = 90036;
    //排班管理推送
    public static final int SCHEDUL_FUNCTION = 90037;
    //慈善跟踪推送
    public static final int BENEVOLENCE_TRACK = 90038;
    //缴费信息推送
    public static final int PAYMENT =  90039;

    //删除圈子
    public static final int REMOVE_COMPANY =  90040;
    //代办任务
    public static final int NEW_TASK =  90041;
    //企业变更
    public static final int CHANGE_COMPANY =  90042;
    //梅图点赞
    public static final int MEI_TU =  90030;
    //活动提醒
    public static final int MEETING =  90031;//活动信息（会议日程）
}
