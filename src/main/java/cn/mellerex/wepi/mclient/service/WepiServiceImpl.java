package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.WepisActivityShowFunction;
import cn.mellerex.wepi.mclient.service.functions.WepisFunction;
import cn.mellerex.wepi.mclient.service.functions.WepisPresentFunction;

import java.util.Map;

/**
 * Service that inherits request dispatch from FunctionDispatcher and only configures it.
 */
public class WepiServiceImpl extends FunctionDispatcher implements SpecialService {
    @Override
    public void init(Map<String, String> params) {
        // Registers three rules, keys 20, 21 and 22, each bound to a different function class;
        // init must run before dispatch can find them.
        this.setRule(20, WepisFunction.class);
        this.setRule(21, WepisActivityShowFunction.class);
        this.setRule(22, WepisPresentFunction.class);
    }
}
