/*
 * Location fields kept as strings exactly as supplied; nothing here parses or range-checks the
 * numbers.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 地图位置信息
 */
public class MapInfo {
	/**
	 * Being strings, longitude and latitude are stored as they arrive, in whatever format the
	 * source sent.
	 */
	protected String longitude;
	protected String latitude;
	protected String altitude;
	protected String address;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
