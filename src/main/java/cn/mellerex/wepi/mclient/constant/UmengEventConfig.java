/*
 * Holds Umeng analytics event IDs, in the form first-level module, second-level module and
 * optional further levels, for example "F_010_040_01". It also has helpers that send these events
 * through MobclickAgent. Every click helper reads the stored company name from
 * BaseSharedPreferences on each call. When that name is null or empty the event is sent without
 * it; otherwise it is attached, either as the event's label or as a map entry. The page helpers
 * pair a timed event with Umeng's session calls, so beginPageEvent and endPageEvent are meant to
 * be called with the same eventid and pool.
 */
package cn.mellerex.wepi.mclient.constant;

import android.content.Context;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟的事件点击事件常量
 * <一级模块ID>_<二级模块ID>[_<第三级>]
 */
public class UmengEventConfig {

	/** 应用信息 */
	public static final String APP_INFO = "P_010";

	/** 首页 */
	public static final String HOMEPAGE = "I_010";
	/** 联系人 */
	public static final String CONTACT = "I_020";	
	/*1 公司通 2	通讯录*/
	/** 企业通  */
	public static final String CONTACT_COMPANY = "I_020_010";
	/** 通讯录  */
	public static final String CONTACT_LOCATION = "I_020_020";
    /** 企业通查询  */
	public static final String CONTACT_COMPANY_GROUP = "I_020_030";
	/** 常用联系人查询  */
	public static final String CONTACT_NORMAL_SEARCH = "I_020_110";
	/** 企业通查询  */
	public static final String CONTACT_COMPANY_GROUP_SEARCH = "I_020_120";
	/** 发现 */
	public static final String FIND = "I_030";
	/** 轮播图统计码  */
	public static final String FIND_BANNER = "D_010";	
	/** 微论坛 */
	public static final String MICRO_FORUM = "F_130";
	/** 我的 */
	public static final String MINE = "I_040";
	/** 微服务 */
	public static final String ZAKER = "F_110";
	/** 企业新闻 */
	public static final String COMPANY_NEWS = "F_120";
	/** 问卷调查 */
	public static final String QUESTION = "F_090";
	/** 微店 */
	public static final String MICRO_SHOP = "F_140";
	/** WEPI团队 */
	public static final String WEPIS = "I_050";
	/** 日程*/
	public static final String SCHEDUL = "F_190";
	/** 日程*/
	public static final String SCHEDULE = "F_060";
	/** EMAIL 统计编码	 */
	public static final String EMAIL = "F_040";
	/** TIANYI 统计编码 */
	public static final String TIANYICLOUD = "F_050";
	/** FREEWIFI 统计编码 */
	public static final String FREEWIFI = "F_020";
	/** 会议管理 */
	public static final String MEETING_MANAGE = "F_150";
	/** 缴费与费用管理功能 */
	public static final String PAY_BILL = "F_160";
	/** 移动社保功能 */
	public static final String SI = "F_170";
	/** 移動個人工資單 */
	public static final String WAGE = "F_180";
	/** SMS 短信 */
	public static final String FREESMS = "F_080";
	
	/** 企业公告 */
	public static final String ANNOUNCEMENT = "F_010";
	/** 企业通讯录 */
	public static final String CALLUP = "F_030";
	/** 待办任务 */
	public static final String TASK = "F_070";
	
	/** 我的应用 */
	public static final String MINE_APP = "I_040_010";
	/** 扫一扫 */
	public static final String MINE_SCAN = "I_040_020";
	/** 分享应用 */
	public static final String MINE_SHARE = "I_040_030";
	
	/** 我的WEPI */
	public static final String MINE_WEPI_TEAM = "I_040_040";
	/** 设置*/
	public static final String MINE_SETTING = "I_040_060";
	/** 更多*/
	public static final String MINE_ABOUT = "I_040_050";
	
	/** 活动风采 */
	public static final String MINE_PRIZE = "I_040_070";
	
	/** 个人信息 */
	public static final String MINE_INFO = "I_040_080";
	
	/** WEPI功能 */
	public static final String WEPIS_FUNCTION = "I_050_010";
	
	/** 公告提交 */
	public static final String ANNOUNCEMENT_COMMIT = "F_010_040_01";
	/**
	 * Second-level ID under the announcement module F_010.
	 */
	public static final String ANNOUNCEMENT_DETAIL = "F_010_020";
	/**
	 * New-announcement ID. ANNOUNCEMENT_COMMIT adds a fourth level "_01" under "F_010_040".
	 */
	public static final String ANNOUNCEMENT_NEW = "F_010_030";
	/** 公告阅读详情 */
	public static final String ANNOUNCEMENT_REVIEW = "F_010_040";
	
