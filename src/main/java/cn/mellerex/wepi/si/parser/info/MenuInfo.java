/*
 * A menu entry parsed by Gson; functions holds nested MenuInfo entries of the same shape, so menus
 * can be any depth.
 */
package cn.mellerex.wepi.si.parser.info;

import java.util.List;

/**
 * 菜单项，functions 为子菜单
 */
public class MenuInfo {

	private String name;
	private String action;
	private String icon;
	private String hot;
	private String type;
	/**
	 * Null when the entry has no submenu.
	 */
	private List<MenuInfo> functions;

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getIcon() {
		return icon;
	}

	public String getHot() {
		return hot;
	}

	public String getType() {
		return type;
	}

	public List<MenuInfo> getFunctions() {
		return functions;
	}
}
