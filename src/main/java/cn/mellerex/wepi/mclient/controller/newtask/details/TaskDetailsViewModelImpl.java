/*
 * Loads task details and marks tasks finished for the details screen, reporting each outcome as an
 * EventBus event instead of a return value. A load calls service 460014 with the logged-in user,
 * company and task id. It merges a successful reply into the local greenDAO store and then reads
 * the task back from that store. Both operations run on the shared AsyncTask helper: onPreExecute
 * posts a TaskDetailUpdatingEvent for the progress dialog, the service call runs in
 * doInBackground, and onPostExecute or onError posts a TaskDetailsChangedEvent or
 * TaskFinishedEvent.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.NewTask;
import cn.mellerex.wepi.mclient.dao.greendao.NewTaskDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * TaskDetailViewModel Adapter
 */

public class TaskDetailsViewModelImpl implements TaskDetailsViewModel {
    private EventBus mEb;             // eventBus
    /**
     * Guards mLastDetailsModel so that one load's reset, fetch and read of it happen together when
     * loads overlap.
     */
    private Object mLoadLocker = new Object();    // 本地并发锁
    /**
     * User and company ids are read from shared preferences once at construction and reused for
     * every request and merge.
     */
    private final String mUserId = getSp().getString(SPConfig.LOG_USER_ID, "");;                // 登录用户
    private final String mCmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");;               // 当前选中企业
    /**
     * Set only by a successful remote fetch; the async load reads it right after fetchCachedData
     * to learn whether fresh server data exists.
     */
    private NewTaskDetailsModel mLastDetailsModel;
    private boolean isLoading;          // 当前是否已加载

    private NewTaskDao getTaskDao() {
        DaoSession ds = DatabaseManager.getInstance().getDaoSession();
        return ds.getNewTaskDao();
    }

    /**
     * 远端加载数据
     * @param taskId 主任务Id
     * @return 响应数据
     */
    private Response fetchRemote(Long taskId) {
        Request request = new Request();
        request.setServiceCode(460014);    // 任务详情
        request.setExtend("userId", mUserId);
        request.setExtend("companyId", mCmpId);
        request.setExtend("taskId", "" + taskId);
        Response response = ServiceFacade.App.callService(request);
        return response;
    }

    /**
     * 获取任务详细
     */
    @Override
    public NewTask fetchCachedData(final Long taskId, boolean isPriorRemote) {
        NewTask task = null;
        // isPriorRemote true skips the cache entirely; false uses a cached row and calls the
        // server only when none exists.
        if(isPriorRemote) {
            task = null;
        } else {
            task = getTaskDao().load(taskId);
        }

        if(task != null) {
            // 有缓存直接读缓存
            task.getSubTasks();     // 预加载子任务
        } else {
            // 无缓存，查询远端，存储查询结果
            Response response = fetchRemote(taskId);
            // 存储远端读取数据
            if(response.getResultCode() == Config.WEPI_HTTP_STATUS) {
                // Only a reply with the configured success code is kept and merged; any other
                // reply leaves the cache untouched.
                mLastDetailsModel = (NewTaskDetailsModel) response.getResult();
                mergeDetail(mLastDetailsModel);
            }
            // 从本地读取最新的数据
            task = queryLocal(taskId);
        }

        // The task is read from the database even when the remote call failed, so an earlier
        // cached copy can still be returned. Example: a failed reply with a cached row gives that
        // row while mLastDetailsModel stays null.
        return task;
    }

