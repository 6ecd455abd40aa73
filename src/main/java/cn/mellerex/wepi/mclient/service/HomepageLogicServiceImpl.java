/*
 * Handles function number 99 by posting a synchronous request that carries the caller's userId
 * extend value. It then decodes the reply's "content" extend as a JSON map from keys to
 * HomeItemVo. Each decoded entry is copied into the response's results under its key, and the key
 * list is attached with putList, so callers get both the items and their keys as a list. Any other
 * function number yields null. The helper and Gson are built fresh on each call, so the class
 * keeps no state besides its log tag.
 */
package cn.mellerex.wepi.mclient.service;

import android.util.Log;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.HomeItemVo;
import cn.mellerex.wepi.mclient.utils.GsonDateSerizlier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomepageLogicServiceImpl implements SpecialService {
    private static final String TAG = "HomepageLogicService";

    public HomepageLogicServiceImpl() {
    }

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        // Only 99 is routed; any other function number falls through and execute returns null.
        switch (request.getFunctionNumber()) {
            case 99:
                response = processHomeMetaQuery(request);
                break;
        }
        return response;
    }

    private Response processHomeMetaQuery(Request request) {
        Response response = fetchHomeMeta(request);
        Map<String, HomeItemVo> data = parseHomeMeta(response);
        // data is null only when Gson returns null, for example when content is null or empty.
        if (data != null) {
            Iterator<Map.Entry<String, HomeItemVo>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, HomeItemVo> item = iterator.next();
                Log.d(TAG, "首页列表元数据项: " + item.getKey());
                response.setResult(item.getKey(), item.getValue());
            }
            // The keys are copied in the decoded map's own iteration order.
            List<String> keys = new ArrayList<>(data.keySet());
            response.putList(keys);
        }
        return response;
    }

    private Response fetchHomeMeta(Request request) {
        NetworkServiceHelper nsh = new NetworkServiceHelper("2011", "S2011", "16");
        Request syncRequest = new Request();
        // Only the userId extend of the incoming request is forwarded, wrapped in a model with
        // that single field.
        syncRequest.putParam(new ParamsWrapper(request.getExtend("userId")));
        Response response = nsh.doSyncPost2(syncRequest);
        return response;
    }

    private Map<String, HomeItemVo> parseHomeMeta(Response response) {
        Map<String, HomeItemVo> data;
        // A result code other than Config.WEPI_HTTP_STATUS gives an immutable empty map, so no
        // results are added and an empty key list is attached.
        if (response.getResultCode() != Config.WEPI_HTTP_STATUS) {
            data = Collections.emptyMap();
        } else {
            String content = response.getExtend("content");
            // Date fields in each HomeItemVo are read through GsonDateSerizlier.
            GsonBuilder gb = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new GsonDateSerizlier())
                    .enableComplexMapKeySerialization();
            Gson gsonInst = gb.create();
            Type toType = new TypeToken<Map<String, HomeItemVo>>() {
            }.getType();
            try {
                data = gsonInst.fromJson(content, toType);
            } catch (Exception ex) {
                Log.e(TAG, "解析首页红点数据出错！！！", ex);
                data = new HashMap<>();
            }
        }
        return data;
    }

    /**
     * Inner, non-static class, so each instance also holds a reference to the enclosing service.
     */
    public class ParamsWrapper extends BaseModel {
        public String userId;

        public ParamsWrapper(String userId) {
            this.userId = userId;
        }
    }
}
