/*
 * Turns a push Message into a service Request. It copies the user, company and message strings
 * from the Message's Bundle and calls the push-message service through ServiceFacade.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.os.Bundle;
import android.os.Message;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.utils.logger.Log;

public class ServiceDispatchHandler implements PushMsgHandler {
    private static final String TAG = "ServiceDispatchHandler";


    @Override
    public void handle(Message msg) {
        Log.d(TAG, "正在处理消息：" + msg.what);
        Bundle msgData = msg.getData();

        Request request = new Request();
        // A key missing from the Bundle yields null, which is passed on as is; the Request uses
        // the plain names msg, userId and companyId instead of the prefixed keys.
        request.setExtend("msg", msgData.getString(PushMsgHandler.PARAMS_MSG));
        request.setExtend("userId", msgData.getString(PushMsgHandler.PARAMS_USERID));
        request.setExtend("companyId", msgData.getString(PushMsgHandler.PARAMS_COMPANYID));

        request.setServiceCode(ServiceCodes.PUSHMESSAGE_MODULE);

        Log.d(TAG, "开始处理推送内容：\r\n\t" + msg);

        ServiceFacade.App.callService(request);

        Log.d(TAG, "结束处理推送内容");
    }
}
