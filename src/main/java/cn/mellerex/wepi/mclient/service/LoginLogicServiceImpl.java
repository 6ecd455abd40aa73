/*
 * Registers function numbers 1, 19, 20, 27 and 28 with the inherited FunctionDispatcher so that
 * LoginFunction handles each one; the class defines no execute of its own, so routing relies on
 * the inherited behavior once init has run.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.LoginFunction;

import java.util.Map;

public class LoginLogicServiceImpl extends FunctionDispatcher implements SpecialService {

    @Override
    public void init(Map<String, String> params) {
        // All login-related function numbers are handled by LoginFunction
        setRule(1, LoginFunction.class);
        setRule(19, LoginFunction.class);
        setRule(20, LoginFunction.class);
        setRule(27, LoginFunction.class);
        setRule(28, LoginFunction.class);
    }
}
