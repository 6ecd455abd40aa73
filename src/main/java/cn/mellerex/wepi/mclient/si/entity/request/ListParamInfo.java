/*
 * Query fields for a list request, all held as strings and carried as a ListParam value.
 */
package cn.mellerex.wepi.mclient.si.entity.request;

public class ListParamInfo {
	public String searchUserId;
	public String date;
	public String offset;
	public String max;
	public String localTime;
	public String locationInfo;
}
