/*
 * A Service that registers itself with MessageObservable as a LogicController and turns each
 * incoming message type and Response into notification handling. onCreate fills a map from message
 * type to INotifyController, attaches to MessageObservable and then creates a Handler.
 * handleMessage posts the type and Response to that Handler. The Handler's callback picks the
 * controller registered for that type, or the one under key -1 when the type has no entry of its
 * own. onDestroy detaches and clears the map.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.framework.controller.LogicController;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.notify.CommonNotifyImpl;
import cn.mellerex.wepi.mclient.platform.notify.INotifyController;
import cn.mellerex.wepi.mclient.platform.notify.Msg1NotifyImpl;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * ReceiverMessageService类
 * <p>
 * 描述：MessageObservable调用的方法在本类中 <br>
 * 按消息类型把通知分发给对应的处理器，未匹配的交给默认处理器(-1)
 */
public class ReceiverMessageService extends Service implements LogicController {

    private Handler mHandler;
    /**
     * Keyed by each controller's getMsgType(); a later put with the same type replaces the earlier
     * controller. The Handler callback expects an entry under -1 for unmatched types.
     */
    private Map<Integer, INotifyController> notifyMap = new HashMap<Integer, INotifyController>();

    @Override
    public void onCreate() {
        super.onCreate();


        INotifyController msg1NotifyImpl = new Msg1NotifyImpl();
        notifyMap.put(msg1NotifyImpl.getMsgType(), msg1NotifyImpl);

        INotifyController commontNotifyImpl = new CommonNotifyImpl();
        notifyMap.put(commontNotifyImpl.getMsgType(), commontNotifyImpl);

        // MessageObservable 观察者添加
        MessageObservable.getInstance().attach(0, this);

        // A Handler built without a Looper argument uses the creating thread's looper, so
        // notifyHandler runs on the thread that ran onCreate, whichever thread calls
        // handleMessage.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int msgType = msg.arg1;
                Response response = (Response) msg.obj;

                // The scan matches the same key a direct get would; a type with no entry, or the
                // type -1 itself, falls through to the -1 controller.
                Set<Integer> sets = notifyMap.keySet();
                for (Integer msgTypeKey : sets) {
                    // Unboxes the key, so this compares values, not references.
                    if (msgType == msgTypeKey && -1 != msgTypeKey) {
                        INotifyController commontNotifyImpl = notifyMap.get(msgTypeKey);
                        commontNotifyImpl.notifyHandler(ReceiverMessageService.this, msgType, response);
                        return true;
                    }
                }

                INotifyController commontNotifyImpl = notifyMap.get(-1);
                commontNotifyImpl.notifyHandler(ReceiverMessageService.this, msgType, response);
                return true;
            }

        });
    }

    @Override
    public void onDestroy() {
        MessageObservable.getInstance().detach(this);
        notifyMap.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void handleMessage(int msgType, Response response) {
        android.os.Message msg = new android.os.Message();
        msg.arg1 = msgType;
        msg.obj = response;
        // The Message carries the Response over to the Handler's thread.
        mHandler.sendMessage(msg);
    }

    /**
     * 返回该回调方法所处理的所有消息码
     *
     * @return
     */
    @Override
    public int[] getMessageTypes() {
        return new int[]{MsgTypes.SI_MSG, MsgTypes.VEPI_TEAM_MSG, MsgTypes.WEPITEAM_MSG, MsgTypes.INFORMATION_MSG, MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG, MsgTypes.TASK_UPDATE, 90022, MsgTypes.SURVEY_UPDATE, MsgTypes.MEETING, MsgTypes.ENT_NEWS_NEW_MSG, MsgTypes.BENEVOLENCE, MsgTypes.BENEVOLENCE_TRACK, MsgTypes.PAYMENT, MsgTypes.WAGE_FUNCTION, MsgTypes.SCHEDUL_FUNCTION, MsgTypes.NEW_TASK};
    }

}
