package cn.mellerex.wepi.mclient.framework.base;

import cn.mellerex.wepi.mclient.utils.GsonDateSerizlier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * 所有数据模型的基类
 * <p>
 * A model is sent to the server as the JSON of its fields (field name = JSON key, null fields left
 * out, dates as milliseconds).
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 把模型转换为JSON字符串
     *
     * @return JSON
     */
    public String encode() {
        // A new Gson is built on every call. Gson leaves out null fields by default, which gives
        // the rule above. Date fields go through GsonDateSerizlier.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateSerizlier())
                .create();
        return gson.toJson(this);
    }
}
