/*
 * Sends a request body over a URL connection and returns the response headers and text in a
 * Response. sync and async differ only in the "sync" header they add, 1 or 0. Each then calls send
 * with the same arguments. If send throws an IOException, it is logged and rethrown as a
 * NetworkException built from that exception's cause.
 */
package cn.mellerex.wepi.mclient.network.impl;

import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.network.Sender;
import cn.mellerex.wepi.mclient.network.base.Response;
import cn.mellerex.wepi.mclient.network.exception.NetworkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * @ClassName: SocketSender
 */
public class SocketSender extends Sender {

    @Override
    public Response sync(String url, Map<String, String> header,
                         String body, int timeout) throws NetworkException {
        MyLog.debug(SocketSender.class,
                String.format("sync begin [%s]timeout[%s]", url, timeout));

        // A null map is replaced so the flag can be added. A non-null map is changed in place, so
        // the caller's own map keeps the "sync" entry after the call.
        if (null == header) {
            header = new HashMap<String, String>();
        }

        // 同步异步标记
        header.put("sync", "1");

        Response resp = null;

        try {
            resp = send(url, header, body, timeout);
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.error(SocketSender.class, String.format("sync url [%s]", url), e.getCause());
            throw new NetworkException(e.getCause());
        }
        MyLog.debug(SocketSender.class,
                String.format("sync end [%s]timeout[%s]", url, timeout));
        return resp;
    }

    @Override
    public Response async(String url, Map<String, String> header,
                          String body, int timeout) throws NetworkException {
        MyLog.debug(SocketSender.class,
                String.format("async begin [%s]timeout[%s]", url, timeout));

        if (null == header) {
            header = new HashMap<String, String>();
        }

        // 同步异步标记
        header.put("sync", "0");

        Response resp = null;

        try {
            resp = send(url, header, body, timeout);
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.error(SocketSender.class, String.format("sync url [%s]", url), e.getCause());
            throw new NetworkException(e.getCause());
        }

        MyLog.debug(SocketSender.class,
                String.format("sync end[%s]timeout[%s]", url, timeout));

        return resp;
    }

    /**
     * The connect timeout is fixed at 10 seconds, and the read timeout is timeout seconds; for
     * example, 30 becomes 30000 ms. After the body is written, headers are taken from the
     * connection and the reply text is read line by line.
     */
    private Response send(String urlStr,
                          Map<String, String> httpHeader, String content, int timeout)
            throws IOException {
        Response resp = new Response();

        /** 建立连接 */
        URL url = new URL(urlStr);
        URLConnection urlConnection = url.openConnection();

        // 设置超时　
        urlConnection.setConnectTimeout(10000);

        /**
         * 根据不同方法走不同超时，其中timeout = 10表示10秒
         */
        urlConnection.setReadTimeout(timeout * 1000);
        // Output must be enabled before connect so that getOutputStream can be called to write the
        // body.
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);

        //支持gzip http压缩
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");

        urlConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");

        // Caller headers are applied after the gzip and form-encoding defaults, so a caller key
        // such as Content-Type replaces the default value.
        if (null != httpHeader) {
            // 增加自定义头
            Iterator<String> headerIterator = httpHeader.keySet().iterator();
            while (headerIterator.hasNext()) {
                String key = headerIterator.next();
                String value = httpHeader.get(key);
                urlConnection.setRequestProperty(key, value);
            }
        }

        urlConnection.connect();

        /**
         * 向 Server 发送请求
         */
        OutputStream out = urlConnection.getOutputStream();

        // 向 Server 输出
        out.write((null == content ? "" : content).getBytes());
        out.flush();

        /**
         * 接收 Server 的响应
         */
        InputStream in = urlConnection.getInputStream();
        // The stream is unwrapped only when the server reports gzip, which answers the
        // Accept-Encoding request. The check ignores case, so "GZIP" also matches.
        if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }

        // With no charset given, InputStreamReader decodes the reply using the platform default.
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(in));

        Map<String, List<String>> respHeaders = urlConnection.getHeaderFields();

        resp.setHeaders(respHeaders);

        StringBuffer respbuff = new StringBuffer();

        String lineString;
        // readLine strips line terminators, so each line gets "\r\n" appended. A reply of "a\nb"
        // therefore becomes "a\r\nb\r\n".
        while (null != (lineString = bufferedReader.readLine())) {
            respbuff.append(lineString).append("\r\n");
        }
        // 关闭流资源
        out.close();
        in.close();

        resp.setBody(respbuff.toString());

        return resp;
    }
}
