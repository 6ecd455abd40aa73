/*
 * Weather service stub: init takes the parameter map without using it, and execute returns null
 * for any request it is given.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * @类详述天气服务
 */

public class WeatherService implements SpecialService {
    @Override
    public void init(Map<String, String> params) {

    }
    @Override
    public Response execute(Request request) {
        return null;
    }
}
