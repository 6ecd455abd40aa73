/*
 * Maps function number 1 to CreateMail189Function and 2 to Mail189InboxListFunction through the
 * FunctionDispatcher rules when init runs; initParam is ignored.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.CreateMail189Function;
import cn.mellerex.wepi.mclient.service.functions.Mail189InboxListFunction;

import java.util.Map;

public class Mail189ServiceImpl extends FunctionDispatcher implements SpecialService {

	@Override
	public void init(Map<String, String> initParam) {
		setRule(1, CreateMail189Function.class);
		setRule(2, Mail189InboxListFunction.class);
	}

}
