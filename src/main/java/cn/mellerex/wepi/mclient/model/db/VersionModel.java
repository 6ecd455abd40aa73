/*
 * Holds version details. Strings start as "" and content starts as an empty list, so unset values
 * read as empty rather than null, except size, which stays null.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class VersionModel extends BaseModel {

	public String date = "";
	
	public String version = "";
	
	public String versioncode = "";
	
	public String url = "";
	
	public int mark;
	
	public String size;

	public ArrayList<String> content = new ArrayList<String>();

}
