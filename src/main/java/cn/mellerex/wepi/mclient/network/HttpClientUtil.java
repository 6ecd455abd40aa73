/*
 * Performs blocking HTTP GETs through one shared client and hands back the response entity only
 * for 2xx statuses.
 */
package cn.mellerex.wepi.mclient.network;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * HTTP下载工具
 */
public class HttpClientUtil {

    /**
     * Created once in static initialisation and reused by every call.
     */
    private static final HttpClient client = new DefaultHttpClient();

    /**
     * GET the url and return the response entity; its content stream is read by the caller.
     *
     * @param url 地址
     * @return 响应实体
     * @throws IOException 网络错误，或HTTP状态不是2xx
     */
    public static HttpEntity getHttpEntity(String url) throws IOException {
        org.apache.http.HttpResponse response = client.execute(new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        if (status < 200 || status >= 300) {
            HttpEntity errorEntity = response.getEntity();
            if (errorEntity != null) {
                // The error body is consumed before throwing, which releases the connection so the
                // shared client can serve the next request.
                errorEntity.consumeContent();
            }
            // The message carries the status and URL, for example "HTTP 404 for " followed by the
            // url.
            throw new IOException("HTTP " + status + " for " + url);
        }
        return response.getEntity();
    }
}
