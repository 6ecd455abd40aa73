/*
 * Shows a calendar screen that pages by month or by week and lists the logged-in user's memos that
 * overlap the selected day. A month grid lives in `flipper` and a seven-column week strip in
 * `flipperWeek`, and the CurtainPanel's open state, mirrored in `isopen`, decides whether a
 * horizontal fling pages by month or by week. Each way of moving (fling, month-cell tap, week-cell
 * tap) rewrites the shared fields dayStart, dayEnd, dates, dayNum, toDay and weekDay. It then
 * rebuilds the adapters of both grids and runs the same MemoDao overlap query, switching between
 * the list and the empty image. The paging offsets are static, so they carry over to the next
 * instance of this activity.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implementing OnGestureListener lets one GestureDetector serve touches from the activity itself
 * and from every grid it builds. The flings page the calendar, and vertical scrolls open or close
 * the curtain.
 */
public class TimeTrackingActivity2 extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener
{
    /**
     * Tag for the debug lines that log how many memos a month-cell tap found.
     */
    private static final String TAG = "TimeTrackingActivity";

    /**
     * Created in intUI before any grid exists. Each grid's touch listener and onTouchEvent feed
     * it, so swipes work whether they start on a grid or elsewhere.
     */
    private GestureDetector gestureDetector = null;
    private ViewFlipper flipper = null;
    private ViewFlipper flipperWeek = null;
    /**
     * Number of months away from month_c that the month grid shows. It is static, so a newly
     * created screen starts at the offset the last one left behind.
     */
    private static int jumpMonth = 0; // 月跳转标识
    private static int jumpYear = 0; // 年跳转标识
    /**
     * Net count of week flings; it only reaches WeekAdapter as a constructor argument and is never
     * reset in this class.
     */
    private static int jumpWeek = 0; // 周跳转标识

    /**
     * The month grid's adapter. It is never updated in place: every navigation builds a new
     * CalendarView and sets it on gridView.
     */
    private CalendarView calV = null;
    private WeekAdapter weekAdapter = null;
    private GridView gridView = null;
    private GridView gridViewWeek = null;
    private ListView vTimeTracking_lv;

    /**
     * The date at construction, split into numbers. month_c stays fixed and is the base for
     * jumpMonth = shown month - month_c, while week navigation overwrites year_c.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * The unpadded pattern gives strings like "2024-3-7". Every split("-") in this class expects
     * exactly year, month and day in that order.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    /**
     * Pattern used to turn the "date HH:mm" bounds held in dayStart and dayEnd into Date objects
     * for the memo query.
     */
    private final String YMD = "yyyy-MM-dd HH:mm";

    /**
     * Starts as today but is then reset to dates[1] after each navigation. The week flings use it
     * as the reference date when they step to the next or previous week.
     */
    private String toDay;
    /**
     * Result of DateUtils.getWeek for the selected date, used as the index into dates and weekDay,
     * so it must stay within that array's length.
     */
    private int dayNum;

    private String dayEnd;
    private String dayStart;

    /**
     * Week array handed to WeekAdapter. It is replaced by dates only when dates is not null, so a
     * null week keeps the previous strip.
     */
    private String[] weekDay;
    /**
     * Latest week computed by any navigation path. Its elements are "yyyy-M-d" strings that the
     * code splits to rebuild the month grid.
     */
    private String[] dates;

    private TimeTrackingListAdapter timeTrackingListAdapter;

    private LinearLayout week_layout;

    private RelativeLayout barTimetrackingLayout;

    private ImageView vNotdata_tv;

    private RelativeLayout headLayout;
    private Button vHandle_btn;

    private View layer;

    private int headHeight;

    private CurtainPanel curtainPanel;

    /**
     * Copy of the curtain state, kept current by the listener set in intUI. True sends flings to
     * month paging and makes back close the curtain; false sends flings to week paging.
     */
    private boolean isopen;

    private LinearLayout advContent_layout;

