/*
 * Shows a dialog date picker with three wheels and reports the chosen Date through
 * OnDatePickerListener. The format passed to show picks one of two modes. "yyyy-MM-dd" makes the
 * wheels year, month and day. "yyyy-MM-dd HH:mm" makes them a nine-day window around the chosen
 * date, hours, and minutes (either every minute or quarter hours only). The working selection is
 * kept as text in timeTv: each wheel change rewrites fixed character ranges of that text, and the
 * confirm button parses it back into a Date.
 */
package cn.mellerex.wepi.mclient.controller.common.view.time;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.si.view.widget.wheel.NumericWheelAdapter;

import java.text.ParseException;
import java.util.Date;

public class IndexControlView implements View.OnClickListener, OnWheelChangedListener {
    private Context mContext;
    /**
     * A new dialog is created on each show; dismissView and sureBtn act on the latest one.
     */
    private Dialog dialog;
    /**
     * timeTv holds the selection text whose character positions the wheel handlers edit; timeTitle
     * shows the heading.
     */
    private TextView timeTv, timeTitle;
    private Button sureBtn, cancelBtn, defalutBut;
    private WheelView wvHours, wvMins, wvDay;
    private OnDatePickerListener datePickerListener;
    /**
     * Selects the mode for every handler; only yyyy-MM-dd and yyyy-MM-dd HH:mm have branches.
     */
    private String showFormat = "yyyy-MM-dd HH:mm";
    private final static String TIME_TYPE_ONE = "yyyy年MM月dd日";
    private final static String TIME_TYPE_TWO = "yyyy-MM-dd HH:mm";
    private final static String TIME_TYPE_THREE = "yyyy-MM-dd";
    private final static String TIME_TYPE_FOUR = "yyyy年MM月dd日HH:mm:ss";
    /**
     * Starts as the Date given to show; getMonthDayCount later replaces it with a Date parsed from
     * timeTv.
     */
    private Date defualDate = null;
    /**
     * The starting selection in showFormat, formatted after any quarter-hour snapping; defaultBtn
     * and getStaterEndTime restore from it.
     */
    private String transferDate;
    /**
     * Feeds wvDay; it lists years in date-only mode and day strings in datetime mode.
     */
    private CombinationTimeWheelAdapter adapter = null;
    /**
     * Entries now on wvDay, either nine years or nine days, with the selection at index 4.
     */
    private String[] timeCom;
    /**
     * Nine entries, so TIME_COM_LEN / 2 = 4 entries lie on each side of the selection.
     */
    private final static int TIME_COM_LEN = 9;
    /**
     * Today as yyyy年MM月dd日, passed to the adapter so it can label today's entry.
     */
    private String currTime;
    /**
     * The starting hour and minute-wheel index, kept for defaultBtn. In quarter mode, minute is an
     * index into minuthNumber; otherwise it is the minute itself.
     */
    private int hour, minute;
    private boolean showAllMinute = false;
    /**
     * Minute values offered when showAllMinute is false; minute-wheel index i stands for
     * minuthNumber[i].
     */
    private int[] minuthNumber = { 0, 15, 30, 45 };

    public IndexControlView(Context context) {
        mContext = context;
    }

    /**
     * 显示时间控件
     *
     * @param pickerListener
     *         选择时间回调接口
     * @param date
     *         默认时间
     * @param timeFormat
     *         时间格式
     * @param timeTitleInfo
     *         控件Title时间
     * @param showAllMinute
     *         是否显示所有的分钟
     */
    public void show(final OnDatePickerListener pickerListener, final Date date, final String timeFormat,
            final String timeTitleInfo, boolean showAllMinute) {
        // The flag is stored on the instance, so a later four-argument show on the same object
        // keeps this value.
        this.showAllMinute = showAllMinute;
        show(pickerListener, date, timeFormat, timeTitleInfo);
    }

