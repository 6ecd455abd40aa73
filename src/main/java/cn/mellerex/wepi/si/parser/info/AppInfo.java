/*
 * Gson fills this tree from the app description JSON: app metadata, menus and function pages.
 * Fields missing from the JSON keep their initial values, so strings and lists are null while
 * navigation and titlebar stay true. getFunctionInfo is the one lookup over the parsed functions.
 */
package cn.mellerex.wepi.si.parser.info;

import java.util.List;

/**
 * SI 应用描述（DUI JSON 根节点），由 Gson 按字段名解析。
 */
public class AppInfo {

	private String id;
	private String name;
	private String version;
	private String icon;
	private String hotIcon;
	private String desc;
	// native / html5，其它值按 SI 应用处理
	private String type;
	private String location;
	private String appopenway;
	// 描述文件未给出时默认显示导航和标题栏
	private boolean navigation = true;
	private boolean titlebar = true;
	// 底部菜单
	private List<MenuInfo> menus;
	// 功能页面
	private List<FunctionInfo> functions;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getIcon() {
		return icon;
	}

	public String getHotIcon() {
		return hotIcon;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public String getLocation() {
		return location;
	}

	public String getAppopenway() {
		return appopenway;
	}

	public boolean getNavigation() {
		return navigation;
	}

	public boolean getTitlebar() {
		return titlebar;
	}

	public List<MenuInfo> getMenus() {
		return menus;
	}

	public List<FunctionInfo> getFunctions() {
		return functions;
	}

	/**
	 * 按功能ID查找功能，找不到返回 null
	 */
	public FunctionInfo getFunctionInfo(String functionId) {
		// A description without functions, or a null id, gives null instead of throwing.
		if (functions == null || functionId == null) {
			return null;
		}
		for (FunctionInfo functionInfo : functions) {
			// The search is linear and returns the first match, so when two functions share an id,
			// the later one can never be found.
			if (functionId.equals(functionInfo.getId())) {
				return functionInfo;
			}
		}
		return null;
	}
}
