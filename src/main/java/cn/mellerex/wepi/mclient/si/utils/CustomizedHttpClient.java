/*
 * Sends HTTP POSTs through one shared Apache HttpClient that is built lazily and pools up to five
 * connections. There are two paths: createHttpPost builds an XML request with session headers and
 * getPostResult sends it, while post sends URL-encoded form fields. getHttpClient builds the
 * client on its first call, or after shutdown, and takes its socket timeout from the keepAliveTime
 * given on that call; later calls reuse it unchanged. getPostResult also records its response in a
 * static field that getHttpResponse reads.
 */
package cn.mellerex.wepi.mclient.si.utils;

import cn.mellerex.wepi.mclient.utils.MyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CustomizedHttpClient
{
    /**
     * Used for XML request bodies and as the client's default content charset.
     */
    private static final String CHARSET = HTTP.UTF_8;

    /**
     * Created by getHttpClient and cleared by shutdown; both are synchronized, so this field is
     * only swapped under the class lock.
     */
    private static HttpClient httpClient = null;
    /**
     * Only getPostResult writes this; post never updates it.
     */
    private static HttpResponse response = null;

    /**
     * Every member is static, so no instances are made.
     */
    private CustomizedHttpClient()
    {

    }

    public static HttpResponse getHttpResponse()
    {
        return response;
    }

    /**
     * A failed body encoding is logged, and the request is still returned without an entity.
     */
    public static HttpPost createHttpPost(String url, String sessionId, int keepAliveTime, String requestKey, String data)
    {

        HttpPost httpPost = new HttpPost(url);

        httpPost.setHeader("Accept", "application/soap+xml,application/dime,multipart/related,text/*");

        httpPost.setHeader("Content-Type", "text/xml;charset=utf-8");
        httpPost.setHeader("Connection", "Keep-Alive");
        httpPost.setHeader("sessionId", sessionId);
        // Sent as text, e.g. 30 becomes the header value "30".
        httpPost.setHeader("keepAliveTime", keepAliveTime + "");

        // A null or empty requestKey leaves the header out entirely.
        if (requestKey != null && !("".equals(requestKey)))
        {
            httpPost.setHeader("requestKey", requestKey);
        }

        try
        {
            HttpEntity httpEntity = new StringEntity(data, CHARSET);
            httpPost.setEntity(httpEntity);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            MyLog.info(CustomizedHttpClient.class, e.getMessage());
        }

        return httpPost;
    }

    /**
     * Returns "" for a null request or a response with no body, and decodes any body as UTF-8; IO
     * and protocol errors reach the caller.
     */
    public static String getPostResult(HttpPost httpPost, int keepAliveTime) throws IOException, ClientProtocolException
    {
        String res = "";
        if (httpPost == null)
            return res;

        // keepAliveTime only matters if this call is the one that creates the client.
        HttpClient client = getHttpClient(keepAliveTime);
        // The response is also kept in a static field shared by all callers, so getHttpResponse()
        // returns whichever request finished last on any thread.
        HttpResponse httpResponse = client.execute(httpPost);
        response = httpResponse;
        if (httpResponse != null)
        {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null)
            {
                res = EntityUtils.toString(entity, HTTP.UTF_8);
            }
        }

        return res;
    }

    /**
     * Closes pooled connections and drops the client, so the next getHttpClient call builds a new
     * one, possibly with a different timeout.
     */
    public synchronized static void shutdown()
    {
        if (httpClient != null)
        {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * Timeouts: 6 s to connect, 2 s to wait for a pooled connection, and a read timeout of
     * keepAliveTime plus 10 seconds, e.g. 25 gives 35000 ms.
     */
    public synchronized static HttpClient getHttpClient(int keepAliveTime)
    {
        if (httpClient == null)
        {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // The request sends Expect: 100-continue and waits for the server's go-ahead before
            // the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            ConnManagerParams.setTimeout(params, 2000);
            ConnManagerParams.setMaxTotalConnections(params, 5);

            HttpConnectionParams.setConnectionTimeout(params, 6000);
            HttpConnectionParams.setSoTimeout(params, (keepAliveTime + 10) * 1000);
            SchemeRegistry schReg = new SchemeRegistry();
            // Maps plain http to port 80 and https to port 443 by default.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            httpClient = new DefaultHttpClient(conMgr, params);
        }

        return httpClient;
    }

    /**
     * Returns the UTF-8 body of a 200 response, or null on any other status or on encoding,
     * protocol or IO errors (each is logged); with no params it posts an empty form.
     */
    public static String post(String url, NameValuePair... params) {
    	try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>(); 
			for(NameValuePair p : params)
				formparams.add(p);
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			// If this call creates the client, its read timeout is 35 s.
			HttpClient client = getHttpClient(25);
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// On a non-200 status the body is consumed so its connection goes back to the pool.
			if (statusCode != HttpStatus.SC_OK) {
				MyLog.info(CustomizedHttpClient.class, "响应失败，返回码：" + statusCode);
				HttpEntity errEntity = response.getEntity();
				if (errEntity != null)
					errEntity.consumeContent();
				return null;
			}
			HttpEntity resEntity = response.getEntity();
			// A 200 response with no entity yields null.
			String content = (resEntity == null ? null : EntityUtils.toString(resEntity, "UTF-8"));
			return content;
		} catch (UnsupportedEncodingException e) {
			MyLog.info(CustomizedHttpClient.class, e.getMessage());
		} catch (ClientProtocolException e) {
			MyLog.info(CustomizedHttpClient.class, e.getMessage());
		} catch (IOException e) {
			MyLog.info(CustomizedHttpClient.class, "请求失败" + e.getMessage());
		}
		return null;
    }
}