    /**
     * 合并到本地缓存
     */
    private void mergeDetail(NewTaskDetailsModel vo) {
        // The entity is built with the company and user ids; the parent and its sub-tasks are
        // written in one transaction, so they are stored together or, if a write throws, not at
        // all.
        final NewTask task = vo.convertToEntity(mCmpId, mUserId);
        getTaskDao().getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                getTaskDao().insertOrReplace(task);
                for (NewTask st : task.getSubTasks()) {
                    getTaskDao().insertOrReplace(st);
                }
            }
        });
    }

    /**
     * 查询本地数据库
     */
    private NewTask queryLocal(Long taskId) {
        NewTask task = null;
        task = getTaskDao().load(taskId);
        if(task != null) {
            // Touching getSubTasks resolves the sub-task relation here, on the background thread,
            // before the entity is posted to the UI.
            task.getSubTasks();     // 预加载子任务
        }
        return task;
    }

    /**
     * 异步从缓存或远端加载数据
     * @param taskId 任务ID
     */
    @Override
    public void fetchCachedDataAsync(final Long taskId, final boolean isPriorRemote, final boolean showLoading) {
        // The task id and priority flag go in as execute arguments and come back as params[0] and
        // params[1].
        AsyncTask.getInstance().execute(new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {
            private NewTaskDetailsModel mModel;

            @Override
            public void onPreExecute() {
                if(showLoading) {
                    // 获取来源本地加载
                    TaskDetailUpdatingEvent event = createUpdatingEvent(taskId, TaskDetailUpdatingEvent.UPDATE_SOURCE_CACHED);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public Object doInBackground(Object... params) {
                synchronized (mLoadLocker) {
                    // Reset before each fetch so mModel is null unless this very fetch got a
                    // successful server reply.
                    mLastDetailsModel = null;
                    NewTask task = fetchCachedData((Long)params[0], (Boolean) params[1]);
                    mModel = mLastDetailsModel;
                    return task;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TaskDetailsChangedEvent event = createChangedEvent();
                // A null task leaves resultCode at -1. A task without fresh server data keeps
                // responseModel null, which the activity also treats as a failure.
                if(result != null) {
                    event.taskData = (NewTask) result;      // 任务详细数据
                    event.resultCode = 0;
                    event.responseModel = mModel;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Exception result) {
                // Errors post the default event, whose resultCode of -1 the activity treats as a
                // failure.
                TaskDetailsChangedEvent event = createChangedEvent();
                EventBus.getDefault().post(event);
            }
        }, taskId, isPriorRemote);
    }
    
    private TaskDetailsChangedEvent createChangedEvent() {
        TaskDetailsChangedEvent event = new TaskDetailsChangedEvent();
        event.source = 2;
        event.timestamp = System.currentTimeMillis();
        // -1 marks failure by default; only onPostExecute with a loaded task sets it to 0.
        event.resultCode = -1;
        return event;
    }

    private TaskDetailUpdatingEvent createUpdatingEvent(Long taskId, int updateSource) {
        TaskDetailUpdatingEvent event = new TaskDetailUpdatingEvent(taskId, updateSource);
        // 15000 ms is the delay the activity waits before dismissing the dialog and showing the
        // timeout text.
        event.waitTimeMs = 15000L;
        event.shownText = "加载中";
        event.errText = "加载失败";
        event.timeoutText = "加载超时";
        return event;
    }

    /**
     * 标记任务完成
     *
     * @param taskId 任务Id
     */
    @Override
    public void markFinish(final Long taskId) {
        // The request is built on the calling thread and handed to the background step as its only
        // parameter.
        Request request = new Request();
        request.setServiceCode(460012);    // 标记任务完成
        request.setExtend("userId", mUserId);
        request.setExtend("companyId", mCmpId);
        request.setExtend("taskId", "" + taskId);

        AsyncTask.getInstance().execute(new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                TaskDetailUpdatingEvent event = createUpdatingEvent(taskId, TaskDetailUpdatingEvent.UPDATE_SOURCE_REMOTE);
                EventBus.getDefault().post(event);
            }

            @Override
            public Object doInBackground(Object... params) {
                Request request = (Request) params[0];
                return ServiceFacade.App.callService(request);
            }

            @Override
            public void onPostExecute(Object result) {
                TaskFinishedEvent event = new TaskFinishedEvent();
                event.taskId = taskId;
                if(result instanceof Response) {
                    Response response = (Response)result;
                    // isSuccess is true only for a Response with the configured success code;
                    // isAlreadyFinished is left false.
                    event.isSuccess = Config.WEPI_HTTP_STATUS == response.getResultCode();
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Exception result) {
                TaskFinishedEvent event = new TaskFinishedEvent();
                event.isSuccess = false;
                event.taskId = taskId;
                EventBus.getDefault().post(event);
            }
        }, request);
    }

    /**
     * 销毁资源
     */
    @Override
    public void destroy() {
        detachEventBus();
    }

    /**
     * 注册EventBus
     */
    @Override
    public synchronized void attachEventBus() {
        // mEb is set only here, so detachEventBus does nothing if this was never called.
        mEb = EventBus.getDefault();
        if (!mEb.isRegistered(this)) {
            try {
                mEb.register(this);
            } catch (EventBusException e) {
                // No subscriber methods declared; nothing to register.
            }
        }
    }

    /**
     * 注销EventBus | 退出该界面前需DetachEventBus调用，防止内存泄漏
     */
    @Override
    public synchronized void detachEventBus() {
        if(mEb != null) {
            mEb.unregister(this);
        }
    }

    /**
     * 获取SharePreference对象
     * @return
     */
    private BaseSharedPreferences getSp(){
        return BaseSharedPreferences.getInstance(WepiApp.getInstance());
    }

}