    /**
     * Runs before onCreate, so it only fills plain fields. For example, "2024-3-7" gives year_c
     * 2024, month_c 3 and day_c 7. When getWeek returns 0, the week comes from getWeekByNum(date,
     * 2) instead of getCurrentWeekDays. The tap handlers use the same first-column rule (position
     * % 7 == 0, position == 0).
     */
    public TimeTrackingActivity2()
    {
        Date date = new Date();// 取时间
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        toDay = currentDate;// 今日

        dayNum = DateUtils.getWeek(date);

        if (DateUtils.getWeek(date) == 0)
        {
            weekDay = DateUtils.getWeekDays(DateUtils.getWeekByNum(date, 2));
        }
        else
        {
            weekDay = DateUtils.getCurrentWeekDays();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before intUI, because intUI looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetrakingdemo);
        intUI();
    }

    /**
     * Order matters here: the detector exists before the first grid forwards touches to it, and
     * isopen is seeded from the panel before the listener keeps it current. The flipper is emptied
     * so that it holds exactly one month grid at index 0, which the fling code relies on.
     * setListUI comes last because it needs the list view.
     */
    private void intUI()
    {
        vNotdata_tv = (ImageView) findViewById(R.id.not_data_tv);
        barTimetrackingLayout = (RelativeLayout) findViewById(R.id.bar_timetracking_layout);
        gestureDetector = new GestureDetector(this);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipperWeek = (ViewFlipper) findViewById(R.id.flipper_week);
        curtainPanel = (CurtainPanel) findViewById(R.id.curtain_panel);
        isopen = curtainPanel.isOpen();
        curtainPanel.setOnCurtainChangeListener(new CurtainPanel.OnCurtainChangeListener()
        {
            @Override
            public void onStateChange(boolean open)
            {
                isopen = open;
            }
        });
        flipper.removeAllViews();
        // The first month grid uses the static offsets, so it may open away from the current month
        // if an earlier instance paged.
        calV = new CalendarView(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, true);
        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView, 0);

