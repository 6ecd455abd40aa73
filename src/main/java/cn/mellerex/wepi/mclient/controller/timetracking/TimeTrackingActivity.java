/*
 * Shows the signed-in user's memos for one selected day, read from the local memo table, above a
 * seven-column grid that switches between a week strip and a month calendar. The selected day
 * lives in dayStart and dayEnd (that day at 00:00 and 23:59), the week in dates, toDay and dayNum,
 * and the calendar offsets in jumpMonth and jumpWeek. Swipes, grid taps, a finished delete,
 * onResume and a server sync all rewrite these fields, re-run the same overlap query and swap
 * between the list and the empty-state image. onResume re-reads the local table and, on a first
 * load or when a stored per-user value is not "Y", fetches memos from the server, replaces the
 * local table, schedules reminders and refreshes the screen on the UI thread. Tapping a memo opens
 * its detail screen, a built-in module screen or an app screen after a subscription check, and a
 * long press deletes it on the server before removing it locally.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.AbPopupWindow;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.dotogether.DotogetherDetailActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.shortcut.SIMenuActivity;
import cn.mellerex.wepi.mclient.controller.task.TaskDetailsActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmMG;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SiAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.MemoModel;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.utils.ArrayUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener, CurtainPanel state listener and grid item-click listener, so
 * swipes, curtain toggles and cell taps all land on methods of this class and update the same
 * selection fields.
 */
