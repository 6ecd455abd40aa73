/*
 * Groups a flat list of image beans into folders keyed by the first directory below the storage
 * root that each path starts under. getMultimedialMenu resets the static state, gets roots from
 * descRootPath, which parses the output of the mount command, seeds a folder with the first bean,
 * then appends each later bean to the folder with the same key or starts a new one. Each folder is
 * a map holding exactly one key and its list, and folders stay in order of first appearance. main
 * runs the same grouping over the sample paths.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathSubDirectory {

	/**
	 * Result of the last grouping; every map has exactly one key.
	 */
	public static List<Map<String,List<ImageBean>>> maps;
	static List<ImageBean> pathDataSource;
	private static String[] roots;
	/**
	 * Sample relative paths used only by initData for main.
	 */
	static String[] paths = new String[]{"55/bb/dd/2013-12-26/91.jpg","resources/themes/attachment/2013-12-26/91.jpg","55/themes/attachment/2013-12-26/91.jpg","mnt/cc/dd/2013-12-26/93.jpg","QQ/09.jpg","mnt/ee/dd/2013-12-26/93.jpg","resources/cc/dd/2013-12-26/93.jpg","mnt/cc/55/2013-12-26/93.jpg","QQ/ee/93.jpg","55/bb/attachment/2013-12-26/91.jpg","QQ/44/99/1.jpg","08.jpg","resources/aa/attachment/2013-12-26/92.jpg"};

	private static void initData() {
		for (int i = 0; i < paths.length; i++) {
			ImageBean bean = new ImageBean(paths[i], false);
			bean.setId(i);
			pathDataSource.add(bean);
		}
	}

	private static void matchKeyStart() {
		// Starts at 1 because the bean at index 0 already seeded the first folder.
		for (int i = 1; i < pathDataSource.size(); i++) {
			if (!matchKeyEdn(pathDataSource.get(i))) {
				newDirectory(pathDataSource.get(i));
			}
		}
	}

	/**
	 * 创建一个新的文件名
	 * @param bean
	 */
	private static void newDirectory(ImageBean bean) {
		// Builds a single-key map from the bean's folder key to a new list holding just this bean.
		Map<String,List<ImageBean>> map = new HashMap<String, List<ImageBean>>();
		List<ImageBean> imageBeanList = new ArrayList<ImageBean>();
		imageBeanList.add(bean);
		map.put(getKeyPathOne(bean.getPath()), imageBeanList);
		maps.add(map);
	}

	/**
	 * 更新存在的路径
	 * @param bean
	 * @return
	 */
	private static boolean matchKeyEdn(ImageBean bean) {
		// Scans folders in order and appends to the first one whose key matches; false means a new
		// folder is needed.
		boolean matched = false;
		for (int j = 0; j < maps.size(); j++) {
			String mapKey = getMapKey(maps.get(j));//得到map第一个key
			if (mapKey.equals(getKeyPathOne(bean.getPath()))) {
				getListObject(maps.get(j)).add(bean);
				matched = true;
				break;
			}
		}

		return matched;
	}

	/**
	 * 得到文件list集合
	 * @param map
	 * @return
	 */
	private static List<ImageBean> getListObject (Map<String,List<ImageBean>> map) {
		// Returns the list for the first key; maps here have only one.
		List<ImageBean> list = null;
		for (String str : map.keySet()) {
			list = map.get(str);
			break;
		}
		return list;
	}

	/**
	 * 得到满足过滤文件夹一级路径的表
	 * @return
	 */
	private static String getKeyPathOne(String pathStr) {
		// Roots are tried from last to first, and descRootPath puts longer roots later, so a
		// nested mount point is tried before its parent. E.g. root "/storage/emulated/0" and path
		// "/storage/emulated/0/DCIM/a.jpg" give "DCIM/a.jpg", then "DCIM"; a file directly under
		// the root gives "root".
		if (roots.length>0) {
			for (int i = roots.length-1; i>=0; i--) {
				String root = roots[i]+"/";
				if (pathStr.startsWith(root)) {
					pathStr = pathStr.replace(root, "");
					if (pathStr.contains("/")) {
						return pathStr.split("/")[0];
					} else {
						return "root";
					}
				}
			}
			// With no root matching, the second segment is used, e.g. "/media/x.jpg" splits to
			// ["", "media", "x.jpg"] and gives "media".
			return pathStr.split("/").length>1? pathStr.split("/")[1]:"root";
		} else {
			return "root";
		}
	}

	private static String getMapKey(Map<String,List<ImageBean>> map) {
		String key = null;
		for (String mapKey : map.keySet()) {
			key = mapKey;
			break;
		}
		return key;
	}
	/**
	 * A null or empty input gives an empty list.
	 */
	public static List<Map<String,List<ImageBean>>> getMultimedialMenu(List<ImageBean> imageList)
	{
		pathDataSource = imageList;
		maps = new ArrayList<Map<String,List<ImageBean>>>();
		roots = PathSubDirectory.descRootPath();
		if (pathDataSource!=null&&pathDataSource.size()!=0) {
			newDirectory(pathDataSource.get(0));
			matchKeyStart();
		}
		return maps;
	}

	/**
	 * Keeps non-empty mount points whose path does not contain "Android" or "android". A single
	 * survivor is replaced by the external storage path, and several are ordered by length,
	 * shortest first.
	 */
	public static String[] descRootPath() {
		String[] roots = PathSubDirectory.getRootPath();
		String rootstr = "";
		if (roots.length>0) {
			for (int i = 0; i < roots.length; i++) {
				if (!roots[i].isEmpty() && !(roots[i].contains("Android")||roots[i].contains("android"))) {
					rootstr = rootstr+roots[i]+",";
				}
			}
		}
		roots = rootstr.split(",");
		String[] descRoots = new String[roots.length];
		if (roots.length == 0) {//相当于匹配为空
			descRoots = new String[]{"root"};
		} else if (roots.length == 1) {//正常情况只匹配到SD卡
			descRoots[0] = Environment.getExternalStorageDirectory().getPath();
		} else {
			descRoots = PathSubDirectory.ascStringArray(roots);
		}
		return descRoots;
	}
	/**
	 * 将String数组按长度升序排列
	 * @param arrStr
	 * @return
	 */
	public static String[] ascStringArray(String[] arrStr) {
		// Exchange sort by string length, shortest first, done in place on the array passed in,
		// which is then returned.
		String temp;
		for (int i = 0; i < arrStr.length; i++) {
			for (int j = arrStr.length-1; j > i; j--) {
				if (arrStr[i].length() > arrStr[j].length()) {
					temp = arrStr[i];
					arrStr[i] = arrStr[j];
					arrStr[j] = temp;
				}
			}
		}
		return arrStr;
	}

	/**
	 * 获得sd卡挂载路径
	 * @return 格式"/mnt/sdcard"
	 */
	public static String[] getRootPath() {
		// Runs mount and skips lines containing "secure" or "asec". From lines mentioning "fat" or
		// "fuse" it takes the second space-separated column, e.g. "/dev/fuse /storage/emulated/0
		// fuse rw 0 0" gives "/storage/emulated/0". An I/O error is printed, and whatever was
		// collected so far is returned.
		String mount = new String();
		try
		{
			Process proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);

			while ((line = br.readLine())!=null)
			{
				if (line.contains("secure")||line.contains("asec"))
				{
					continue;
				}

				if (line.contains("fat"))
				{
					String[] columns = line.split(" ");
					if (columns!=null&&columns.length>1)
					{
						mount = mount.concat(columns[1]+",");
					}
				} else if (line.contains("fuse")) {
					String[] columns = line.split(" ");
					if (columns!=null&&columns.length>1)
					{
						mount = mount.concat(columns[1]+",");
					}
				}
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("======="+mount);
		return mount.split(",");
	}
	/**
	 * Groups the sample paths and prints each folder key with each of its beans.
	 */
	public static void main(String []args)
	{
		initData();
		newDirectory(pathDataSource.get(0));
		matchKeyStart();

		for (int i = 0; i < maps.size(); i++) {
			for (String key : maps.get(i).keySet()) {
				for (int j = 0; j < maps.get(i).get(key).size(); j++) {
					System.out.println(key+"========="+maps.get(i).get(key).get(j));
				}
			}
		}
	}
}
