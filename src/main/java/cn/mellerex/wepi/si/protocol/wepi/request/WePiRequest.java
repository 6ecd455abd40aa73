package cn.mellerex.wepi.si.protocol.wepi.request;

import cn.mellerex.wepi.si.protocol.base.WePiRequestInfo;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WePiRequest {
	/**
	 * Defaults hold unless the query says "wpcontinued=false", "wprefresh=true" or
	 * "autosubmit=true".
	 */
	protected boolean wpcontinued = true;
	protected boolean wprefresh = false;
	protected boolean autoSubmit = false; // 是否处理完这个请求就直接提交
	protected String content = null;
	protected List<String> ids = null;
	protected List<String> values = null;
	protected WePiRequestInfo wePiRequestInfo;

	/**
	 * Any scheme other than "wepi", unknown ones included, maps to something other than WePi only
	 * for "dict", "push" and "http", so those three throw here.
	 */
	public WePiRequest(String content) throws Exception {
		String[] list = content.split("://");
		if (ProtocolType.fromContent(list[0]) != ProtocolType.WePi)
			throw new Exception();
		this.content = content;
		ids = new ArrayList<String>();
		values = new ArrayList<String>();
		String[] actions = list[1].split("\\?");
		wePiRequestInfo = new WePiRequestInfo();
		String[] as = actions[0].split(":");
		if (as.length > 1) {
			wePiRequestInfo.setAppId(as[0]);
			wePiRequestInfo.setActionId(as[1]);
		} else
			wePiRequestInfo.setActionId(actions[0]);
		if (actions.length > 1) {
			String[] values = actions[1].split("&");
			for (String val : values) {

				if (val.equals(""))
					break;
				String[] v = val.split("=");

				// autosubmit and wpcontinued set their flags and are still stored as pairs,
				// because only the wprefresh key is held back by the else; "wprefresh=false" is
				// neither stored nor changes the flag.
				if (v.length > 1) {
					if (v[0].equals("autosubmit") && v[1].equals("true"))
						this.autoSubmit = true;
					if (v[0].equals("wpcontinued") && v[1].equals("false"))
						this.wpcontinued = false;
					if (v[0].equals("wprefresh")) {
						if (v[1].equals("true")) {
							this.wprefresh = true;
						}
					} else
						setIdValue(v[0], v[1]);
				} else {
					setIdValue(v[0], "");
				}
			}
		}
	}

	public void setIdValue(String id, String value) {
		ids.add(id);
		values.add(value);
	}

	/**
	 * Every pair is followed by a comma that the later check trims: ids [a], values ["1"] with ""
	 * give "data":{"a":"1"}, and with "\"x\":2" give "data":{"a":"1","x":2}.
	 */
	public String getData(String commitParams) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"data\":{");
		for (int i = 0; i < ids.size(); i++) {
			stringBuffer.append(toJsonString(ids.get(i)) + ":");
			// The exact value "[]" is written raw as an empty JSON array; "[1]" would still be
			// quoted.
			if ("[]".equals(values.get(i))) {
				stringBuffer.append(values.get(i));
			} else {
				stringBuffer.append(toJsonString(values.get(i)));

			}
			stringBuffer.append(",");

		}
		// Non-empty commitParams is appended verbatim, so it must already be JSON key-value text.
		if (!"".equals(commitParams)) {
			stringBuffer.append(commitParams);
		} else {
			if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
				stringBuffer.substring(0, stringBuffer.length() - 1);
			}
		}
		if (stringBuffer.length() > 1
				&& stringBuffer.toString().endsWith(",")) {
			stringBuffer.setLength(stringBuffer.length() - 1);
		}
		stringBuffer.append("}");

		return stringBuffer.toString();
	}

	private static String toJsonString(Object value) {
		return new GsonBuilder().disableHtmlEscaping().create()
				.toJson(String.valueOf(value));
	}

	/**
	 * Duplicate ids collapse to one key holding the last value.
	 */
	public Map<String, String> getSiParams() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		for (int i = 0; i < ids.size(); i++) {

			paramsMap.put(ids.get(i), values.get(i));
		}
		return paramsMap;
	}

	/**
	 * For each entry, every position whose id matches and whose current value is empty takes the
	 * entry's value; non-empty values are kept. remove then add at the same index keeps the two
	 * lists aligned.
	 */
	public void setSiParams(Map<String, String> paramMap) {
		Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();

			int i = 0;
			for (String id : ids) {
				if (id.equals(entry.getKey())) {
					String value = values.get(i);
					if ("".equals(value)) {
						values.remove(i);
						values.add(i, entry.getValue());
					}
				}
				i++;
			}

		}

	}

	public String getJson(String commitParams) {
		Gson gson = new Gson();
		String objStr = gson.toJson(wePiRequestInfo);
		String data = getData(commitParams);
		return objStr.replace("\"data\":\"\"", data);
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public int getParamSize() {
		return ids.size();
	}

	public WePiRequestInfo getWePiRequestInfo() {
		return wePiRequestInfo;
	}

	public boolean isWpcontinued() {
		return wpcontinued;
	}

	public boolean isWprefresh() {
		return wprefresh;
	}

}
