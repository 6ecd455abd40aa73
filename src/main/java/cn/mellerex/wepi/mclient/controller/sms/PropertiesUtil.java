package cn.mellerex.wepi.mclient.controller.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取群头像拼图位置（res/raw/data）
 */
public class PropertiesUtil {

	/**
	 * Parses "x,y,width,height;..." (a 100x100 canvas) into at most count entities, indexed in
	 * order. A missing value gives an empty list.
	 */
	public static List<BitmapEntity> getBitmapEntitys(String value, int count) {
		List<BitmapEntity> list = new ArrayList<BitmapEntity>();
		if (value == null) {
			return list;
		}
		String[] items = value.split(";");
		// Stops at count entries or at the end of the string. For example,
		// "0,0,50,100;50,0,50,100" with count 1 gives one entity.
		for (int i = 0; i < items.length && i < count; i++) {
			String[] p = items[i].trim().split(",");
			BitmapEntity entity = new BitmapEntity();
			// An entry with fewer than four numbers, or one that is not numeric, throws and stops
			// parsing.
			entity.x = Float.parseFloat(p[0].trim());
			entity.y = Float.parseFloat(p[1].trim());
			entity.width = Float.parseFloat(p[2].trim());
			entity.height = Float.parseFloat(p[3].trim());
			// The index is the entry's position, matching the bitmap at that position in
			// BitmapUtil.
			entity.index = i;
			list.add(entity);
		}
		return list;
	}
}
