/*
 * Edits an existing memo passed in through the launching intent. initView fills the form from that
 * memo, the reminder popup and the date pickers change the shared start, end and reminder fields,
 * and the save button checks them before a confirmation dialog starts the upload. Start and end
 * are kept as yyyyMMddHHmmss strings, while the reminder is kept as a yyyy-MM-dd HH:mm string plus
 * the selected option index curPos; getRemindTime turns that index and the start time into the
 * alarm instant. After the server accepts the change, the local memo row is replaced, the alarm is
 * set or cancelled under the memo id, and the screen closes.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmMG;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddMemoResultModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.util.Date;

public class MemoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Display patterns for the date and time text views. The combined yyyy-MM-dd HH:mm pattern
     * serves the stored reminder, the new-time value and the incoming date extra. The two compact
     * patterns are the upload form of start and end, and its minute-precision cut used by
     * compareDate.
     */
    private static final String DATE_FORMATE = "yyyy.MM.dd";
    private static final String TIME_FORMATE = "HH:mm";
    private static final String DATE_FORMATE_SIMPLE = "yyyy-MM-dd HH:mm";
    private static final String DATE_FPRMATE_UPLOAD = "yyyyMMddHHmmss";
    private static final String DATE_FPRMATE_UPLOAD1 = "yyyyMMddHHmm";

    private static final int UPDATE_SUCCESS = 0;
    private static final int NET_ERROR = 0;
    private static final int GETUSERDETAIL = 0;

    private EditText memoAddressEt;
    private EditText memoTitleEt;
    private EditText memoRemarkEt;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView startDateTv;
    private TextView endDateTv;
    private TextView remindTimeTv;

    private LinearLayout startLayout;
    private LinearLayout endLayout;
    private LinearLayout remindTimeLayoout;
    /**
     * 备忘录内容，包含标题，地址，....
     */
    private AddMemoResultModel mome;
    /**
     * 显示当前日期"dd"
     */
    private TextView curDayTv;

    /**
     * 显示当前月份和年份
     */
    private TextView curYearMonthTv;

    /**
     * 显示当前日期"E"
     */
    private TextView curWeekTv;

    /**
     * 当前时间
     */
    private Date curDate;

    /**
     * Memo received as the "result" extra and read only by initDate; modifyMeno builds a fresh
     * Memo rather than editing this instance.
     */
    private Memo memo;

    /**
     * The memo's new-time value formatted as yyyy-MM-dd HH:mm, kept so modifyMeno can write it
     * back unchanged.
     */
    private String newTime;

    String timeTitleInfo;
    /**
     * 备忘录标题，地址，提醒时间，开始时间，结束时间，备注，id，用户账号，当前日期
     */
    private String memoTitle, address, remindTime, startTime, endTime, remark, memoId, userPhone, currTime;
    /**
     * Whether an alarm should exist. The save handler sets it from curPos before upload, and both
     * updaeMemo (alarm flag "1" or "0") and modifyMeno read it.
     */
    private boolean isRemind;

    /**
     * 提醒时间数组
     */
    private String[] remindStrs;

    /**
     * Zero-minute offset matched in initDate for the exact-time option. remindArrayIndex also
     * returns it as its fallback, where the value 0 is the index of the no-reminder option.
     */
    private static final int ON_TIME = 0;

    /*
     * 提醒时间：不提醒，准时，15min,30min,45min,1hour,2hour,1day,2day
     */
    private static final int[] remindArray = {R.string.memo_remind_none,
            R.string.memo_remind_exact, R.string.memo_remind_15m, R.string.memo_remind_30m,
            R.string.memo_remind_45m, R.string.memo_remind_1h, R.string.memo_remind_2h,
            R.string.memo_remind_1d, R.string.memo_remind_2d};

    /**
     * Offsets in minutes before the start time for options 2 to 8 of remindArray; for example,
     * 1440 is 24 × 60 for the one-day option. initDate compares against them, and getRemindTime
     * applies the same offsets in milliseconds.
     */
    private static final int MOVE_UP_FIFTEEN = 15;
    private static final int MOVE_UP_THIRTY = 30;
    private static final int MOVE_UP_FORTY_FIVE = 45;
    private static final int MOVE_UP_ONE_HOUR = 60;
    private static final int MOVE_UP_TOW_HOUR = 120;
    private static final int MOVE_UP_ONE_DAY = 1440;
    private static final int MOVE_UP_TWO_DAY = 2880;

    /**
     * A new window is created on every showRemindPopupWindow call, and the listener dismisses
     * whichever one is current.
     */
    private PopupWindow reminPopupWindow;
    private View show_loction;
    private ImageView icon_image;

    /**
     * Selected index into remindArray and remindStrs, where 0 means no reminder. getRemindTime and
     * the save handler use it, and the adapter receives it to mark the current choice.
     */
    private int curPos = 0;
    private Dialog remindDialog;
    private boolean isOnlick = true;

    /**
     * Receives the option index chosen in the reminder popup. An option that would ring at or
     * before now is rejected with a toast; for example, picking 1 hour with a start 40 minutes
     * away gives a time 20 minutes in the past. Otherwise curPos, the label, the icon and the
     * colour follow the choice. isRemind is only touched here for the no-reminder case, and the
     * save handler derives it again from curPos.
     */
    private MemoNewActivity.onItemClick listener = new MemoNewActivity.onItemClick(){
        @Override
        public void click(int pos) {
            long curTime = System.currentTimeMillis();
            // startTime must be a yyyyMMddHHmmss string here. A result of 0 means option 0 and
            // skips the past-time check.
            long rdTime =  getRemindTime(pos, startTime);
            if (rdTime != 0 && (rdTime <= curTime) )
            {
                WepiToastUtil.showShort(MemoEditActivity.this, getString(R.string.memo_remind_error2));
            }
            else
            {

                // 1.设置图标的颜色
                // 2.记录下当前点的哪个地方
                // 3.修改remindTime,isRemind
                curPos = pos;
                // pos indexes remindStrs directly, so the adapter's positions must follow
                // remindArray order.
                remindTimeTv.setText(remindStrs[pos]);
                if (pos == 0)
                {
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_default);
                    ColorStateList color = getResources().getColorStateList(
                            cn.mellerex.wepi.mclient.R.color.shallow_black);
                    remindTimeTv.setTextColor(color);
                }
                else
                {
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList color = getResources().getColorStateList(
                            cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    remindTimeTv.setTextColor(color);
                }

                if (rdTime != 0)
                {
                    remindTime = DateUtils.formatDate(new Date(rdTime), DATE_FORMATE_SIMPLE);
                }
                else
                {
                    // 不设置闹钟
                    remindTime = "";
                    isRemind = false;
                }

            }
            // This runs on both branches, so a rejected choice also closes the popup and keeps the
            // previous selection.
            reminPopupWindow.dismiss();

        }
    };

    /**
     * 初始化Activity
     */
    @Override
    public void initView() {
        // The layout must be set before initUI looks up any view.
        setContentView(R.layout.activity_editmemo);

        // Order matters: remindStrs must exist before any popup adapter uses it, views must be
        // found before listeners are attached or initDate fills them, and setTile comes last to
        // wire the save button that reads all these fields. Any exception along the way, for
        // example from a missing intent extra, is printed, and the activity stays open with
        // whatever was set up so far.
        try {
            // 初始化提醒数组
            initRemindItemStr(remindArray);
            initUI();
            initListener();
            initDate();
            setTile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Only looks up views. Every later method dereferences these fields, so each id must exist
        // in activity_editmemo.
        memoAddressEt = (EditText)findViewById(R.id.et_memo_address);
        memoTitleEt = (EditText)findViewById(R.id.et_memo_title);
        memoRemarkEt = (EditText)findViewById(R.id.et_memo_remark);
        startTimeTv = (TextView)findViewById(R.id.tv_memo_st_time);
        endTimeTv = (TextView)findViewById(R.id.tv_memo_et_time);
        startDateTv = (TextView)findViewById(R.id.tv_memo_st_date);
        endDateTv = (TextView)findViewById(R.id.tv_memo_et_date);
        remindTimeTv = (TextView)findViewById(R.id.tv_memo_remindtime);
        startLayout = (LinearLayout)findViewById(R.id.start_layout);

        endLayout = (LinearLayout)findViewById(R.id.end_layout);

        remindTimeLayoout = (LinearLayout)findViewById(R.id.layout_memo_remindtime);

        // 显示当前日期
        curDayTv = (TextView)findViewById(R.id.day_tv);
        curYearMonthTv = (TextView)findViewById(R.id.year_tv);
        curWeekTv = (TextView)findViewById(R.id.week_tv);

        show_loction = (View)findViewById(R.id.show_loction);

        icon_image = (ImageView)findViewById(R.id.icon_image);

    }

    /**
     * 初始化控件数据
     */
    @SuppressLint("SimpleDateFormat")
    public void initDate() throws Exception {
        curDate = new Date();
        // The date extra is expected as yyyy-MM-dd HH:mm and only drives the day, month-year and
        // weekday header.
        currTime = getIntent().getStringExtra("date");
        memo = (Memo)getIntent().getSerializableExtra("result");
        newTime = DateUtils.formatDate(memo.getNewTime(), DATE_FORMATE_SIMPLE);

        memoId = memo.getMemoId();
        userPhone = memo.getUserAccount();
        memoTitleEt.setText(memo.getTitle());
        memoAddressEt.setText(memo.getAddress());
        memoRemarkEt.setText(memo.getRemark());
        // Start and end are kept as yyyyMMddHHmmss strings because onClick, compareDate,
        // getRemindTime and the upload all parse or send that form.
        startTime = DateUtils.formatDate(memo.getStartTime(), DATE_FPRMATE_UPLOAD);
        endTime = DateUtils.formatDate(memo.getEndTime(), DATE_FPRMATE_UPLOAD);

        remindTime = DateUtils.formatDate(memo.getRemindTime(), DATE_FORMATE_SIMPLE);
        // 设置时间
        setStartandEndTime(memo.getStartTime(), startTimeTv, startDateTv);
        setStartandEndTime(memo.getEndTime(), endTimeTv, endDateTv);

        // 显示当前日期
        curDayTv.setText(currTime.split("-")[2].split(" ")[0]);
        curYearMonthTv.setText(currTime.split("-")[1] + getResources().getString(R.string.memo_month) + " "
                + currTime.split("-")[0]);
        curWeekTv.setText(DateUtils.getWeekStr(DateUtils.parseDate(currTime, DATE_FORMATE_SIMPLE)));

        // 根据提醒时间与开始时间之差确定提醒选项
        if (memo.getIsRemind())
        {
            // Rebuilds the option from the stored gap. Dividing the millisecond difference from
            // DateUtils.dateDiff by 60000 gives whole minutes, so a reminder half an hour before
            // the start yields 30 and selects position 3. A gap that matches no option leaves
            // curPos at 0 and the label as laid out.
            long moveUPTime = DateUtils.dateDiff(memo.getRemindTime(), memo.getStartTime()) / (1000 * 60);
            if (ON_TIME == moveUPTime)
            {
                curPos = 1;
                remindTimeTv.setText(R.string.memo_remind_exact);

            }
            else if (MOVE_UP_FIFTEEN == moveUPTime)
            {
                curPos = 2;
                remindTimeTv.setText(R.string.memo_remind_15m);
            }
            else if (MOVE_UP_THIRTY == moveUPTime)
            {
                curPos = 3;
                remindTimeTv.setText(R.string.memo_remind_30m);
            }
            else if (MOVE_UP_FORTY_FIVE == moveUPTime)
            {
                curPos = 4;
                remindTimeTv.setText(R.string.memo_remind_45m);
            }
            else if (MOVE_UP_ONE_HOUR == moveUPTime)
            {
                curPos = 5;
                remindTimeTv.setText(R.string.memo_remind_1h);
            }
            else if (MOVE_UP_TOW_HOUR == moveUPTime)
            {
                curPos = 6;
                remindTimeTv.setText(R.string.memo_remind_2h);
            }
            else if (MOVE_UP_ONE_DAY == moveUPTime)
            {
                curPos = 7;
                remindTimeTv.setText(R.string.memo_remind_1d);
            }
            else if (MOVE_UP_TWO_DAY == moveUPTime)
            {
                curPos = 8;
                remindTimeTv.setText(R.string.memo_remind_2d);
            }

        }
        else
        {
            remindTimeTv.setText(R.string.memo_remind_none);
        }
        // The icon and colour follow curPos, as in the popup listener: the default clock with dark
        // text for no reminder, the focused clock with green text otherwise.
        if (curPos == 0)
        {
            icon_image.setBackgroundResource(R.drawable.icon_remind_clock_default);
            ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_black);
            remindTimeTv.setTextColor(color);
        }
        else
        {
            icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
            ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
            remindTimeTv.setTextColor(color);
        }

    }

    private void initListener() {

        // Both the rows and their inner text views are registered, so a tap on either opens the
        // same picker.
        startDateTv.setOnClickListener(this);
        endDateTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        remindTimeTv.setOnClickListener(this);

        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        remindTimeLayoout.setOnClickListener(this);

    }

    /**
     * Maps a displayed label back to its option index by comparing it with each remindArray
     * string. setTile's date picker uses it to read the current choice from remindTimeTv. Text
     * that matches nothing gives 0, the no-reminder option.
     */
    public int remindArrayIndex(String remindText) {
        for (int i = 0; i < remindStrs.length; i++) {
            if (getResources().getString(remindArray[i]).equals(remindText)) {
                return i;
            }
        }
        return ON_TIME;
    }

    /**
     * 设置开始字段和结束字段的时间
     * 
     * @param dt 时间
     * @param time 显示时间控件
     * @param date 显示日期控件
     */
    private void setStartandEndTime(Date dt, TextView time, TextView date) {
        // 设置时间
        time.setText(DateUtils.formatDate(dt, TIME_FORMATE));

        date.setText(DateUtils.formatDate(dt, DATE_FORMATE));
    }

    @Override
    public void onClick(View v) {
        // Each of the three start ids and three end ids opens the picker seeded with the current
        // value, parsed from its yyyyMMddHHmmss string. The row id is passed as the flag that
        // tells onResult which field to update.
        switch (v.getId()) {
            case R.id.layout_memo_remindtime:
                showRemindPopupWindow();
                break;
            case R.id.tv_memo_remindtime:
                showRemindPopupWindow();
                break;
            case R.id.start_layout:
                setChooseTime(DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), R.id.start_layout);
                break;
            case R.id.tv_memo_st_time:
                setChooseTime(DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), R.id.start_layout);
                break;
            case R.id.tv_memo_st_date:
                setChooseTime(DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), R.id.start_layout);
                break;
            case R.id.end_layout:
                setChooseTime(DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), R.id.end_layout);
                break;
            case R.id.tv_memo_et_time:
                setChooseTime(DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), R.id.end_layout);
                break;
            case R.id.tv_memo_et_date:
                setChooseTime(DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), R.id.end_layout);
                break;

            default:
                break;
        }
    }

    private void setChooseTime(Date date, final int flag) {
        // The flag picks the picker title here and, in onResult, which field the chosen date
        // replaces.
        if (flag == R.id.start_layout) {
            timeTitleInfo = getString(R.string.time_controls_start_title);
        }
        if (flag == R.id.end_layout) {
            timeTitleInfo = getString(R.string.time_controls_end_title);
        }

        IndexControlView dp = new IndexControlView(this);
        dp.show(new IndexControlView.OnDatePickerListener() {

            @Override
            public void onResult(Date date) {
                switch (flag) {
                    case R.id.start_layout:
                        // A new start time is first checked against the current reminder option.
                        // With option 2 and a chosen start 10 minutes from now, the reminder would
                        // fall 5 minutes ago, so the change is dropped without a message and the
                        // old start stays. An accepted start also refreshes remindTime and
                        // isRemind.
                        String tempStartTime = DateUtils.formatDate(date, DATE_FPRMATE_UPLOAD);

                        // 此时要把提醒时间考虑在内
                        curPos = remindArrayIndex(remindTimeTv.getText().toString());
                        curDate = new Date();
                        long rdTime = getRemindTime(curPos, tempStartTime);
                        // 提醒的时间必须要大于现在时刻才行
                        if (curPos == 0 || rdTime >= curDate.getTime())
                        {
                            if (rdTime != 0)
                            {
                                remindTime = DateUtils.formatDate(new Date(rdTime), DATE_FORMATE_SIMPLE);
                                isRemind = true;
                            }
                            else
                            {
                                // 不设置闹钟
                                remindTime = "";
                                isRemind = false;
                            }
                            // The start is committed only after the reminder check passes, so
                            // startTime and the shown start never disagree.
                            startTime = tempStartTime;
                            setStartandEndTime(date, startTimeTv, startDateTv);
                        }

                        break;
                    case R.id.end_layout:
                        // The end is not checked against the start here; compareDate on save
                        // rejects an end that is not after the start.
                        endTime = DateUtils.formatDate(date, DATE_FPRMATE_UPLOAD);
                        setStartandEndTime(date, endTimeTv, endDateTv);
                        break;
                    default:
                        break;
                }

            }
        }, date, DATE_FORMATE_SIMPLE, timeTitleInfo);
    }

    /**
     * 显示提醒时间 dialog
     */
    private void showRemindDialog() {
        // 自定义提醒时间dialog
        remindDialog = new Dialog(this, R.style.CustomDialog);
        View remindView = LayoutInflater.from(this).inflate(R.layout.dialog_remindtime, null);
        ListView remindGridView = (ListView)remindView.findViewById(R.id.gv_remind_time);
        remindGridView.setAdapter(new RemindTimeGvAdapter(MemoEditActivity.this, remindStrs, listener, curPos));
        remindDialog.setContentView(remindView);

        // 获取对话框的Window,设置布局参数
        WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
        // 设置宽度
        lp.width = (int)(Config.DEV_WIDTH * 0.9);
        // 设置显示
        remindDialog.getWindow().setAttributes(lp);
        remindDialog.show();
    }

    /**
     * Builds a new list popup each time with the current selection and anchors it below
     * show_loction. The background drawable together with setOutsideTouchable lets a touch outside
     * close it, and setFocusable lets it take key input such as back.
     */
    private void showRemindPopupWindow() {
        View remindView = LayoutInflater.from(this).inflate(R.layout.dialog_remindtime, null);
        ListView remindGridView = (ListView)remindView.findViewById(R.id.gv_remind_time);
        remindGridView.setAdapter(new RemindTimeGvAdapter(MemoEditActivity.this, remindStrs, listener, curPos));
        reminPopupWindow = new PopupWindow(remindView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        reminPopupWindow.setOutsideTouchable(true);
        reminPopupWindow.setFocusable(true);
        reminPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        reminPopupWindow.showAsDropDown(show_loction);
    }

    /**
     * 初始化提醒时间数组
     * 
     * @param array 提醒时间String 数组资源id
     */
    private void initRemindItemStr(int[] array) {
        // An empty array returns early and leaves remindStrs unset.
        int size = array.length;
        if (size == 0) {
            return;
        }

        remindStrs = new String[size];
        for (int i = 0; i < array.length; i++) {
            remindStrs[i] = getResources().getString(array[i]);
        }
    }

    /**
     * 比较开始与结束时间（格式yyyyMMddHHmmss），只比较到分钟
     */
    public int compareDate(String startTime, String endTime) {
        // Keeps the first 12 characters, yyyyMMddHHmm, so seconds are ignored; a shorter input
        // throws.
        startTime = startTime.substring(0, 12);
        endTime = endTime.substring(0, 12);

        Date stateDate = DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD1);
        Date endDate = DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD1);
        long start = stateDate.getTime();
        long end = endDate.getTime();
        // Returns 1 when the start is at or after the end and -1 otherwise. Two times that differ
        // only in seconds give 1, and the save handler accepts only -1.
        int flag = 0;
        if (start >= end) {
            flag = 1;
        } else if (start < end) {
            flag = -1;
        }
        return flag;
    }

    /**
     * Turns an option index and a yyyyMMddHHmmss start into an epoch-millisecond alarm time by
     * subtracting the option's offset; option 2 gives the start minus 900000 ms. Index 0, or any
     * index outside 0 to 8, returns 0, which callers read as no reminder. The offsets are int
     * products, and the largest, 2 × 24 × 60 × 60 × 1000 = 172800000, fits in an int before the
     * subtraction widens to long.
     */
    private long getRemindTime(int pos, String start) {
        long remindTim = 0;
        long startTim = DateUtils.parseDate(start, DATE_FPRMATE_UPLOAD).getTime();

        switch (pos) {
            case 0:
                remindTim = 0;
                break;
            case 1:
                remindTim = startTim;
                break;
            case 2:
                remindTim = startTim - 15 * 60 * 1000;
                break;
            case 3:
                remindTim = startTim - 30 * 60 * 1000;
                break;
            case 4:
                remindTim = startTim - 45 * 60 * 1000;
                break;
            case 5:
                remindTim = startTim - 1 * 60 * 60 * 1000;
                break;
            case 6:
                remindTim = startTim - 2 * 60 * 60 * 1000;
                break;
            case 7:
                remindTim = startTim - 1 * 24 * 60 * 60 * 1000;
                break;
            case 8:
                remindTim = startTim - 2 * 24 * 60 * 60 * 1000;
                break;
            default:
                break;
        }
        return remindTim;
    }

    private void setTile() {
        // The save button checks three things in turn: a non-blank title, an end strictly after
        // the start to the minute, and a reminder still in the future. Each failure shows a toast
        // and sends nothing.
        setActionBarTitle("修改备忘");
        // 保存按钮
        setRightBtn(R.string.memo_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memoTitle = memoTitleEt.getText().toString();
                if (memoTitle.trim().equals("")) {
                    WepiToastUtil.showShort(MemoEditActivity.this, getString(R.string.memo_title_tip));
                }
                else if (!(compareDate(startTime, endTime) == -1)) {
                    WepiToastUtil.showShort(MemoEditActivity.this, getString(R.string.memo_remind_error1));

                }
                else {


                    // 得到提醒时间，并且比较合法性。
                    if (!TextUtils.isEmpty(startTime))
                    {
                        // The reminder is recomputed from curPos and startTime at save time, so a
                        // reminder that passed while the screen was open is caught here.
                        long curTime = System.currentTimeMillis();
                        long rdTime = getRemindTime(curPos, startTime);
                        if (rdTime != 0)
                        {
                            if (rdTime <= curTime)
                            {

                                WepiToastUtil.showShort(MemoEditActivity.this,
                                        getString(R.string.memo_remind_error2));
                                return;
                            }
                            else
                            {
                                remindTime = DateUtils.formatDate(new Date(rdTime), DATE_FORMATE_SIMPLE);
                                isRemind = true;
                            }
                        }
                        else
                        {
                            // 不设置闹钟
                            remindTime = null;
                            // This path stores null for no reminder, while the popup and picker
                            // paths store an empty string; modifyMeno treats both as no reminder.
                            isRemind = false;
                        }
                    }

                    address = memoAddressEt.getText().toString();

                    remark = memoRemarkEt.getText().toString();

                    // 防止重复点击，确认后再修改
                    if(isOnlick){
                        // The flag is cleared while the confirmation dialog is built and shown,
                        // then set back once show returns.
                        isOnlick = false;
                        final ConfirmDialog dialog = new ConfirmDialog(MemoEditActivity.this,
                                getString(R.string.prompt_text), getString(R.string.memo_issave_tip), true);
                        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
                            @Override
                            public void onResult() {
                                SimpleProgressDialog.show(MemoEditActivity.this);
                                // The network call starts only after the user confirms in the
                                // dialog.
                                updaeMemo();
                            }
                        });
                        hideSoftkeyboard();
                        dialog.show();
                        isOnlick = true;
                    }

                }
            }
        });
        setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                onBacks();
            }
        });
        setRightBtnEnabled(true);
    }

    private void onBacks() {
        finish();
    }

    /**
     * 修改备忘录
     */
    private void updaeMemo() {
        Request request = new Request();
        // Builds the update payload from the fields set during save. Times go up as
        // yyyyMMddHHmmss, the reminder as yyyy-MM-dd HH:mm or null, the alarm flag as "1" or "0",
        // and memoId identifies the record.
        request.setServiceCode(390001);
        AddMemoResultModel mome = new AddMemoResultModel();
        mome.title = memoTitle;
        mome.address = address;
        mome.alarmFlag = (isRemind) ? "1" : "0";
        mome.alarmTime = remindTime;
        mome.beginTime = startTime;
        mome.endTime = endTime;
        mome.msg = remark;
        mome.sourceName = "0";
        mome.id = memoId;

        request.putParam(mome);
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(MemoEditActivity.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                // params[0] is cast to Request, so asyncMessage must hand the request in as the
                // first parameter.
                return requestMessage((Request)params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response)result;
                // Only a result code equal to Config.WEPI_HTTP_STATUS updates local data. Any
                // other code goes to getErrorMsg, and the screen stays open for another try.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    modifyMeno(isRemind);
                } else {
                    getErrorMsg(null, res.getResultCode());
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                // On failure the local memo and alarm are left as they were.
                WepiToastUtil.showShort(MemoEditActivity.this, getString(R.string.memo_save_fail));
            }
        });
    }

    private void modifyMeno(boolean isremind) {
        DatabaseManager db = DatabaseManager.getInstance();
        DaoSession daoSession = db.getDaoSession();
        MemoDao mDao = daoSession.getMemoDao();
        // The local row is rebuilt from the edited fields. newTime is written back as both of the
        // first two date arguments, and an empty or null remindTime becomes a null reminder date.
        Memo memo = new Memo(memoId, DateUtils.parseDateToYmd(newTime), DateUtils.parseDateToYmd(newTime), memoTitle,
                DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD),
                (!"".equals(remindTime) && remindTime != null) ? DateUtils.parseDate(remindTime, DATE_FORMATE_SIMPLE) : null, address,
                remark, userPhone, isRemind, "0", "", "");
        // Runs only after the server has accepted the change.
        mDao.update(memo);
        // 闹铃服务调用
        if (isremind)
        {
            // The alarm is keyed by memoId parsed as an int, so a non-numeric id throws here.
            // isremind is true only when the save handler formatted remindTime, so the parse has a
            // value to read.
            AlarmMG.setAlarm(this, Integer.parseInt(memoId), DateUtils.parseDate(remindTime, DATE_FORMATE_SIMPLE).getTime());
        }
        else
        {
            AlarmMG.cancleAlarm(this, Integer.parseInt(memoId));
        }

        WepiToastUtil.showShort(MemoEditActivity.this, getString(R.string.memo_save_success));
        finish();
    }
}
