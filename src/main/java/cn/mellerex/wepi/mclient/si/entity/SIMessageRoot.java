/*
 * Maps the SI push payload: an app id plus a list of entries, each with an action, type, values,
 * title, reminder and schedule. Both classes expose getters only, so the values must be written
 * into the fields directly by whatever builds these objects.
 */
package cn.mellerex.wepi.mclient.si.entity;

import java.util.List;

/**
 * SI 推送（3004）内容：{appId, data:[{action, type, value:[...], title, remind, schedule}]}
 */
public class SIMessageRoot {

	private String appId;
	private List<SIMessageRootData> data;

	public String getAppId() {
		return appId;
	}

	public List<SIMessageRootData> getData() {
		return data;
	}

	public static class SIMessageRootData {
		private String action;
		// SCHEDULE / NOTIFICATION
		private String type;
		/**
		 * A list of raw strings whose meaning depends on type.
		 */
		private List<String> value;
		private String title;
		// 提醒时间（毫秒）
		private String remind;
		// "开始毫秒,结束毫秒"
		private String schedule;

		public String getAction() {
			return action;
		}

		public String getType() {
			return type;
		}

		public List<String> getValue() {
			return value;
		}

		public String getTitle() {
			return title;
		}

		public String getRemind() {
			return remind;
		}

		public String getSchedule() {
			return schedule;
		}
	}
}
