/*
 * Implements Function with empty bodies: init ignores its parameters, and execute returns null for
 * every request without reading it or touching the network.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * freeWifiAuth
 */
public class FreeWifiAuthFun implements Function {

    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public Response execute(Request request) {

        return null;
    }
}
