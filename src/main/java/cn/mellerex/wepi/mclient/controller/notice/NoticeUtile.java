/*
 * Keeps a static request flag and looks up, through the given NoticeDao, the last notice update
 * time for a user and company.
 */
package cn.mellerex.wepi.mclient.controller.notice;

import cn.mellerex.wepi.mclient.dao.NoticeDao;

public class NoticeUtile {
	public static boolean reqNoticeProcess = false;

	// 根据企业编号查询出来对应的最后更新时间
	public static String getLastUpdateTime(String useId, String orgId, NoticeDao dao) {
		String lastTime = dao.queryLastUpdateNoticeByCompanyId(useId, orgId);
		return lastTime;
	}
}
