/*
 * A mutable description of one form control, filled through setters during parsing. It keeps two
 * linkage lists: the items this control declares, parsed from JSON text by
 * setExtendInfoWithString, and the items from other controls that depend on this one's value,
 * added one at a time through addExtendControlInfo.
 */
package cn.mellerex.wepi.si.parser.info;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 控件描述，由 Parser 的 JsonDeserializer 逐字段填充
 */
public class ControlInfo {

	private String type;
	private String name;
	private String title;
	private String value;
	private boolean notNull;
	private int status;
	private String dataSrc;
	// List<StringMap>、JsonObject 或 String
	private Object data;
	private String config;
	private String action;
	// 本控件声明的联动项（extend 数组）
	private List<ESExtendItem> extendInfoArray;
	// 其它控件声明的、依赖本控件取值的联动项
	private List<ESExtendItem> extendControlArray = new ArrayList<ESExtendItem>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 解析 extend 数组的 JSON 文本
	 */
	public void setExtendInfoWithString(String extendJsonStr) {
		// Gson returns null for null or empty input, which leaves extendInfoArray null; malformed
		// JSON throws Gson's JsonSyntaxException.
		ESExtendItem[] items = new Gson().fromJson(extendJsonStr, ESExtendItem[].class);
		// Copied into an ArrayList because Arrays.asList alone is fixed-size.
		extendInfoArray = items == null ? null : new ArrayList<ESExtendItem>(Arrays.asList(items));
	}

	/**
	 * 本控件声明的联动项中名为 controlName 的一项，没有返回 null
	 */
	public ESExtendItem existExtendControlName(String controlName) {
		if (extendInfoArray == null || controlName == null) {
			return null;
		}
		for (ESExtendItem item : extendInfoArray) {
			// Returns the first item with that name; items with a null name never match.
			if (controlName.equals(item.getName())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Duplicates are not checked, so adding the same item twice stores it twice.
	 */
	public void addExtendControlInfo(ESExtendItem item) {
		extendControlArray.add(item);
	}

	public List<ESExtendItem> getExtendControlArray() {
		return extendControlArray;
	}
}
