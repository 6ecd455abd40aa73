/*
 * Describes one function entry with a name, action, icon URL, hot value and type, all kept as
 * strings. It has plain getters and setters and no logic.
 */
package cn.mellerex.wepi.mclient.si.entity;

/**
 * 应用的一个功能入口（菜单叶子）
 */
public class SiFunction {

	private String name;
	private String action;
	private String iconUrl;
	/**
	 * Stored as text, so any numeric use needs parsing.
	 */
	private String hot;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
