/*
 * Converts GPS or other coordinates to Baidu coordinates by posting to a conversion service, whose
 * base URL comes from NetConfig with BAIDU_URL appended. The service replies with a JSON array of
 * objects whose x and y are Base64 text. parseLntLat turns that into LngLat points. One overload
 * converts a single point, and another converts a list in batches of POST_LEN, overwriting each
 * point in place. getAddress separately reverse-geocodes a point with the Google geocoding JSON
 * API.
 */
package cn.mellerex.wepi.mclient.si.utils;

import cn.mellerex.wepi.mclient.utils.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LngLatConverter {
	public enum ConvertType
	{
		GOOGLE2BAIDU,
		GPS2BAIDU
	}
	
	/**
	 * Placeholders: 1 is the source type, 2 the longitudes and 3 the latitudes, each a
	 * comma-separated list for batches.
	 */
	private static final String BAIDU_URL = "?from=%1$s&to=4&mode=1&x=%2$s&y=%3$s";
	
	/**
	 * Returns null for a null reply or one shorter than 10 characters. A JSONException ends
	 * parsing and returns the points read so far. Each x becomes longitude and each y becomes
	 * latitude after Base64 decoding.
	 */
	public List<LngLat> parseLntLat(String strJson){
		List<LngLat> lngLatList = new ArrayList<LngLat>();
		if(strJson == null || strJson.length() < 10)
		{
			lngLatList = null;
		}else{
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(strJson);
				for(int i=0; i < jsonArray.length(); i++){
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					LngLat ll = new LngLat();
					ll.longitude = Double.valueOf(Base64.decodeString(jsonObject.getString("x")));
					ll.latitude = Double.valueOf(Base64.decodeString(jsonObject.getString("y")));
					lngLatList.add(ll);
				}
			} catch (JSONException e) {
			}
			
		}
		return lngLatList;
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing converter.
	 */
	public class LngLat
	{
		public Double latitude;
		
		public Double longitude;
		
	}
	
	public LngLat translate(Double lng,Double lat,ConvertType cType)
	{
		String strLng = lng.toString();
		String strLat = lat.toString();
		return translate(strLng,strLat,cType);
	}
	
	/**
	 * GPS2BAIDU sends type 0, and any other value, null included, sends 2. Returns null unless the
	 * reply parses to exactly one point.
	 */
	public LngLat translate(String lng,String lat,ConvertType cType)
	{
		LngLat lngLat = null;
		int type = 2;
		
		if(ConvertType.GPS2BAIDU == cType)
		{
			type = 0;
		}
		
		String xyUrl = String.format(cn.mellerex.wepi.mclient.constant.NetConfig.BAIDU_COORD_CONVERT + BAIDU_URL,type,lng,lat);
		String result = CustomizedHttpClient.post(xyUrl);
		List<LngLat> lngLatList = parseLntLat(result);
		if(lngLatList != null && lngLatList.size() == 1)
		{
			lngLat = lngLatList.get(0);
		}
		return lngLat;
	}
	// Maximum number of points converted per request
	private static final int POST_LEN = 20;
	
	/**
	 * Converts the list in place, e.g. 45 points go as batches 0-19, 20-39 and 40-44. Returns
	 * false at the first batch whose reply count differs from its size, and earlier batches stay
	 * converted.
	 */
	public boolean translate(List<LngLat> objList,ConvertType cType)
	{
		if(objList == null || objList.size() == 0)
			return false;
		
		int type = 2;
		
		if(ConvertType.GPS2BAIDU == cType)
		{
			type = 0;
		}
		StringBuffer sbX = new StringBuffer();
		StringBuffer sbY = new StringBuffer();
		int size = 0;
		int count = objList.size();
		int xyLen = 0;
		int total = 0;
		while(count > 0)
		{
			// The buffers are reused for each batch, so they are cleared first.
			sbX.delete(0, sbX.length());
			sbY.delete(0, sbY.length());
			LngLat obj = objList.get(xyLen);
			sbX.append(obj.longitude);
			sbY.append(obj.latitude);
			if(count > POST_LEN)
			{
				size = POST_LEN;
			}else{
				size = count;
			}
			// total is the exclusive end index of this batch.
			total = xyLen+size;
			xyLen++;
			// The update step copies i into xyLen, so after the loop xyLen equals total, even for
			// a one-point batch where the loop body never runs.
			for(int i = xyLen;i<total;i++,xyLen = i)
			{
				obj = objList.get(xyLen);
				sbX.append(",");
				sbX.append(obj.longitude);
				sbY.append(",");
				sbY.append(obj.latitude);
			}
			String xyUrl = String.format(cn.mellerex.wepi.mclient.constant.NetConfig.BAIDU_COORD_CONVERT + BAIDU_URL,type,sbX.toString(),sbY.toString());
			String result = CustomizedHttpClient.post(xyUrl);
			List<LngLat> lngLatList = parseLntLat(result);
			if(lngLatList != null && lngLatList.size() == size)
			{
				int index = 0;

				// xyLen minus size is the first index of the batch just sent.
				for(int i = xyLen-size;i<total;i++,index++)
				{
					obj = objList.get(i);
					LngLat lngLat = lngLatList.get(index);
					obj.longitude = lngLat.longitude;
					obj.latitude  = lngLat.latitude;
				}
			}else{
				return false;
			}
			count = count - size;
		}
		return true;
	}
	
	
	
	 /**
	  * Converts via a new converter rather than this one, and returns null unless exactly one
	  * point comes back.
	  */
	 public LngLat convertTranslate(double longitude, double latitude){  
	     LngLatConverter ll = new LngLatConverter();
	     LngLat lt = ll.translate(longitude, latitude, ConvertType.GPS2BAIDU);
	     return lt;
	 }  
	 
	 
	 /**
	  * The template takes latitude before longitude and asks for Chinese-language results.
	  */
	 private static final String GOOGLE_URL = "http://maps.google.com/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true&language=zh-CN";
     
	 /**
	  * Returns "" for a reply that is missing or shorter than 10 characters, a status other than
	  * OK, or a JSON error; otherwise returns the first result's formatted_address.
	  */
	 public static String getAddress(Double lng,Double lat){
     	String address = "";
     	String url = String.format(GOOGLE_URL,lat,lng);
     	String retJson = CustomizedHttpClient.post(url);
     	if(retJson == null || retJson.length() < 10)
		{
			address = "";
		}else{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(retJson);
				String status = jsonObject.getString("status");
				if("OK".equals(status)){
					address = jsonObject.getJSONArray("results").getJSONObject(0).getString("formatted_address");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
     	
        return address; 
	}
}
