/*
 * Shows a paged list of tasks for one catalog received through the intent, and hosts an overlay
 * form for creating a task in that catalog. Every list load goes through reqNewTaskListData, which
 * sends a paged request and on success saves the page to the database and merges it into the
 * adapter. Pull refresh, load-more, the filter popup, the sub-task screen's return and a
 * successful creation all lead into that call. Shared fields (currentStatus, loadCount,
 * isLoadMoreOrRefresh, isFinishTag, mHistoryStatus, isShowHistory) decide which status and page is
 * fetched next, and whether fetching moves on from ongoing tasks to history once a short ongoing
 * page arrives. The form has a first panel for the title, which can hand the title to a sub-task
 * screen, and a second panel for assignees and end time, submitted through reqCreateTask.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.common.view.togglebutton.ToggleButton;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.NewTaskDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskCreateModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskMarkReadModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskSubTasks;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import com.iflytek.voicedemo.IatDemo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务列表
 */
public class NewTaskListActivity extends BaseActivity implements NewTaskListAdapter.HistoryOnClickListener {
    private static final String TAG = NewTaskListActivity.class.getSimpleName();
    /**
     * Pull-to-refresh list whose refresh and load-more callbacks are wired in initAdapterData;
     * ll_list_empty is shown in its place while the adapter is empty.
     */
    @ViewInject(R.id.xlistview)
    private XListView xlistview;
    private NewTaskListAdapter mAdapter;
    /**
     * Catalog passed in as the "model" extra. Its catalogId goes into every list and create
     * request, a count of "0" skips the first load, and catalogId "1" hides the add-task entry.
     */
    private NewTaskCatalogResponse newTaskCatalogResponse;
    @ViewInject(R.id.bt_cancel)
    private Button bt_cancel;
    @ViewInject(R.id.bt_cancel2)
    private Button bt_cancel2;
    @ViewInject(R.id.bt_previous)
    private Button bt_previous;
    @ViewInject(R.id.bt_next)
    private Button bt_next;
    @ViewInject(R.id.ll_list_empty)
    private LinearLayout ll_list_empty;
    @ViewInject(R.id.ll_add_task)
    private LinearLayout ll_add_task;
    @ViewInject(R.id.personContentView)
    private PersonContentView personContentView;
    @ViewInject(R.id.ll_add_task_layout)
    private LinearLayout ll_add_task_layout;
    /**
     * Injected with the same view id as et_task_content2, so both fields refer to the same view.
     */
    @ViewInject(R.id.et_task_content2)
    private EditTextControlView et_task_content;
    @ViewInject(R.id.bt_submit)
    private Button bt_submit;
    @ViewInject(R.id.tb_switch)
    private ToggleButton tb_switch;
    @ViewInject(R.id.ll_first)
    private LinearLayout ll_first;
    @ViewInject(R.id.ll_second)
    private LinearLayout ll_second;
    @ViewInject(R.id.tv_task_content)
    private TextView tv_task_content;
    @ViewInject(R.id.et_task_content2)
    private EditTextControlView et_task_content2;
    /**
     * Passed as the sub-task list when reqCreateTask runs from the submit button.
     */
    private List<NewTaskSubTasks> subTasksList = new ArrayList<NewTaskSubTasks>();
    private IndexControlView timeSelector;
    /**
     * Replaced by the person picker's value list each time submit is pressed.
     */
    private List<String> toUserIds = new ArrayList<String>();
    /**
     * Tomorrow at this moment, passed through DateUtils.dateRounding; used as the first end time
     * shown in the form.
     */
    private Date defaultEndTime;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.iv_time)
    private ImageView iv_time;
    /**
     * End time of the task being built. It starts as defaultEndTime and changes only when pickTime
     * accepts a date at least one minute ahead. The cancel methods do not reset it, so the next
     * form starts from the last accepted time.
     */
    private Date finishTime;
    @ViewInject(R.id.view_dismiss)
    private View view_dismiss;
    private boolean isFinishTag = true;
    /**
     * Chooses how a successful list response is merged. True appends the page to the adapter's
     * current list (load-more and history); false replaces the list with the page. It is set back
     * to false after each successful response.
     */
    private boolean isLoadMoreOrRefresh = false;
    /**
     * Status string of the last list request. Pull refresh and load-more reuse it. It becomes the
     * history value when the ongoing list runs out, so later load-more calls page through history.
     */
    private String currentStatus;
    /**
     * Tracks the move to history. It is hiddenHistory after a filter choice or a pull refresh, and
     * refresh once ongoing tasks are exhausted and history may be fetched. It becomes loadMore
     * when reqHistoryData has requested the first history page.
     */
    private HistoryStatus mHistoryStatus = HistoryStatus.loadMore;
    /**
     * Allows the ongoing list to roll over into history. Only "all" and pull refresh set it to
     * true; the specific filters set it to false.
     */
    private boolean isShowHistory = true;
    /**
     * Page number sent in the PAGING extend as "loadCount-pageSize"; for example, 3 with pageSize
     * 20 sends "3-20". Clearing loads reset it to 1. The switch to history sets it to 0, so the
     * next load-more increments it to page 1 of history.
     */
    private int loadCount = 1;
    private int pageSize = 20;
    /**
     * Voice input bound to the title EditText; the voice button starts it.
     */
    IatDemo iatDemo;

    @Override
    public void initView() {
        // ViewUtils.inject must run after setContentView so that the @ViewInject fields find their
        // views; initTitle and initData depend on them.
        setContentView(R.layout.activity_newtask_list);
        ViewUtils.inject(this);
        initTitle();
        initData();
    }

    @Override
    protected void onResume() {
        // Re-evaluates the submit button colours when returning, for example from the contact
        // picker, and redraws the list.
        super.onResume();
        isBtSubmitClick();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 提交按钮是否可点击
     */
    private void isBtSubmitClick() {
        // Changes only colours and leaves the button clickable; the submit branch of clickMethod
        // still does the actual validation. The new_task_click colours are used while either the
        // assignee list or the content is empty, and gray on white once both are filled.
        if (personContentView.getPersonValueList().size() == 0 || et_task_content2.getText().length() == 0) {
            bt_submit.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.new_task_click));
            bt_submit.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.new_task_text_click));
        } else {
            bt_submit.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.gray));
            bt_submit.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
        }
    }

    private void initTitle() {
        // The back arrow finishes the activity. The filter icon first closes any open form and
        // then shows the status popup anchored to rl_root.
        setActionBarTitle(R.string.new_task_title);
        setActionBarBackListener(new OnActionBarBackListener() {

            @Override
            public void onBack(MenuItem item) {
                finish();
            }
        });
        setRightBtnImg(R.drawable.icon_task_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCreateTask();
                morePopupWindow = getMorePopWindow(NewTaskListActivity.this, findViewById(R.id.rl_root));
            }
        });
        et_task_content.getVoice().setVisibility(View.VISIBLE);
    }

    private void initData() {
        // getDimension returns pixels, which are truncated to int before being passed to the
        // custom view's setTextSize.
        et_task_content2.setTextSize((int) getResources().getDimension(R.dimen.sp_size_1));
        // 获取上一界面对象
        newTaskCatalogResponse = (NewTaskCatalogResponse) getIntent().getSerializableExtra("model");
        // 语音识别
        iatDemo = new IatDemo(this, et_task_content.getEditText());
        // The recognizer is initialised once here; each tap on the voice button cancels and then
        // starts it again.
        iatDemo.onCreate(null);
        et_task_content.getVoice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iatDemo.cancel();
                iatDemo.start();
            }
        });
        // 时间控件
        timeSelector = new IndexControlView(this);
        // For example, if DateUtils.dateRounding rounds to the start of a day, a call at 15:20
        // gives tomorrow 00:00 here. The form shows only the year-month-day.
        defaultEndTime = DateUtils.dateRounding(DateUtils.addDay(new Date(), 1));
        finishTime = defaultEndTime;
        tv_time.setText(DateUtils.formatYearMonthDay(finishTime));
        // 创建子任务 toggleButton选中
        tb_switch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Switching the toggle on with an empty title only shows a toast; the toggle still
                // stays on, and bt_next checks the title again.
                if (on) {
                    String content = et_task_content.getEditText().getText().toString();
                    if (StringUtils.isEmpty(content)) {
                        WepiToastUtil.showShort(NewTaskListActivity.this,
                                getString(R.string.new_task_content_empty));
                    }
                }
            }
        });
        // 防止穿透
        ll_add_task_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on the form overlay from reaching the list
                // underneath.
                return true;
            }
        });
        ll_add_task_layout.setVisibility(View.GONE);
        ll_second.setVisibility(View.GONE);
        // For catalog "1" the add-task entry is hidden, so no form can be opened from the list.
        if ("1".equalsIgnoreCase(newTaskCatalogResponse.catalogId)) {
            ll_add_task.setVisibility(View.GONE);
        }
        setTextChangedListener();
        initAdapterData();
        isShowHistory = true;
        // A catalog count of "0" skips the first request, so the empty view shows until the user
        // refreshes.
        if (!"0".equalsIgnoreCase(newTaskCatalogResponse.count)) {
            reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.ongoing.value, true);
        }
        isShowMask();
    }

    /**
     * 是否显示蒙版
     */
    private void isShowMask() {
        // The preference defaults to "Y", so the mask screen opens until something else stores
        // another value under NEW_TASK_MASK_LIST; this activity only reads it.
        String isShowMaskList = DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao()
                .getStringValue("NEW_TASK_MASK_LIST", 0L, "", "Y");
        if ("Y".equalsIgnoreCase(isShowMaskList)) {
            Intent intent = new Intent(this, NewTaskMaskActivity.class);
            intent.putExtra("type", "NEW_TASK_MASK_LIST");
            startActivity(intent);
        }
    }

    private void setTextChangedListener() {
        et_task_content.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors isBtSubmitClick for the next button: the click colours while the title
                // is empty, gray on white once any text is present.
                if (editable.length() == 0) {
                    bt_next.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.new_task_click));
                    bt_next.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.new_task_text_click));
                } else {
                    bt_next.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.gray));
                    bt_next.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
                }
            }
        });
        // Every edit of the second-panel content recomputes the submit button colours.
        et_task_content2.setWepiTextWatcher(new EditTextControlView.WepiTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isBtSubmitClick();
            }
        });
    }

    private void initAdapterData() {
        // The adapter starts with an empty list; reqNewTaskListData later reads and replaces it
        // through getNewDataSource and changeDataSource.
        List<NewTaskListResponse> modelList = new ArrayList<NewTaskListResponse>();
        mAdapter = new NewTaskListAdapter(this);
        mAdapter.setHistoryOnClickListener(this);
        xlistview.setAdapter(mAdapter);
        mAdapter.changeDataSource(modelList);
        mAdapter.notifyDataSetChanged();
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);
        xlistview.setEmptyView(ll_list_empty);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // isFinishTag lets only one refresh or load-more run at a time. It is set back to
                // true when the list response arrives or the list request fails.
                if (isFinishTag) {
                    isLoadMoreOrRefresh = false;
                    isFinishTag = false;
                    // After an ongoing list has rolled into history, a pull refresh restarts from
                    // ongoing with history allowed again. After a filter choice (hiddenHistory) it
                    // keeps the filtered status instead; for example, "finish" stays "finish".
                    if (mHistoryStatus != HistoryStatus.hiddenHistory) {
                        isShowHistory = true;
                        mHistoryStatus = HistoryStatus.hiddenHistory;
                        currentStatus = NewTaskStatus.ongoing.value;
                    }
                    refreshNewTaskData(currentStatus, true);
                }
            }

            @Override
            public void onLoadMore() {
                if (isFinishTag) {
                    isLoadMoreOrRefresh = true;
                    isFinishTag = false;
                    // The page is incremented before the request. For example, after page 1 of
                    // ongoing a load-more asks for "2-20". Right after the switch to history,
                    // loadCount is 0, so this asks for "1-20" of history.
                    loadCount++;
                    refreshNewTaskData(currentStatus, false);
                }
            }

            @Override
            public void onScroll() {
            }
        });
    }

    private void refreshNewTaskData(String NewTaskTatus, boolean isClearData) {
        // Converts the status string back to a number so the matching NewTaskStatus value is
        // requested. Values outside 0 to 3 match no case and send no request.
        switch (StringUtils.getInteger(NewTaskTatus)) {
            case 0:
                reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.ongoing.value, isClearData);// 进行中
                break;
            case 1:
                reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.finish.value, isClearData);// 已完成
                break;
            case 2:
                reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.timeout.value, isClearData);// 已超时
                break;
            case 3:
                reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.history.value, isClearData);// 历史
                break;
        }
    }

    /**
     * 更多菜单PopWindow
     *
     * @param context
     * @param parent
     * @return
     */
    private PopupWindow getMorePopWindow(Context context, View parent) {

        // Closes any popup still showing, so that only one is on screen.
        dismissMorePopWindow();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_newtask_popwindow, null, false);
        PopupWindow popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // On Android a background drawable is needed for setOutsideTouchable to dismiss the popup
        // when the user taps outside it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // The left edge is placed at the screen width minus dip_spacing_4, and the top at the
        // action bar height plus SystemUtils.getActivityDisplayHeight.
        int x = Config.DEV_WIDTH - getResources().getDimensionPixelSize(R.dimen.dip_spacing_4);
        int y = getSupportActionBar().getHeight() + SystemUtils.getActivityDisplayHeight(this);
        popWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
        Button bt_task_all = (Button) view.findViewById(R.id.bt_task_all);
        Button bt_task_ongoing = (Button) view.findViewById(R.id.bt_task_ongoing);
        Button bt_task_timeout = (Button) view.findViewById(R.id.bt_task_timeout);
        Button bt_task_finish = (Button) view.findViewById(R.id.bt_task_finish);
        bt_task_all.setOnClickListener(popWindowListener);
        bt_task_ongoing.setOnClickListener(popWindowListener);
        bt_task_timeout.setOnClickListener(popWindowListener);
        bt_task_finish.setOnClickListener(popWindowListener);
        return popWindow;
    }

    private void dismissMorePopWindow() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }

    }

    private PopupWindow morePopupWindow;
    /**
     * Each choice sets hiddenHistory so a later pull refresh keeps the chosen status, and each
     * reloads from page 1. Only "all" keeps isShowHistory true, so only the "all" view of ongoing
     * tasks can roll into history. isLoadMoreOrRefresh is left as is, which after a completed load
     * is false, so the page replaces the list.
     */
    private View.OnClickListener popWindowListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_task_all:// 全部
                    mHistoryStatus = HistoryStatus.hiddenHistory;
                    isShowHistory = true;
                    reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.ongoing.value, true);
                    dismissMorePopWindow();
                    break;
                case R.id.bt_task_ongoing:// 进行中
                    mHistoryStatus = HistoryStatus.hiddenHistory;
                    isShowHistory = false;
                    reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.ongoing.value, true);
                    dismissMorePopWindow();
                    break;
                case R.id.bt_task_finish:// 已完成
                    mHistoryStatus = HistoryStatus.hiddenHistory;
                    isShowHistory = false;
                    reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.finish.value, true);
                    dismissMorePopWindow();
                    break;
                case R.id.bt_task_timeout:// 已超时
                    mHistoryStatus = HistoryStatus.hiddenHistory;
                    isShowHistory = false;
                    reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.timeout.value, true);
                    dismissMorePopWindow();
                    break;
            }
        }
    };

    /**
     * 创建任务
     */
    private void reqCreateTask(List<NewTaskSubTasks> subTasksList, List<String> toUserIds) {
        // 请求数据
        Request request = new Request();
        // Service code for task creation. The request also carries the catalog, the title, the
        // assignees, the sub-task list, the end time, and the user and company read from shared
        // preferences.
        request.setServiceCode(460011);
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        NewTaskCreateModel model = new NewTaskCreateModel();
        long currTime = System.currentTimeMillis();// 获取当前时间戳
        // Adds the current second-of-minute and millisecond to the chosen end time. For example,
        // if now is 37.250 s past a minute, currTime / 1000 % 60 * 1000 gives 37000 and currTime %
        // 1000 gives 250, so 37250 ms is added to finishTime.
        long newTime = finishTime.getTime() + currTime / 1000 % 60 * 1000 + currTime % 1000;
        model.setCatalogId(newTaskCatalogResponse.catalogId);
        // The title comes from et_task_content, which is the same view as the second-panel content
        // field.
        model.setTitle(et_task_content.getEditText().getText().toString());
        model.setDesc("");
        model.setEndTime(String.valueOf(newTime));
        model.setFromUserId(userId);
        model.setCompanyId(companyId);
        model.setToUserIds(toUserIds);
        model.setSubTasks(subTasksList);
        request.putParam(model);
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(NewTaskListActivity.this, true);
            }

            @Override
            public Object doInBackground(Object... obj) {
                return requestMessage((Request) obj[0]);
            }

            @Override
            public void onPostExecute(Object obj) {
                Response resp = (Response) obj;
                // On success the form is closed and cleared, and the ongoing list reloads from
                // page 1. A non-null error response shows the mapped error text, and a null
                // response shows a generic failure toast.
                if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    WepiToastUtil.showShort(NewTaskListActivity.this, "创建任务成功");
                    cancelCreateTask();
                    reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.ongoing.value, true);
                } else if (resp != null) {
                    WepiToastUtil.showLong(NewTaskListActivity.this,
                            getErrorMsg(NewTaskListActivity.this, resp.getResultCode()));
                } else {
                    WepiToastUtil.showLong(NewTaskListActivity.this, "创建任务失败");
                }
                // Dismissed after every branch; onError only dismisses the dialog and shows no
                // message.
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                SimpleProgressDialog.dismiss();
            }
        });
    }

    /**
     * 获取任务列表信息
     */
    private void reqNewTaskListData(String catalogId, final String status, final boolean isClearData) {
        xlistview.setRefreshTime(DateUtils.getCurrentDateTimeYmdHms());
        // Set before the request is sent, so a failed request still changes the status that the
        // next refresh or load-more uses.
        currentStatus = status;
        if (isClearData) {
            // Only clearing loads reset the page. The load-more path depends on loadCount having
            // already been incremented by the caller.
            loadCount = 1;
        }
        // 请求数据
        Request request = new Request();
        request.setServiceCode(460013);
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        final NewTaskListModel model = new NewTaskListModel(userId, companyId, catalogId, status);
        request.putParam(model);

        // Page request in the form "page-size"; for example, a clearing load sends "1-20".
        request.setExtend("PAGING", loadCount + "-" + pageSize);
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(NewTaskListActivity.this, true);
            }

            @Override
            public Object doInBackground(Object... obj) {
                return requestMessage((Request) obj[0]);
            }

            @Override
            public void onPostExecute(Object obj) {
                Response resp = (Response) obj;
                boolean isAutoReqHistory = false;
                if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    List<NewTaskListResponse> modelList = (List<NewTaskListResponse>) resp.getResultList();
                    // 保存到数据库
                    save2Database(modelList);
                    // 更新Adapter
                    List<NewTaskListResponse> adapterList = mAdapter.getNewDataSource();
                    // Clearing loads empty the adapter's current list before the new page is
                    // merged.
                    if (isClearData) {
                        adapterList.clear();
                    }
                    if (isLoadMoreOrRefresh) {
                        adapterList.addAll(modelList);
                        // A page shorter than pageSize means ongoing tasks are exhausted. For
                        // example, with 25 ongoing tasks, page 2 returns 5 (fewer than 20). The
                        // last shown item is then flagged so the adapter offers history, and
                        // paging restarts at history page 0.
                        if (modelList.size() < pageSize
                                && NewTaskStatus.ongoing.value.equalsIgnoreCase(currentStatus)
                                && isShowHistory) {
                            if (adapterList.size() > 0) {
                                adapterList.get(adapterList.size() - 1).isShowHistory = true;
                            }
                            mHistoryStatus = HistoryStatus.refresh;
                            currentStatus = NewTaskStatus.history.value;
                            loadCount = 0;
                        }
                        // In append mode the adapter receives its own list, which has been
                        // extended with the new page.
                        mAdapter.changeDataSource(adapterList);
                    } else {
                        // This does the same exhausted-ongoing check on a refresh. currentStatus
                        // moves to history here, so a later load-more continues with history
                        // paging; history may also be fetched through reqHistoryData, either
                        // automatically or from the adapter's history click.
                        if (modelList.size() < pageSize
                                && NewTaskStatus.ongoing.value.equalsIgnoreCase(currentStatus)
                                && isShowHistory) {
                            mHistoryStatus = HistoryStatus.refresh;
                            currentStatus = NewTaskStatus.history.value;
                            loadCount = 0;
                            // The last ongoing task carries the history flag. With no ongoing
                            // tasks in a catalog whose count is not "0", a placeholder with id
                            // "-1" is added instead and history is requested automatically after
                            // this callback.
                            if (modelList.size() > 0) {
                                modelList.get(modelList.size() - 1).isShowHistory = true;
                            } else if (!"0".equalsIgnoreCase(newTaskCatalogResponse.count)) {
                                NewTaskListResponse n = new NewTaskListResponse();
                                n.id = "-1";
                                modelList.add(n);
                                adapterList.addAll(modelList);
                                isAutoReqHistory = true;
                            }
                        }
                        // In refresh mode the adapter's list becomes just this page, plus the
                        // placeholder if one was added.
                        mAdapter.changeDataSource(modelList);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Every successful load also closes and clears the create form.
                    cancelCreateTask();
                    isLoadMoreOrRefresh = false;
                } else if (resp != null) {
                    WepiToastUtil.showLong(NewTaskListActivity.this,
                            getErrorMsg(NewTaskListActivity.this, resp.getResultCode()));
                }
                SimpleProgressDialog.dismiss();
                // Restored after every response, success or not, so the list can accept the next
                // pull refresh or load-more.
                isFinishTag = true;
                xlistview.stopLoadMore();
                xlistview.stopRefresh();
                // Runs after the guards are reset. mHistoryStatus is refresh at this point, so
                // reqHistoryData appends history page 1 after the placeholder.
                if (isAutoReqHistory) {
                    reqHistoryData();
                }
            }

            @Override
            public void onError(Exception e) {
                SimpleProgressDialog.dismiss();
                isFinishTag = true;
                xlistview.stopLoadMore();
                xlistview.stopRefresh();
            }
        });

    }

    /**
     * 请求已办为已查看
     *
     * @param taskId
     */
    private void reqMarkReadTask(String taskId) {
        // 请求数据
        Request request = new Request();
        // Service code for marking a task as read. The request is sent without a progress dialog,
        // and its response and errors are ignored.
        request.setServiceCode(460016);
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        NewTaskMarkReadModel model = new NewTaskMarkReadModel(userId, companyId, taskId);
        request.putParam(model);
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... obj) {
                return requestMessage((Request) obj[0]);
            }

            @Override
            public void onPostExecute(Object obj) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Status codes sent to the list service and matched by the numeric switch in
     * refreshNewTaskData; history ("3") is reached only through the ongoing rollover.
     */
    private enum NewTaskStatus {
        ongoing("0"),
        finish("1"),
        timeout("2"),
        history("3");
        String value;

        NewTaskStatus(String value) {
            this.value = value;
        }
    }

    /**
     * 保存最新数据到数据库
     */
    private void save2Database(List<NewTaskListResponse> modelList) {
        // Each received page is passed to NewTaskDao together with the logged-in user and company
        // ids read from shared preferences.
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        NewTaskDao newTaskDao = DatabaseManager.getInstance().getDaoSession().getNewTaskDao();
        newTaskDao.saveWithNewTaskListResponse(modelList, userId, companyId);
    }

    /**
     * 日期时间选择器
     */
    private void pickTime() {
        // Any open selector is dismissed before it is shown again. The picker starts at
        // finishTime, or at tomorrow rounded if finishTime is null.
        timeSelector.dismissView();
        Date date = finishTime != null ? finishTime : DateUtils.dateRounding(DateUtils.addDay(new Date(), 1));
        timeSelector.show(new IndexControlView.OnDatePickerListener() {
            @Override
            public void onResult(Date selectedDate) {
                Log.d(TAG, selectedDate.toString());
                // Rejects dates less than one minute ahead. For example, at 10:00:00 a pick of
                // 10:00:30 gives 30000 ms, which is below 60000, so a toast shows and finishTime
                // stays unchanged.
                if (selectedDate.getTime() - new Date().getTime() <
                        60000L) { // 当前时间加1分钟
                    WepiToastUtil.showLong(NewTaskListActivity.this, "任务结束时间不能小于当前时间");
                } else {
                    finishTime = selectedDate;
                    tv_time.setText(DateUtils.formatYearMonthDay(finishTime));
                    ll_time.setVisibility(View.VISIBLE);
                }
            }
        }, date, "yyyy-MM-dd HH:mm", "任务结束");
    }

    /**
     * 编辑主任务信息
     */
    private void editTaskView() {
        // Opens the form straight on the second panel (assignees and end time) and focuses its
        // content field; the action bar is hidden while the form is open.
        showActionBar(false);
        ll_first.setVisibility(View.GONE);
        ll_second.setVisibility(View.VISIBLE);
        ll_add_task_layout.setVisibility(View.VISIBLE);
        showSoftkeyboard(et_task_content2.getEditText());
    }

    /**
     * 显示新建任务界面
     */
    private void submitCreateTask() {
        // Shows the overlay without changing which panel is visible.
        showActionBar(false);
        ll_add_task_layout.setVisibility(View.VISIBLE);
        showSoftkeyboard(et_task_content.getEditText());
    }

    /**
     * 取消编辑任务
     */
    private void cancelEditTask() {
        // Closes the form with both panels hidden and clears the content, the people and the
        // toggle. The shown date becomes finishTime's date again.
        showActionBar(true);
        hideSoftkeyboard();
        ll_first.setVisibility(View.GONE);
        ll_second.setVisibility(View.GONE);
        et_task_content2.getEditText().setText("");
        ll_add_task_layout.setVisibility(View.GONE);
        personContentView.resetData();
        tv_time.setText(getString(R.string.new_task_deadline));
        tv_time.setText(DateUtils.formatYearMonthDay(finishTime));
        tb_switch.setToggleOff();
    }

    /**
     * 取消新建任务
     */
    private void cancelCreateTask() {
        // Differs from cancelEditTask only in leaving the first panel visible and clearing through
        // et_task_content. Successful list loads and the filter icon also call it.
        showActionBar(true);
        hideSoftkeyboard();
        ll_first.setVisibility(View.VISIBLE);
        ll_second.setVisibility(View.GONE);
        et_task_content.getEditText().setText("");
        ll_add_task_layout.setVisibility(View.GONE);
        personContentView.resetData();
        tv_time.setText(getString(R.string.new_task_deadline));
        tv_time.setText(DateUtils.formatYearMonthDay(finishTime));
        tb_switch.setToggleOff();
    }

    /**
     * 显示取消弹出框
     */
    private void showCancelDialog() {
        // Closes at once only when the content, the people list and the deadline text are all at
        // their empty state; otherwise a confirmation dialog must be accepted before the form
        // closes.
        String content = et_task_content2.getEditText().getText().toString();
        boolean isNoPerson = personContentView.isEmptyPersonList();
        String time = tv_time.getText().toString();
        if ("".equalsIgnoreCase(content) && isNoPerson && getString(R.string.new_task_deadline).equalsIgnoreCase(time)) {
            cancelEditTask();
        } else {
            final ConfirmDialog mDialog = new ConfirmDialog(this, getString(R.string.tips),
                    getString(R.string.new_task_cancel_create), true);
            mDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
                @Override
                public void onResult() {
                    cancelEditTask();
                }
            });
            mDialog.show();
        }
    }

    @OnClick({R.id.bt_cancel, R.id.bt_cancel2, R.id.bt_next, R.id.ll_add_task, R.id.view_dismiss, R.id.ll_time,
            R.id.iv_time, R.id.bt_previous, R.id.bt_submit, R.id.personContentView})
    public void clickMethod(View v) {
        // Every click handled here hides the keyboard first.
        hideSoftkeyboard();
        switch (v.getId()) {
            case R.id.ll_add_task:// 新增任务编辑框
                editTaskView();
                break;
            case R.id.view_dismiss:// 取消新建任务
                if (et_task_content2.getEditText().toString().length() != 0) {
                    showCancelDialog();
                }
                break;
            case R.id.bt_cancel:// 取消新建任务
            case R.id.bt_cancel2:// 取消新建任务
                showCancelDialog();
                break;
            case R.id.bt_submit:// 提交新建任务
                // Content is checked before assignees, so when both are missing only the content
                // message is shown.
                toUserIds = personContentView.getPersonValueList();
                if (StringUtils.isEmpty(et_task_content2.getText().toString())) {
                    WepiToastUtil.showShort(this, getString(R.string.new_task_content_empty));
                } else if (toUserIds.size() == 0) {
                    WepiToastUtil.showShort(this, getString(R.string.new_task_choose_person));
                } else {
                    NewTaskSubTasks newTaskSubTasks = new NewTaskSubTasks();
                    newTaskSubTasks.setTitle(et_task_content.getText().toString());
                    newTaskSubTasks.setDesc("");
                    newTaskSubTasks.setEndTime(String.valueOf(System.currentTimeMillis()));
                    newTaskSubTasks.setToUserIds(toUserIds);
                    reqCreateTask(subTasksList, toUserIds);// 请求创建任务
                }
                break;
            case R.id.bt_next:// 下一步
                if (StringUtils.isEmpty(et_task_content.getEditText().getText().toString())) {
                    WepiToastUtil.showShort(this, getString(R.string.new_task_content_empty));
                } else {
                    // With the toggle on, the title goes to SubTaskListActivity under request code
                    // 100 and the inline form is reset; onActivityResult then reloads the list.
                    if (tb_switch.isToggleOn()) {
                        String content = et_task_content.getEditText().getText().toString();
                        Intent intent = new Intent(this, SubTaskListActivity.class);
                        intent.putExtra("NewTaskCatalogResponse", newTaskCatalogResponse);
                        intent.putExtra("content", content);
                        startActivityForResult(intent, 100);
                        cancelCreateTask();
                    } else {
                        ll_first.setVisibility(View.GONE);
                        ll_second.setVisibility(View.VISIBLE);
                        // The first panel slides out and the second slides in. The bt_previous
                        // branch uses the opposite direction flag to reverse the slide.
                        ll_first.setAnimation(AnimationUtils.makeOutAnimation(NewTaskListActivity.this, true));
                        ll_second.setAnimation(AnimationUtils.makeInAnimation(NewTaskListActivity.this, true));
                        tv_task_content.setText(et_task_content.getEditText().getText().toString());
                    }
                }
                break;
            case R.id.ll_time:// 时间选择
            case R.id.iv_time:// 时间选择
                pickTime();
                break;
            case R.id.personContentView:// 人员界面
                personContentView.goContact();
                break;
            case R.id.bt_previous:// 上一步
                ll_first.setVisibility(View.VISIBLE);
                ll_second.setVisibility(View.GONE);
                ll_first.setAnimation(AnimationUtils.makeInAnimation(NewTaskListActivity.this, false));
                ll_second.setAnimation(AnimationUtils.makeOutAnimation(NewTaskListActivity.this, false));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the activity leaves the foreground.
        hideSoftkeyboard();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, even while the form overlay is open.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result from the sub-task screen, including a cancel, reloads the ongoing list
            // from page 1.
            case 100:
                reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.ongoing.value, true);
                break;
        }
    }

    @Override
    public void OnClick(boolean isOnClick) {
        // The adapter's history entry triggers the same history fetch used automatically after an
        // empty ongoing list.
        reqHistoryData();
    }

    private void reqHistoryData() {
        // Proceeds only in the refresh state and moves to loadMore at once, so repeated taps
        // cannot request history page 1 twice. The page is appended (append mode, no clearing),
        // and later load-more calls continue from page 2.
        if (mHistoryStatus == HistoryStatus.refresh) {
            mHistoryStatus = HistoryStatus.loadMore;
            isLoadMoreOrRefresh = true;
            loadCount = 1;
            reqNewTaskListData(newTaskCatalogResponse.catalogId, NewTaskStatus.history.value, false);
        }
    }

    /**
     * 历史状态切换
     */
    private enum HistoryStatus {
        hiddenHistory(0),
        refresh(1),
        loadMore(2),
        stopLoadMore(3);
        int value;

        HistoryStatus(int value) {
            this.value = value;
        }
    }
}
