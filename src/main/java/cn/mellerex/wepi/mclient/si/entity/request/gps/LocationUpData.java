/*
 * Entry whose type starts as "param" and which wraps one LocationUpInfo for upload.
 */
package cn.mellerex.wepi.mclient.si.entity.request.gps;

public class LocationUpData {
	public String type;
	public LocationUpInfo value;
	
	public LocationUpData() {
		type = "param";
	}
}
