/*
 * Carries one service call as an int code, named model parameters in a HashMap and string extras
 * in a Properties table. The single-model helpers all use the key MODEL_PAM, so putParam(vm),
 * getParam() and putList read and overwrite the same slot.
 */
package cn.mellerex.wepi.mclient.framework.service.transfer;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Request {
    private int serviceCode;
    private final String DEFAULT_KEY = "MODEL_PAM";
    private Properties extend = new Properties();
    private Map<String, BaseModel> params = new HashMap<String, BaseModel>();

    public Properties getExtend() {
        return extend;
    }

    public Map<String, BaseModel> getParams() {
        return params;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void putParam(String key, BaseModel vm) {
        params.put(key, vm);
    }

    public void putParam(BaseModel vm) {
        putParam(DEFAULT_KEY, vm);
    }

    public BaseModel getParam(String key) {
        return params.get(key);
    }

    public BaseModel getParam() {
        return getParam(DEFAULT_KEY);
    }

    /**
     * Properties rejects a null key or value with a NullPointerException.
     */
    public void setExtend(String key, String value) {
        extend.setProperty(key, value);
    }

    public String getExtend(String key) {
        return extend.getProperty(key);
    }

    public void removeExtend(String key) {
        extend.remove(key);
    }

    public int getServiceNumber() {
        // Integer division gives the leading part: 12034 / 1000 is 12. Division truncates toward
        // zero, so -1500 gives -1.
        return getServiceCode() / 1000;
    }

    public int getFunctionNumber() {
        // The remainder gives the last three digits: 12034 % 1000 is 34, and -1500 gives -500.
        return getServiceCode() % 1000;
    }

    public void putList(List<?> data) {
        ModelList list = new ModelList();
        list.addModelList(data);
        putParam(DEFAULT_KEY, list);
    }
}
