/*
 * Plain holder for one topic entry; type starts as hotTopic unless something else assigns it.
 */
package cn.mellerex.wepi.mclient.model.vo;

public class TopicItem {
	public String type="hotTopic";// hotTopic
	public String name;// 话题名称
	public String version;
	public String url;// 话题地址
	public String location;
	 
}