    /**
     * 显示时间控件
     *
     * @param pickerListener
     *         选择时间回调接口
     * @param date
     *         默认时间
     * @param timeFormat
     *         时间格式
     * @param timeTitleInfo
     *         控件Title时间
     */
    public void show(final OnDatePickerListener pickerListener, final Date date, final String timeFormat,
            final String timeTitleInfo) {
        datePickerListener = pickerListener;
        dialog = new Dialog(mContext, R.style.CustomDialog);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contro_time_layout, null);
        // Views are looked up, then filled, and only then are listeners attached, so filling the
        // wheels does not reach onChanged through these listeners.
        initUI(view);
        initDate(timeTitleInfo, date, timeFormat);
        initListener();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // 调整dialog背景大小
        Window win = dialog.getWindow();
        android.view.WindowManager.LayoutParams layout = win.getAttributes();
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        DensityUtil.init((Activity) mContext);
        // The dialog takes 91% of the device width; for example, 1080 px gives (int) 982.8 = 982.
        layout.width = (int) (DensityUtil.DEVICE_WIDTH * 0.91);
        win.setAttributes(layout);
        dialog.show();
    }

    /**
     * 初始化组件
     *
     * @param view
     */
    private void initUI(final View view) {
        timeTv = (TextView) view.findViewById(R.id.title_time_info);
        timeTitle = (TextView) view.findViewById(R.id.title_title_info);
        defalutBut = (Button) view.findViewById(R.id.default_button);
        sureBtn = (Button) view.findViewById(R.id.btn_datetime_sure);
        cancelBtn = (Button) view.findViewById(R.id.btn_datetime_cancel);
        wvDay = (WheelView) view.findViewById(R.id.day);
        wvHours = (WheelView) view.findViewById(R.id.hour);
        wvMins = (WheelView) view.findViewById(R.id.mins);
    }

    private void initListener() {
        defalutBut.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        wvMins.addChangingListener(this);
        wvHours.addChangingListener(this);
        wvDay.addChangingListener(this);
    }

    /**
     * @param timeTitleInfo
     * @param date
     * @param timeFormat
     */
    private void initDate(final String timeTitleInfo, final Date date, final String timeFormat) {
        String title = "";
        // 设置默认日期
        if (StringUtils.isEmpty(timeTitleInfo) || mContext.getResources().getString(R.string.time_controls_time)
                .equals(timeTitleInfo)) {
            // An empty title, or one equal to the time_controls_time string, falls back to the
            // default title; any other title gets that string appended.
            title = mContext.getResources().getString(R.string.time_controls_defualt_time);
        } else {
            title = timeTitleInfo + mContext.getResources().getString(R.string.time_controls_time);
        }
        // The caller's Date is kept and later mutated (setMinutes), so the
        // passed object can change.
        defualDate = date;
        timeTitle.setText(title);
        showFormat = timeFormat;
        transferDate = DateUtils.formatDate(defualDate, showFormat);
        currTime = DateUtils.formatDate(new Date(), TIME_TYPE_ONE);
        String tempSelTime = "";
        // 年月日
        if (TIME_TYPE_THREE.equalsIgnoreCase(timeFormat)) {
            // Date-only mode: wvDay shows years, wvHours shows months 01-12, and wvMins shows days
            // from 01 to the month's length.
            timeTitle.setGravity(Gravity.CENTER);
            timeTv.setGravity(Gravity.CENTER);
            int width = DensityUtil
                    .px2dip(mContext, mContext.getResources().getDimension(R.dimen.dip_width_10));
            wvHours.setPadding(width, 0, width, 0);
            wvMins.setPadding(width, 0, width, 0);
            // In this mode the text is yyyy-MM-dd, then five spaces, 周 and one weekday char; the
            // handlers rely on the date filling chars 0-9.
            timeTv.setText(transferDate + "     周" + DateUtils.getWeekStr(date).substring(2, 3));
            // getYear counts from 1900, so 124 becomes 2024 and the list runs from 2020 to 2028.
            timeCom = getYearNumber(defualDate.getYear() + 1900);
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy");
            // 年
            wvDay.setLabel("年");
            // 月
            wvHours.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
            wvHours.setLabel("月");
            // getMonth is 0-based and the wheel's items start at 1, so the value works as the
            // index: March is 2 and shows 03.
            wvHours.setCurrentItem(defualDate.getMonth());
            // 日
            wvMins.setAdapter(new NumericWheelAdapter(1, getMonthDayCount(new Date(defualDate.getTime())), "%02d"));
            wvMins.setLabel("日");
            // The day of the month minus one gives the index, so day 5 sits at index 4.
            wvMins.setCurrentItem(defualDate.getDate() - 1);
            // 年月日时分
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(timeFormat)) {
            // Datetime mode: wvDay shows nine dates around the chosen day, wvHours shows 0-23, and
            // wvMins shows either 00-59 or the quarter values.
            Long differ = DateUtils.getDateToLong(date);
            timeCom = getDayNumber(TIME_COM_LEN, differ);
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy年MM月dd日 E");
            // 时
            hour = date.getHours();
            wvHours.setAdapter(new NumericWheelAdapter(0, 23));
            wvHours.setCurrentItem(hour);
            // 分
            if (showAllMinute) {
                minute = date.getMinutes();
                wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                // In this mode the text is yyyy-MM-dd HH:mm: the date is in chars 0-9, the hour in
                // 11-12 and the minutes in 14-15, and the handlers splice those ranges.
                tempSelTime = transferDate;
                timeTv.setText(tempSelTime);
            } else {
                minute = date.getMinutes();
                // Turns the minute into a minuthNumber index; for example, 20 becomes 2, which
                // stands for 30.
                minute = selectMinuteValue(minute);
                wvMins.setAdapter(new MinuteWheelAdapter("%02d", minuthNumber));
                // The minutes are snapped so that transferDate and the shown text match the wheel;
                // for example, 10:20 becomes 10:30.
                defualDate.setMinutes(minuthNumber[minute]);
                transferDate = DateUtils.formatDate(defualDate, showFormat);
                tempSelTime = transferDate;
                timeTv.setText(tempSelTime);
            }
            // This works for both wheels, because in full mode the items start at 0 and so each
            // value equals its index.
            wvMins.setCurrentItem(minute);
        }
        wvDay.setAdapter(adapter);
        if (timeCom != null) {
            // Index 4 of 9 is the selected year or day.
            wvDay.setCurrentItem(timeCom.length / 2);
        }
        // 设置是否循环滚动
        wvDay.setCyclic(false);
        // The month/hour and day/minute wheels wrap around. The year or day wheel does not wrap;
        // instead, setWvDay rebuilds its list around each pick.
        wvHours.setCyclic(true);
        wvMins.setCyclic(true);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Dispatch is by view id, so each wheel must keep the id it has in the layout.
        int id = wheel.getId();
        switch (id) {
            case R.id.mins:
                // 滚动分钟
                setWvMins(newValue);
                break;
            case R.id.hour:
                // 滚动小时
                setWvHour(newValue);
                break;
            case R.id.day:
                // 滚动天
                setWvDay(wheel, newValue);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // 点击默认按钮
            case R.id.default_button:
                defaultBtn();
                break;
            // 点击确定按钮
            case R.id.btn_datetime_sure:
                // There is no break, so confirming continues into the cancel case; sureBtn has
                // already dismissed the dialog, and dismissView's isShowing check makes the second
                // call do nothing.
                sureBtn();
                // 点击取消按钮
            case R.id.btn_datetime_cancel:
                dismissView();
                break;
        }
    }

    /**
     * This is the day wheel in date-only mode and the minute wheel in datetime mode.
     */
    private void setWvMins(int newValue) {
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            // Keeps yyyy-MM- and writes the day as index + 1, then recomputes the weekday; for
            // example, index 9 turns 2024-03-05 into 2024-03-10.
            String currTimeStr = timeTv.getText().toString().substring(0, 8)
                    + String.format("%02d", (newValue + 1));
            try {
                timeTv.setText(currTimeStr + "     周" +
                        DateUtils.getWeekStr(DateUtils.formatDate(currTimeStr, TIME_TYPE_THREE))
                                .substring(2, 3));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            if (showAllMinute) {
                // Keeps yyyy-MM-dd HH: (chars 0-13) and replaces the two minute chars.
                timeTv.setText(timeTv.getText().toString().substring(0, 14) + String.format("%02d", newValue));
            } else {
                // The index is mapped through minuthNumber, so index 3 writes 45.
                timeTv.setText(timeTv.getText().toString().substring(0, 14) + String
                        .format("%02d", minuthNumber[newValue]));
            }
        }
    }

    /**
     * 滚动小时
     *
     * @param newValue
     */
    private void setWvHour(int newValue) {
        // In date-only mode this wheel is the month.
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            String timeTvValue = timeTv.getText().toString();
            // Rebuilds yyyy-MM-dd with the new month; for example, index 1 turns 2023-01-31 into
            // 2023-02-31 until the clamp below.
            String currTimeStr = timeTvValue.substring(0, 5) + String.format("%02d", (newValue + 1))
                    + timeTvValue.substring(7, 10);
            try {
                // Gives the day counts of the new and old months; day 01 is used so the string
                // names a real day in the new month.
                int newDayNumber = getMonthDayCount(DateUtils
                        .formatDate(currTimeStr.substring(0, 8) + "01", TIME_TYPE_THREE));
                int oldDayNumber = getMonthDayCount(DateUtils
                        .formatDate(timeTvValue.substring(0, 10), TIME_TYPE_THREE));
                // The day wheel is rebuilt with the new range only when the month length changes.
                if (newDayNumber != oldDayNumber) {
                    wvMins.setAdapter(new NumericWheelAdapter(1, newDayNumber));
                    if (oldDayNumber > newDayNumber) {
                        // 当前项从0开始，超出新月份天数时移到最后一天
                        if (wvMins.getCurrentItem() >= newDayNumber) {
                            // A day past the new month's end moves to its last day: going from
                            // 2023-01-31 to February gives 28 days, index 30 ≥ 28, so the index
                            // becomes 27 and the text 2023-02-28.
                            wvMins.setCurrentItem(newDayNumber - 1);
                            currTimeStr = currTimeStr.substring(0, 8) + newDayNumber;
                        }
                    }
                }
                timeTv.setText(currTimeStr + "     周" + DateUtils
                        .getWeekStr(DateUtils.formatDate(currTimeStr, TIME_TYPE_THREE)).substring(2, 3));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            // Datetime mode: the hour is spliced into chars 11-12, keeping the date and :mm.
            timeTv.setText(timeTv.getText().toString().substring(0, 11) + String.format("%02d", newValue)
                    + timeTv.getText().toString().substring(13, 16));
        }
    }

    /**
     * 滚动天
     *
     * @param wheel
     * @param newValue
     */
    private void setWvDay(WheelView wheel, int newValue) {
        // Read from the current list before timeCom is replaced below.
        String selTime = timeCom[newValue].trim();
        String timeTvValue = timeTv.getText().toString();
        String currTimeStr = "";
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            // Here selTime is a year; it replaces chars 0-3, and -MM-dd is kept.
            currTimeStr = selTime + timeTvValue.substring(4, 10);
            try {
                timeCom = getYearNumber(Integer.parseInt(selTime));
                // Only February's length depends on the year, so other months skip the check.
                if (timeTvValue.substring(5, 7).equals("02")) {
                    int newDayNumber = getMonthDayCount(DateUtils
                            .formatDate(currTimeStr.substring(0, 8) + "01", TIME_TYPE_THREE));
                    int oldDayNumber = getMonthDayCount(DateUtils
                            .formatDate(timeTvValue.substring(0, 10), TIME_TYPE_THREE));
                    if (newDayNumber != oldDayNumber) {
                        wvMins.setAdapter(new NumericWheelAdapter(1, newDayNumber));
                        // Moving from a leap year to a common year with day 29 clamps the day to
                        // 28; for example, 2024-02-29 moved to 2023 gives 2023-02-28.
                        if (newDayNumber < oldDayNumber && timeTvValue.substring(8, 10).equals("29")) {
                            wvMins.setCurrentItem(newDayNumber - 1);
                            currTimeStr = currTimeStr.substring(0, 8) + "28";
                        }
                    }
                }
                // The same adapter object receives the new year list centred on the pick.
                adapter.setArry(timeCom, currTime, "yyyy");
                timeTv.setText(currTimeStr + "     周" + DateUtils
                        .getWeekStr(DateUtils.formatDate(currTimeStr, TIME_TYPE_THREE)).substring(2, 3));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            // 只显示年月日
            selTime = selTime.substring(0, 4) + "-" + selTime.substring(5, 7) + "-" + selTime.substring(8, 10);
            // The entry yyyy年MM月dd日… is rebuilt as yyyy-MM-dd from chars 0-3, 5-6 and 8-9, and the
            // " HH:mm" part (chars 10-15 of the old text) is kept.
            timeTv.setText(selTime + timeTv.getText().toString().substring(10, 16));
            Long currTimeLon = DateUtils.parseDate(selTime, TIME_TYPE_THREE).getTime();
            // Builds a new nine-day window centred on the picked day.
            timeCom = getDayNumber(TIME_COM_LEN, currTimeLon);
            adapter.setArry(timeCom, currTime, "yyyy年MM月dd日 E");
        }
        // (9 - 1) / 2 = 4 re-centres the wheel on the pick, which now sits in the middle of the
        // rebuilt list.
        wheel.setCurrentItem((timeCom.length - 1) / 2);
    }

    // 隐藏dialog
    public void dismissView() {
        // Does nothing if show was never called or the dialog is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 确定按钮的逻辑
     */
    private void sureBtn() {
        Date date = null;
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            // Only the first 10 chars are parsed, which drops the weekday suffix.
            date = DateUtils.parseDate(timeTv.getText().toString().substring(0, 10), TIME_TYPE_THREE);
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            // In this mode the whole text is yyyy-MM-dd HH:mm.
            date = DateUtils.parseDate(timeTv.getText().toString(), TIME_TYPE_TWO);
        }
        // Any other format leaves date null, and the listener receives that null.
        datePickerListener.onResult(date);
        dialog.dismiss();
    }

    /**
     * 默认时间的逻辑
     */
    private void defaultBtn() {
        // Restores the starting selection from transferDate rather than from the caller's Date.
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            Date dateInt = DateUtils.parseDate(transferDate, TIME_TYPE_THREE);
            // The year list is centred again on the starting year.
            timeCom = getYearNumber(dateInt.getYear() + 1900);
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy");
            wvHours.setCurrentItem(dateInt.getMonth());
            wvMins.setCurrentItem(dateInt.getDate() - 1);
            timeTv.setText(transferDate + "     周" + DateUtils.getWeekStr(dateInt).substring(2, 3));
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            // Parses transferDate, or uses now if parsing fails, to rebuild the nine-day window.
            timeCom = getDayNumber(TIME_COM_LEN, getStaterEndTime().getTime());
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy年MM月dd日 E");
            // hour and minute were saved by initDate; minute is used as the minute-wheel index.
            wvHours.setCurrentItem(hour);
            wvMins.setCurrentItem(minute);
            timeTv.setText(transferDate);
        }
        // A fresh adapter replaces the one setWvDay was updating in place, and the wheel is
        // centred on index 4.
        wvDay.setAdapter(adapter);
        wvDay.setCurrentItem(timeCom.length / 2);
    }

    /**
     * 获取转换时间格式(yyyy年MM月dd日 周X)
     *
     * @param differ
     * @return
     */
    public String getYyyyMmDD(Long differ) {
        // 格式化时间，把数字格式为 yyyy年MM月dd日HH:mm:ss
        String time = DateUtils.longTimeToDate(differ, TIME_TYPE_FOUR);
        // Example: 2024年03月05日14:20:00 is cut after 日 and becomes 2024年03月05日     周X; the
        // five-space gap is what the adapter shortens for the middle item.
        String tempTime = DateUtils.longTimeToDate(differ, TIME_TYPE_FOUR).trim();
        time = time.substring(0, tempTime.indexOf("日", 0) + 1) + "     周" + DateUtils
                .longTimeToWeek(differ).substring(2, 3);
        return time;
    }

    /**
     * 获取当前时间前后几天
     *
     * @param number
     *         当前要显示的天数
     * @param currDaySecond
     *         当前时间毫秒
     * @return
     */
    public String[] getDayNumber(int number, Long currDaySecond) {
        String[] dayArry = new String[number];
        // For number 9 the offsets run from -4 to +4 days around currDaySecond; an even number
        // such as 8 would give -4 to +3.
        int dayNumber = number / 2;
        for (int i = 0; i < dayArry.length; i++) {
            dayArry[i] = getYyyyMmDD(DateUtils.getCurrOtheDaySecond(currDaySecond, (-dayNumber + i)));
        }
        return dayArry;
    }

    /**
     * 获取当前时间前后四年
     *
     * @param year
     * @return
     */
    public String[] getYearNumber(int year) {
        String[] yearArry = new String[TIME_COM_LEN];
        // Four years on each side, so 2024 gives 2020 to 2028.
        int dayNumber = TIME_COM_LEN / 2;
        int tempYear = 0;
        for (int i = 0; i < yearArry.length; i++) {
            tempYear = year + (-dayNumber + i);
            if (i == 5 && tempYear == 1973) {
                // 如果时间是1973年，补一个
                getYearNumber(new Date().getYear());
            }
            yearArry[i] = String.valueOf(tempYear);
        }
        return yearArry;
    }

    /**
     * 获取默认时间，解析失败时返回当前时间
     *
     * @return
     */
    public Date getStaterEndTime() {
        Date date = null;
        try {
            // DateUtils.formatDate here parses the string into a Date; a ParseException falls back
            // to the current time.
            date = DateUtils.formatDate(transferDate, showFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 获取一个月有几天
     *
     * @param dateParam
     * @return
     */
    private int getMonthDayCount(final Date dateParam) {
        // Works on the caller's object, so the passed Date ends on the last day of its month.
        Date param = dateParam;
        int number;
        // Setting day 1 first keeps the month step from overflowing, and day 0 of the next month
        // is the last day of this one. Example: 2024-02-15 becomes 2024-02-01, then 2024-03-01,
        // then 2024-02-29, so 29 is returned.
        param.setDate(1);
        param.setMonth(param.getMonth() + 1);
        param.setDate(0);
        number = param.getDate();
        try {
            // Side effect: defualDate is re-read from the first 10 chars of timeTv, and a failed
            // parse leaves it unchanged.
            defualDate = DateUtils
                    .formatDate(timeTv.getText().toString().substring(0, 10), TIME_TYPE_THREE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 找到对应的0，15，30，45
     */
    private int selectMinuteValue(int time) {
        // Rounds the minute up to the next quarter index: 0 gives 0, 7 gives 1 (15), and 45 gives
        // 3.
        int returnValueIndex = 0;
        for (int i = 1; i < minuthNumber.length; i++) {
            int firstValue = minuthNumber[i - 1];
            int twoValue = minuthNumber[i];

            if (firstValue == time) {
                returnValueIndex = i - 1;
                break;
            } else if (twoValue == time) {
                returnValueIndex = i;
                break;
            } else if (firstValue < time && time < twoValue) {
                returnValueIndex = i;
                break;
            }
        }
        // Minutes above 45 match no pair and return 0, so 50 maps to minute 0 of the same hour.
        return returnValueIndex;
    }
    
    /**
     * 时间选择监听器
     */
    public interface OnDatePickerListener {
        /**
         * Receives the parsed selection on confirm, or null for a format without a branch.
         */
        void onResult(Date date);
    }
}
