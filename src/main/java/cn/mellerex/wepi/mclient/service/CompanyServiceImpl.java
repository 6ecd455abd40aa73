/*
 * Handles company create, join and exit requests by registering function classes with
 * FunctionDispatcher. It defines no execute of its own, so request handling comes from what it
 * inherits.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.CompanyCreateFunction;
import cn.mellerex.wepi.mclient.service.functions.CompanyExitFunction;
import cn.mellerex.wepi.mclient.service.functions.CompanyJoinFunction;

import java.util.Map;

/**
 * 企业服务实现类
 */
public class CompanyServiceImpl extends FunctionDispatcher implements SpecialService {
	private static final String TAG = CompanyServiceImpl.class.getSimpleName();
	/**
	 * Pairs function numbers with their handlers: 58 creates a company, 57 joins one and 40 exits
	 * one.
	 */
	public void init(Map<String, String> params) {
		setRule(58, CompanyCreateFunction.class);
		setRule(57, CompanyJoinFunction.class);
		setRule(40, CompanyExitFunction.class);
	}
	

}