	/**
	 * Adds "_01" to CALLUP_NEW's "F_030_030", marking the commit step of a new callup.
	 */
	public static final String CALLUP_COMMIT = "F_030_030_01";
	public static final String CALLUP_DETAIL = "F_030_020";
	public static final String CALLUP_NEW = "F_030_030";
	/**
	 * Search is the only callup ID at 040; the email group below has no equivalent.
	 */
	public static final String CALLUP_SEARCH = "F_030_040";
	
	/**
	 * Same pattern as the callup IDs: commit is NEW's "F_040_030" plus "_01".
	 */
	public static final String EMAIL_COMMIT = "F_040_030_01";
	public static final String EMAIL_DETAIL = "F_040_020";
	public static final String EMAIL_NEW = "F_040_030";
	
	/**
	 * A module-level ID, separate from FIND_BANNER "D_010" used for the carousel.
	 */
	public static final String BANNER = "F_100";

	/**
	 * Operation kinds for app events. Only value is read in this file; it becomes the "操作" entry
	 * of the event map.
	 */
	public static enum SiAppOperationType {  
	
	    /**
	     * Keys run 0 to 3 in declaration order.
	     */
	    EXPERIENCE(0, "体验"), DOWNLOAD(1, "下载"), OPEN(2, "打开"), PURCHASE(3,"购买");	    
	    private int key;
	    private String value;
	    
	    private SiAppOperationType(int key,String value) {
	        this.key = key;
	        this.value = value;
	    }
	}
	
	/** 点击事件统计
	 * @param mContext 上下文
	 * @param id 事件ID
	 */
	public static void collectUmengClickEvent(Context mContext,String id){		
		// Reads from the application-wide preferences via WepiApp, not from mContext, and defaults
		// to "".
		String companyName = BaseSharedPreferences.getInstance(
				WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_NAME,"");
		// Both null and empty count as no company; the event then carries only its ID.
		if (companyName == null || "".equals(companyName)) {
			MobclickAgent.onEvent(mContext, id);
		} else {			
			// Uses the company name as the event's label.
			MobclickAgent.onEvent(mContext, id, companyName);
		}
		
	}
	
	/** 点击事件统计
	 * @param mContext 上下文
	 * @param id 事件ID
	 * @param item 功能名称
	 */
	public static void collectUmengClickEvent(Context mContext,String id,String item){
		 // Passes a null type, so the four-argument method takes its no-type branches.
		 collectUmengClickEvent(mContext,id,item,null);
		
	}
	
	/** 点击事件统计
	 * @param mContext 上下文
	 * @param id 事件ID
	 * @param item 功能名称
	 * @param type 操作类型
	 */
	public static void collectUmengClickEvent(Context mContext,String id,String item,SiAppOperationType type){
		// Same company-name lookup as the two-argument overload.
		String companyName = BaseSharedPreferences.getInstance(
				WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_NAME,"");
		if(companyName == null || "".equals(companyName)){
			// With a type, both the item and the operation text go into a map; for example,
			// DOWNLOAD adds "下载".
			if(type != null){
				Map<String,String> map = new HashMap<String,String>();
				map.put("功能名称", item);
				map.put("操作", type.value);		
				MobclickAgent.onEvent(mContext, id, map);		
			} else {
				// With no company and no type, the item itself is sent as the label.
				MobclickAgent.onEvent(mContext, id, item);
			}			
		} else {
			// With a company, a map is always sent, and "公司名称" is always included.
			if(type != null){
				Map<String,String> map = new HashMap<String,String>();
				map.put("公司名称", companyName);
				map.put("功能名称", item);	
				map.put("操作", type.value);		
				MobclickAgent.onEvent(mContext, id, map);		
			} else {
				// Same as above, but without the "操作" entry, because no type was given.
				Map<String,String> map = new HashMap<String,String>();
				map.put("公司名称", companyName);
				map.put("功能名称", item);		
				MobclickAgent.onEvent(mContext, id, map);
			}
		}
		
	}
	
	/**
	 * 页面事件开始，并做onResume统计
	 * @param mContext 上下文
	 * @param eventid 事件ID
	 * @param pool Activity名称
	 */
	public static void beginPageEvent(Context mContext ,String eventid,String pool){
		// Starts a timed event keyed by eventid and pool, then records the page resume.
		MobclickAgent.onEventBegin(mContext, eventid, pool);
		MobclickAgent.onResume(mContext);
	}
	/**
	 * 页面事件结束，并做onPause统计
	 * @param mContext 上下文
	 * @param eventid 事件ID
	 * @param pool Activity名称
	 */
	public static void endPageEvent(Context mContext ,String eventid, String pool){
		// Closes the timed event opened by beginPageEvent; eventid and pool must match for Umeng
		// to pair them.
		MobclickAgent.onEventEnd(mContext, eventid, pool);
		// Mirrors the onResume call in beginPageEvent.
		MobclickAgent.onPause(mContext);
	}
}
