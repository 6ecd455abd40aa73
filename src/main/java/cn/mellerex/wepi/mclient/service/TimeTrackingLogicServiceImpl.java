/*
 * Implements SpecialService with no behavior: init ignores its parameters and execute returns null
 * for every request.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 时间轴服务
 *
 */

public class TimeTrackingLogicServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		return null;
	}
	
	

}
