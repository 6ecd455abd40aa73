/*
 * Holds a list of NewsModle items together with two URL strings, open_app_url and next_url, each
 * exposed through a plain getter and setter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;

/**
 * 广场里面的内容
 */
public class NewsDataModle extends BaseModel {
	/**
	 * Null until set, so callers iterating getList() need a null check.
	 */
	ArrayList<NewsModle> list;
	String open_app_url;
	String next_url;

	public ArrayList<NewsModle> getList() {
		return list;
	}

	public void setList(ArrayList<NewsModle> list) {
		this.list = list;
	}

	public String getOpen_app_url() {
		return open_app_url;
	}

	public void setOpen_app_url(String open_app_url) {
		this.open_app_url = open_app_url;
	}

	public String getNext_url() {
		return next_url;
	}

	public void setNext_url(String next_url) {
		this.next_url = next_url;
	}

}
