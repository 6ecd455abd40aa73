/*
 * Activity that, on creation, reads three JSON asset files and passes each to
 * Protocol.parserResponse. It then switches on the result's action and response type to cast it to
 * a concrete class and log its contents. Detail values are walked by printDetail, which dispatches
 * each item to the item, map or image printers. request parses an open string into a typed request
 * the same way.
 */
package cn.mellerex.wepi.si;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.mellerex.wepi.si.protocol.Protocol;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.base.DetailItemInfo;
import cn.mellerex.wepi.si.protocol.base.DetailValueInfo;
import cn.mellerex.wepi.si.protocol.base.ImgInfo;
import cn.mellerex.wepi.si.protocol.base.ListInfo;
import cn.mellerex.wepi.si.protocol.base.ListValueInfo;
import cn.mellerex.wepi.si.protocol.base.MapInfo;
import cn.mellerex.wepi.si.protocol.dict.request.DictRequest;
import cn.mellerex.wepi.si.protocol.dict.response.DictResponse;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.push.PushNotifyResponse;
import cn.mellerex.wepi.si.protocol.push.PushResponseType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiDetailResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiListResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiResponseType;

import java.io.IOException;
import java.io.InputStream;

public class ProtocolActivity extends Activity {

	/**
	 * Reads a whole asset into a string: the buffer is sized from available(), filled by one read,
	 * then decoded as UTF-8.
	 */
	protected String getJson(String fileName) throws RuntimeException {

		try {
			InputStream is = getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			return json;
		} catch (IOException e) {
			// Wraps the IOException unchecked, so an unreadable asset propagates out of onCreate
			// instead of yielding null.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Asset names are processed in order, and each file's text goes straight to response; a
		// missing file stops the loop through the exception from getJson.
		String strArr[] = new String[] { "kq", "pz", "wz" };
		for (String fileName : strArr) {
			Log.i("Protocol", "Response:" + fileName);
			response(getJson(fileName));
			Log.i("Protocol", "");
		}
	}

	protected void response(String json) {
		Log.i("main", "WePi Response JSON:" + json);
		// Protocol.parserResponse picks the concrete response class; a null result means nothing
		// was parsed, so the method stops before the switch.
		BaseInfo baseInfo = Protocol.parserResponse(json);

		if (null == baseInfo) {
			return;
		}

		// The action string selects the protocol family. Each case casts baseInfo to that family's
		// type, which holds only if the parser built a matching subclass.
		switch (ProtocolType.fromContent(baseInfo.getAction())) {
		case Dict:
			DictResponse dictResponse = (DictResponse) baseInfo;
			Log.i("Protocol", "Dict parser ok");
			break;

		case WePi:
			WePiResponseType wePiResponse = (WePiResponseType) baseInfo;

			// Within the WePi family a second switch on the response type decides which concrete
			// class to cast to; Link and Toast are only logged.
			switch (wePiResponse.getResponseType()) {
			case List:
				Log.i("Protocol", "WePi List parser ok");
				WePiListResponse wePiListResponse = (WePiListResponse) baseInfo;
				// 列表内容
				ListInfo listInfo = wePiListResponse.getData();

				Log.i("Protocol", "WePi List title:" + listInfo.getTitle());
				Log.i("Protocol", "WePi List action:" + listInfo.getAction());

				// 循环列表项内容
				int itemNumber = 1;
				// itemNumber is 1-based and only labels log lines; for a second item with three
				// content strings the logs read item(2) content(1) through content(3).
				for (ListValueInfo listValueInfo : listInfo.getValue()) {

					Log.i("Protocol", "WePi List item(" + itemNumber + ") icon:" + listValueInfo.getIcon());
					Log.i("Protocol", "WePi List item(" + itemNumber + ") action:" + listValueInfo.getAction());
					// 循环显示列表项内容集合
					int contentNumber = 1;
					for (String content : listValueInfo.getContent()) {
						Log.i("Protocol", "WePi List item(" + itemNumber + ") content(" + contentNumber + "):" + content);
						contentNumber++;
					}
					
					if (null != listValueInfo.getDetail()) {
						printDetail(listValueInfo.getDetail());
					}
					itemNumber++;
				}
				break;

			case Detail:
				Log.i("Protocol", "WePi Detail parser ok");

				WePiDetailResponse wePiDetailResponse = (WePiDetailResponse) baseInfo;
				// A Detail response carries one DetailValueInfo under its data, printed the same
				// way as a list item's optional detail.
				printDetail(wePiDetailResponse.getData().getValue());
				break;

			case Link:
				Log.i("Protocol", "WePi Link parser ok");
				break;

			case Toast:
				Log.i("Protocol", "WePi Toast parser ok");
				break;

			}

			break;

		case Push:
			PushResponseType pushResponse = (PushResponseType) baseInfo;
			switch (pushResponse.getResponseType()) {
			case Notify:
				PushNotifyResponse pushNotifyResponse = (PushNotifyResponse) baseInfo;
				Log.i("Protocol", "Push Notify parser ok");
				break;

			}
			break;
		}
	}

	// 列表项详细
	protected void printDetail(DetailValueInfo detailValueInfo) {
		// 列表项的详细集合
		for (Object detailInfo : detailValueInfo.getItems()) {
			// The detail type is read from the enclosing DetailValueInfo, not from each item, so
			// every item in one value is cast to the same class: Standard to DetailItemInfo, Map
			// to MapInfo, Img to ImgInfo. An item of another class raises ClassCastException.
			switch (detailValueInfo.getDetailType()) {
			case Standard:
				// 标准格式
				DetailItemInfo detailItemInfo = (DetailItemInfo) detailInfo;
				printDetailItem(detailItemInfo);
				break;

			case Map:
				// 地图格式
				MapInfo mapInfo = (MapInfo) detailInfo;
				printMapItem(mapInfo);
				break;

			case Img:
				// 图片格式
				ImgInfo imgInfo = (ImgInfo) detailInfo;
				printImgItem(imgInfo);
				break;

			}
		}
	}

	protected void printDetailItem(DetailItemInfo detailItemInfo) {
		// param is optional; a null param is logged and nothing else is printed for this item.
		if (detailItemInfo.getParam() == null) {
			Log.i("Protocol", "WePi param == null");
			return;
		}

		// param 根据 paramType 进行转换为 MapInfo[] 或 ImgInfo[]
		switch (detailItemInfo.getParamType()) {
		case Map:
			// param is held as a plain object and cast to an array according to paramType. Its
			// length is logged before each element goes through the same helpers printDetail uses.
			Log.i("Protocol", "WePi map param:" + ((MapInfo[]) detailItemInfo.getParam()).length);
			for (MapInfo mapInfo : (MapInfo[]) detailItemInfo.getParam()) {
				printMapItem(mapInfo);
			}
			break;

		case Img:
			Log.i("Protocol", "WePi img param:" + ((ImgInfo[]) detailItemInfo.getParam()).length);
			for (ImgInfo imgInfo : (ImgInfo[]) detailItemInfo.getParam()) {
				printImgItem(imgInfo);
			}
			break;
		}
	}

	protected void printMapItem(MapInfo mapInfo) {
		Log.i("Protocol", "WePi param longitude:" + mapInfo.getLongitude());
		Log.i("Protocol", "WePi param latitude:" + mapInfo.getLatitude());
		Log.i("Protocol", "WePi param altitude:" + mapInfo.getAltitude());
		Log.i("Protocol", "WePi param address:" + mapInfo.getAddress());
	}

	protected void printImgItem(ImgInfo imgInfo) {
		Log.i("Protocol", "WePi param Small Image:" + imgInfo.getSmallImage());
		Log.i("Protocol", "WePi param Large Image:" + imgInfo.getLargeImage());
	}

	protected void request(String openStr) {
		// parserUrl turns the open string into a typed request; the runtime class of getContent()
		// depends on getType(), as the casts below show.
		BaseRequestInfo baseRequestInfo = Protocol.parserUrl(openStr);
		Log.i("Protocol", "open Str:" + openStr);

		// 请求内容 Dict:DictRequest, WePi:WePiRequest, Web:String
		switch (baseRequestInfo.getType()) {
		case Dict:
			DictRequest dictrequest = (DictRequest) baseRequestInfo.getContent();
			break;

		case WePi:
			WePiRequest wepiRequest = (WePiRequest) baseRequestInfo.getContent();
			break;

		case Web:
			String web = (String) baseRequestInfo.getContent();
			break;

		}
	}
	
}
