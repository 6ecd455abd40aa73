/*
 * Turns request URLs into typed requests, turns response JSON into typed response objects, and
 * builds fixed sample response JSON. parserUrl tries the Dict parser, then the WePi parser, then a
 * plain scheme check, and the first that succeeds wins. parserResponse reads the "action" field to
 * pick the Dict or WePi model, and WePi responses are then narrowed by data.type.
 * getWePiResponseJson parses an action URL, wraps the caller's request JSON through
 * BaseRequestInfo.getJson, and routes on actionId to one of the canned builders. All members are
 * static and share no state.
 */
package cn.mellerex.wepi.si.protocol;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.base.ResponseInfo;
import cn.mellerex.wepi.si.protocol.dict.request.DictRequest;
import cn.mellerex.wepi.si.protocol.dict.response.DictResponse;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.info.ResponseType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiDetailResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiLinkResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiListResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiToastResponse;

import com.google.gson.Gson;

/**
 * 协议解析引擎
 * 
 */
public class Protocol {

	/**
	 * 解析传递过来的参数
	 * 
	 * @param url
	 * @return
	 */
	public static BaseRequestInfo parserUrl(String url) {
		BaseRequestInfo base = null;

		// The order of attempts matters: a URL that the DictRequest constructor accepts never
		// reaches the WePi parser. Any exception simply moves on to the next attempt.
		try {
			DictRequest dictRequset = new DictRequest(url);
			base = new BaseRequestInfo();
			base.setType(ProtocolType.Dict);
			base.setContent(dictRequset);
			return base;
		} catch (Exception e) {
		}

		try {
			WePiRequest wepiRequest = new WePiRequest(url);
			base = new BaseRequestInfo();
			base.setType(ProtocolType.WePi);
			base.setContent(wepiRequest);
			return base;
		} catch (Exception e) {
		}

		try {
			String s = url.split("://")[0];

			if (ProtocolType.fromContent(s) == ProtocolType.Web) {
				base = new BaseRequestInfo();
				base.setType(ProtocolType.Web);
				base.setContent(url);
				return base;
			} else {
				// Thrown only to reach the shared catch, so a scheme other than Web falls through
				// to the null return.
				throw new Exception();
			}
		} catch (Exception e) {
		}

		// Reached only when all three attempts failed, so base is still null here.
		return base;
	}

