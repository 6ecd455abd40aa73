/*
 * One linkage rule parsed from a control's extend array. filterValues and visible come only from
 * JSON, since they have no setters, and visible is false when the JSON leaves it out.
 */
package cn.mellerex.wepi.si.parser.info;

import java.util.List;

/**
 * 控件联动项：当被联动控件的值在 filterValues 中时，名为 name 的控件按 visible 显示或隐藏
 */
public class ESExtendItem {

	private String name;
	private List<String> filterValues;
	private boolean visible;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getFilterValues() {
		return filterValues;
	}

	public boolean getVisible() {
		return visible;
	}
}
