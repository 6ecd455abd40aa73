package cn.mellerex.wepi.mclient.framework.controller;

import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

/**
 * 消息观察者：MessageObservable 把 getMessageTypes 中列出的消息码交给 handleMessage
 */
public interface LogicController {

    /**
     * 处理消息
     *
     * @param msgType  消息码
     * @param response 消息内容，可为null
     */
    public void handleMessage(int msgType, Response response);

    /**
     * 返回该回调方法所处理的所有消息码
     *
     * @return 消息码
     */
    public int[] getMessageTypes();
}
