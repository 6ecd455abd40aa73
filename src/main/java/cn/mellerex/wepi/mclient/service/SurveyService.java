/*
 * Handles questionnaire traffic with the server under one pair of header codes. Function 1 lists
 * questionnaires with action 7, function 2 fetches details with action 8, and function 3 submits
 * with action 9. Listing and details parse replies into SurveyModel, while submission uses
 * doSyncPost2 with no model class. Each call builds a fresh helper, and unmatched numbers return
 * null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;

import java.util.Map;

public class SurveyService implements SpecialService {

	@Override
	public Response execute(Request request) {
		Response resp = null;

		int fno = request.getFunctionNumber();
		switch (fno) {
		// 查看问卷公告
		case 1:
			// 问卷列表
			NetworkServiceHelper net = new NetworkServiceHelper();
			net.setHeadTo("S2008");
			net.setHeadType("2008");
			net.setBodyAction("7");
			resp = net.doSyncPost(request, SurveyModel.class);
			break;
		// 问卷详情
		case 2:
			resp = executeQueryDetailAction(request);
			break;
		// 问卷提交
		case 3:
			resp = executeSubmitAction(request);
			break;
		}

		return resp;
	}

	/**
	 * 获取问卷详情
	 */
	private Response executeQueryDetailAction(Request request) {
		NetworkServiceHelper nsh = new NetworkServiceHelper();

		nsh.setHeadTo("S2008");
		nsh.setHeadType("2008");
		nsh.setBodyAction("8");

		return nsh.doSyncPost(request, SurveyModel.class);
	}

	/**
	 * 提交问卷内容
	 */
	private Response executeSubmitAction(Request request) {
		NetworkServiceHelper nsh = new NetworkServiceHelper();

		nsh.setHeadTo("S2008");
		nsh.setHeadType("2008");
		nsh.setBodyAction("9");

		// Unlike the other two calls, the reply is not parsed into SurveyModel.
		return nsh.doSyncPost2(request);
	}

	@Override
	public void init(Map<String, String> arg0) {

	}

}
