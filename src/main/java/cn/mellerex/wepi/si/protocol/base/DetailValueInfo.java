/*
 * Holds a detail body: a title, a type string, parallel itemTitles and itemContents lists, and an
 * untyped items list. getItems converts items by DetailType through a Gson round trip into
 * DetailItemInfo, MapInfo or ImgInfo objects. Each call builds new objects, so changes made to the
 * returned elements are not kept in items.
 */
package cn.mellerex.wepi.si.protocol.base;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * 详情值结构
 * 
 */
public class DetailValueInfo {
	protected String title;
	protected String type;

	protected List<String> itemTitles;
	protected List<String> itemContents;
	protected List items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public DetailType getDetailType() {
		return DetailType.fromContent(getType());
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getItemTitles() {
		return itemTitles;
	}

	public void setItemTitles(List<String> itemTitles) {
		this.itemTitles = itemTitles;
	}

	public List<String> getItemContents() {
		return itemContents;
	}

	public void setItemContents(List<String> itemContents) {
		this.itemContents = itemContents;
	}

	public List getItems() {
		// A null items list yields an empty, unmodifiable list rather than null.
		if (items == null)
			return Arrays.asList();
		Gson gson = new Gson();
		List temp;

		switch (getDetailType()) {
		case Standard:
			DetailItemInfo[] detailItems;

			try {
				// For example, with type "" each raw map in items becomes a DetailItemInfo. A
				// conversion error gives an empty list.
				detailItems = gson.fromJson(gson.toJson(items),
						DetailItemInfo[].class);
			} catch (Exception e) {
				detailItems = new DetailItemInfo[] {};
			}

			temp = Arrays.asList(detailItems);
			break;
		case Map:
			MapInfo[] maps;

			try {
				maps = gson.fromJson(gson.toJson(items), MapInfo[].class);
			} catch (Exception e) {
				maps = new MapInfo[] {};
			}

			temp = Arrays.asList(maps);
			break;
		case Img:
			ImgInfo[] images;

			try {
				images = gson.fromJson(gson.toJson(items), ImgInfo[].class);
			} catch (Exception e) {
				images = new ImgInfo[] {};
			}

			temp = Arrays.asList(images);
			break;
		default:
			temp = items;
			break;
		}

		return temp;
	}

	public void setItems(List items) {
		this.items = items;
	}
}
