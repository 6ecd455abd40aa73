/*
 * Saves and reads the map zoom level and center in the application's shared preferences, storing
 * the center as two ints under keys ending in E6. Each getter falls back to a fixed default when
 * its value is missing.
 */
package cn.mellerex.wepi.mclient.si.utils;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

public class SiPrefs {
	
	private static final String MAP_LEVEL = "mapLevel";
	
	private static final String MAP_CENTER_LAT = "mapCenterLatE6";
	
	private static final String MAP_CENTER_LNG = "mapCenterLngE6";
	
	/**
	 * True only if all three writes finish; if a later write throws, earlier values stay saved but
	 * false is returned.
	 */
	public static boolean SaveMapInfo(float mapLevel,int mapCenterLatE6,int mapCenterLngE6){
		boolean saved = false;
		try {
			BaseSharedPreferences.getInstance(WepiApp.getApplication()).addConfigInfo(MAP_LEVEL, Float.valueOf(mapLevel));
			BaseSharedPreferences.getInstance(WepiApp.getApplication()).setInt(MAP_CENTER_LAT, mapCenterLatE6);
			BaseSharedPreferences.getInstance(WepiApp.getApplication()).setInt(MAP_CENTER_LNG, mapCenterLngE6);
			saved = true;
		} catch (Exception e) {
		}
		return saved;
	}
	
	/**
	 * Falls back to 17 when no level is stored.
	 */
	public static float getMapLevel(){
		return BaseSharedPreferences.getInstance(WepiApp.getApplication())
		.getFloatValue(MAP_LEVEL,17F);
	}
	
	/**
	 * Falls back to 39915000 when nothing is stored.
	 */
	public static int getMapCenterLatitude(){
		return BaseSharedPreferences.getInstance(WepiApp.getApplication())
		.getInt(MAP_CENTER_LAT,39915000);
	}
	
	/**
	 * Falls back to 116404000 when nothing is stored.
	 */
	public static int getMapCenterLongitude(){
		return BaseSharedPreferences.getInstance(WepiApp.getApplication())
		.getInt(MAP_CENTER_LNG,116404000);
	}
}
