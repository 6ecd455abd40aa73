/*
 * Describes one row of a detail view: title, content, a type string, an untyped param and an
 * action. getParam reinterprets param according to the type by serialising it back to JSON with
 * Gson and parsing it into the concrete model class. A failed conversion becomes an empty array or
 * list rather than an exception.
 */
package cn.mellerex.wepi.si.protocol.base;

import android.util.Log;

import com.google.gson.Gson;

import java.util.Arrays;

/**
 * 详情参数
 * 
 */
public class DetailItemInfo {
	protected String title;
	protected String content;
	protected String type;
	protected Object param;
	protected String action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		// A null type reads as "", which DetailItemType maps to Nothing.
		return type == null ? "" : type;
	}

	public DetailItemType getParamType() {
		return DetailItemType.fromContent(getType());
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getParam() {
		Object temp;

		switch (getParamType()) {
		case Nothing:
		case Wepi:
			temp = "";

			try {
				// A non-String param makes the cast throw; the catch leaves temp as "".
				temp = param == null ? "" : (String) param;
			} catch (Exception e) {
			}

			break;
		case Map:
			Gson gson = new Gson();
			MapInfo[] map;

			try {
				// A null param serialises to "null" and parses back to null, so Map, Img and Audio
				// can return null. The Array and List cases below turn null into an empty list
				// instead.
				map = gson.fromJson(gson.toJson(param), MapInfo[].class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("error", "error" + e.getLocalizedMessage());
				map = new MapInfo[] {};
			}

			temp = map;
			break;
		case Img:
			gson = new Gson();
			ImgInfo[] img;

			try {
				img = gson.fromJson(gson.toJson(param), ImgInfo[].class);
			} catch (Exception e) {
				img = new ImgInfo[] {};
			}

			temp = img;
			break;
		case Audio:
			gson = new Gson();
			AudioInfo[] audio;

			try {
				audio = gson.fromJson(gson.toJson(param), AudioInfo[].class);
			} catch (Exception e) {
				audio = new AudioInfo[] {};
			}

			temp = audio;
			break;
		case Contact:
		case Array:
			gson = new Gson();
			String[] array;

			try {
				array = gson.fromJson(gson.toJson(param), String[].class);
			} catch (Exception e) {
				array = new String[] {};
			}

			// Contact and Array both come back as a fixed-size List of String. Arrays.asList does
			// not allow add or remove.
			temp = Arrays.asList(array == null ? new String[] {} : array);
			break;
		case List:
			gson = new Gson();
			ListValueInfo[] list;

			try {
				list = gson.fromJson(gson.toJson(param), ListValueInfo[].class);
			} catch (Exception e) {
				list = new ListValueInfo[] {};
			}

			temp = Arrays.asList(list == null ? new ListValueInfo[] {} : list);
			break;
		default:
			temp = param;
			break;
		}

		return temp;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
