/*
 * Screen for creating a memo. It shows the chosen day and proposes a two-hour slot that starts at
 * the next whole hour, then lets the user change start, end and a reminder offset before saving.
 * Start and end are held as yyyyMMddHHmmss strings and curPos holds the reminder choice; both the
 * reminder list and the save handler check the resulting reminder moment against the current time.
 * Saving checks the title and the time order, asks for confirmation and posts the memo to the
 * server. Only after a successful reply is the memo stored locally under the server's id, the
 * alarm scheduled if one is set, and the screen closed.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.timetracking.reminder.AlarmMG;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddMemoResponse;
import cn.mellerex.wepi.mclient.model.vo.AddMemoResultModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MemoNewActivity extends BaseActivity implements View.OnClickListener {

    private TextView startTimeTv, endTimeTv, startDateTv, endDateTv, remindTimeTv, curDayTv, curYearMonthTv, curWeekTv;

    private EditText memoAddressEt, memoTitleEt, memoRemarkEt;

    private LinearLayout startLayout, endLayout, remindTimeLayoout;

    /**
     * Format of startTime and endTime as held in memory and sent to the server; saveMeno and
     * initCalendar parse them back with the same pattern.
     */
    private static final String DATE_FPRMATE_UPLOAD = "yyyyMMddHHmmss";
    /**
     * Minute-precision pattern used only by compareDate, so the seconds carried in startTime and
     * endTime never affect the start-before-end check.
     */
    private static final String DATE_FPRMATE_UPLOAD1 = "yyyyMMddHHmm";
    private String mYear, mMonth, mDay;
    /**
     * remindTime is "yyyy-MM-dd HH:mm" and is set only by the save handler, which leaves it null
     * when no reminder is chosen; date is the "yyyy-MM-dd" day being edited.
     */
    private String startTime, endTime, memoTitle, address, date, remark, remindTime;
    /**
     * The edited day at the clock time the screen was opened; it seeds the default slot and is the
     * lower bound when a new start time is checked against its reminder.
     */
    private Date curDate;
    private boolean isRemind;
    private PopupWindow reminPopupWindow;

    private ImageView icon_image;

    private static final String DATE_FORMATE_SIMPLE = "yyyy-MM-dd HH:mm";
    private static final int ADD_MEMO_ACTION = 0x1;
    public static final int GETUSERDETAIL = 0;
    /**
     * Reminder choices in position order. The index is the same pos that getRemindTime turns into
     * an offset from the start: 0 none, 1 at start, 2 to 4 are 15, 30 and 45 minutes before, 5 and
     * 6 are one and two hours before, 7 and 8 are one and two days before.
     */
    private static final int[] remindArray = {R.string.memo_remind_none, R.string.memo_remind_exact, R.string.memo_remind_15m, R.string.memo_remind_30m, R.string.memo_remind_45m, R.string.memo_remind_1h, R.string.memo_remind_2h, R.string.memo_remind_1d, R.string.memo_remind_2d};
    private String[] remindStrs;
    //提醒选择内容
    private Dialog remindDialog;
    //当前提醒选中状态
    private int curPos = 0;

    /**
     * Re-entry flag for the save button; the handler sets it false and back to true within the
     * same call.
     */
    boolean isOnlick = true;

    private AddMemoResponse addMemoResponse;

    private View show_loction;

    private RelativeLayout layout01;

    /**
     * Called by the reminder list adapter with the tapped position.
     */
    public interface onItemClick {
        public void click(int pos);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_newmemo);
        // Must run before initUI, which reads remindStrs[curPos]; initDate must run after initUI
        // because it writes into the views found there.
        initRemindItemStr(remindArray);
        // Expected as "yyyy-MM-dd"; a missing or empty extra makes initDate fall back to today.
        date = getIntent().getStringExtra("date");
        initUI();
        initDate(date);
    }

    private void initUI() {
        memoAddressEt = (EditText) findViewById(R.id.et_memo_address);
        memoTitleEt = (EditText) findViewById(R.id.et_memo_title);
        memoRemarkEt = (EditText) findViewById(R.id.et_memo_remark);

        startTimeTv = (TextView) findViewById(R.id.tv_memo_st_time);
        endTimeTv = (TextView) findViewById(R.id.tv_memo_et_time);
        startDateTv = (TextView) findViewById(R.id.tv_memo_st_date);
        endDateTv = (TextView) findViewById(R.id.tv_memo_et_date);
        remindTimeTv = (TextView) findViewById(R.id.tv_memo_remindtime);

        curDayTv = (TextView) findViewById(R.id.day_tv);
        curYearMonthTv = (TextView) findViewById(R.id.year_tv);
        curWeekTv = (TextView) findViewById(R.id.week_tv);

        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        endLayout = (LinearLayout) findViewById(R.id.end_layout);
        remindTimeLayoout = (LinearLayout) findViewById(R.id.layout_memo_remindtime);
        icon_image = (ImageView) findViewById(R.id.icon_image);

        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        startDateTv.setOnClickListener(this);
        endDateTv.setOnClickListener(this);
        remindTimeTv.setOnClickListener(this);

        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        remindTimeLayoout.setOnClickListener(this);

        remindTimeTv.setText(remindStrs[curPos]);


        // curPos is still 0 on first display, so this picks the default icon; the listener repeats
        // the same branch after each choice.
        if (0 == curPos) {
            icon_image.setBackgroundResource(R.drawable.icon_remind_clock_default);
            ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_black);
            remindTimeTv.setTextColor(csl);
        } else {
            icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
            ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
            remindTimeTv.setTextColor(csl);
        }

        layout01 = (RelativeLayout) findViewById(R.id.layout1);
        show_loction = (View) findViewById(R.id.show_loction);

        setTitle();
    }

    private void setTitle() {

        setActionBarTitle("新建备忘");

        setRightBtn(R.string.memo_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memoTitle = memoTitleEt.getText().toString();
                // A title made only of whitespace counts as empty.
                if (memoTitle.trim().equals("")) {
                    WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_title_tip));
                } else {
                    // compareDate returns -1 only when the start minute is strictly before the end
                    // minute, so equal minutes and an unparsable value (0) are both rejected.
                    if (compareDate(startTime, endTime) != -1) {
                        WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_remind_error1));
                    } else {
                        if (!TextUtils.isEmpty(startTime)) {
                            long curTime = System.currentTimeMillis();
                            // Returns 0 for "no reminder", otherwise the reminder moment in epoch
                            // millis.
                            long rdTime = getRemindTime(curPos, startTime);
                            if (rdTime != 0) {
                                // Example: start 15:00 with "30 minutes before" gives 14:30; if it
                                // is now 14:40 the save stops here.
                                if (rdTime <= curTime) {
                                    WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_remind_error2));
                                    return;
                                } else {
                                    remindTime = DateUtils.formatDate(new Date(rdTime), DATE_FORMATE_SIMPLE);
                                    isRemind = true;
                                }
                            } else {
                                // Clears any earlier result so an old reminder is not sent once
                                // "none" is chosen.
                                remindTime = null;
                                isRemind = false;
                            }
                        }
                        address = memoAddressEt.getText().toString();
                        remark = memoRemarkEt.getText().toString();

                        if (isOnlick) {
                            isOnlick = false;
                            ConfirmDialog dialog = new ConfirmDialog(MemoNewActivity.this, getString(R.string.prompt_text), getString(R.string.memo_issave_tip), true);
                            dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
                                @Override
                                public void onResult() {
                                    // Only the OK button leads to the upload; cancelling leaves
                                    // the entered fields as they are.
                                    SimpleProgressDialog.show(MemoNewActivity.this);
                                    addMemo();
                                }
                            });
                            hideSoftkeyboard();
                            dialog.show();
                            isOnlick = true;
                        }
                    }
                }
            }
        });

        setActionBarBackListener(new OnActionBarBackListener() {

            @Override
            public void onBack(MenuItem item) {
                onBacks();
            }
        });
        setRightBtnEnabled(true);
    }

    private void onBacks() {

        this.finish();
    }

    private void initDate(String newdate) {
        StringBuffer currWeekStr = new StringBuffer(getString(R.string.memo_week));
        StringBuffer currYearMonthStr = new StringBuffer();
        // All day and week fields below come from this calendar in GMT+8, not the device zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        if (TextUtils.isEmpty(newdate)) {
            newdate = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
            // Stores the fallback so saveMeno always has a day to parse.
            date = newdate;
        }
        String[] dateArray = newdate.split("-");
        mYear = dateArray[0];
        mMonth = dateArray[1];
        mDay = dateArray[2];
        // Months are zero-based in Calendar, hence the minus one. Only year, month and day change,
        // so hour, minute and second stay at the current time; opened at 14:25, curDate is the
        // chosen day at 14:25.
        calendar.set(Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay));
        curDate = calendar.getTime();
        curDayTv.setText(mDay);
        curYearMonthTv.setText(currYearMonthStr.append(mMonth).append(getString(R.string.memo_month)).append(" " + mYear).toString());
        // Cases 1 to 7 each pick a week-day string; any other value leaves only the prefix.
        switch (DateUtils.getWeek(DateUtils.parseDate(newdate, "yyyy-MM-dd"))) {
            case 1:
                currWeekStr.append(getString(R.string.memo_week_one));
                break;
            case 2:
                currWeekStr.append(getString(R.string.memo_week_two));
                break;
            case 3:
                currWeekStr.append(getString(R.string.memo_week_three));
                break;
            case 4:
                currWeekStr.append(getString(R.string.memo_week_four));
                break;
            case 5:
                currWeekStr.append(getString(R.string.memo_week_five));
                break;
            case 6:
                currWeekStr.append(getString(R.string.memo_week_six));
                break;
            case 7:
                currWeekStr.append(getString(R.string.memo_week_seven));
                break;
        }

        curWeekTv.setText(currWeekStr.toString());
        initDefuTime(curDate);
    }

    private void setStartandEndTime(Date dt, TextView time, TextView date) {
        time.setText(DateUtils.formatDate(dt, "HH:mm"));
        date.setText(DateUtils.formatDate(dt, "yyyy.MM.dd"));
    }

    private void initDefuTime(Date date) {
        Date[] dates = getDefuStartEndTime(date);
        // getDefuStartEndTime always returns two entries, so this check always passes.
        if (dates != null && dates.length == 2) {
            setStartandEndTime(dates[0], startTimeTv, startDateTv);
            setStartandEndTime(dates[1], endTimeTv, endDateTv);
            startTime = DateUtils.formatDate(dates[0], DATE_FPRMATE_UPLOAD);
            endTime = DateUtils.formatDate(dates[1], DATE_FPRMATE_UPLOAD);
        }
    }

    private Date[] getDefuStartEndTime(Date start) {
        Date[] date = new Date[2];
        // Example: 14:25 moves to 15:25, then minutes are cleared to give 15:00 and the end 17:00;
        // exactly 14:00 is kept and ends at 16:00. Seconds are not cleared.
        if (start.getMinutes() == 0) {
            date[0] = start;
        } else {
            date[0] = DateUtils.addHour(start, 1);
            date[0].setMinutes(0);
        }
        date[1] = DateUtils.addHour(date[0], 2);
        return date;
    }

    private void addMemo() {
        Request request = new Request();
        // The server routes on this service code; every field comes from the values the save
        // handler just collected.
        request.setServiceCode(380001);
        AddMemoResultModel memoModel = new AddMemoResultModel();
        memoModel.companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        memoModel.userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        memoModel.title = memoTitle;
        memoModel.address = address;
        // The server expects the flag as the string "1" or "0".
        memoModel.alarmFlag = isRemind ? "1" : "0";
        memoModel.alarmTime = remindTime;
        memoModel.beginTime = startTime;
        memoModel.endTime = endTime;
        memoModel.msg = remark;
        // Sent as the constant "0".
        memoModel.sourceName = "0";
        request.putParam(memoModel);
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(MemoNewActivity.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                // Only this status counts as success; any other code goes to the shared error
                // handling below.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    addMemoResponse = (AddMemoResponse) res.getResult();
                    // The local copy is keyed by the id the server assigned, so nothing is stored
                    // locally if the upload fails.
                    saveMeno(addMemoResponse.getId(), isRemind);
                } else {
                    try {
                        // If the shared error lookup throws, a generic save-failure toast is shown
                        // instead.
                        MemoNewActivity.this.getErrorMsg(null, res.getResultCode());
                    } catch (Exception e) {
                        WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_save_fail));
                    }
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_save_fail));
            }
        });
    }

    private void saveMeno(String id, boolean isremind) {
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        // Both day fields come from the edited day; remindTime is parsed only when set, since it
        // is null for "no reminder".
        Memo memo = new Memo(id, DateUtils.parseDateToYmd(date), DateUtils.parseDateToYmd(date),

                memoTitle, DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), remindTime == null ? null : DateUtils.parseDate(remindTime, DATE_FORMATE_SIMPLE), address, remark,
                getSp().getString(SPConfig.LOG_USER_ID, ""), isremind, "0", "", "");
        // A return of 0 is treated as a failed insert; the alarm is scheduled only after a
        // successful one.
        if (session.insert(memo) != 0) {
            if (isremind) {
                // The server id is parsed as a decimal int to key the alarm, so it must be numeric
                // or this throws.
                AlarmMG.setAlarm(MemoNewActivity.this, Integer.parseInt(id), DateUtils.parseDate(remindTime, DATE_FORMATE_SIMPLE).getTime());
            }
            WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_save_success));
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                }
            }, 1000);
        } else {
            WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_save_fail));
        }
        // Reached on both outcomes, so the screen closes whether or not the local save worked.
        onBacks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_memo_remindtime:
                showRemindPopupWindow();
                break;
            case R.id.tv_memo_remindtime:
                showRemindPopupWindow();
                break;

            case R.id.start_layout:
                // All three start views edit the start; the picker opens on the current startTime.
                setChooseTime(DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), R.id.start_layout, "开始");
                break;

            case R.id.tv_memo_st_time:
                setChooseTime(DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), R.id.start_layout, "开始");
                break;
            case R.id.tv_memo_st_date:
                setChooseTime(DateUtils.parseDate(startTime, DATE_FPRMATE_UPLOAD), R.id.start_layout, "开始");
                break;
            case R.id.end_layout:
                // All three end views edit the end.
                setChooseTime(DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), R.id.end_layout, "结束");
                break;
            case R.id.tv_memo_et_time:
                setChooseTime(DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), R.id.end_layout, "结束");
                break;
            case R.id.tv_memo_et_date:
                setChooseTime(DateUtils.parseDate(endTime, DATE_FPRMATE_UPLOAD), R.id.end_layout, "结束");
                break;
            default:
                break;
        }
    }

    private void setChooseTime(Date date, final int flag, String title) {
        IndexControlView picker = new IndexControlView(this);
        picker.show(new IndexControlView.OnDatePickerListener() {

            @Override
            public void onResult(Date date) {
                switch (flag) {
                    case R.id.start_layout:

                        String tempStartTime = DateUtils.formatDate(date, DATE_FPRMATE_UPLOAD);
                        // The picked start is rejected silently when a reminder is set and its
                        // moment would be earlier than curDate; the shown start then stays
                        // unchanged.
                        if (curPos != 0 && getRemindTime(curPos, tempStartTime) < curDate.getTime()) {
                            // reminder would fall before the memo's day; keep the previous start time
                        } else {
                            startTime = tempStartTime;
                            setStartandEndTime(date, startTimeTv, startDateTv);
                        }
                        break;
                    case R.id.end_layout:
                        // Any end is accepted here; the order against the start is checked only
                        // when saving.
                        endTime = DateUtils.formatDate(date, DATE_FPRMATE_UPLOAD);
                        setStartandEndTime(date, endTimeTv, endDateTv);
                        break;
                    default:
                        break;
                }
            }
        }, date, DATE_FORMATE_SIMPLE, title);
    }

    private void showRemindDialog() {
        remindDialog = new Dialog(this, R.style.CustomDialog);
        View remindView = LayoutInflater.from(this).inflate(R.layout.dialog_remindtime, null);
        ListView remindGridView = (ListView) remindView.findViewById(R.id.gv_remind_time);
        remindGridView.setAdapter(new RemindTimeGvAdapter(this, remindStrs, listener, curPos));
        remindDialog.setContentView(remindView);
        WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
        // Width is 91% of Config.DEV_WIDTH; a width of 1080 gives (int) 982.8 = 982.
        lp.width = (int) (Config.DEV_WIDTH * 0.91);
        remindDialog.getWindow().setAttributes(lp);
        remindDialog.show();
    }

    private onItemClick listener = new onItemClick() {
        @Override
        public void click(int pos) {
            long curTime = System.currentTimeMillis();
            // Checks the tapped offset against the current startTime; example: start 15:00 and pos
            // 6 give 13:00, accepted only if it is now before 13:00.
            long rdTime = getRemindTime(pos, startTime);
            if (rdTime == 0 || rdTime > curTime) {
                curPos = pos;
                remindTimeTv.setText(remindStrs[pos]);

                if (0 == curPos) {
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_default);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_black);
                    remindTimeTv.setTextColor(csl);
                } else {
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    remindTimeTv.setTextColor(csl);
                }
            } else {
                WepiToastUtil.showShort(MemoNewActivity.this, getString(R.string.memo_remind_error2));
            }
            // The popup closes on both branches, so a rejected choice leaves the previous curPos
            // in place.
            reminPopupWindow.dismiss();
        }
    };

    private void showRemindPopupWindow() {
        View remindView = LayoutInflater.from(this).inflate(R.layout.dialog_remindtime, null);
        ListView remindGridView = (ListView) remindView.findViewById(R.id.gv_remind_time);
        remindGridView.setAdapter(new RemindTimeGvAdapter(this, remindStrs, listener, curPos));
        // A new popup and adapter are built on each open, and the adapter gets curPos so the
        // current choice can be marked.
        reminPopupWindow = new PopupWindow(remindView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        reminPopupWindow.setOutsideTouchable(true);
        reminPopupWindow.setFocusable(true);
        // A non-null background is set with outside-touchable so a tap outside the popup can
        // dismiss it.
        reminPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        reminPopupWindow.showAsDropDown(show_loction);
    }

    private void initRemindItemStr(int[] array) {
        int size = array.length;
        // An empty array leaves remindStrs null, and initUI would then fail reading
        // remindStrs[curPos].
        if (size != 0) {
            remindStrs = new String[size];
            for (int i = 0; i < array.length; i++) {
                remindStrs[i] = getString(array[i]);
            }
        }
    }

    /**
     * Returns 1 when date1 is at or after date2, -1 when it is earlier, and 0 when parsing fails.
     */
    @SuppressLint("SimpleDateFormat")
    public int compareDate(String date1, String date2) {
        int i = 0;
        // Cuts yyyyMMddHHmmss down to yyyyMMddHHmm; inputs shorter than 12 characters throw here,
        // outside the try.
        String s1 = date1.substring(0, 12);
        String s2 = date2.substring(0, 12);
        SimpleDateFormat df = new SimpleDateFormat(DATE_FPRMATE_UPLOAD1);
        try {
            Date dt1 = df.parse(s1);
            Date dt2 = df.parse(s2);
            // Example: 15:00:40 against 15:00:10 on the same day compares equal minutes and
            // returns 1.
            if (dt1.getTime() >= dt2.getTime()) {
                i = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                i = -1;
            }
        } catch (Exception exception) {
        }
        return i;
    }

    private long getRemindTime(int pos, String start) {
        // The start is parsed even for pos 0, whose result is discarded.
        Calendar calendar = initCalendar(start);
        switch (pos) {
            case 0:
                calendar = null;
                break;
            case 1:
                // "At start" uses the start moment unchanged.
                break;
            case 2:
                calendar.add(Calendar.MINUTE, -15);
                break;
            case 3:
                calendar.add(Calendar.MINUTE, -30);
                break;
            case 4:
                calendar.add(Calendar.MINUTE, -45);
                break;
            case 5:
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                break;
            case 6:
                calendar.add(Calendar.HOUR_OF_DAY, -2);
                break;
            case 7:
                calendar.add(Calendar.DATE, -1);
                break;
            case 8:
                calendar.add(Calendar.DATE, -2);
                break;
        }
        // 0 stands for "no reminder"; a pos outside 0 to 8 falls through with no offset and
        // returns the start itself.
        return calendar == null ? 0 : calendar.getTimeInMillis();
    }

    private Calendar initCalendar(String time) {
        // Uses the device's default time zone when parsing, while initDate builds its calendar in
        // GMT+8.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.parseDate(time, DATE_FPRMATE_UPLOAD));
        return calendar;
    }
}
