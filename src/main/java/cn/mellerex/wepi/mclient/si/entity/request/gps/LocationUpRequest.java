/*
 * Location upload request holding LocationUpData entries in a list created with each instance.
 */
package cn.mellerex.wepi.mclient.si.entity.request.gps;

import cn.mellerex.wepi.mclient.si.entity.request.BaseSIRequest;

import java.util.ArrayList;

public class LocationUpRequest extends BaseSIRequest{
	public ArrayList<LocationUpData> data = new ArrayList<LocationUpData>();
	
}
