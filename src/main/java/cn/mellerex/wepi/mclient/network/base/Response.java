/*
 * Holds the headers and body text of an HTTP reply in plain mutable fields. Headers map each name
 * to a list because a header can appear more than once.
 */
package cn.mellerex.wepi.mclient.network.base;

import java.util.List;
import java.util.Map;

/**
 * HTTP响应：响应头与响应体文本
 */
public class Response {

    private Map<String, List<String>> headers;
    private String body;

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
