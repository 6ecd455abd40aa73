/*
 * Location request whose data list stays null until assigned, unlike the list, upload and notify
 * requests.
 */
package cn.mellerex.wepi.mclient.si.entity.request.gps;

import cn.mellerex.wepi.mclient.si.entity.request.BaseSIRequest;

import java.util.ArrayList;

public class LocationRequest extends BaseSIRequest{
	
	public ArrayList<DataRequest> data;
	
}
