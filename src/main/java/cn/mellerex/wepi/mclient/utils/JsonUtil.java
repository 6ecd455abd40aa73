/*
 * Converts between JSON text and model objects with Gson. Every method here uses a Gson that has a
 * Date adapter (GsonDateSerizlier) registered, so dates are read and written the same way
 * throughout. Object parsing and push parsing catch failures, log them through MyLog, and fall
 * back to null or an empty list. List parsing instead lets org.json's JSONException reach the
 * caller. getNewTaskPush uses both libraries: org.json picks apart the envelope, and Gson maps the
 * task content.
 */
package cn.mellerex.wepi.mclient.utils;

import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskPushModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JSON与对象之间的转换（Gson，日期为毫秒数）
 */
public class JsonUtil {

    /**
     * A new Gson is built on every call, so no Gson instance is shared between calls or threads.
     */
    private static Gson gson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateSerizlier())
                .create();
    }

    /**
     * JSON对象文本转为 cls 的实例
     *
     * @return 实例；文本为空或无法解析时为null
     */
    public static Object parseJsonObj(String json, Class<?> cls) {
        // Null or empty text returns null before Gson is called, and no error is logged.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson().fromJson(json, cls);
        } catch (Exception e) {
            MyLog.error(JsonUtil.class, "parse json to " + cls.getSimpleName() + " error", e);
            return null;
        }
    }

    /**
     * JSON数组文本转为 cls 实例的列表
     *
     * @throws JSONException 文本不是JSON数组
     */
    public static <T> List<T> parseJson2List(String json, Class<T> cls) throws JSONException {
        // org.json checks that the text is an array. Each element is then turned back into text
        // with toString and mapped by Gson one at a time. An element that Gson cannot map throws
        // out of this method.
        JSONArray array = new JSONArray(json);
        Gson gson = gson();
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(gson.fromJson(array.get(i).toString(), cls));
        }
        return list;
    }

    /**
     * 对象转为JSON文本
     */
    public static String parseObj2Json(Object obj) {
        return gson().toJson(obj);
    }

    /**
     * 解析新任务推送报文（报文头\t报文体）：报文体的 content（encode 为 1 时先做Base64解码）
     * 是一个任务或任务数组。
     *
     * @return 推送的任务；无法解析时为空列表
     */
    public static List<NewTaskPushModel> getNewTaskPush(String msg) {
        List<NewTaskPushModel> list = new ArrayList<NewTaskPushModel>();
        if (msg == null || msg.length() == 0) {
            return list;
        }
        try {
            // For "head\t[{...}]" the split gives two parts, and only parts[1] is read. Only the
            // first object of that array is used. Text without a tab gives a single part and an
            // empty list.
            String[] parts = msg.split("\t");
            if (parts.length < 2) {
                return list;
            }
            JSONObject body = new JSONArray(parts[1]).getJSONObject(0);
            String content = body.optString("content");
            if (content.length() == 0) {
                return list;
            }
            // optInt gives 0 when "encode" is missing, so in that case the content is parsed as
            // plain JSON without Base64 decoding.
            if (body.optInt("encode") == 1) {
                content = Base64.decodeString(content);
            }
            Gson gson = gson();
            JsonElement element = new JsonParser().parse(content);
            // Content that parses to a JSON primitive or to JSON null adds nothing, so the list
            // stays empty.
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (JsonElement item : array) {
                    list.add(gson.fromJson(item, NewTaskPushModel.class));
                }
            } else if (element.isJsonObject()) {
                list.add(gson.fromJson(element, NewTaskPushModel.class));
            }
        } catch (Exception e) {
            MyLog.error(JsonUtil.class, "parse new task push error", e);
        }
        return list;
    }
}