        vTimeTracking_lv = (ListView) findViewById(R.id.timetracking_lv);
        setListUI();
    }

    /**
     * Fills the list for the current date when the screen opens. The adapter created here is
     * reused afterwards: later navigation only swaps its list and date and calls
     * notifyDataSetChanged.
     */
    private void setListUI()
    {
        timeTrackingListAdapter = new TimeTrackingListAdapter(this);
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        MemoDao dao = session.getMemoDao();
        Date date = new Date();// 取时
        // Formats the clock again instead of reusing currentDate, so the first list follows the
        // time this method runs.
        String sysDate = sdf.format(date);
        // dayStart and dayEnd bound the selected day, from 00:00 to 23:59. They stay in fields
        // because the list's tap handler passes dayEnd to the detail screen.
        dayEnd = sysDate + " 23:59";
        dayStart = sysDate + " 00:00";
        setTitle(sysDate);
        // A memo overlaps the day when it starts before 23:59 and ends at or after 00:00. For
        // example, a memo from 22:00 the previous day to 01:00 today is included, and results come
        // back sorted by start time. The account filter uses the stored user id, with an empty
        // string when none is stored.
        List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();
        if (dateTagList != null)
        {
            vTimeTracking_lv.setVisibility(View.VISIBLE);
            barTimetrackingLayout.setVisibility(View.VISIBLE);
            vNotdata_tv.setVisibility(View.GONE);
            vTimeTracking_lv.setAdapter(timeTrackingListAdapter);
            // dayEnd is parsed back with "yyyy-M-d". DateFormat.parse(String) stops once the
            // pattern is matched and ignores the trailing " 23:59", so "2024-3-7 23:59" becomes
            // midnight of that day and is formatted back to "2024-3-7".
            timeTrackingListAdapter.setCurrentDate(sdf.format(formatDate(dayEnd, "yyyy-M-d")));
            timeTrackingListAdapter.setList(dateTagList);
            // A tap opens the detail screen only for memos whose getComeon() value passes
            // StringUtils.isNull or equals "0"; taps on any other memo do nothing.
            vTimeTracking_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Memo memo = (Memo) parent.getAdapter().getItem(position);
                    if (StringUtils.isNull(memo.getComeon()) || "0".equals(memo.getComeon()))
                    {
                        Intent intent = new Intent();
                        intent.setClass(TimeTrackingActivity2.this, TimeTrackingDeailActivity.class);
                        // Putting a Memo into an Intent compiles only because Memo is Serializable
                        // or Parcelable, and the detail screen receives it under the key "result".
                        intent.putExtra("result", memo);
                        // The field is read when the tap happens, not when the listener is
                        // created, so the detail screen gets the day the user last navigated to.
                        intent.putExtra("date", dayEnd);
                        startActivity(intent);
                    }
                }
            });
            vTimeTracking_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The long-pressed memo is kept in a field so it is still available after the
                    // confirm dialog closes. Returning true consumes the long press.
                    dialogMemo1 = (Memo) parent.getAdapter().getItem(position);
                    ConfirmDialog dlg = new ConfirmDialog(TimeTrackingActivity2.this, getString(R.string.common_info), getString(R.string.memo_isdelect), true);
                    dlg.show();
                    return true;
                }
            });
        }
        else
        {
            vTimeTracking_lv.setVisibility(View.GONE);
            barTimetrackingLayout.setVisibility(View.GONE);
            vNotdata_tv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v)
    {
    }

    private Memo dialogMemo1;

    private String delect_id;

    /**
     * Touches that no child consumes reach the detector here; the grids forward their own touches
     * through their touch listeners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Starts at 0 on every fling, so the new grid always goes in at index 1, right after the
        // single current grid.
        int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
        if (e1.getX() - e2.getX() > 120)
        {
            // Open curtain: page the month grid. Closed curtain: page the week strip.
            if (isopen)
            {
                // Replaces the gridView field with a fresh grid. The old grid stays in the flipper
                // until removeViewAt(0) drops it after the animation starts.
                addGridView(); // 添加一个gridView
                jumpMonth++; // 下一个月

                calV = new CalendarView(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, false);
                gridView.setAdapter(calV);
                addTextToTopTextView();
                gvFlag++;
                flipper.addView(gridView, gvFlag);
                flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.timetracking_push_left_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.timetracking_push_left_out));
                // Showing the new grid and then removing index 0 leaves it as the only child at
                // index 0, which restores the layout the next fling expects.
                flipper.showNext();
                flipper.removeViewAt(0);
                String data = null;
                // The selected day becomes calV's start cell, keeping the text before the first
                // "." as the day number. A start cell in column 0 takes its week from
                // getWeekByNum, like the constructor.
                if (calV.getStartPositon() % 7 == 0)
                {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];// 该日的日程日期
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    // Year and month come from calV, so a month such as April gives "2024-4-1",
                    // which both "yyyy-M-d" parses and the split("-") calls accept.
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(data, "yyyy-M-d"), 2));// 获得当前周日期
                }
                else
                {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];// 该日的日程日期
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(formatDate(data, "yyyy-M-d"));// 获得当前周日期
                }
                // dayNum is derived from the new day here and then used below as the index into
                // dates for the adapter's current date.
                dayNum = DateUtils.getWeek(formatDate(data, "yyyy-M-d"));

                setTitle(data);
                // When dates is null, toDay and weekDay keep their old values and the strip is
                // rebuilt from the previous week.
                if (dates != null)
                {
                    // The second element of the week becomes the base for the next week fling's
                    // getNextWeekDays or getPreWeekDays call.
                    toDay = dates[1];
                    weekDay = dates;
                }
                weekAdapter = new WeekAdapter(this, this.getResources(), jumpWeek, weekDay, dayNum);
                addGridViewWeek();
                gridViewWeek.setAdapter(weekAdapter);
                // Month paging swaps the week strip without animation: the strip is cleared and
                // refilled with the new grid at index 0.
                flipperWeek.removeAllViews();
                flipperWeek.addView(gridViewWeek, 0);
                // These hold the same strings as dayEnd and dayStart just above, so the query
                // matches the day the title shows.
                String dayEndTime = data + " 23:59";
                String dayStartTime = data + " 00:00";
                DaoSession session = DatabaseManager.getInstance().getDaoSession();
                MemoDao dao = session.getMemoDao();
                List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEndTime, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStartTime, YMD))).orderAsc(MemoDao.Properties.StartTime).list();
                // The list and bar show only when at least one memo overlaps the day; otherwise
                // the empty image replaces them.
                if (dateTagList != null && dateTagList.size() > 0)
                {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);
                    timeTrackingListAdapter.setList(dateTagList);
                    timeTrackingListAdapter.notifyDataSetChanged();
                }
                else
                {
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // dayNum is reset to today's weekday index, so each week fling selects the same
                // column as today. For example, if getWeek of today returns 3, the selected date
                // becomes dates[3] of the new week.
                dayNum = DateUtils.getWeek(new Date());
                addGridViewWeek();
                jumpWeek++;
                // The next week is computed from toDay and not from the selected day, which keeps
                // repeated flings stepping one week at a time.
                dates = DateUtils.getNextWeekDays(formatDate(toDay, "yyyy-M-d"));// 获得当前周日期
                toDay = dates[1];
                weekDay = dates;
                weekAdapter = new WeekAdapter(this, this.getResources(), jumpWeek, dates, dayNum);
                gridViewWeek.setAdapter(weekAdapter);
                // The month offset is derived again from the selected date against the fixed
                // month_c. For example, with month_c 3 and a selected date of "2024-5-13",
                // jumpMonth becomes 2 and year_c becomes 2024.
                int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);
                year_c = Integer.parseInt(dates[dayNum].split("-")[0]);
                jumpMonth = (Nmonth - month_c);
                setTitle(dates[dayNum]);
                // Same one-child routine as the month flipper: append, animate forward, then
                // remove the old strip at index 0.
                flipperWeek.addView(gridViewWeek);
                flipperWeek.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.timetracking_push_left_in));
                flipperWeek.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.timetracking_push_left_out));
                flipperWeek.showNext();
                flipperWeek.removeViewAt(0);
                // The month grid gets a date-based CalendarView built from the selected week day's
                // year, month and day. Only the adapter changes, so the month flipper does not
                // animate.
                calV = new CalendarView(this, this.getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                gridView.setAdapter(calV);

                dayEnd = dates[dayNum] + " 23:59";
                dayStart = dates[dayNum] + " 00:00";

                DaoSession session = DatabaseManager.getInstance().getDaoSession();
                MemoDao dao = session.getMemoDao();
                List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();
                if (dateTagList != null && dateTagList.size() > 0)
                {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    curtainPanel.setOpen(false, true);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);
                    timeTrackingListAdapter.setList(dateTagList);
                    timeTrackingListAdapter.notifyDataSetChanged();
                }
                else
                {
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                }
            }
            // Consuming the fling stops any further handling of this gesture.
            return true;
        }
        else if (e1.getX() - e2.getX() < -120)
        {// 向右滑动，显示上一页
            if (isopen)
            {
                addGridView(); // 添加一个gridView
                jumpMonth--; // 上一个月

                calV = new CalendarView(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, false);
                gridView.setAdapter(calV);
                gvFlag++;
                addTextToTopTextView();
                flipper.addView(gridView, gvFlag);
                flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                // With the current grid at index 0 and the new one at index 1, showPrevious wraps
                // from 0 to the last child, index 1, so the new grid shows before index 0 is
                // removed.
                flipper.showPrevious();
                flipper.removeViewAt(0);
                String data = null;
                if (calV.getStartPositon() % 7 == 0)
                {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];// 该日的日程日期
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(data, "yyyy-M-d"), 2));// 获得当前周日期
                }
                else
                {
                    String scheduleDay = calV.getStartPositonData().split("\\.")[0];// 该日的日程日期
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    data = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    dayEnd = data + " 23:59";
                    dayStart = data + " 00:00";
                    dates = DateUtils.getWeekDays(formatDate(data, "yyyy-M-d"));// 获得当前周日期
                }

                dayNum = DateUtils.getWeek(formatDate(data, "yyyy-M-d"));

                setTitle(data);
                if (dates != null)
                {
                    toDay = dates[1];
                    weekDay = dates;
                }
                weekAdapter = new WeekAdapter(this, this.getResources(), jumpWeek, weekDay, dayNum);
                addGridViewWeek();
                gridViewWeek.setAdapter(weekAdapter);
                flipperWeek.removeAllViews();
                flipperWeek.addView(gridViewWeek, 0);
                String dayEndTime = data + " 23:59";
                String dayStartTime = data + " 00:00";
                DaoSession session = DatabaseManager.getInstance().getDaoSession();
                MemoDao dao = session.getMemoDao();
                List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEndTime, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStartTime, YMD))).orderAsc(MemoDao.Properties.StartTime).list();
                if (dateTagList != null && dateTagList.size() > 0)
                {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);
                    timeTrackingListAdapter.setList(dateTagList);
                    timeTrackingListAdapter.notifyDataSetChanged();
                }
                else
                {
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // As in the forward case, the weekday index resets to today's so the same column
                // stays selected.
                dayNum = DateUtils.getWeek(new Date());
                addGridViewWeek();
                jumpWeek--;

                // The previous week is computed from toDay, which a moment later becomes that
                // week's dates[1].
                dates = DateUtils.getPreWeekDays(formatDate(toDay, "yyyy-M-d"));// 获得当前周日期
                toDay = dates[1];
                weekDay = dates;

                weekAdapter = new WeekAdapter(this, this.getResources(), jumpWeek, weekDay, dayNum);
                gridViewWeek.setAdapter(weekAdapter);
                int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);
                // Assigning jumpMonth before year_c gives the same result as the forward path,
                // because neither value depends on the other.
                jumpMonth = (Nmonth - month_c);
                year_c = Integer.parseInt(dates[dayNum].split("-")[0]);
                setTitle(dates[dayNum]);
                flipperWeek.addView(gridViewWeek);
                flipperWeek.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                flipperWeek.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                flipperWeek.showPrevious();
                flipperWeek.removeViewAt(0);

                calV = new CalendarView(this, this.getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                gridView.setAdapter(calV);

                dayEnd = dates[dayNum] + " 23:59";
                dayStart = dates[dayNum] + " 00:00";
                DaoSession session = DatabaseManager.getInstance().getDaoSession();
                MemoDao dao = session.getMemoDao();
                List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();
                if (dateTagList != null && dateTagList.size() > 0)
                {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    curtainPanel.setOpen(false, true);
                    timeTrackingListAdapter.setCurrentDate(dates[dayNum]);
                    timeTrackingListAdapter.setList(dateTagList);
                    timeTrackingListAdapter.notifyDataSetChanged();
                }
                else
                {
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                }

            }
            return true;
        }

        // Flings with less than 120 px of horizontal travel fall through unhandled.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        float y1 = e1.getY();
        float y2 = e2.getY();
        if (y1 - y2 > 120)
        {
            curtainPanel.setOpen(false, true);
            return true;
        }
        else if (y1 - y2 < -120)
        {
            curtainPanel.setOpen(false, false);
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    // 向GridView中添加一个日历模块 月
    private void addGridView()
    {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(46);
        if (width == 480 && height == 800)
        {
            gridView.setColumnWidth(69);
        }
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        gridView.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.pure_white);
        // Returning the detector's result keeps taps working, because onDown returns false and the
        // GridView still receives the press. Once a fling or scroll is recognised, the move or up
        // event is consumed instead.
        gridView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Cells inside [startPosition, endPosition] belong to the shown month. Cells before
        // startPosition take calV's jump year and month and step jumpMonth back; cells after
        // endPosition take its next year and month and step jumpMonth forward.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {

                // Clearing the animations makes the week-strip swap below instant. They stay
                // cleared until a fling sets them again.
                flipperWeek.setInAnimation(null);
                flipperWeek.setOutAnimation(null);
                // 点击任何一个item，得到这个item的日期
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                if (startPosition <= position && position <= endPosition)
                { //判断点击的是否是本月的某天

                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();

                    DaoSession session = DatabaseManager.getInstance().getDaoSession();
                    MemoDao dao = session.getMemoDao();
                    dayEnd = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay + " 23:59";
                    dayStart = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay + " 00:00";
                    // Column 0 of the seven-column grid (positions 0, 7, 14 and so on) takes its
                    // week from getWeekByNum, the same rule the fling and week-tap paths use.
                    if (position % 7 == 0)
                    {
                        dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));// 获得当前周日期
                    }
                    else
                    {
                        dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));// 获得当前周日期
                    }
                    List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();

                    Log.d(TAG, TAG + dateTagList.size());

                    // dayEnd is parsed here with the full "yyyy-MM-dd HH:mm" pattern. "MM" and "dd"
                    // also accept unpadded digits when parsing, so "2024-3-7 23:59" still parses.
                    dayNum = DateUtils.getWeek(formatDate(dayEnd, "yyyy-MM-dd HH:mm"));
                    // Both branches close the curtain and rebuild the week strip and the month
                    // grid; they differ only in showing the list or the empty image.
                    if (dateTagList != null && dateTagList.size() > 0)
                    {
                        curtainPanel.setOpen(false, true);
                        vTimeTracking_lv.setVisibility(View.VISIBLE);
                        barTimetrackingLayout.setVisibility(View.VISIBLE);
                        vNotdata_tv.setVisibility(View.GONE);
                        timeTrackingListAdapter.setCurrentDate(sdf.format(formatDate(dayEnd, "yyyy-M-d")));
                        timeTrackingListAdapter.setList(dateTagList);
                        timeTrackingListAdapter.notifyDataSetChanged();
                        setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                        if (dates != null)
                        {
                            toDay = dates[1];
                            weekDay = dates;
                        }
                        // addGridViewWeek replaces gridViewWeek, and the old strip is then dropped
                        // by removeAllViews, so exactly one strip remains.
                        weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                        addGridViewWeek();
                        gridViewWeek.setAdapter(weekAdapter);
                        flipperWeek.removeAllViews();
                        flipperWeek.addView(gridViewWeek, 0);
                        // The month grid is rebuilt around the tapped day's week entry. The tapped
                        // GridView stays in place, and only its adapter changes.
                        calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                        gridView.setAdapter(calV);
                    }
                    else
                    {
                        curtainPanel.setOpen(false, true);
                        setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                        vTimeTracking_lv.setVisibility(View.GONE);
                        barTimetrackingLayout.setVisibility(View.GONE);
                        vNotdata_tv.setVisibility(View.VISIBLE);
                        if (dates != null)
                        {
                            toDay = dates[1];
                            weekDay = dates;
                        }
                        weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                        addGridViewWeek();
                        gridViewWeek.setAdapter(weekAdapter);
                        flipperWeek.removeAllViews();
                        flipperWeek.addView(gridViewWeek, 0);
                        calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                        gridView.setAdapter(calV);
                    }
                }
                else if (startPosition > position)
                {
                    // The offset steps back even though calV is rebuilt below from the date; the
                    // new value is what the next month fling starts from.
                    jumpMonth--;// 上一个月
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                    String scheduleYear = calV.getJumpYear();
                    String scheduleMonth = calV.getJumpMonth();

                    DaoSession session = DatabaseManager.getInstance().getDaoSession();
                    MemoDao dao = session.getMemoDao();
                    dayEnd = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay + " 23:59";
                    dayStart = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay + " 00:00";
                    if (position % 7 == 0)
                    {
                        dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));// 获得当前周日期
                    }
                    else
                    {
                        dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));// 获得当前周日期
                    }
                    List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();

                    Log.d(TAG, TAG + dateTagList.size());

                    // Parsing with YMD gives the same moment as the explicit "yyyy-MM-dd HH:mm"
                    // pattern in the in-month branch.
                    dayNum = DateUtils.getWeek(formatDate(dayEnd, YMD));
                    if (dateTagList != null && dateTagList.size() > 0)
                    {
                        curtainPanel.setOpen(false, true);
                        vTimeTracking_lv.setVisibility(View.VISIBLE);
                        barTimetrackingLayout.setVisibility(View.VISIBLE);
                        vNotdata_tv.setVisibility(View.GONE);
                        timeTrackingListAdapter.setCurrentDate(sdf.format(formatDate(dayEnd, "yyyy-M-d")));
                        timeTrackingListAdapter.setList(dateTagList);
                        timeTrackingListAdapter.notifyDataSetChanged();
                        setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                        if (dates != null)
                        {
                            toDay = dates[1];
                            weekDay = dates;
                        }
                        weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                        addGridViewWeek();
                        gridViewWeek.setAdapter(weekAdapter);
                        flipperWeek.removeAllViews();
                        flipperWeek.addView(gridViewWeek, 0);
                        calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                        gridView.setAdapter(calV);
                    }
                    else
                    {
                        curtainPanel.setOpen(false, true);
                        setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                        vTimeTracking_lv.setVisibility(View.GONE);
                        barTimetrackingLayout.setVisibility(View.GONE);
                        vNotdata_tv.setVisibility(View.VISIBLE);
                        if (dates != null)
                        {
                            toDay = dates[1];
                            weekDay = dates;
                        }
                        weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                        addGridViewWeek();
                        gridViewWeek.setAdapter(weekAdapter);
                        flipperWeek.removeAllViews();
                        flipperWeek.addView(gridViewWeek, 0);
                        calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                        gridView.setAdapter(calV);
                    }
                }
                else if (position > endPosition)
                {
                    // The mirror of the leading-cell case: cells after the month's last day step
                    // the offset forward for the next month fling.
                    jumpMonth++;// 下一个月

                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                    String scheduleYear = calV.getNextYear();
                    String scheduleMonth = calV.getNextMonth();

                    DaoSession session = DatabaseManager.getInstance().getDaoSession();
                    MemoDao dao = session.getMemoDao();
                    dayEnd = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay + " 23:59";
                    dayStart = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay + " 00:00";
                    if (position % 7 == 0)
                    {
                        dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));// 获得当前周日期
                    }
                    else
                    {
                        dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));// 获得当前周日期
                    }
                    List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();

                    Log.d(TAG, TAG + dateTagList.size());

                    dayNum = DateUtils.getWeek(formatDate(dayEnd, YMD));
                    if (dateTagList != null && dateTagList.size() > 0)
                    {
                        curtainPanel.setOpen(false, true);
                        vTimeTracking_lv.setVisibility(View.VISIBLE);
                        barTimetrackingLayout.setVisibility(View.VISIBLE);
                        vNotdata_tv.setVisibility(View.GONE);
                        timeTrackingListAdapter.setCurrentDate(sdf.format(formatDate(dayEnd, "yyyy-M-d")));
                        timeTrackingListAdapter.setList(dateTagList);
                        timeTrackingListAdapter.notifyDataSetChanged();
                        setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                        if (dates != null)
                        {
                            toDay = dates[1];
                            weekDay = dates;
                        }
                        weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                        addGridViewWeek();
                        gridViewWeek.setAdapter(weekAdapter);
                        flipperWeek.removeAllViews();
                        flipperWeek.addView(gridViewWeek, 0);
                        calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                        gridView.setAdapter(calV);
                    }
                    else
                    {
                        curtainPanel.setOpen(false, true);
                        setTitle(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                        vTimeTracking_lv.setVisibility(View.GONE);
                        barTimetrackingLayout.setVisibility(View.GONE);
                        vNotdata_tv.setVisibility(View.VISIBLE);
                        if (dates != null)
                        {
                            toDay = dates[1];
                            weekDay = dates;
                        }
                        weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                        addGridViewWeek();
                        gridViewWeek.setAdapter(weekAdapter); // 刷新数据
                        flipperWeek.removeAllViews();
                        flipperWeek.addView(gridViewWeek, 0); // 添加一个gridView
                        calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                        gridView.setAdapter(calV);
                    }
                }
            }
        });

        gridView.setLayoutParams(params);

    }

    /**
     * Builds a fresh week GridView and stores it in gridViewWeek; callers either clear flipperWeek
     * and add it, or append it and remove the old strip. Its layout and touch forwarding match the
     * month grid.
     */
    private void addGridViewWeek()
    {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        gridViewWeek = new GridView(this);
        gridViewWeek.setNumColumns(7);
        gridViewWeek.setColumnWidth(46);
        if (width == 480 && height == 800)
        {
            gridViewWeek.setColumnWidth(69);
        }
        gridViewWeek.setGravity(Gravity.CENTER_VERTICAL);
        gridViewWeek.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewWeek.setVerticalSpacing(0);
        gridViewWeek.setHorizontalSpacing(0);
        gridViewWeek.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.pure_white);
        gridViewWeek.setLayoutParams(params);
        gridViewWeek.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // A tap on the week strip selects that date, moves the month grid to it and updates
        // jumpMonth and year_c, so later month flings start from the new month.
        gridViewWeek.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                flipperWeek.setInAnimation(null);
                flipperWeek.setOutAnimation(null);
                // 点击某个日期重新为月视图
                String time = weekAdapter.getDateByClickItem(position);
                dayEnd = time + " 23:59";
                dayStart = time + " 00:00";
                // Position 0 is the strip's first column and follows the same getWeekByNum rule as
                // column 0 of the month grid.
                if (position == 0)
                {
                    dates = DateUtils.getWeekDays(DateUtils.getWeekByNum(formatDate(dayEnd, "yyyy-M-d"), 2));// 获得当前周日期
                }
                else
                {
                    dates = DateUtils.getWeekDays(formatDate(dayEnd, "yyyy-M-d"));// 获得当前周日期
                }
                dayNum = DateUtils.getWeek(formatDate(dayEnd, "yyyy-MM-dd HH:mm"));
                DaoSession session = DatabaseManager.getInstance().getDaoSession();
                MemoDao dao = session.getMemoDao();

                List<Memo> dateTagList = dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.StartTime.lt(formatDate(dayEnd, YMD)), MemoDao.Properties.EndTime.ge(formatDate(dayStart, YMD))).orderAsc(MemoDao.Properties.StartTime).list();
                if (dateTagList != null && dateTagList.size() > 0)
                {
                    vTimeTracking_lv.setVisibility(View.VISIBLE);
                    barTimetrackingLayout.setVisibility(View.VISIBLE);
                    vNotdata_tv.setVisibility(View.GONE);
                    curtainPanel.setOpen(false, true);
                    timeTrackingListAdapter.setCurrentDate(time);
                    timeTrackingListAdapter.setList(dateTagList);
                    timeTrackingListAdapter.notifyDataSetChanged();
                    setTitle(time);
                    if (dates != null)
                    {
                        toDay = dates[1];
                        weekDay = dates;
                    }
                    weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                    // This replaces gridViewWeek and removes the tapped strip from the flipper.
                    // The new strip gets its own copy of this listener.
                    addGridViewWeek();
                    gridViewWeek.setAdapter(weekAdapter);
                    flipperWeek.removeAllViews();
                    flipperWeek.addView(gridViewWeek, 0);
                    // As in week paging, the month offset is derived against the fixed month_c.
                    // For example, month_c 3 and a tap on "2024-2-28" give jumpMonth -1.
                    int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);
                    jumpMonth = (Nmonth - month_c);
                    year_c = Integer.parseInt(dates[dayNum].split("-")[0]);
                    calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                }
                else
                {
                    vTimeTracking_lv.setVisibility(View.GONE);
                    barTimetrackingLayout.setVisibility(View.GONE);
                    vNotdata_tv.setVisibility(View.VISIBLE);
                    curtainPanel.setOpen(false, true);
                    setTitle(time);
                    if (dates != null)
                    {
                        toDay = dates[1];
                        weekDay = dates;
                    }
                    weekAdapter = new WeekAdapter(TimeTrackingActivity2.this, getResources(), jumpWeek, weekDay, dayNum);
                    addGridViewWeek();
                    gridViewWeek.setAdapter(weekAdapter); // 刷新数据
                    flipperWeek.removeAllViews();
                    flipperWeek.addView(gridViewWeek, 0); // 添加一个gridView
                    int Nmonth = Integer.parseInt(dates[dayNum].split("-")[1]);
                    jumpMonth = (Nmonth - month_c);
                    year_c = Integer.parseInt(dates[dayNum].split("-")[0]);
                    calV = new CalendarView(TimeTrackingActivity2.this, getResources(), dates[dayNum].split("-")[0], dates[dayNum].split("-")[1], dates[dayNum].split("-")[2], true);
                    gridView.setAdapter(calV);
                }
            }
        });

    }

    /**
     * Builds a new SimpleDateFormat on each call, shadowing the sdf field. It returns null for
     * null or empty input, and also when parsing fails after printing the stack trace.
     * parse(String) only needs a leading match, so a date-only pattern applied to "2024-3-7 23:59"
     * returns midnight of that day.
     */
    private Date formatDate(String date, String patarns)
    {
        Date date1 = null;
        if (date != null && !date.equals(""))
        {
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat(patarns);
                date1 = sdf.parse(date);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return date1;
    }

    private void addTextToTopTextView()
    {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("-").append(calV.getShowMonth());
    }

    private void addTextToTopTextViewWeek()
    {
        StringBuffer textDate = new StringBuffer();
        textDate.append(weekAdapter.getShowYear()).append("-").append(weekAdapter.getShowMonth());
    }

    @Override
    public void initView()
    {
    }

    /**
     * Returns the mirrored curtain state; handlerBackKey acts in that same state.
     */
    protected boolean isHandlerBackKey()
    {
        return isopen;
    }

    /**
     * Closes the curtain with the same setOpen(false, true) call used after list updates.
     */
    protected void handlerBackKey()
    {
        if (isopen)
        {
            curtainPanel.setOpen(false, true);
        }
    }
}
