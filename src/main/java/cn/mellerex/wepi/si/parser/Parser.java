/*
 * Turns JSON text into an AppInfo tree with Gson, using a hand-written deserializer for every
 * ControlInfo. It then links controls whose extend entries name other controls in the same
 * function. parserApp is the entry point and yields null on blank input or any failure. getJson
 * reads asset text, and TestParse chains the two for one asset.
 */
package cn.mellerex.wepi.si.parser;

import android.content.Context;
import android.util.Log;

import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.ControlInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;
import cn.mellerex.wepi.si.parser.info.FunctionInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.StringMap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Parser {

	// ---------------------------------
	// Attributes
	// ---------------------------------
	private static String tag = "SiJsonParser";

	// ---------------------------------
	// Methods
	// ---------------------------------

	/**
	 * 
	 * <p>
	 * Function :<Json转为对象的公用方法>
	 * </p>
	 * 
	 * @param jsonStr
	 *            json 字符串
	 * @return AppInfo, null if empty or on error
	 */
	public static AppInfo parserApp(String jsonStr) {

		// make sure jsonStr is not null or empty
		if (jsonStr == null || "".equals(jsonStr.trim())) {
			// Null or blank input returns null before any Gson object is built.
			return null;
		}

		AppInfo applicationInfo = null;

		// Registering controlInfoJsonDsr makes Gson build every ControlInfo in the tree through
		// it; linking runs on the finished tree, and an exception from either step is logged and
		// turned into null.
		try {
			// create gson object add jsonDeserializer
			Gson gson = new GsonBuilder().registerTypeAdapter(ControlInfo.class, controlInfoJsonDsr).create();
			// json string deserialize to object
			applicationInfo = gson.fromJson(jsonStr, AppInfo.class);
			// generate extending relationship
			genExtendRelationship(applicationInfo);
		} catch (Exception e) {
			Log.e(tag, e.toString());
			applicationInfo = null;
		}

		return applicationInfo;
	}

	public static AppInfo TestParse(Context context) {
		String[] filenames = { "wqzl" };

		for (String filename : filenames) {
			String jsonStr = Parser.getJson(context, filename);
			// The return inside the loop means only the first file name is parsed; a null from
			// getJson reaches parserApp, which returns null for it.
			return Parser.parserApp(jsonStr);
		}

		return null;
	}

	/**
	 * 
	 * <p>
	 * Function: 根据文件名称，从资产文件中读取json字符串
	 * </p>
	 * 
	 * @param fileName
	 * @return json string
	 */
	public static String getJson(Context context, String fileName) {

		// Read errors are only logged and null is returned, unlike the activity's getJson, which
		// throws; the buffer is sized from available() and filled by one read.
		String jsonStr = null;
		try {
			InputStream is = context.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			jsonStr = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Log.e(tag, e.toString());
		}

		return jsonStr;
	}

	/**
	 * 
	 * <p>
	 * Function :<生成级联关系>
	 * </p>
	 * 
	 * @param applicationInfo
	 * @return void
	 */
	private static void genExtendRelationship(AppInfo applicationInfo) {
		// Each function's control list is linked separately, so extend links never cross
		// functions.
		if (applicationInfo != null) {
			List<FunctionInfo> functionInfoArray = applicationInfo.getFunctions();
			if (functionInfoArray != null) {
				// 循环功能列表、功能下的控件
				for (FunctionInfo functionInfo : functionInfoArray) {
					List<ControlInfo> ctlInfoArray = functionInfo.getControls();
					if (ctlInfoArray != null) {
						genExtendRelationship(ctlInfoArray);
					}
				}
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Function :<迭代每个对象，判断是否拓展>
	 * </p>
	 * 
	 * @param controlArray
	 * @return void
	 */
	private static void genExtendRelationship(List<ControlInfo> controlArray) {
		// Compares every control with every other control in the list, giving n squared pairs.
		// When tmp has an extend item naming ctlInfo, that item is renamed to tmp's name and added
		// to ctlInfo. Example: if control B's extend names A, then A gains an item named B. Pairs
		// with equal names are skipped.
		if (controlArray != null && controlArray.size() != 0) {
			for (ControlInfo ctlInfo : controlArray) {
				for (ControlInfo tmp : controlArray) {
					
					if (ctlInfo.getName().equals(tmp.getName())) {
						// ignore equal name
						continue;
					}
					
					ESExtendItem item = tmp.existExtendControlName(ctlInfo.getName());
					if (item != null) {
						// tmp has an extend item for the target control name
						// rewrite control name
						item.setName(tmp.getName());
						// add extend item
						ctlInfo.addExtendControlInfo(item);
					}
				}
			}
		}
	}

	// JsonDeserialzer for control
	static JsonDeserializer<ControlInfo> controlInfoJsonDsr = new JsonDeserializer<ControlInfo>() {
		@Override
		public ControlInfo deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			// Fields are copied by hand, each only when its key is present, so absent keys leave
			// ControlInfo defaults. Any exception is logged and the partly filled object is still
			// returned: fields read before the failure stay set, and later ones are lost.
			ControlInfo controlInfo = new ControlInfo();

			try {
				JsonObject jo = json.getAsJsonObject();

				JsonElement tmpJe = jo.get("type");
				if (tmpJe != null) {
					controlInfo.setType(tmpJe.getAsString());
				}

				tmpJe = jo.get("name");
				if (tmpJe != null) {
					controlInfo.setName(tmpJe.getAsString());
				}

				tmpJe = jo.get("title");
				if (tmpJe != null) {
					controlInfo.setTitle(tmpJe.getAsString());
				}

				tmpJe = jo.get("value");
				if (tmpJe != null) {
					controlInfo.setValue(tmpJe.getAsString());
				}

				tmpJe = jo.get("notNull");
				if (tmpJe != null) {
					String tmpStr = tmpJe.getAsString();
					// Only the string true, in any letter case, sets notNull; any other value sets
					// false.
					if (tmpStr != null && "true".equalsIgnoreCase(tmpStr)) {
						controlInfo.setNotNull(true);
					} else {
						controlInfo.setNotNull(false);
					}
				}

				tmpJe = jo.get("status");
				if (tmpJe != null) {
					controlInfo.setStatus(tmpJe.getAsInt());
				}

				tmpJe = jo.get("dataSrc");
				if (tmpJe != null) {
					controlInfo.setDataSrc(tmpJe.getAsString());
				}

				// Data Element
				tmpJe = jo.get("data");
				// data takes one of three shapes. An array becomes a list of StringMap, each
				// holding one element's key and value strings, so [{"key":"1","value":"A"}] gives
				// one map. An object is stored as a JsonObject, and anything else as its string.
				if (tmpJe != null) {
					if (tmpJe.isJsonArray()) {
						// list map type
						List<StringMap> smList = new ArrayList<StringMap>();
						JsonArray ja = tmpJe.getAsJsonArray();

						for (JsonElement je : ja) {
							JsonObject jo2 = je.getAsJsonObject();
							// An element lacking key or value makes getAsString fail on null,
							// which ends this control's parsing at the catch.
							JsonElement keyJe = jo2.get("key");
							JsonElement valueJe = jo2.get("value");

							StringMap sm = new StringMap();
							sm.put("key", keyJe.getAsString());
							sm.put("value", valueJe.getAsString());

							smList.add(sm);
						}

						// set data
						controlInfo.setData(smList);
					} else if (tmpJe.isJsonObject()) {
						// json element
						controlInfo.setData(tmpJe.getAsJsonObject());
					} else {
						// string type
						controlInfo.setData(tmpJe.getAsString());
					}

				}

				tmpJe = jo.get("config");
				if (tmpJe != null) {
					controlInfo.setConfig(tmpJe.getAsString());
				}

				// get action
				tmpJe = jo.get("action");
				if (tmpJe != null) {
					controlInfo.setAction(tmpJe.getAsString());
				}

				// get extend element
				JsonElement extendJe = jo.get("extend");
				// extend is used only when it is an array; it is serialized back to JSON text and
				// handed to ControlInfo to parse, and other shapes are ignored.
				if (extendJe != null && extendJe.isJsonArray()) {
					// extend element contains extend array
					JsonArray ja = extendJe.getAsJsonArray();
					// json string
					String extendJsonStr = ja.toString();
					controlInfo.setExtendInfoWithString(extendJsonStr);
				}

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

			return controlInfo;
		}
	};

}
