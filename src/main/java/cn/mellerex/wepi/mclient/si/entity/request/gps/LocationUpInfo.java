/*
 * Location upload payload with empty-string defaults. uploadTime is stamped with the current date
 * and time when each object is created.
 */
package cn.mellerex.wepi.mclient.si.entity.request.gps;

import cn.mellerex.wepi.mclient.utils.DateUtils;

public class LocationUpInfo {
	public String longitude = "";
	public String latitude = "";
	public String uploadTime = DateUtils.getCurrentDateTimeYmdHms();
	public String address = "";
	public String locationMode;
}