	protected static BaseInfo parserWePiResponse(String json) {
		BaseInfo base = null;

		try {
			Gson gson = new Gson();

			// The JSON is parsed twice: first into the generic WePiResponse just to read
			// data.type, then again in full into the concrete subclass.
			WePiResponse wepiResponse = gson.fromJson(json,
					WePiResponse.class);
			
			ResponseInfo responseInfo = wepiResponse.getData();
			
			// A response without a "data" object yields null.
			if(responseInfo == null)
				return base;

			ResponseType responseType = ResponseType.fromContent(responseInfo
					.getType());

			// Any type other than Toast, Link, List or Detail leaves base null. Any parse error is
			// printed and also gives null.
			switch (responseType) {
			case Toast:
				base = gson.fromJson(json, WePiToastResponse.class);
				break;
			case Link:
				base = gson.fromJson(json, WePiLinkResponse.class);
				break;
			case List:
				base = gson.fromJson(json, WePiListResponse.class);
				break;
			case Detail:
				base = gson.fromJson(json, WePiDetailResponse.class);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return base;
	}

	/**
	 * 解析回传数据
	 * 
	 * @param json
	 * @return
	 */
	public static BaseInfo parserResponse(String json) {
		BaseInfo base = null;

		try {
			Gson gson = new Gson();

			// First pass into BaseInfo only to read "action". A null json makes Gson return null,
			// the next line throws, and null is returned.
			BaseInfo b = gson.fromJson(json, BaseInfo.class);

			ProtocolType type = ProtocolType.fromContent(b.getAction());

			// Only Dict and WePi actions produce a result; every other protocol type returns null.
			switch (type) {
			case Dict:
				base = gson.fromJson(json, DictResponse.class);
				break;
			case WePi:
				base = parserWePiResponse(json);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return base;
	}

	/**
	 * 获取字典协议响应JSON串
	 * 
	 * @param request
	 * @return
	 */
	public static String getDictResponseJson(String request) {
		// The request argument is ignored. The output is always the same dictionary with four
		// key/value entries, keys 101 to 104, so every entry except the last needs its trailing
		// comma.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"action\":\"dict\",");
		sb.append("\"userId\":\"xx\",");
		sb.append("\"seqId\":\"xx\",");
		sb.append("\"appId\":\"S3100\",");
		sb.append("\"actionId\":\" S3100101\",");
		sb.append("\"valid\":\" 30\",");
		sb.append("\"data\":[");
		sb.append("{");
		sb.append("\"key\":\"101\",");
		sb.append("\"value\":\"上班签到\"");
		sb.append("},");
		sb.append("{");
		sb.append("\"key\":\"102\",");
		sb.append("\"value\":\"下班签退\"");
		sb.append("},");
		sb.append("{");
		sb.append("\"key\":\"103\",");
		sb.append("\"value\":\"位置上报\"");
		sb.append("},");
		sb.append("{");
		sb.append("\"key\":\"104\",");
		sb.append("\"value\":\"弹性上班\"");
		sb.append("}");
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取wepi协议返回数据
	 * 
	 * @param action
	 * @param request
	 * @return
	 */
	public static String getWePiResponseJson(String action, String request) {
		String json = null;

		// If no protocol matches, b is null and null is returned.
		BaseRequestInfo b = parserUrl(action);
		if (b == null)
			return json;
		
		// For a WePi request this embeds the caller's JSON under a "data" key, e.g. request "{..}"
		// is passed as "\"data\":{..}". A Dict request ignores the argument.
		String requestStr = b.getJson("\"data\":" + request);
		
		// Dict and Web requests fall through and return null, as do WePi actionIds other than the
		// three below.
		if (b.getType() == ProtocolType.WePi) {
			WePiRequest wepiRequest = (WePiRequest) b.getContent();
			
			String actionId = wepiRequest.getWePiRequestInfo().getActionId();
			
			if (actionId.equals("S3100001")) {
				// With actionId S3100001, a request that mentions "param1" after its first
				// character gets a toast answer; otherwise it gets a link answer.
				if (requestStr.indexOf("param1") > 0)
					json = getWePiToastResponseJson(requestStr);
				else
					json = getWePiLinkResponseJson(requestStr);
			} else if (actionId.equals("S3100002")) {
				json = getWePiListResponseJson(requestStr);
			} else if (actionId.equals("S3100003")) {
				json = getWePiDetailResponseJson(requestStr);
			}
		}

		return json;
	}

	/**
	 * 获取客户端用链接方式交互
	 * 
	 * @param request
	 * @return
	 */
	public static String getWePiLinkResponseJson(String request) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"action\":\"response\",");
		sb.append("\"userId\":\"xx\",");
		sb.append("\"seqId\":\"xx\",");
		sb.append("\"appId\":\"S3100\",");
		sb.append("\"actionId\":\"S3100001\",");
		sb.append("\"data\":{");
		sb.append("\"type\":\"link\",");
		sb.append("\"action\":\"wepi://0\"");
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取客户端用toast方式交互
	 * 
	 * @param request
	 * @return
	 */
	public static String getWePiToastResponseJson(String request) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"action\":\"response\",");
		sb.append("\"userId\":\"xx\",");
		sb.append("\"seqId\":\"xx\",");
		sb.append("\"appId\":\"S3100\",");
		sb.append("\"actionId\":\"S3100001\",");
		sb.append("\"data\":{");
		sb.append("\"type\":\"toast\",");

		// Matches only the exact no-space text "reason":"" inside the request. That case yields
		// resultCode "1", and any other request yields resultCode "0" with the success text.
		if (request.indexOf("\"reason\":\"\"") > 0) {
			sb.append("\"value\":\"服务器无法完成报备操作\",");
			sb.append("\"resultCode\":\"1\"");
		} else {
			sb.append("\"value\":\"提交成功\",");
			sb.append("\"resultCode\":\"0\"");
		}

		sb.append("}");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取考勤列表json串
	 * 
	 * @param request
	 * @return
	 */
	public static String getWePiListResponseJson(String request) {
		// The request is ignored. The top-level action is a wepi URL back to S3100002 with offset
		// and size query parameters. Each of the two rows holds three content strings and an
		// action pointing at S3100003 with its own id.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"action\":\"response\",");
		sb.append("\"userId\":\"xx\",");
		sb.append("\"seqId\":\"xx\",");
		sb.append("\"appId\":\"S3100\",");
		sb.append("\"actionId\":\"S3100002\",");
		sb.append("\"data\":{");
		sb.append("\"type\":\"list\",");
		sb.append("\"action\":\"wepi://:S3100002?offset=2&size=2\",");
		sb.append("\"title\":\"考勤列表\",");
		sb.append("\"value\":[");
		sb.append("{");
		sb.append("\"content\":[\"广州海珠琶洲会馆\",\"2013-12-11 11:11:11\",\"到琶洲会展参展\"],");
		sb.append("\"action\":\"wepi://:S3100003?id=xa\"");
		sb.append("},");
		sb.append("{");
		sb.append("\"content\":[\"广州天河岗顶\",\"2013-12-01 09:20:34\",\"百脑汇购买电脑\"],");
		sb.append("\"action\":\"wepi://:S3100003?id=xb\"");
		sb.append("}");
		sb.append("]");
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取具体签到详情
	 * 
	 * @param request
	 * @return
	 */
	public static String getWePiDetailResponseJson(String request) {
		// The request is ignored. itemTitles and itemContents are parallel five-element arrays
		// matched by index, including the empty second pair.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"action\":\"response\",");
		sb.append("\"userId\":\"xx\",");
		sb.append("\"seqId\":\"xx\",");
		sb.append("\"appId\":\"S3100\",");
		sb.append("\"funcId\":\"S3100003\",");
		sb.append("\"data\":{");
		sb.append("\"type\":\"detail\",");
		sb.append("\"title\":\"xa的详情\",");
		sb.append("\"value\":{");
		sb.append("\"itemTitles\":[\"事由\",\"\",\"时间\",\"类型\",\"位置\"],");
		sb.append("\"itemContents\":[\"到琶洲参展\", \"\", \"2012-12-11 11:11:11\", \"测试\", \"广州海珠琶洲会馆\"]");
		sb.append("}");
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}
}