public class TimeTrackingActivity extends BaseActivity implements
        CurtainPanel.OnCurtainChangeListener, GestureDetector.OnGestureListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "TimeTrackingActivity";
    private ViewFlipper flipper = null;
    private GestureDetector gestureDetector = null;
    private CalendarView calV = null;
    private WeekAdapter weekAdapter = null;
    private GridView gridView = null;
    /**
     * Static, so the offset outlives this activity instance and is reused by the next one in the
     * same process; month swipes and month-cell taps change it by one, while week swipes and week
     * taps set it to the marked month minus month_c.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
    /**
     * Static week offset handed to every new WeekAdapter; only week-view flings move it, by one
     * per swipe, and grid taps leave it as it is.
     */
    private static int jumpWeek = 0;
    /**
     * Half the device width when DensityUtil has a width, else 180; on a 1080-pixel-wide screen a
     * fling must travel more than 540 pixels. As a static constant it is fixed when the class is
     * first loaded, and onFling applies it to vertical swipes as well.
     */
    private static final int FLING_MIN_DISTANCE = DensityUtil.DEVICE_WIDTH > 0 ?
            (int) (DensityUtil.DEVICE_WIDTH * 0.5) : 180; // 最小滑动显示下一页面的距离
    /**
     * Thirty percent of the device height when known, else 80; on a 1920-pixel-tall screen the
     * swipe needs a speed above 576 pixels per second along its own axis.
     */
    private static final int FLING_MIN_VELOCITY = DensityUtil.DEVICE_HEIGHT > 0 ?
            (int) (DensityUtil.DEVICE_HEIGHT * 0.3) : 80; // 最小滑动显示下一页面的速度
    private ListView vTimeTracking_lv;
    private RelativeLayout headLayout;
    private ImageView vNotdata_tv;
    private RelativeLayout barTimetrackingLayout;
    private TimeTrackingListAdapter timeTrackingListAdapter;
    /**
     * year_c, month_c and day_c start as today's parts. month_c and day_c are never reassigned
     * after the constructor, so jumpMonth is always computed against the launch month, while
     * year_c is replaced by the year of the day reached through week swipes and week taps.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private int headHeight;
    private ImageView mDragView;
    /**
     * True while the month calendar is the grid's adapter, false for the week strip; only
     * onStateChange writes it, and it decides which adapter deletes, flings and week taps leave in
     * the grid.
     */
    private volatile boolean isopen;
    private String currentDate = "";
    private Memo dialogMemo1;
    private String delect_id;
    /**
     * Unpadded pattern: formatting gives month 3 and day 7 as "3" and "7", which the constructor
     * splits into integers and which setListUI uses for the first title and query window.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    private final String YMD = "yyyy-MM-dd HH:mm";
    boolean isRun = false;
    /**
     * The selected day as "year-month-day 23:59"; together with dayStart (the same day at 00:00)
     * it bounds every memo query, and the "+" button, the popup's memo entry and the detail intent
     * take their date from it.
     */
    private String dayEnd;
    private String dayStart;
    /**
     * Anchor for week navigation: after any navigation it holds dates[1], and week swipes compute
     * the next or previous week from it.
     */
    private String toDay;
    /**
     * Null until the first swipe or tap; afterwards it holds the day strings of the shown week,
     * indexed by the weekday number kept in dayNum.
     */
    private String[] dates;
    private int dayNum;// 这是当前日是星期几
    private String[] weekDay;// 这是当前日所在周的所有天;
    private static final int GET_SCHEDULE_DATA_MONTH = -3;

    /**
     * 用户id
     */
    private String userId;
    private String companyId;

    private static final int GETUSERDETAIL = 0;

    /**
     * Runs before any view exists, so it only fills date fields from the clock; these seed the
     * first CalendarView and WeekAdapter built in intUI.
     */
    public TimeTrackingActivity() {
        // 以当前日期初始化年月日及所在周
        Date date = new Date();
        currentDate = sdf.format(date);
        // currentDate is in the unpadded form, so splitting on "-" gives year, month and day as
        // plain integers with no leading zeros to strip.
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        toDay = currentDate;
        dayNum = DateUtils.getWeek(date);
        // When getWeek reports 0, the week is built from the date that getWeekByNum(date, 2)
        // returns rather than from getCurrentWeekDays; onItemClick takes the same shifted lookup
        // for a tap in the grid's first column.
        if (DateUtils.getWeek(date) == 0) {
            weekDay = DateUtils.getWeekDays(DateUtils.getWeekByNum(date, 2));
        } else {
            weekDay = DateUtils.getCurrentWeekDays();
        }
    }

    /**
     * The layout must be set before intUI, whose findViewById calls would otherwise find nothing.
     * userId read here is the key under which onResume and saveMemosFromServer store per-user
     * flags, and the memo rows inserted on sync carry it.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_timetracking);
        // 初始化用户
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

        intUI();
        UmengEventConfig.collectUmengClickEvent(this, "F_060");
    }


    /**
     * Builds the views in a fixed order: initMainContainerView must create gridView and mDragView
     * before either adapter is attached, and setListUI needs vTimeTracking_lv and also sets
     * dayStart and dayEnd to today.
     */
    private void intUI() {
        vNotdata_tv = (ImageView) findViewById(R.id.not_data_tv);
        barTimetrackingLayout = (RelativeLayout) findViewById(R.id.bar_timetracking_layout);
        // The detector reports flings to onFling; both onTouchEvent and the grid's touch listener
        // feed it events.
        gestureDetector = new GestureDetector(this);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        initMainContainerView();
        // Both adapters are built up front so onStateChange can swap between them without
        // rebuilding. calV uses the static offsets, so if an earlier instance moved them, the
        // calendar may open on a month other than today's.
        calV = new CalendarView(this, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c, true);
        weekAdapter = new WeekAdapter(this, getResources(), jumpWeek, weekDay,
                dayNum);
        // isopen is still false on a fresh instance here, so the week adapter is attached first;
        // the onStateChange(true) call below then puts the month calendar in its place.
        if (isopen) {
            addGridView();
            gridView.setAdapter(calV);

        } else {
            addGridViewWeek();
            gridView.setAdapter(weekAdapter);
        }

        vTimeTracking_lv = (ListView) findViewById(R.id.timetracking_lv);
        setListUI();

        onStateChange(true);

    }


    /**
     * Builds the single page inside the flipper: a vertical column with the grid on top and
     * mDragView below it, both full width and wrapping their height.
     */
    private void initMainContainerView() {
        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(containerLayoutParams);

        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(this);
        containerLayout.addView(gridView, gridLayoutParams);

        mDragView = new ImageView(this);
        LinearLayout.LayoutParams dragLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mDragView.setImageDrawable(this.getResources().getDrawable(
                R.drawable.bg_timetracking_putdown));

        mDragView.setBackgroundColor(this.getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_write));
        // Tapping the strip under the grid flips between month and week views through the same
        // path a CurtainPanel change uses.
        mDragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onStateChange(!isopen);
            }
        });
        mDragView.setScaleType(ImageView.ScaleType.FIT_XY);
        mDragView.requestFocus();
        containerLayout.addView(mDragView, dragLayoutParams);
        // This container is the only view this class adds to the flipper.
        flipper.addView(containerLayout);

    }

    /**
     * Sets the bar title to the given date and re-installs the "+" and back listeners. The "+"
     * listener reads dayEnd at tap time, so it follows the latest selection even when the title
     * came from another value.
     */
    private void setTitle(String sysDate) {
        setActionBarTitle(sysDate);
        // This is the format dayEnd must match before "+" opens a new memo, for example "2024-3-7
        // 23:59". If it does not match, the tap does nothing.
        final Pattern vailDatePattern = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}\\s+\\d{1,2}:\\d{1,2}");
        // 设置头部“+”按钮的监听
        setRightBtnImg(R.drawable.icon_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(dayEnd) && vailDatePattern.matcher(dayEnd).matches()) {
                    Intent setIntent = new Intent(TimeTrackingActivity.this, MemoNewActivity.class);
                    // Only the part before the space is passed on, so the new-memo screen receives
                    // the selected day without the 23:59 time.
                    setIntent.putExtra("date", dayEnd.split(" ")[0]);
                    startActivity(setIntent);
                }
            }
        });

        // The action-bar back arrow shows the same dialog as the hardware back key in
        // onBackPressed, instead of closing the screen directly.
        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                showTigsDialog();
            }
        });
        setRightBtnEnabled(true);
    }

    /**
     * 初始化ListView 的效果
     */
    private void setListUI() {
        // Creates a fresh adapter and listeners on every call. saveMemosFromServer calls this
        // again after a sync, which also resets the selection to today because dayStart and dayEnd
        // are rewritten below.
        timeTrackingListAdapter = new TimeTrackingListAdapter(this);
        vTimeTracking_lv.setAdapter(timeTrackingListAdapter);
        vTimeTracking_lv
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // The pressed memo is kept in a field because the OK listener runs later,
                        // after the dialog is answered; its id is then copied to delect_id, which
                        // deteleMemo sends and afterwards deletes by.
                        dialogMemo1 = (Memo) parent.getAdapter().getItem(position);// 记录下点击的item
                        ConfirmDialog dlg = new ConfirmDialog(TimeTrackingActivity.this, getString(R.string.common_info), getString(R.string.memo_isdelect), true);

                        dlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
                            @Override
                            public void onResult() {
                            }
                        });

                        dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {
                            @Override
                            public void onResult() {
                                delect_id = dialogMemo1.getMemoId();

                                deteleMemo();
                            }
                        });

                        dlg.show();
                        // Returning true consumes the long press, so the ordinary item-click
                        // listener does not also open the memo.
                        return true;
                    }
                });

        vTimeTracking_lv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Memo memo = (Memo) parent.getAdapter().getItem(position);// 记录下点击的item
                        // A null or "0" comeon value marks a memo that opens in the plain detail
                        // screen with its id and the selected dayEnd; any other value sends it
                        // through the app checks below.
                        if (StringUtils.isNull(memo.getComeon()) || "0".equals(memo.getComeon())) {
                            Intent intent = new Intent();
                            intent.setClass(TimeTrackingActivity.this,
                                    TimeTrackingDeailActivity.class);
                            intent.putExtra("result", memo.getMemoId());
                            intent.putExtra("date", dayEnd);
                            startActivity(intent);
                        } else {
                            // 检查当前memo是否有“不可见”的权限
                            DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
                            SiAppDao saDao = daoSession.getSiAppDao();
                            // checkMenoVisibility returns false both when a built-in module screen
                            // has already been opened for this memo and when the linked app is
                            // missing or blocked, so nothing more is started in either case.
                            if (checkMenoVisibility(saDao, memo, true)) {
                                if (!StringUtils.isEmpty(memo.getSiid())) {
                                    // 优先使用本地库中该备忘录记录的siid
                                    MemoDao memoDao = DatabaseManager.getInstance().getDaoSession().getMemoDao();
                                    // Looks the memo up again by the current user and its id; if a
                                    // stored row exists, its siid replaces the one on the
                                    // adapter's copy, otherwise the adapter's value is kept.
                                    List<Memo> memos = memoDao.queryBuilder().where(
                                            MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                                            MemoDao.Properties.MemoId.eq(memo.getMemoId())).list();
                                    String action = memo.getSiid();
                                    if (memos != null && memos.size() > 0) {
                                        action = memos.get(0).getSiid();
                                    }

                                    // Opens the app screen as a shortcut entry with the memo's app
                                    // id and the chosen action, and asks it to load the detail.
                                    Intent intent2 = new Intent(TimeTrackingActivity.this, SiMainActivity.class);
                                    intent2.putExtra("IS_SIMAIN_SHORTCUT_ENTRY", true);
                                    intent2.putExtra("SIMAIN_APPID", memo.getAppid());
                                    intent2.putExtra("SIMAIN_ACTION", action);
                                    intent2.putExtra("SIMAIN_ISREQUESTDETAIL", true);
                                    startActivity(intent2);
                                } else {
                                    WepiToastUtil.showShort(TimeTrackingActivity.this, "当前备忘action为空");
                                }
                            }
                        }
                    }
                });

        // 设置初始默认显示当天日期；
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();

        MemoDao memoDao = daoSession.getMemoDao();
        // The first list shows today: sysDate is formatted with the unpadded pattern and turned
        // into the 00:00 to 23:59 window that later navigation replaces.
        Date date = new Date();
        String sysDate = sdf.format(date);
        setTitle(sysDate);
        dayEnd = sysDate + " 23:59";// 第一次加载默认的时间
        dayStart = sysDate + " 00:00";

        setTitle(sysDate);

        // Every list refresh in this class uses this same query: the current user, the [dayStart,
        // dayEnd) day window, and ascending start time. Changing the window here without changing
        // it in the other copies makes the views disagree.
        List<Memo> dateTagList = memoDao
                .queryBuilder()
                .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime
                        .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")), MemoDao.Properties.EndTime
                        .ge(formatDate(dayStart, "yyyy-MM-dd HH:mm"))).orderAsc(MemoDao.Properties.StartTime).list();


        // Null and empty results both hide the list and its header bar and show the empty image;
        // otherwise the adapter gets the rows and the day it is showing.
        if (dateTagList == null || dateTagList.size() == 0) {
            vTimeTracking_lv.setVisibility(View.GONE);
            barTimetrackingLayout.setVisibility(View.GONE);
            vNotdata_tv.setVisibility(View.VISIBLE);
        } else {
            vTimeTracking_lv.setVisibility(View.VISIBLE);
            barTimetrackingLayout.setVisibility(View.VISIBLE);
            vNotdata_tv.setVisibility(View.GONE);
            // Round-tripping through formatDate and sdf turns the date part of dayEnd into the
            // unpadded form, so a padded "03" would come out as "3".
            timeTrackingListAdapter.setCurrentDate(sdf.format(formatDate(dayEnd,
                    "yyyy-M-d")));

            timeTrackingListAdapter.setList(dateTagList);
        }

    }

    /**
     * Deletes the memo in delect_id on the server first; only a response whose code equals
     * Config.WEPI_HTTP_STATUS removes the local row, so a failed or rejected call leaves the list
     * as it was.
     */
    private void deteleMemo() {

        Request request = new Request();
        request.setServiceCode(400001);


        request.setExtend("id", delect_id);

        // asyncMessage hands the request to doInBackground as its first parameter, which is why
        // params[0] is cast back to Request; the progress dialog opened in onPreExecute is
        // dismissed on both the error and the result path.
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(TimeTrackingActivity.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(TimeTrackingActivity.this, "备忘录删除失败!");
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    SimpleProgressDialog.dismiss();

                    // After the local delete, the day is queried again with the same window so the
                    // list drops the row; an empty result switches to the empty image.
                    DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
                    MemoDao memoDao = daoSession.getMemoDao();

                    // 删除该备忘录
                    memoDao.deleteByKey(delect_id);
                    WepiToastUtil.showShort(TimeTrackingActivity.this, getString(R.string.memo_delectok));

                    List<Memo> dateTagList = memoDao
                            .queryBuilder()
                            .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")),
                                    MemoDao.Properties.EndTime.ge(formatDate(dayStart, "yyyy-MM-dd HH:mm")))
                            .orderAsc(MemoDao.Properties.StartTime).list();

                    Log.d(TAG, dateTagList.size() + "");

                    if (dateTagList.size() == 0) {

                        vTimeTracking_lv.setVisibility(View.GONE);
                        barTimetrackingLayout.setVisibility(View.GONE);
                        vNotdata_tv.setVisibility(View.VISIBLE);
                    } else {

                        vTimeTracking_lv.setVisibility(View.VISIBLE);
                        barTimetrackingLayout.setVisibility(View.VISIBLE);
                        vNotdata_tv.setVisibility(View.GONE);
                        timeTrackingListAdapter.setCurrentDate(dayEnd);
                        timeTrackingListAdapter.setList(dateTagList);

                        timeTrackingListAdapter.notifyDataSetChanged();

                    }
                    // Uses setActionBarTitle rather than setTitle, so the title changes to the
                    // date part of dayEnd while the existing "+" and back listeners stay as they
                    // are.
                    setActionBarTitle(dayEnd.split(" ")[0]);
                    if (dates != null) {// 不为null说明滑动过日程，
                        toDay = dates[1];// 得到日程后面的4，3，2，1，
                        weekDay = dates;
                    }
                    // The grid is rebuilt for whichever view is open; in month view calV comes
                    // from the static offsets, not from the selected day.
                    if (isopen) {

                        calV = new CalendarView(TimeTrackingActivity.this, getResources(),
                                jumpMonth, jumpYear, year_c, month_c, day_c,
                                false);

                        addGridView();

                        gridView.setAdapter(calV);

                    } else {
                        weekAdapter = new WeekAdapter(TimeTrackingActivity.this, getResources(),
                                jumpWeek, weekDay, dayNum);

                        addGridViewWeek();
                        gridView.setAdapter(weekAdapter);
                    }
                } else {
                    // Any other code is passed to getErrorMsg with a null context, and the local
                    // row is kept.
                    getErrorMsg(null, res.getResultCode());
                }
            }
        });

    }

    /**
     * 在月视图与周视图之间切换
     */
    @Override
    public void onStateChange(final boolean isOpen) {
        // isopen changes at once, while the adapter swap is posted with runOnUiThread, which runs
        // it immediately on the UI thread and queues it from any other thread. Callers include the
        // CurtainPanel, the drag strip, vertical flings and intUI.
        isopen = isOpen;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    gridView.setAdapter(calV);
                } else {
                    gridView.setAdapter(weekAdapter);
                }

            }
        });

    }

    /**
     * Horizontal swipes are tested first, so a diagonal swipe that passes both thresholds counts
     * as horizontal. A swipe must beat FLING_MIN_DISTANCE in travel and FLING_MIN_VELOCITY in
     * speed on the same axis. Left swipes move forward and right swipes move back, by a month in
     * month view or a week in week view.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int gvFlag = 0;
        boolean isFling = false;
        // e1 is the down event and e2 the current one, so e1's x exceeding e2's by the distance
        // means the finger moved left.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // Forward in month view: the next month is shown and the selection moves to the day at
            // calV's start position, whose week and weekday then rebuild the week adapter and the
            // list.
            if (isopen) {// 翻到日历的时候事件
                // 日历翻向下一月滑动
                addGridView();
                jumpMonth++; // 下一个月

                calV = new CalendarView(this, getResources(), jumpMonth,
                        jumpYear, year_c, month_c, day_c, false);
                gridView.setAdapter(calV);
                // This year-month title is replaced a few lines below by setTitle(data), so the
                // bar ends up showing the full day.
                addTextToTopTextView();
                gvFlag++;
                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.timetracking_push_left_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.timetracking_push_left_out));
                String data;
                // A start position divisible by 7 falls in the grid's first column and takes the
                // week from getWeekByNum(date, 2), as onItemClick does for first-column taps;
                // other columns use getWeekDays directly. Start position 14 takes the first
                // branch, 3 the second.
                if (calV.getStartPositon() % 7 == 0) {
                    // The cell text is split on a literal dot, and only the part before it is used
                    // as the day number.
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(data, "yyyy-M-d"), 2));

                } else {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(formatDate(data, "yyyy-M-d"));


                }
                // dayNum becomes the weekday of the new day and indexes dates when the list's
                // current date is set below.
                dayNum = DateUtils.getWeek(formatDate(data, "yyyy-M-d"));
                setTitle(data);
                if (dates != null) {// 不为null说明滑动过日程，
                    toDay = dates[1];// 得到日程后面的4，3，2，1，
                    weekDay = dates;

                }

                // The week adapter is rebuilt even though month view stays open, so a later switch
                // to week view shows the week of the new day.
                weekAdapter = new WeekAdapter(this, getResources(), jumpWeek,
                        weekDay, dayNum);
                addGridViewWeek();

                String dayEndTime;
                dayEndTime = data + " 23:59";
                String dayStartTime = data
                        + " 00:00";

                DaoSession daoSession = DatabaseManager
                        .getInstance().getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount
                                        .eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                                MemoDao.Properties.StartTime
                                        .lt(formatDate(dayEndTime, "yyyy-MM-dd HH:mm")),
                                MemoDao.Properties.EndTime
                                        .ge(formatDate(dayStartTime,
                                                "yyyy-MM-dd HH:mm")))
                        .orderAsc(MemoDao.Properties.StartTime).list();

                if (dateTagList != null && dateTagList.size() > 0) {

                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);

                    timeTrackingListAdapter.setList(dateTagList);

                    timeTrackingListAdapter.notifyDataSetChanged();
                } else {
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);

                }

                isFling = true;
            } else {
                // 日历翻向下一周滑动
                dayNum = DateUtils.getWeek(new Date());
                // Forward in week view: dayNum was just reset to today's weekday, so the column
                // marked in each new week is the same weekday as today, and the next week is
                // computed from toDay.
                addGridViewWeek();
                jumpWeek++;
                dates = DateUtils.getNextWeekDays(formatDate(toDay, "yyyy-M-d"));
                toDay = dates[1];
                weekDay = dates;
                weekAdapter = new WeekAdapter(this, getResources(), jumpWeek,
                        dates, dayNum);
                gridView.setAdapter(weekAdapter);
                // The month of the marked day sets jumpMonth relative to month_c: a marked day in
                // month 5 with month_c 3 gives 2, and one in month 1 with month_c 12 gives -11.
                int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);// 得到那个月

                year_c = Integer.parseInt(dates[dayNum].split("-")[0]); // 得到是哪一年
                jumpMonth = Nmonth - month_c;
                setTitle(dates[dayNum]);
                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.timetracking_push_left_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.timetracking_push_left_out));

                // calV is rebuilt from the marked day's year, month and day strings, so switching
                // to month view shows that day's month.
                calV = new CalendarView(this, getResources(),
                        dates[dayNum].split("-")[0],
                        dates[dayNum].split("-")[1],
                        dates[dayNum].split("-")[2], true);

                // The selection follows the marked column, and the list is re-queried for it
                // below.
                dayEnd = dates[dayNum] + " 23:59";
                dayStart = dates[dayNum] + " 00:00";

                DaoSession daoSession = DatabaseManager.getInstance()
                        .getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime
                                .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")), MemoDao.Properties.EndTime
                                .ge(formatDate(dayStart, "yyyy-MM-dd HH:mm"))).orderAsc(MemoDao.Properties.StartTime).list();


                if (dateTagList != null && dateTagList.size() > 0) {

                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);

                    timeTrackingListAdapter.setList(dateTagList);

                    timeTrackingListAdapter.notifyDataSetChanged();

                } else {

                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);

                }
                isFling = true;
            }
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // Mirror of the forward branch: month view moves back one month and week view back one
            // week, with the right-hand slide animations.
            if (isopen) {
                // 日历翻向上一个月滑动
                addGridView();
                jumpMonth--; // 上一个月

                calV = new CalendarView(this, getResources(), jumpMonth,
                        jumpYear, year_c, month_c, day_c, false);
                gridView.setAdapter(calV);
                gvFlag++;
                addTextToTopTextView();
                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_out));
                String data;
                if (calV.getStartPositon() % 7 == 0) {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(data, "yyyy-M-d"), 2));

                } else {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(formatDate(data, "yyyy-M-d"));


                }
                dayNum = DateUtils.getWeek(formatDate(data, "yyyy-M-d"));
                setTitle(data);

                if (dates != null) {// 不为null说明滑动过日程，
                    toDay = dates[1];// 得到日程后面的4，3，2，1，
                    weekDay = dates;

                }

                weekAdapter = new WeekAdapter(this, getResources(), jumpWeek,
                        weekDay, dayNum);
                addGridViewWeek();

                String dayEndTime;
                dayEndTime = data + " 23:59";
                String dayStartTime = data
                        + " 00:00";

                DaoSession daoSession = DatabaseManager
                        .getInstance().getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount
                                        .eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                                MemoDao.Properties.StartTime
                                        .lt(formatDate(dayEndTime, "yyyy-MM-dd HH:mm")),
                                MemoDao.Properties.EndTime
                                        .ge(formatDate(dayStartTime,
                                                "yyyy-MM-dd HH:mm")))
                        .orderAsc(MemoDao.Properties.StartTime).list();

                if (dateTagList != null && dateTagList.size() > 0) {

                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);

                    timeTrackingListAdapter.setList(dateTagList);

                    timeTrackingListAdapter.notifyDataSetChanged();
                } else {

                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                }

                isFling = true;
            } else {
                // 日历翻向上一周滑动
                dayNum = DateUtils.getWeek(new Date());
                addGridViewWeek();
                // Backward in week view works like the forward case, except that getPreWeekDays
                // takes the week before toDay and jumpWeek drops by one.
                jumpWeek--;
                dates = DateUtils
                        .getPreWeekDays(formatDate(toDay, "yyyy-M-d"));
                toDay = dates[1];
                weekDay = dates;
                weekAdapter = new WeekAdapter(this, getResources(), jumpWeek,
                        weekDay, dayNum);
                gridView.setAdapter(weekAdapter);
                int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);// 得到哪一个月

                jumpMonth = Nmonth - month_c;
                year_c = Integer.parseInt(dates[dayNum].split("-")[0]); // 得到是哪一年
                setTitle(dates[dayNum]);

                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_out));

                calV = new CalendarView(this, getResources(),
                        dates[dayNum].split("-")[0],
                        dates[dayNum].split("-")[1],
                        dates[dayNum].split("-")[2], true);

                dayEnd = dates[dayNum] + " 23:59";
                dayStart = dates[dayNum] + " 00:00";

                DaoSession daoSession = DatabaseManager.getInstance()
                        .getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                                MemoDao.Properties.StartTime
                                        .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")),
                                MemoDao.Properties.EndTime
                                        .ge(formatDate(dayStart,
                                                "yyyy-MM-dd HH:mm")))
                        .orderAsc(MemoDao.Properties.StartTime).list();

                if (dateTagList != null && dateTagList.size() > 0) {

                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);

                    timeTrackingListAdapter.setList(dateTagList);

                    timeTrackingListAdapter.notifyDataSetChanged();
                } else {

                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                }
                isFling = true;
            }
        } else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            // An upward swipe collapses to the week strip and a downward one opens the month
            // calendar; both reuse the width-based distance threshold on the vertical axis.
            onStateChange(false);
            isFling = true;
        } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            onStateChange(true);
            isFling = true;
        }
        // True only when one of the four branches ran, telling the detector's caller that the
        // fling was consumed.
        return isFling;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Returning false leaves scrolling to the views themselves.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Touches that reach the activity go through the detector, so swipes outside the grid also
     * navigate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here means a grid touch that is not a fling is still handled by the grid
        // itself, so cell taps keep working while the detector watches the same events.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * 移动到下一个月的日期时GridView上的适配
     */
    private void addGridView() {
        // Configures the shared grid for the month calendar; its settings match addGridViewWeek's,
        // so either can run before either adapter is attached.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int Width = display.getWidth();
        int Height = display.getHeight();

        gridView.setNumColumns(7);
        // Column width is 69 pixels only for a display of exactly 480 by 800 and 46 for every
        // other size; setColumnWidth takes these as raw pixels.
        if (Width == 480 && Height == 800) {

            gridView.setColumnWidth(69);
        } else
            gridView.setColumnWidth(46);

        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除gridView默认的背景
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        gridView.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.shallow_green_bg);
        // The grid forwards its touches to the detector and returns the detector's result, so a
        // consumed fling does not also reach the grid as a tap.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Cell taps come back to onItemClick, which tells month cells from week columns by the
        // adapter type.
        gridView.setOnItemClickListener(this);
    }

    /**
     * 移动到下一周日期时GridView上的适配
     */

    private void addGridViewWeek() {
        // Same grid setup as addGridView; each call also replaces the touch and click listeners
        // with new instances.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int Width = display.getWidth();
        int Height = display.getHeight();

        gridView.setNumColumns(7);
        if (Width == 480 && Height == 800) {

            gridView.setColumnWidth(69);
        } else
            gridView.setColumnWidth(46);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除gridView默认的背景
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        gridView.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.shallow_green_bg);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(this);

    }

    /**
     * 字符串转时间格式
     */

    private Date formatDate(String date, String patarns) {
        // Returns null for null or empty input and for text the pattern cannot read, after
        // printing the stack trace. A new SimpleDateFormat is made per call, so the shared sdf
        // field is not touched here.
        Date date1 = null;
        if (date != null && !date.equals("")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(patarns);
                // parse(String) reads from the start of the text and may leave trailing text
                // unused, which lets the "yyyy-M-d" pattern read a dayEnd that still carries its
                // time.
                date1 = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date1;
    }

    /**
     * 将日历当前显示的年月设为标题
     */

    private void addTextToTopTextView() {
        // Sets only the bar title, to the calendar's shown year and month; unlike setTitle it
        // leaves the listeners alone.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("-")
                .append(calV.getShowMonth());
        setActionBarTitle(textDate.toString());
    }

    private void addTextToTopTextViewWeek() {
        StringBuffer textDate = new StringBuffer();
        textDate.append(weekAdapter.getShowYear()).append("-")
                .append(weekAdapter.getShowMonth());
    }

    protected boolean isHandlerBackKey() {
        // Reports true while the month calendar is open.
        return isopen;
    }

    protected void handlerBackKey() {
        if (isopen) {
        }
    }

    @Override
    protected List<SubSiApp> getDataFromDB(List<AbPopupWindow.AbPopVo> list) {
        // Scans the user's subscribed apps and keeps those whose action contains one of two fixed
        // codes. For each kept app it appends a matching popup entry to the caller's list, so the
        // returned apps and the appended entries stay in the same order; two apps matching the
        // same code give two entries with the same label.
        List<SubSiApp> tempList = new ArrayList<SubSiApp>();
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        DatabaseOperationsSI db = new DatabaseOperationsSI();
        List<SubSiApp> subSiApps = db.selectSubSiApp(userId);
        if (subSiApps != null && subSiApps.size() > 0) {
            for (int i = 0; i < subSiApps.size(); i++) {
                if (subSiApps.get(i).getAction().contains("10100014")) {
                    tempList.add(subSiApps.get(i));
                    list.add(new AbPopupWindow.AbPopVo(R.drawable.icon_shortcut_newtask, R.string.newtask_new));
                } else if (subSiApps.get(i).getAction().contains("10100008")) {
                    tempList.add(subSiApps.get(i));
                    list.add(new AbPopupWindow.AbPopVo(R.drawable.icon_shortcut_addconference, R.string.conference_new));
                }

            }
        }
        return tempList;
    }


    private AbPopupWindow newPopWin() {
        // The popup always starts with the new-memo entry, followed by one entry per matched app
        // from getDataFromDB; clicks are resolved by the entry's label resource id, not by its
        // position in subSiAppList.
        final List<AbPopupWindow.AbPopVo> addList = new ArrayList<AbPopupWindow.AbPopVo>();
        addList.add(new AbPopupWindow.AbPopVo(R.drawable.icon_shortcut_memo, R.string.memo_new));
        final List<SubSiApp> subSiAppList = getDataFromDB(addList);

        final AbPopupWindow addPopupWin = new AbPopupWindow(this, addList);

        addPopupWin.setItemClickListener(new AbPopupWindow.PopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int nameId = addList.get(position).getNameId();

                // 1、获取最新的已订购的应用
                SubSiApp siAppTask = null;
                SubSiApp siAppConf = null;
                // If several subscribed apps match a code, the last one in the list wins for every
                // entry with that label.
                for (SubSiApp sub : subSiAppList) {
                    if (sub.getAction().contains("10100014")) {
                        siAppTask = sub;
                    } else if (sub.getAction().contains("10100008")) {
                        siAppConf = sub;
                    }
                }


                Long selectDateTime = null;
                try {
                    // dayStart is the selected day at 00:00, and its epoch millis are passed to the
                    // new task or meeting. If parsing fails, null is passed.
                    Date selectDate = DateUtils.formatDate(TimeTrackingActivity.this.dayStart);
                    selectDateTime = selectDate.getTime();
                } catch (ParseException e) {
                }

                // Task and meeting entries open the app screen as shortcut entries with the app's
                // name, number and action plus the selected time; the memo entry opens the
                // new-memo screen for the selected day, like the "+" button.
                switch (nameId) {
                    case R.string.newtask_new:
                        Intent intent = new Intent(TimeTrackingActivity.this,
                                SiMainActivity.class);
                        intent.putExtra("SIMAIN_APPNAME", siAppTask.getName());
                        intent.putExtra("SIMAIN_APPID", siAppTask.getAppNo());
                        intent.putExtra("IS_SIMAIN_SHORTCUT_ENTRY", true);
                        intent.putExtra("SIMAIN_ACTION", siAppTask.getAction());
                        intent.putExtra("SI_CONTROL_VALUE", selectDateTime);
                        startActivity(intent);
                        break;
                    case R.string.conference_new:
                        Intent intentMeet = new Intent(
                                TimeTrackingActivity.this,
                                SiMainActivity.class);
                        intentMeet.putExtra("SIMAIN_APPNAME", siAppConf.getName());
                        intentMeet.putExtra("SIMAIN_APPID", siAppConf.getAppNo());
                        intentMeet.putExtra("IS_SIMAIN_SHORTCUT_ENTRY", true);
                        intentMeet.putExtra("SIMAIN_ACTION", siAppConf.getAction());
                        intentMeet.putExtra("SI_CONTROL_VALUE", selectDateTime);
                        startActivity(intentMeet);
                        break;

                    case R.string.memo_new:
                        // 跳转到新建备忘录界面。
                        Intent setIntent = new Intent(TimeTrackingActivity.this, MemoNewActivity.class);
                        setIntent.putExtra("date", dayEnd.split(" ")[0]);
                        startActivity(setIntent);
                        break;

                    case R.string.shortcut_manager:
                        Intent shortcutIntent = new Intent(TimeTrackingActivity.this,
                                SIMenuActivity.class);
                        startActivity(shortcutIntent);
                        break;

                    default:
                        break;
                }
                // The popup closes after every click, including labels the switch does not handle.
                addPopupWin.dismiss();
            }
        });

        return addPopupWin;
    }

    @Override
    protected void onResume() {
        // Refreshes from the local table on every resume, so memos added or changed in screens
        // opened from here show up when the user returns.
        super.onResume();
        MobclickAgent.onPageStart("F_060"); //统计页面
        MobclickAgent.onResume(this);          //统计时长

        //打开应该初始化备忘录的数据
        initUIData();

        // Both values are stored per userId. The first-load flag defaults to true and is cleared
        // in this class only by saveMemosFromServer; the device value defaults to "Y". A server
        // load therefore runs on first use or whenever that stored value is anything other than
        // "Y".
        boolean fristLoadMemo = getSp().getBooleanByUserId(userId, "fristLoadMeno", true);
        String isSwitchingE = getSp().getStringByUserId(userId, "DEVICE_INVALIDATE_KEY", "Y");
        if (fristLoadMemo || !"Y".equals(isSwitchingE)) {
            Log.i(getClass().getSimpleName(), "加载日程。。。是否第一次加载日程：" + fristLoadMemo + "\t是否切换了终端:" + isSwitchingE);
            loadMemoData();
        }
    }

    private void initUIData() {
        // Re-queries the current dayStart to dayEnd window and rebuilds both adapters from the
        // current selection; dayStart and dayEnd must already hold a day, which setListUI sets.
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();

        MemoDao memoDao = daoSession.getMemoDao();

        List<Memo> dateTagList = memoDao
                .queryBuilder()
                .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                        MemoDao.Properties.StartTime
                                .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")),
                        MemoDao.Properties.EndTime
                                .ge(formatDate(dayStart, "yyyy-MM-dd HH:mm")))
                .orderAsc(MemoDao.Properties.StartTime).list();
        cn.mellerex.wepi.mclient.utils.logger.Log.i(getClass().getSimpleName(), "读取日程：" + dateTagList.size());
        if (dateTagList.size() == 0) {

            vTimeTracking_lv.setVisibility(View.GONE);
            barTimetrackingLayout.setVisibility(View.GONE);
            vNotdata_tv.setVisibility(View.VISIBLE);
        } else {


            vTimeTracking_lv.setVisibility(View.VISIBLE);
            barTimetrackingLayout.setVisibility(View.VISIBLE);
            vNotdata_tv.setVisibility(View.GONE);
            // The list date here is the date part of dayEnd, passed on without re-formatting.
            timeTrackingListAdapter.setCurrentDate(dayEnd.split(" ")[0]);
            timeTrackingListAdapter.setList(dateTagList);

            timeTrackingListAdapter.notifyDataSetChanged();

        }
        setActionBarTitle(dayEnd.split(" ")[0]);
        if (dates != null) {// 不为null说明滑动过日程，
            toDay = dates[1];// 得到日程后面的4，3，2，1，
            weekDay = dates;
        }

        // The week adapter is attached first and then replaced by calV below, which leaves the
        // month calendar in the grid after this refresh while weekAdapter stays ready for
        // onStateChange(false).
        weekAdapter = new WeekAdapter(this, getResources(), jumpWeek,
                weekDay, dayNum);
        addGridViewWeek();

        gridView.setAdapter(weekAdapter);

        // calV is built from the three parts of dayEnd's date, so the month view opens on the
        // selected day's month.
        calV = new CalendarView(this, getResources(),
                dayEnd.split(" ")[0].split("-")[0], dayEnd.split(" ")[0].split("-")[1], dayEnd.split(" ")[0].split("-")[2], true);
        addGridView();
        gridView.setAdapter(calV);
    }

    private void loadMemoData() {
        // Requests the user's memos from a fixed default begin time onward for the current
        // company, keeping the progress dialog up until the result arrives; storing and the list
        // refresh happen inside saveMemosFromServer.
        SimpleProgressDialog.show(this);

        // Uses the compact yyyyMMddHHmmss layout, the same one saveMemosFromServer expects for the
        // returned begin and end times.
        String defTime = "20130101125959";   // 默认同步日程的时间
        String proTime = "";

        String syncBeginTime;
        if (StringUtils.isEmpty(proTime)) {
            syncBeginTime = defTime;
        } else {
            syncBeginTime = proTime;
        }

        final Request mRequest = new Request();
        mRequest.setServiceCode(450001);
        // MemoModel carries the begin time and company id; companyId is read from settings again
        // here rather than from the field set in initView.
        MemoModel model = new MemoModel();
        model.beginTime = syncBeginTime;
        model.companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        mRequest.putParam(model);

        cn.mellerex.wepi.mclient.utils.logger.Log.i(getClass().getSimpleName(), "获取当前时间前" + "-3" + "个月的日程");
        asyncMessage(mRequest, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                // The response is saved inside doInBackground, before onPostExecute runs, which is
                // why saveMemosFromServer posts its refresh with runOnUiThread.
                Response result = requestMessage((Request) params[0]);
                saveMemosFromServer(result);
                return result;
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onPostExecute(Object result) {
                // A null result gives the load-failure toast; any response, successful or not,
                // shows whatever message getErrorMsg returns for its code.
                Response response = result != null ? (Response) result : null;
                if (result == null || response == null) {
                    WepiToastUtil.showLong(TimeTrackingActivity.this, "日程加载失败!");
                } else {
                    WepiToastUtil.showLong(TimeTrackingActivity.this, getErrorMsg(TimeTrackingActivity.this, response.getResultCode()));
                }
                SimpleProgressDialog.dismiss();
            }
        });
    }

    /**
     * 保存日程到本地
     *
     * @param result
     */
    private void saveMemosFromServer(Response result) {
        // Only a response with the success code touches the database; any other result leaves the
        // local memos and the first-load flag unchanged.
        if (result != null && Config.WEPI_HTTP_STATUS == result.getResultCode()) {
            DaoSession daoSession = DatabaseManager.getInstance()
                    .getDaoSession();
            // Every Memo row is deleted before the list is checked, so a successful response
            // without a list leaves the table empty and the first-load flag still set.
            daoSession.deleteAll(Memo.class);
            long currTime = System.currentTimeMillis();
            List<MemoModel> list = (List<MemoModel>) result.getResultList();
            if (list != null) {
                cn.mellerex.wepi.mclient.utils.logger.Log.i(getClass().getSimpleName(), "成功获取日程：" + list.size() + "条");

                for (int i = 0; i < list.size(); i++) {
                    // Begin and end times arrive as yyyyMMddHHmmss; beginTime also fills the two
                    // other date slots of the new Memo.
                    MemoModel mm = list.get(i);
                    // 遍历所有日程， 并保存
                    Date beginTime = DateUtils.formatDateMemo(mm.beginTime, "yyyyMMddHHmmss");
                    Date endTime = DateUtils.formatDateMemo(mm.endTime, "yyyyMMddHHmmss");
                    Date alarmTime = null;
                    // An alarm time is read as "yyyy-MM-dd HH:mm" first and, if that yields null,
                    // as yyyyMMddHHmmss; an empty alarmTime leaves it null, so no reminder is set.
                    if (!StringUtils.isEmpty(mm.alarmTime)) {
                        alarmTime = DateUtils.formatDateMemo(mm.alarmTime, "yyyy-MM-dd HH:mm");
                        if (alarmTime == null) {
                            alarmTime = DateUtils.formatDateMemo(mm.alarmTime, "yyyyMMddHHmmss");
                        }
                    }
                    String appId = "";
                    String siID = "";
                    // ext holds JSON whose appID and siID are copied. getString throws when a key
                    // is missing, and the catch keeps whatever was set before the throw, so a JSON
                    // without siID still keeps its appID.
                    try {
                        if (!StringUtils.isEmpty(mm.ext)) {
                            JSONObject heads = new JSONObject(mm.ext);
                            appId = heads.getString("appID");
                            siID = heads.getString("siID");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean isRemind;
                    // Only the string "1" turns the reminder on; any other flag, including null,
                    // leaves it off.
                    if ("1".equals(mm.alarmFlag)) {
                        isRemind = true;
                    } else {
                        isRemind = false;
                    }
                    // The row belongs to the userId read in initView, which comes from the same
                    // setting the list queries filter on.
                    Memo memo = new Memo(mm.id, beginTime, beginTime, mm.title, beginTime, endTime, alarmTime, mm.address, mm.msg, userId,
                            isRemind, mm.sourceName, appId, siID);

                    // A reminder is scheduled only for a row that was inserted, has its flag on,
                    // has a parsed alarm time and lies after the moment the loop began; mm.id must
                    // parse as an int because it becomes the alarm's id.
                    long rowId = daoSession.insert(memo);
                    //闹钟
                    if (rowId != 0) {
                        if (isRemind && alarmTime != null) {
                            if (alarmTime.getTime() > currTime) {
                                //如果未来的日程设置了闹钟
                                AlarmMG.setAlarm(this, Integer.parseInt(mm.id), alarmTime.getTime());
                            }
                        }
                    }
                }
                // Cleared only after all rows are processed, so onResume stops syncing on later
                // visits unless the device value differs from "Y".
                getSp().setBooleanByUserId(userId, "fristLoadMeno", false);

                // setListUI runs first to rebuild the adapter and reset the selection to today,
                // then initUIData re-queries and rebuilds the grid for that day.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setListUI();

                        initUIData();
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        // Ends the analytics page and session started in onResume.
        super.onPause();
        MobclickAgent.onPageEnd("F_060");  //统计页面
        MobclickAgent.onPause(this);       //统计时长
    }

    @Override
    public void onBackPressed() {
        // Back shows the dialog from showTigsDialog instead of finishing the activity.
        showTigsDialog();
    }

    private void showTigsDialog() {
        TigsDialogUtils.showTigsDialog(TimeTrackingActivity.this, AppListConfig.calendar);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The attached adapter type decides whether the position is a week column or a month cell;
        // both paths end by setting dayStart, dayEnd, dates and dayNum, re-querying the list and
        // rebuilding both adapters.
        if (parent.getAdapter() instanceof WeekAdapter) {
            // 刷新点击日程可以提示日程冲突

            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);

            // Animations are cleared first so the refresh does not replay the last swipe's slide;
            // the tapped column's date becomes the new selection.
            String time = weekAdapter.getDateByClickItem(position);
            dayEnd = time + " 23:59";
            dayStart = time + " 00:00";
            // Column 0 takes the week from getWeekByNum(date, 2), the same shifted lookup the
            // constructor uses when the weekday is 0; other columns use getWeekDays on the tapped
            // day.
            if (position == 0) {
                dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));
            } else {
                dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));
            }
            // Parsed with the padded pattern, which also reads unpadded month and day numbers
            // because SimpleDateFormat parsing ignores the letter count for numbers.
            dayNum = DateUtils.getWeek(formatDate(dayEnd, "yyyy-MM-dd HH:mm"));
            DaoSession daoSession = DatabaseManager.getInstance()
                    .getDaoSession();

            MemoDao memoDao = daoSession.getMemoDao();

            List<Memo> dateTagList = memoDao
                    .queryBuilder()
                    .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime
                            .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")), MemoDao.Properties.EndTime
                            .ge(formatDate(dayStart, "yyyy-MM-dd HH:mm"))).orderAsc(MemoDao.Properties.StartTime).list();


            // Both branches rebuild the grid the same way; they differ only in whether the list or
            // the empty image is shown.
            if (dateTagList != null && dateTagList.size() > 0) {
                vTimeTracking_lv.setVisibility(View.VISIBLE);
                barTimetrackingLayout.setVisibility(View.VISIBLE);
                vNotdata_tv.setVisibility(View.GONE);
                timeTrackingListAdapter.setCurrentDate(time);
                timeTrackingListAdapter.setList(dateTagList);
                timeTrackingListAdapter.notifyDataSetChanged();
                setTitle(time);
                if (dates != null) {// 不为null说明滑动过日程或者周，
                    toDay = dates[1];// 得到后面的4，3，2，1，
                    weekDay = dates;
                }
                weekAdapter = new WeekAdapter(this, getResources(), jumpWeek, weekDay, dayNum);
                addGridViewWeek();
                gridView.setAdapter(weekAdapter);
                int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);// 得到那个月

                // jumpMonth and year_c follow the marked day, as in week swipes, so a later month
                // swipe steps from that day's month.
                jumpMonth = Nmonth - month_c;
                year_c = Integer.parseInt(dates[dayNum].split("-")[0]); // 得到是哪一年
                calV = new CalendarView(this, getResources(),
                        dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);

                // The month calendar is attached only if it was already open; otherwise the week
                // strip stays.
                if (isopen) {
                    gridView.setAdapter(calV);
                }
            } else {
                vTimeTracking_lv.setVisibility(View.GONE);
                barTimetrackingLayout.setVisibility(View.GONE);
                vNotdata_tv.setVisibility(View.VISIBLE);
                setTitle(time);
                if (dates != null) {// 不为null说明滑动过日程或者周，
                    toDay = dates[1];// 得到后面的4，3，2，1，
                    weekDay = dates;
                }
                weekAdapter = new WeekAdapter(this, getResources(), jumpWeek,
                        weekDay, dayNum);

                addGridViewWeek();
                gridView.setAdapter(weekAdapter);
                int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);// 得到那个月

                jumpMonth = Nmonth - month_c;
                year_c = Integer.parseInt(dates[dayNum].split("-")[0]); // 得到是哪一年
                calV = new CalendarView(this, getResources(),
                        dates[dayNum].split("-")[0],
                        dates[dayNum].split("-")[1],
                        dates[dayNum].split("-")[2], true);
                if (isopen) {
                    gridView.setAdapter(calV);
                }
            }

        } else if (parent.getAdapter() instanceof CalendarView) {
            // For month cells, positions from getStartPositon to getEndPosition belong to the
            // shown month; earlier cells belong to the month before and later ones to the month
            // after, and a tap on those also moves jumpMonth by one.
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            int startPosition = calV.getStartPositon();
            int endPosition = calV.getEndPosition();
            if (startPosition <= position && position <= endPosition) {
                // Only the text before the first dot of the cell is used as the day number; year
                // and month come from the shown month here, from getJumpYear and getJumpMonth for
                // earlier cells, and from getNextYear and getNextMonth for later ones.
                String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历

                String scheduleYear = calV.getShowYear(); // 得到跳转到的年份

                String scheduleMonth = calV.getShowMonth(); // 得到跳转到的月份

                DaoSession daoSession = DatabaseManager
                        .getInstance().getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();
                dayEnd = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay
                        + " 23:59";
                dayStart = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay
                        + " 00:00";
                // A position divisible by 7 is in the first column and takes the shifted week
                // lookup, as week column 0 does; positions 0, 7 and 35 take it, position 8 does
                // not.
                if (position % 7 == 0) {
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));
                } else {
                    dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));
                }

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime
                                .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")), MemoDao.Properties.EndTime
                                .ge(formatDate(dayStart, "yyyy-MM-dd HH:mm"))).orderAsc(MemoDao.Properties.StartTime).list();


                Log.d(TAG, "TimeTrackingActivity" + dateTagList.size());

                // dayNum is set after the query but before dates[dayNum] is read below to rebuild
                // calV.
                dayNum = DateUtils.getWeek(formatDate(dayEnd, "yyyy-MM-dd HH:mm"));

                if (dateTagList != null && dateTagList.size() > 0) {

                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(sdf
                            .format(formatDate(dayEnd, "yyyy-M-d")));

                    timeTrackingListAdapter.setList(dateTagList);

                    // The adapter is set on the list again before notifying, which re-binds the
                    // rows.
                    vTimeTracking_lv.setAdapter(timeTrackingListAdapter);
                    timeTrackingListAdapter.notifyDataSetChanged();
                    setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                    if (dates != null) {// 不为null说明滑动过日程或者周，
                        toDay = dates[1];// 得到后面的4，3，2，1，
                        weekDay = dates;
                    }
                    // weekAdapter is attached and then replaced by calV, so month view stays
                    // visible while the week strip is ready for a later switch.
                    weekAdapter = new WeekAdapter(this, getResources(), jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridView.setAdapter(weekAdapter);
                    calV = new CalendarView(this, getResources(),
                            dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                } else {

                    setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);

                    if (dates != null) {// 不为null说明滑动过日程或者周，
                        toDay = dates[1];// 得到后面的4，3，2，1，
                        weekDay = dates;
                    }

                    weekAdapter = new WeekAdapter(this, getResources(),
                            jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridView.setAdapter(weekAdapter);
                    calV = new CalendarView(this, getResources(),
                            dates[dayNum].split("-")[0],
                            dates[dayNum].split("-")[1],
                            dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                }
            } else if (startPosition > position) {
                // Cells before the start position show the previous month, so the offset drops by
                // one before the tapped day becomes the selection.
                jumpMonth--; // 上一个月

                String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历

                String scheduleYear = calV.getJumpYear(); // 得到跳转到的年份

                String scheduleMonth = calV.getJumpMonth(); // 得到跳转到的月份

                DaoSession daoSession = DatabaseManager
                        .getInstance().getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();
                dayEnd = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay
                        + " 23:59";
                dayStart = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay
                        + " 00:00";
                if (position % 7 == 0) {
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));
                } else {
                    dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));
                }

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount
                                        .eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                                MemoDao.Properties.StartTime
                                        .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")),
                                MemoDao.Properties.EndTime
                                        .ge(formatDate(dayStart,
                                                "yyyy-MM-dd HH:mm")))
                        .orderAsc(MemoDao.Properties.StartTime).list();

                Log.d(TAG, "TimeTrackingActivity" + dateTagList.size());

                dayNum = DateUtils.getWeek(formatDate(dayEnd, "yyyy-MM-dd HH:mm"));

                if (dateTagList != null && dateTagList.size() > 0) {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(sdf
                            .format(formatDate(dayEnd, "yyyy-M-d")));

                    timeTrackingListAdapter.setList(dateTagList);

                    vTimeTracking_lv.setAdapter(timeTrackingListAdapter);

                    timeTrackingListAdapter.notifyDataSetChanged();
                    setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                    if (dates != null) {// 不为null说明滑动过日程或者周，
                        toDay = dates[1];// 得到后面的4，3，2，1，
                        weekDay = dates;
                    }

                    weekAdapter = new WeekAdapter(this, getResources(),
                            jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridView.setAdapter(weekAdapter);
                    calV = new CalendarView(this, getResources(),
                            dates[dayNum].split("-")[0],
                            dates[dayNum].split("-")[1],
                            dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                } else {

                    setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);

                    if (dates != null) {// 不为null说明滑动过日程或者周，
                        toDay = dates[1];// 得到后面的4，3，2，1，
                        weekDay = dates;

                    }
                    weekAdapter = new WeekAdapter(this, getResources(),
                            jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridView.setAdapter(weekAdapter);
                    calV = new CalendarView(this, getResources(),
                            dates[dayNum].split("-")[0],
                            dates[dayNum].split("-")[1],
                            dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                }
            } else if (position > endPosition) {
                // Cells after the end position show the next month, so the offset rises by one
                // before the tapped day becomes the selection.
                jumpMonth++; // 下一个月

                String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历

                String scheduleYear = calV.getNextYear(); // 得到跳转到的年份

                String scheduleMonth = calV.getNextMonth(); // 得到跳转到的月份

                DaoSession daoSession = DatabaseManager
                        .getInstance().getDaoSession();

                MemoDao memoDao = daoSession.getMemoDao();
                dayEnd = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay
                        + " 23:59";
                dayStart = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay
                        + " 00:00";
                if (position % 7 == 0) {
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));
                } else {
                    dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));
                }

                List<Memo> dateTagList = memoDao
                        .queryBuilder()
                        .where(MemoDao.Properties.UserAccount
                                        .eq(getSp().getString(SPConfig.LOG_USER_ID, "")),
                                MemoDao.Properties.StartTime
                                        .lt(formatDate(dayEnd, "yyyy-MM-dd HH:mm")),
                                MemoDao.Properties.EndTime
                                        .ge(formatDate(dayStart,
                                                "yyyy-MM-dd HH:mm")))
                        .orderAsc(MemoDao.Properties.StartTime).list();

                Log.d(TAG, "TimeTrackingActivity" + dateTagList.size());

                dayNum = DateUtils.getWeek(formatDate(dayEnd, "yyyy-MM-dd HH:mm"));

                if (dateTagList != null && dateTagList.size() > 0) {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(sdf
                            .format(formatDate(dayEnd, "yyyy-M-d")));

                    timeTrackingListAdapter.setList(dateTagList);

                    vTimeTracking_lv.setAdapter(timeTrackingListAdapter);

                    timeTrackingListAdapter.notifyDataSetChanged();
                    setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                    if (dates != null) {// 不为null说明滑动过日程或者周，
                        toDay = dates[1];// 得到后面的4，3，2，1，
                        weekDay = dates;
                    }

                    weekAdapter = new WeekAdapter(this, getResources(),
                            jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridView.setAdapter(weekAdapter);
                    calV = new CalendarView(this, getResources(),
                            dates[dayNum].split("-")[0],
                            dates[dayNum].split("-")[1],
                            dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                } else {

                    setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);

                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);

                    if (dates != null) {// 不为null说明滑动过日程或者周，
                        toDay = dates[1];// 得到后面的4，3，2，1，
                        weekDay = dates;

                    }
                    weekAdapter = new WeekAdapter(this, getResources(),
                            jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridView.setAdapter(weekAdapter);
                    calV = new CalendarView(this, getResources(),
                            dates[dayNum].split("-")[0],
                            dates[dayNum].split("-")[1],
                            dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);

                }
            }


        }
    }

    /**
     * 检查当前备忘录是否有“不可见”的权限
     *
     * @param saDao
     * @param memo
     * @param isShownAlert 如果不可见，是否弹出提示
     * @return 当前用户是否有权限查看该备忘录
     */
    private boolean checkMenoVisibility(SiAppDao saDao, Memo memo, boolean isShownAlert) {
        // Built-in module memos are handled first: when wepiModuleMemoProcess opens their screen,
        // this returns false so the caller starts nothing else.
        if (wepiModuleMemoProcess(memo)) {
            return false;
        }
        SiApp appInst = null;
        // The SiApp row is looked up only when appid passes StringUtils.isNum; any other id leaves
        // appInst null and falls into the blocked branch below.
        if (memo != null && !StringUtils.isEmpty(memo.getAppid()) && StringUtils.isNum(memo.getAppid())) {
            appInst = saDao.load(Long.parseLong(memo.getAppid()));
        }

        // Status "2" or "3", or no local app row, blocks the memo; the toast uses the second label
        // only for an existing app in status "2", and the first label for status "3" or a missing
        // app.
        String[] illegalStatus = new String[]{"2", "3"};
        if (appInst == null || ArrayUtils.contains(illegalStatus, appInst.getStatus())) {
            String type = "退订";
            if (appInst != null && !"3".equals(appInst.getStatus())) {
                type = "欠费";
            }
            // The toast names the app by the memo's comeon value and appears only when the caller
            // asks for it; the result is false either way.
            if (isShownAlert) {
                WepiToastUtil.showShort(this, String.format("您订购的应用%s已%s，无法查询相关日程记录！", memo.getComeon(), type));
            }
            return false;
        }

        // Reached only with a local app row whose status is neither "2" nor "3".
        return true;
    }

    /**
     * 微E行自有模块，应当针对不同的模块做不同的响应
     *
     * @param memo
     * @return 是否已按自有模块处理
     */
    private boolean wepiModuleMemoProcess(Memo memo) {
        // Returns true only after starting a screen for one of three literal appid values; a null
        // memo, an empty appid or any other value returns false without side effects.
        if (memo == null || StringUtils.isEmpty(memo.getAppid())) {

        } else if ("GOGETHER_MODEL_NAME".equals(memo.getAppid())) {
            // 跳转到通用流程详情
            String siID = StringUtils.isEmpty(memo.getSiid())
                    ? "0" : memo.getSiid();
            // An empty siid becomes "0" as the item id handed to the detail screen.
            DoTogetherResultModel model = new DoTogetherResultModel();
            model.setId(siID);
            Intent i = new Intent(this, DotogetherDetailActivity.class);
            i.putExtra("dotogetherBean", model);
            startActivity(i);

            return true;
        } else if ("TASK_MODEL_NAME".equals(memo.getAppid())) {
            // 跳转到任务详情
            Intent intent = new Intent(this, TaskDetailsActivity.class);
            TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
            // An empty siid gives task id 0; a non-numeric one makes Long.parseLong throw
            // NumberFormatException.
            long taskId = StringUtils.isEmpty(memo.getSiid()) ? 0 : Long.parseLong(memo.getSiid());

            TaskModel model = dao.queryById(Long.valueOf(taskId));
            // 如果当前任务在本地找不到，
            if (model == null) {
                // When the task is not stored locally, a model carrying only its id is sent, and
                // the detail screen is told not to update the task status.
                model = new TaskModel();
                model.taskId = taskId;
                intent.putExtra("updataTaskStatu", false);// 直接显示不更新任务详情
            }

            intent.putExtra("TASK_DETAILS", (Parcelable) model);
            startActivity(intent);

            return true;
        } else if ("NEW_TASK_MODEL_NAME".equals(memo.getAppid())) {
            // 跳转到新任务详情
            NewTaskListResponse model = new NewTaskListResponse();
            // The new-task screen gets a model built from the memo's siid and title alone.
            model.id = memo.getSiid();
            model.title = memo.getTitle();

            Intent intent = new Intent(this, cn.mellerex.wepi.mclient.controller.newtask.details.TaskDetailsActivity.class);
            intent.putExtra("NewTaskListResponse", model);
            startActivity(intent);
            return true;
        }

        return false;
    }
}
