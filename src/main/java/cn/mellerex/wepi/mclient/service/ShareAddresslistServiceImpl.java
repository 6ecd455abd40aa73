/*
 * Routes four function numbers to separate function classes for shared enterprise data: 1 to the
 * enterprise function, 2 to the organization function, 3 to the user function and 4 to the user
 * search function. execute is inherited from FunctionDispatcher and relies on the rules registered
 * in init.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.ShareEnterpriseFunction;
import cn.mellerex.wepi.mclient.service.functions.ShareEnterpriseOrgFunction;
import cn.mellerex.wepi.mclient.service.functions.ShareEnterpriseSearchUserFunction;
import cn.mellerex.wepi.mclient.service.functions.ShareEnterpriseUserFunction;

import java.util.Map;

public class ShareAddresslistServiceImpl extends FunctionDispatcher implements SpecialService {

	@Override
	public void init(Map<String, String> params) {
		setRule(1, ShareEnterpriseFunction.class);
		setRule(2, ShareEnterpriseOrgFunction.class);
		setRule(3, ShareEnterpriseUserFunction.class);
		setRule(4, ShareEnterpriseSearchUserFunction.class);
	}
}
