/*
 * Wraps a list of models as one BaseModel, so the list is encoded to JSON as its models field;
 * hasMoreElements and nextElement walk it once with a cursor that is never reset.
 */
package cn.mellerex.wepi.mclient.framework.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型列表，可作为一个模型放入Request/Response
 */
public class ModelList<T extends BaseModel> extends BaseModel {

    private static final long serialVersionUID = 1L;

    private ArrayList<T> models = new ArrayList<T>();

    /** 遍历位置（hasMoreElements/nextElement） */
    private transient int index = 0;

    public void addModel(T model) {
        models.add(model);
    }

    /**
     * 追加列表中的全部元素；null 不追加
     */
    @SuppressWarnings("unchecked")
    public void addModelList(List<?> list) {
        if (list != null) {
            for (Object o : list) {
                models.add((T) o);
            }
        }
    }

    public ArrayList<T> getModels() {
        return models;
    }

    public boolean hasMoreElements() {
        return index < models.size();
    }

    /**
     * Call hasMoreElements first, because past the end ArrayList.get throws.
     */
    public T nextElement() {
        return models.get(index++);
    }
}
