/*
 * Message-box special service whose init ignores its properties and whose execute returns null for
 * every request without any network call.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 留言箱接口
 */
public class FeedBackLogicServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> properties) {

	}

	@Override
	public Response execute(Request request) {
		return null;
	}
}
