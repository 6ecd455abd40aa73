/*
 * Hosts a task's detail screen and only routes between the view model and two fragments. Loads are
 * requested through TaskDetailsViewModel in onResume, after a child-message tap, after going back
 * and after a task is marked finished. Results arrive as EventBus events on the main thread, which
 * is why the activity registers in onResume and unregisters in onPause. A TaskDetailsChangedEvent
 * chooses either the sub-task list or the message timeline, and the right action-bar button
 * switches between the mark-finish text, the finished flag and hidden. One level of drill-down is
 * kept: mParentTaskId holds the task to return to, and back either restores it or finishes the
 * activity.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.dao.greendao.NewTask;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 任务详细界面(只做调度控制，并不参与Model操作)
 */

public class TaskDetailsActivity extends BaseActivity {
    private static final String TAG = "TaskDetailsActivity";
    public static final String INTENT_MAIN_TASK_ID = "MAIN_TASK_ID"; // 主任务Id(Long)
    private static final String INTENT_IS_MYTASK = "IS_MYTASK";     // 是否我的任务，boolean
    private static final int ACTION_VIEW_UPDATE = 1;            // 正在更新通知
    private static final int ACTION_LOCAL_FETCH = 2;            // 本地加载事件
    private static final int ACTION_REMOTE_FETCH = 3;
    private static final int ACTION_POST_MSG = 4;
    private static final int ACTION_MARK_FINISH = 5;            // 标记完成事件
    /**
     * When true, the next onResume skips its reload once and then clears the flag; set by
     * suspendRefresh and kept across recreation.
     */
    private boolean mIsSuspendRefresh;              // 是否暂停数据刷新
    private Long mMainTaskId;                           // 主任务Id
    private NewTaskListResponse mainTaskModel;          // 主任务实体
    private TaskDetailsViewModel mViewModel;            // View to ViewModel Adapter
    private FrameLayout mContainerView;
    private Handler mDelayHandler;
    private Runnable mTimeoutUpdatingAction;
    /**
     * Non-null only while a child task opened from the timeline is shown; it is the id back
     * returns to, and a second drill-down overwrites it.
     */
    private Long mParentTaskId;
    private boolean mIsMyTask;
    /**
     * True from onCreate until the end of the first onResume, so only the first load shows the
     * loading dialog.
     */
    private boolean isLaunching;          // 是否首次启动
    private static final String KEY_MSG_DATA = "MSG_DATA";// 留言数据
    private TaskTimeLineFragment mTaskTimeLineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Launch params and the view model are set up before super.onCreate so they already exist
        // if the base class calls back into overridden methods such as initView, whose
        // setupMarkAction reads mIsMyTask.
        receiveLaunchParams(savedInstanceState);
        mDelayHandler = new Handler();
        mViewModel = new TaskDetailsViewModelImpl();
        super.onCreate(savedInstanceState);
        isLaunching =true;

    }

    /**
     * 获取参数
     */
    private void receiveLaunchParams(Bundle savedInstanceState) {
        Bundle dataBundle = null;
        // Saved state takes priority over the intent; onSaveInstanceState always writes the task
        // id, the suspend flag and the list model.
        if(savedInstanceState != null) {
            dataBundle = savedInstanceState;    // 注销后调用
        } else {
            dataBundle = getIntent().getExtras();
        }
        mIsSuspendRefresh = dataBundle.getBoolean("mIsSuspendRefresh");
        mainTaskModel = (NewTaskListResponse) dataBundle.getSerializable("NewTaskListResponse");
        // An explicit id wins; without one the id is parsed from the list model, and -1 is used
        // when neither exists. Example: extras holding only a model with id "42" give mMainTaskId
        // 42.
        mMainTaskId = dataBundle.getLong(INTENT_MAIN_TASK_ID, mainTaskModel != null ? Long.parseLong(mainTaskModel.id) : -1);
        // Ownership is not written by onSaveInstanceState, so after recreation this falls back to
        // the list model's isMyTask, or false without a model.
        mIsMyTask = dataBundle.getBoolean(INTENT_IS_MYTASK, mainTaskModel != null && mainTaskModel.isMyTask());
    }

    /**
     * 尝试初始化视图
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_newtask_details);
        initTitle();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        setActionBarTitle("任务详情");
        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                handleBackAction();
            }
        });
        setupMarkAction();    // 配置标记动作
    }

    /**
     * 设置标记动作
     */
    private void setupMarkAction() {
        // Does nothing for tasks that are not the user's, so callers that need the button hidden
        // must hide it themselves.
        if(mIsMyTask) {
            setRightBtn(R.string.newtask_mark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMarkFinishConfirmDialog();
                }
            });
            // 我的任务才显示此菜单
            setRightBtnEnabled(mIsMyTask);
            setRightBtnVisibility(mIsMyTask ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 处理返回键事件
     */
    private void handleBackAction() {
        // Back inside a child task drops the timeline fragment, returns to the parent id and
        // reloads it without the loading dialog. The parent's mark button stays hidden because
        // mIsMyTask is forced to false.
        if(mParentTaskId != null) {
            // 消息列表Fragment
            Fragment fm = getSupportFragmentManager().findFragmentByTag(TaskTimeLineFragment.class.getName());
            FragmentTransaction tsa = getSupportFragmentManager().beginTransaction();
            if(fm != null) {
                tsa.remove(fm);
            }
            tsa.commit();
            // Cleared so onActivityResult stops forwarding to the removed fragment;
            // onAttachFragment sets it again when a new timeline is attached.
            mTaskTimeLineFragment = null;

            mMainTaskId = mParentTaskId;
            mParentTaskId = null;
            mIsMyTask = false;
            mViewModel.fetchCachedDataAsync(mMainTaskId, true, false);
            setupMarkAction();
            setRightBtnEnabled(false);
            setRightBtnVisibility(View.GONE);
        } else {
            finish();
        }

    }

    /**
     * 显示标记完成对话框
     */
    private void showMarkFinishConfirmDialog() {
        ConfirmDialog dlg = new ConfirmDialog(this, "标记完成", "是否将该任务标记为“已完成”？", true);
        dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                // The outcome comes back later as a TaskFinishedEvent, not from this call.
                mViewModel.markFinish(mMainTaskId);     // 进行标记动作
            }
        });
        dlg.show();
    }

    /**
     * onBackPressed | 重写父类方法
     */
    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Activity Pause回调
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideSoftkeyboard();
        // Paired with registerEventBus in onResume, so events posted while the screen is paused
        // are not delivered here.
        unregisterEventBus();
    }

    /**
     * Activity Resume回调
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();

        // Exactly one resume is skipped per suspend. Example: suspendRefresh, then onResume,
        // leaves the data as it is, and the following onResume reloads.
        if (!mIsSuspendRefresh) {
            mViewModel.fetchCachedDataAsync(mMainTaskId, true, isLaunching);
        } else {
            mIsSuspendRefresh = false;
        }
        isLaunching = false;
    }

    /**
     * View更新事件通知
     */
    public void onEventMainThread(TaskDetailUpdatingEvent event) {
        // Example: the view model's updating event shows "加载中" and, unless a changed event cancels
        // it first, dismisses the dialog after 15000 ms and toasts the timeout text.
        SimpleProgressDialog.show(this, event.shownText);
        // 触发超时任务
        final TaskDetailUpdatingEvent refEvent = event;
        // 超时任务
        mTimeoutUpdatingAction = new Runnable() {
            @Override
            public void run() {
                SimpleProgressDialog.dismiss();
                if(!StringUtils.isEmpty(refEvent.timeoutText)) {
                    showToastShort(refEvent.timeoutText);
                }
                mTimeoutUpdatingAction = null;
            }
        };
        mDelayHandler.postDelayed(mTimeoutUpdatingAction, event.waitTimeMs);
    }

    /**
     * 主任务更新
     */
    public void onEventMainThread(final TaskDetailsChangedEvent event) {
        // Cancels the pending timeout so a finished load does not later dismiss a dialog or toast
        // a timeout.
        if(mTimeoutUpdatingAction != null) {
            mDelayHandler.removeCallbacks(mTimeoutUpdatingAction);
        }
        SimpleProgressDialog.dismiss();
        // 有数据
        if(event.resultCode == 0 && event.responseModel != null) {
            // 判断是否存在子任务，如无则直接显示留言列表，否则显示子任务列表
            if(event.responseModel.subTasks.isEmpty()) {
                // 设置是否我的任务
                mIsMyTask = event.responseModel.getIsMyTask();
                // mIsMyTask is taken from the server model here, so it replaces whatever the
                // intent or a ShownMessageEvent set.
                setupMarkAction();
                showTaskTimeLineFragment(event);    // 显示任务留言列表
            } else {
                // Any sub-task means the list is shown instead of the messages, and the mark
                // button is hidden regardless of ownership.
                showSubTaskFragment(event);         // 显示子任务列表
            }
        } else {
            // 显示错误界面
            showFailView(event);
        }
    }

    private void showFailView(TaskDetailsChangedEvent event) {
    }

    /**
     * 显示子任务列表
     */
    private void showSubTaskFragment(TaskDetailsChangedEvent event) {
        // On first display the returned value is null, so the update below runs only for an
        // already added fragment; a new one receives the event data through its arguments.
        Fragment fm = showSpecFragment(SubTaskFragment.class, event);
        if(fm instanceof SubTaskFragment) {
            SubTaskFragment subTaskFragment = (SubTaskFragment)fm;
            subTaskFragment.updateView(event);  // 更新列表
        }

        setRightBtn(R.string.newtask_mark, null);
        setRightBtnEnabled(false);
        setRightBtnVisibility(View.GONE);
    }

    /**
     * 显示任务留言列表
     */
    private void showTaskTimeLineFragment(TaskDetailsChangedEvent event) {
        Fragment fm = showSpecFragment(TaskTimeLineFragment.class, event);
        if(fm instanceof TaskTimeLineFragment) {
            TaskTimeLineFragment timeLineFragment = (TaskTimeLineFragment) fm;
            // 显示信息
            timeLineFragment.shownMessages(event.responseModel);
        }
        // 非子任务且为我的任务时显示标记按钮
        if(mParentTaskId == null && mIsMyTask) {
            // Only a top-level task the user owns turns the button back on here.
            setRightBtnVisibility(View.VISIBLE);
            setRightBtnEnabled(true);
        }
    }

    /**
     * 显示特定Fragment
     */
    private Fragment showSpecFragment(Class fragmentClass, TaskDetailsChangedEvent event) {
        FragmentManager fmgr = getSupportFragmentManager();
        // Fragments are looked up with their class name as the tag, so each class is added once
        // and later calls reuse it.
        Fragment fm = fmgr.findFragmentByTag(fragmentClass.getName());
        if(fm == null) {
            FragmentTransaction tsa = fmgr.beginTransaction();
            Fragment newFgm = null;
            NewTask taskData = event.taskData;
            NewTaskDetailsModel taskModel = event.responseModel;
            try {
                // Created by reflection through the no-argument constructor; the task entity and
                // the server model go in as serializable arguments "taskData" and "taskModel".
                newFgm = (Fragment) fragmentClass.newInstance();
                Bundle args = new Bundle();
                args.putSerializable("taskData", taskData);
                args.putSerializable("taskModel", taskModel);
                newFgm.setArguments(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tsa.add(R.id.newtask_details_container, newFgm, fragmentClass.getName());
            tsa.commit();
        } else {
            showFragment(fm);   // 显示已存在的Fragment
        }
        return fm;
    }

    /**
     * 暂停刷新
     */
    public void suspendRefresh() {
        // Makes the next onResume skip its reload; see mIsSuspendRefresh.
        mIsSuspendRefresh = true;
    }

    /**
     * 标记完成事件
     */
    public void onEventMainThread(TaskFinishedEvent event) {
        // isAlreadyFinished switches straight to the finished look without a reload; a fresh
        // success also reloads the task, and a failure only shows a toast.
        if(event.isAlreadyFinished) {
            // 设置已完成状态
            setupFinishAction();
        } else {
            if(event.isSuccess) {
                setupFinishAction();    // 更新标记状态
                // 刷新列表
                mViewModel.fetchCachedDataAsync(mMainTaskId, true, false);
            } else {
                showToastLong("处理失败，请稍后重试！");
            }
        }
    }

    /**
     * 设置完成动作
     */
    private void setupFinishAction() {
        // Turns the right button into the flag icon with a no-op listener, so tapping it no longer
        // opens the confirm dialog.
        setRightBtnEnabled(true);
        setRightBtnImg(R.drawable.icon_task_flag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不需要执行任何动作
            }
        });
    }

    /**
     * Activity保存当前状态(重写父类防法)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id, suspend flag and list model are what receiveLaunchParams reads back; the parent
        // id and the ownership flag are not saved.
        outState.putLong(INTENT_MAIN_TASK_ID, mMainTaskId);
        outState.putBoolean("mIsSuspendRefresh", mIsSuspendRefresh);
        outState.putSerializable("NewTaskListResponse", mainTaskModel);
    }

    /**
     * 注册EventBus
     */
    private void registerEventBus() {
        EventBus eb = EventBus.getDefault();
        if (!eb.isRegistered(this)) {
            // 移除粘性事件
            eb.removeStickyEvent(TaskDetailsChangedEvent.class);
            eb.register(this);
        }
    }

    /**
     * 取消注册EventBus
     */
    private void unregisterEventBus() {
        // 注销
        EventBus eb = EventBus.getDefault();
        eb.unregister(this);
    }


    /**
     * onDestroy | 重写父类方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mViewModel != null) {
            // Lets the view model detach itself from the bus.
            mViewModel.destroy();
        }
    }

    /**
     * 浏览子消息事件
     */
    public void onEventMainThread(final ShownMessageEvent event) {
        // 缓存父级ID
        mParentTaskId = mMainTaskId;

        // The current id becomes the parent so back can return to it, then the child is loaded
        // with the loading dialog.
        mMainTaskId = event.taskId;
        mIsMyTask = event.isMyTask;
        mViewModel.fetchCachedDataAsync(event.taskId, true, true);
        setRightBtnEnabled(true);
        if(mIsMyTask) {
            setupMarkAction();    // 配置标记动作
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode： " + requestCode);
        // Results are forwarded to the timeline fragment tracked by onAttachFragment, if one is
        // attached.
        if(mTaskTimeLineFragment != null) {
            mTaskTimeLineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "fragment： " + fragment.getTag());
        // Keeps the timeline reference current whenever a timeline is attached, including after
        // recreation.
        if(fragment instanceof TaskTimeLineFragment) {
            mTaskTimeLineFragment = (TaskTimeLineFragment)fragment;
        }
    }


}
