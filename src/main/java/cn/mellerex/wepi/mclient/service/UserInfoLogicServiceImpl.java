/*
 * Placeholder service: init ignores its parameters and execute returns null for every request, so
 * a caller gets no Response from it.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class UserInfoLogicServiceImpl implements SpecialService {
    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        return null;
    }
}
