package cn.mellerex.wepi.mclient.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.framework.controller.LogicController;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

/**
 * 所有 Fragment 的基类
 * <p>
 * 服务调用与消息处理同 BaseActivity：asyncMessage/requestMessage 调用服务，
 * 作为 LogicController 收到的消息（子类自行 attach/detach）转到主线程的 handleMessageOnUi。
 */
public class BaseFragment extends Fragment implements LogicController {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread the
     * notification arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 宿主界面（须为 BaseActivity）
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * 未附着到界面时使用应用的 SharedPreferences
     */
    public BaseSharedPreferences getSp() {
        Context ctx = getActivity();
        // Once detached, getActivity() returns null, so the application context is used and
        // callers still get preferences.
        return BaseSharedPreferences.getInstance(ctx != null ? ctx : WepiApp.getInstance());
    }

    /**
     * 后台执行 callBack；doInBackground 的 params[0] 为 request
     */
    public void asyncMessage(Request request, AsyncTask.TaskCallback callBack) {
        AsyncTask.getInstance().execute(callBack, request);
    }

    /**
     * 同步调用服务（须在后台线程）
     */
    public Response requestMessage(Request request) {
        return ServiceFacade.App.callService(request);
    }

    public String getErrorMsg(Context context, int errorCode) {
        return BaseActivity.getErrorMsg(context, errorCode);
    }

    /**
     * MessageObservable 的通知（任意线程），转到主线程的 handleMessageOnUi
     */
    @Override
    public void handleMessage(final int action, final Response response) {
        // The post runs later, so by then the fragment may no longer be attached or have a view.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessageOnUi(action, response);
            }
        });
    }

    /**
     * 主线程处理消息
     */
    public void handleMessageOnUi(int action, Response response) {
    }

    /**
     * 关注的消息码，null 表示不关注
     */
    @Override
    public int[] getMessageTypes() {
        // Null subscribes to nothing. Subclasses override this to receive messages.
        return null;
    }
}
