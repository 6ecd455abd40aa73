/*
 * Forwards push Bundles to the StartServer service through an IExportBridgeService binder obtained
 * by binding to it, and queues any Bundle that arrives while no binder is held. attachStartServer
 * binds; the connection callback stores the binder and then drains the queue; detachStartServer
 * unbinds. The binder field and the queue are shared between the connection callbacks and dispatch
 * callers, so a Bundle dispatched before onServiceConnected waits in the queue until that callback
 * runs.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.mellerex.wepi.mclient.controller.start.StartServer;
import cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述：绑定启动StartServer进程，将推送的数据分发到该进程处理
 */
public class PushProcessDispatcher {

    private static final String TAG="PushProcessDispatcher";

    /**
     * Kept so detachStartServer can unbind the same connection; null after detaching.
     */
    private ServiceConnection mRemoteSvcConn;
    /**
     * Null until connected and again after disconnection; dispatch checks it to choose between
     * delivering and queueing.
     */
    private IExportBridgeService mRemoteBridge;
    /**
     * Unbounded, so put does not block.
     */
    private LinkedBlockingQueue<Bundle> mPendingMsgQueue=new LinkedBlockingQueue<>();

    /**
     * 绑定并启动StartServer服务
     * @param srvCtx
     */
    public void attachStartServer(Context srvCtx) {

        Intent inSvc=new Intent(srvCtx, StartServer.class);
        mRemoteSvcConn=new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Set before draining, so the dispatch calls made while draining deliver instead
                // of queueing again.
                mRemoteBridge=IExportBridgeService.Stub.asInterface(service);
                Log.d(TAG,"已成功连接StartServer");
                dispatchPendingPush();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later dispatches queue until onServiceConnected runs again.
                mRemoteBridge=null;
                Log.d(TAG,"已断开连接StartServer");
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
        // onServiceConnected.
        srvCtx.bindService(inSvc,mRemoteSvcConn,Context.BIND_AUTO_CREATE);
    }

    private void dispatchPendingPush() {
        Log.d(TAG, "分发挂起的推送消息数据: " + mPendingMsgQueue.size());
        while (mPendingMsgQueue != null) {
            // 取得并删除头结点
            Bundle bd = mPendingMsgQueue.poll();
            // poll returns null once the queue is empty, which ends the loop.
            if (bd == null)
                break;
            else
                dispatch(bd);
        }
    }

    public void detachStartServer(Context srvCtx) {
        if (mRemoteSvcConn != null) {
            Log.d(TAG, "解除绑定StartServer");
            srvCtx.unbindService(mRemoteSvcConn);
            // Cleared so a second detach does nothing.
            mRemoteSvcConn = null;
        }
    }

    private void dispatch(Bundle b){

        try{
            if (mRemoteBridge==null){
                Log.d(TAG, "startServer服务未连接，暂时保存到挂起队列：" + b);
                mPendingMsgQueue.put(b);
            }else {
                mRemoteBridge.deliverBundle(b);
            }
        }catch (RemoteException e){
            Log.d(TAG, "跨进程分发推送消息出现异常", e);
        }catch (Exception e){
            Log.d(TAG,"触发推送消息出现异常",e);
        }

    }

    /**
     * 触发推送
     * @param companyId
     * @param userId
     * @param pushMsg
     */
    public void dispatch(String companyId,String userId,String pushMsg){
        // Takes the same queue-or-deliver path as a prebuilt Bundle.
        Bundle b=StartServer.makePushData(companyId,userId,pushMsg);
        dispatch(b);
    }

    /**
     * Returns null while not connected.
     */
    public IExportBridgeService getRemoteBridge(){
        return mRemoteBridge;
    }


}
