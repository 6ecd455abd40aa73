/*
 * Four location fields held as strings, each defaulting to an empty string.
 */
package cn.mellerex.wepi.mclient.si.entity.response.gps;

public class LocationData {
	public String longitude="";
	public String latitude="";
	public String altitude="";
	public String address="";
}
