/*
 * Adds a fallback GET to the parent HTTP helper: URLs are tried in order and the first non-empty
 * UTF-8 body wins.
 */
package cn.mellerex.wepi.mclient.utils;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具类：在controller.contacts.uploadFile.HttpClientUtils（getHttpClinet、getHttpEntity等）之上
 * 增加依次尝试多个地址的GET。
 */
public class HttpClientUtils extends cn.mellerex.wepi.mclient.controller.contacts.uploadFile.HttpClientUtils {

    private static final String TAG = "HttpClientUtils";

    /**
     * 依次GET各个地址（UTF-8文本），返回第一个成功（HTTP 200且内容不为空）的内容；都失败时返回null
     */
    public static String doGetContinue(String... urls) {
        if (urls == null) {
            return null;
        }
        for (String url : urls) {
            if (StringUtils.isEmpty(url)) {
                continue;
            }
            try {
                // A null entity, an empty body or any exception moves on to the next URL; with A
                // failing and B answering, B's body is returned, and null comes back only after
                // every URL fails or is blank.
                HttpEntity entity = getHttpEntity(url, DEFAULT_GET_REQUEST_TIMEOUT, true);
                if (entity != null) {
                    String content = EntityUtils.toString(entity, "UTF-8");
                    if (!StringUtils.isEmpty(content)) {
                        return content;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "请求失败：" + url, e);
            }
        }
        return null;
    }
}
