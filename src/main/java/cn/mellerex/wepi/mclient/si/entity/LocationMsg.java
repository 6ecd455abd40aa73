/*
 * Holds one location fix as strings inherited from LocationData, plus the mode it came from, which
 * defaults to WEPI. The constructors fill latitude, longitude, altitude and address from an empty
 * start, from another LocationData, from a MapInfo or from a Baidu BDLocation. The double getters
 * parse the stored strings back into numbers and return 0 when the text is empty or cannot be
 * parsed.
 */
package cn.mellerex.wepi.mclient.si.entity;

import android.text.TextUtils;

import cn.mellerex.wepi.mclient.si.entity.response.gps.LocationData;
import cn.mellerex.wepi.si.protocol.base.MapInfo;

import com.baidu.location.BDLocation;

public class LocationMsg extends LocationData {

	private LocationMode locationMode = LocationMode.WEPI;

	/**
	 * 定位类型
	 */
	public enum LocationMode {
		WEPI("Wepi"), GPS("GPS"), CELL("Cell"), NET("Network");

		private String mode;

		private LocationMode(String mode) {
			this.mode = mode;
		}

		public String getMode() {
			return mode;
		}

		/**
		 * Finds the mode string by matching mode strings. A null argument throws
		 * NullPointerException, and because every constant matches itself, the empty-string
		 * fallback is not reached for a non-null argument.
		 */
		public static String get(LocationMode locationMode) {
			for (LocationMode obj : LocationMode.values()) {
				if (obj.mode.equals(locationMode.mode))
					return obj.mode;
			}
			return "";
		}
	}

	/**
	 * All four fields start as empty strings, so the double getters return 0 until real values are
	 * set.
	 */
	public LocationMsg() {
		latitude = "";
		longitude = "";
		altitude = "";
		address = "";
	}

	public LocationMsg(LocationData data)
	{
		setLocationInfo(data);
	}
	
	/**
	 * Each coordinate getter is wrapped on its own, so a failing field keeps its inherited empty
	 * default while the others still copy. The address getter has no guard, so an exception there
	 * propagates.
	 */
	public LocationMsg(MapInfo mapInfo) {
		try {
			latitude = mapInfo.getLatitude();
		} catch (Exception e) {

		}
		try {
			longitude = mapInfo.getLongitude();
		} catch (Exception e) {

		}
		try {
			altitude = mapInfo.getAltitude();
		} catch (Exception e) {

		}
		address = mapInfo.getAddress();
	}

	public LocationMsg(BDLocation location) {
		setLocationInfo(location);
	}

	/**
	 * 修改定位数据信息
	 * 
	 * @param data
	 *            纬度、经度、海拔和地址
	 */
	public void setLocationInfo(LocationData data) {
		this.latitude = data.latitude;
		this.longitude = data.longitude;
		this.altitude = data.altitude;
		this.address = data.address;
	}

	public void setLocationInfo(BDLocation location) {
		// Baidu doubles are stored as their decimal text, so 39.9 becomes "39.9".
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		altitude = String.valueOf(location.getAltitude());
		// String.valueOf turns a null address into the text "null" instead of a null field.
		address = String.valueOf(location.getAddrStr());
	}

	/**
	 * 获取字符串纬度
	 * 
	 * @return
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * 获取double类型的纬度
	 * 
	 * @return
	 */
	public double getDoubleLatitude() {
		double dlat = 0.0;
		try {
			// Null or empty text gives 0. Text that is not a number, such as "abc", throws
			// NumberFormatException, which is printed, and the result is also 0.
			dlat = TextUtils.isEmpty(latitude) ? 0 : Double.valueOf(latitude);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dlat;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 获取字符串经度
	 * 
	 * @return
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * 获取double类型的经度
	 * 
	 * @return
	 */
	public double getDoubleLongitude() {
		double dlon = 0;
		try {
			// Follows the same rule as the latitude parse: null, empty or unparsable text gives 0.
			dlon = TextUtils.isEmpty(longitude) ? 0 : Double.valueOf(longitude);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dlon;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * 获取字符串高度
	 * 
	 * @return
	 */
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

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

}
