package cn.mellerex.wepi.mclient.framework.service.transfer;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Result of one service call: a result code, string extras and result models keyed by name.
 */
public class Response {
    /** 成功的结果码 */
    public static final int RESULT_SUCCESS = 0;

    /**
     * Defaults to 0, which equals RESULT_SUCCESS, so a Response whose code is never set reads as
     * success.
     */
    private int resultCode;
    /**
     * Key used by the single-result overloads, getResultList and putList, so setResult(vm),
     * getResult() and putList share one slot.
     */
    private final String DEFAULT_KEY = "MODEL_RESULT";
    private Properties extend = new Properties();
    /**
     * A null model can be stored; getResult then returns null, just as for a missing key.
     */
    private Map<String, BaseModel> results = new HashMap<String, BaseModel>();

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResult(String key, BaseModel vm) {
        results.put(key, vm);
    }

    public void setResult(BaseModel vm) {
        setResult(DEFAULT_KEY, vm);
    }

    public BaseModel getResult(String key) {
        return results.get(key);
    }

    public BaseModel getResult() {
        return getResult(DEFAULT_KEY);
    }

    /**
     * The models of the default result when it is a ModelList (an ArrayList), else null.
     */
    public List<?> getResultList() {
        BaseModel result = getResult();
        // instanceof is false for null, so a missing default result also gives null.
        if (result instanceof ModelList) {
            return ((ModelList<?>) result).getModels();
        }
        return null;
    }

    /**
     * Wraps the list in a ModelList and replaces whatever was the default result.
     */
    public void putList(List<?> data) {
        ModelList list = new ModelList();
        list.addModelList(data);
        setResult(DEFAULT_KEY, list);
    }

    /**
     * Returns the live Properties, so changes to it change this response.
     */
    public Properties getExtend() {
        return extend;
    }

    /**
     * Properties rejects a null key or value with NullPointerException.
     */
    public void setExtend(String key, String value) {
        extend.setProperty(key, value);
    }

    public String getExtend(String key) {
        return extend.getProperty(key);
    }
}
