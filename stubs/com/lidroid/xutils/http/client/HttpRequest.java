// Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum, which picks the method of HttpUtils.sendSync.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET
    }
}
