/*
 * Request entry whose type starts as "param" and which carries one LocationType value.
 */
package cn.mellerex.wepi.mclient.si.entity.request.gps;

public class DataRequest {
	public String type;
	public LocationType value;

	public DataRequest() {
		type = "param";
	}
}
