/*
 * Response carrying a list of LocationData fixes.
 */
package cn.mellerex.wepi.mclient.si.entity.response.gps;

import cn.mellerex.wepi.mclient.si.entity.response.BaseResponse;

import java.util.List;

public class GPSResponse extends BaseResponse{
	
	public List<LocationData> data;
	
}
