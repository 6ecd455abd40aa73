/*
 * Weather service whose request handling comes from FunctionDispatcher; init only registers
 * dispatch rules.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.WeatherFunction;

import java.util.Map;

/**
 * @类详述天气服务
 */

public class WeatherServiceImpl extends FunctionDispatcher implements SpecialService {
    @Override
    public void init(Map<String, String> params) {
        // Both rule keys, 5 and 6, map to the same WeatherFunction class, so either one is handled
        // by it.
        this.setRule(5, WeatherFunction.class);
        this.setRule(6, WeatherFunction.class);
    }
}
