package cn.mellerex.wepi.si.protocol.dict.request;

import cn.mellerex.wepi.si.protocol.base.DictRequestInfo;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class DictRequest {
	protected String content = null;

	protected List ids = null;
	protected List values = null;

	protected DictRequestInfo dictRequestInfo;

	public DictRequestInfo getDictRequestInfo() {
		return dictRequestInfo;
	}

	/**
	 * fromContent maps any unknown scheme to WePi, so every non-"dict" scheme is rejected here;
	 * "dict" alone, with nothing after it, passes the check but then fails on list[1].
	 */
	public DictRequest(String content) throws Exception {
		String[] list = content.split("://");
		if (ProtocolType.fromContent(list[0]) != ProtocolType.Dict)
			throw new Exception();
		this.content = content;
		ids = new ArrayList();
		values = new ArrayList();
		String[] actions = list[1].split("\\?");
		dictRequestInfo = new DictRequestInfo();
		// "app:act" sets appId "app" and actionId "act"; "act" sets only actionId; a third colon
		// segment is dropped.
		String[] as = actions[0].split(":");
		if (as.length > 1) {
			dictRequestInfo.setAppId(as[0]);
			dictRequestInfo.setActionId(as[1]);
		} else
			dictRequestInfo.setActionId(actions[0]);
		if (actions.length > 1) {
			String[] values = actions[1].split("&");
			for (String val : values) {
				// An empty pair stops parsing, so "a=1&&b=2" keeps only a; a trailing "&" yields
				// no empty pair.
				if (val.equals(""))
					break;
				// "k" and "k=" both store an empty value; "k=x=y" keeps only "x".
				String[] v = val.split("=");
				if (v.length > 1) {
					append(v[0], v[1]);
				} else {
					append(v[0], "");

				}
			}
		}
	}

	public void append(String id, String value) {
		ids.add(id);
		values.add(value);
	}

	/**
	 * ids [a, b] with values ["1", ""] give "data":{"a":"1","b":""}; duplicate ids are written
	 * twice.
	 */
	protected String getData() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"data\":{");
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0)
				stringBuffer.append(",");
			stringBuffer.append(toJsonString(ids.get(i)) + ":");
			stringBuffer.append(toJsonString(values.get(i)));
		}
		stringBuffer.append("}");
		return stringBuffer.toString();
	}

	/**
	 * String.valueOf turns null into the text "null"; with HTML escaping off, characters such as <
	 * and = stay literal.
	 */
	private static String toJsonString(Object value) {
		return new GsonBuilder().disableHtmlEscaping().create()
				.toJson(String.valueOf(value));
	}

	public String getJson() {
		Gson gson = new Gson();
		String objStr = gson.toJson(dictRequestInfo);
		String data = getData();
		return objStr.replace("\"data\":\"\"", data);
	}
}
