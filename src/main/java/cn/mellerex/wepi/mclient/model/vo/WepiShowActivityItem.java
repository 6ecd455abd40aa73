/*
 * Plain holder for one activity entry with text, a picture, a link and a start time stored as a
 * long.
 */
package cn.mellerex.wepi.mclient.model.vo;

public class WepiShowActivityItem {
	private final static String TAG="WepiShowActivityItem";

	public String title;
	public String subTitle;
	public String activityName;
	public String pic;
	public String url;
	public long startTime;
}
