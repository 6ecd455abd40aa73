/*
 * Single-field value naming the location type that a DataRequest carries.
 */
package cn.mellerex.wepi.mclient.si.entity.request.gps;

public class LocationType {
	public String locationType;
}
