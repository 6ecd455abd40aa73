package cn.mellerex.wepi.mclient.network;

import cn.mellerex.wepi.mclient.network.base.Response;
import cn.mellerex.wepi.mclient.network.exception.NetworkException;

import java.util.Map;

/**
 * 报文发送器
 */
public abstract class Sender {

    /**
     * 同步发送（请求头 sync=1）
     *
     * @param url     地址
     * @param header  附加的HTTP请求头，可为null
     * @param body    报文
     * @param timeout 读超时，单位秒
     * @return 响应
     * @throws NetworkException 网络错误
     */
    public abstract Response sync(String url, Map<String, String> header,
                                  String body, int timeout) throws NetworkException;

    /**
     * 异步发送（请求头 sync=0）
     */
    public abstract Response async(String url, Map<String, String> header,
                                   String body, int timeout) throws NetworkException;
}
