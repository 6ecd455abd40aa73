/*
 * Starts loading the code table from Config.CODETABLE_URL through FileHandleUtil when function
 * number 1 is requested and the URL is non-empty. execute returns null for every function number,
 * so callers get no result object.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.FileHandleUtil;

import java.util.Map;

public class PopContactLogicServiceImpl implements SpecialService {
	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		switch (request.getFunctionNumber()) {
		case 1:
			if (!"".equals(Config.CODETABLE_URL))
				FileHandleUtil.fileloading(Config.CODETABLE_URL);
			break;
		}
		return null;
	}

}
