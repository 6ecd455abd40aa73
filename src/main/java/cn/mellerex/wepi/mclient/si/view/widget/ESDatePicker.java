/*
 * Builds and shows a wheel-based date dialog in one of three layouts chosen by showFormat: year,
 * month and day ("yyyy-MM-dd"), year and month ("yyyy-MM"), or a nine-day window plus hour and
 * minute ("yyyy-MM-dd HH:mm"). show inflates the layout and then runs initUI, initDate and
 * initListener in that order, because initDate writes into the views that initUI finds. The text
 * in timeTv is the working value: each wheel change reaches onChanged, which splices the new part
 * into that text at fixed character positions. The confirm button parses that text back into a
 * Date for OnDatePickerListener. The first wheel holds a nine-entry array of years or days centred
 * on the selection, and it is rebuilt and re-centred after every change so the window slides as
 * the user scrolls.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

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
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.controller.common.view.time.CombinationTimeWheelAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.wheel.NumericWheelAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.time.OnWheelChangedListener;
import cn.mellerex.wepi.mclient.controller.common.view.time.WheelView;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 以滚轮选择年，月，日,小时，分钟的日期对话框
 * <p/>
 *
 * 支持的时间格式类型："yyyy-MM-dd", "yyyy-MM", "yyyy-MM-dd HH:mm"
 *
 */
public class ESDatePicker implements android.view.View.OnClickListener, OnWheelChangedListener {

    /**当前日期，格式为yyyy年MM月dd日**/
    private String                  currTime;
    /**默认时间**/
    private Date                    defualDate         = null;
    /**按展示格式格式化后的默认时间**/
    private String                  transferDate;
    /**
     * Shared by the year wheel and the day-window wheel; setWvDay refills it through setArry,
     * while defaultBtn replaces it with a new instance and reattaches it.
     */
    private CombinationTimeWheelAdapter adapter            = null;                   //第一个滚轮的适配器
    /** 时间对话框 */
    private Dialog                  dialog;
    /** 确认按钮 */
    private Button                  sureBtn;
    /** 取消按钮 */
    private Button                  cancelBtn;
    /** 默认按钮 */
    private Button                  defalutBut;
    private TextView                timeTv;
    private TextView                timeTitle;
    /**
     * The wheels change role by format: wvDay is the year wheel in the two date-only layouts and
     * the nine-day window in "yyyy-MM-dd HH:mm"; wvHours is month or hour; wvMins is day of month
     * or minute, and is hidden for "yyyy-MM".
     */
    private WheelView               wvDay;
    private WheelView               wvHours;
    private WheelView               wvMins;
    private Context                 mContext;
    /**
     * Overwritten by initDate; every handler branches on it with equalsIgnoreCase, so it must
     * match TIME_TYPE_TWO, THREE or FIVE for the wheels to change the text.
     */
    private String                  showFormat         = "yyyy-MM-dd HH:mm";
    private OnDatePickerListener    datePickerListener;

    /**
     * Default hour and minute read from the passed-in date in the "yyyy-MM-dd HH:mm" layout;
     * defaultBtn selects them again.
     */
    private int                     hour;
    private int                     minute;
    /**
     * Step handed to the minute wheel adapter; only the seven-argument show sets it, so calling
     * the other show directly leaves its previous value, 0 on a new instance.
     */
    private int                     minuteInterval;
    /**
     * Labels of the first wheel, always TIME_COM_LEN entries with the selected year or day at
     * index 4; setWvDay reads the chosen label from here before rebuilding the array.
     */
    private String[]                timeCom;

    /**
     * TIME_TYPE_ONE formats currTime and, with " E" appended, drives the day-window adapter;
     * TIME_TYPE_FOUR is read only by getYyyyMmDD.
     */
    private static final String     TIME_TYPE_ONE      = "yyyy年MM月dd日";
    private static final String     TIME_TYPE_TWO      = "yyyy-MM-dd HH:mm";
    private static final String     TIME_TYPE_THREE    = "yyyy-MM-dd";
    private static final String     TIME_TYPE_FOUR     = "yyyy年MM月dd日HH:mm:ss";
    private static final String     TIME_TYPE_FIVE     = "yyyy-MM";
    /**日期控件一次可以展示的日期数量**/
    private static final int        TIME_COM_LEN       = 9;

    /**
     * Only stores the context; no view or dialog exists until show is called.
     */
    public ESDatePicker(Context context) {
        mContext = context;
    }

    /**
     * 显示日期对话框
     * @param calendar
     * @param listener      选择结果的回调
     * @param currTime      默认时间
     * @param dateScope
     * @param dateString
     * @param showFormat    展示的时间格式
     * @param title         对话框标题
     */
    public void show(Calendar calendar, OnDatePickerListener listener, Date currTime, int dateScope,
                     String dateString, String showFormat,String title) {
        // Each call creates a new Dialog and inflates a new layout, replacing the view fields left
        // by any earlier call.
        datePickerListener = listener;
        dialog = new Dialog(mContext, R.style.CustomDialog);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.si_time_layout, null);
        // Listeners are added only after initDate, so selections made while the wheels are being
        // filled reach no listener in this class.
        initUI(view);
        initDate(title, currTime, dateScope, dateString, showFormat);
        initListener();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams layout = win.getAttributes();
        //对话框宽度为屏幕宽度的91%
        layout.width = (int) (ESViewManager.DEVICE_WIDTH * 0.91);
        win.setAttributes(layout);
        dialog.show();
    }

    private void initUI(View view) {
        //时间的展示控件
        timeTv = (TextView) view.findViewById(R.id.title_time_info);
        //标题
        timeTitle = (TextView) view.findViewById(R.id.title_title_info);
        //返回默认时间的控件
        defalutBut = (Button) view.findViewById(R.id.default_button);
        //dialog窗口的确定按钮
        sureBtn = (Button) view.findViewById(R.id.btn_datetime_sure);
        //dialog窗口的取消按钮
        cancelBtn = (Button) view.findViewById(R.id.btn_datetime_cancel);

        /**显示日期的控件*/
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
     * Picks the title, records the default date, writes it into timeTv and fills the wheels for
     * the chosen format; the shared steps at the end attach the first wheel's adapter and select
     * its centre entry.
     */
    private void initDate(String title, Date currDate, int dateScope, String dateType, String showFormat) {
        // 设置dialog标题
        String dialogTitle;
        // An empty title, or one equal to the time_controls_time string, falls back to the default
        // title; any other title gets that string appended.
        if(StringUtils.isEmpty(title) || mContext.getResources().getString(R.string.time_controls_time).equals(title)){
            dialogTitle = mContext.getResources().getString(R.string.time_controls_defualt_time);
        } else {
            dialogTitle = title + mContext.getResources().getString(R.string.time_controls_time);
        }
        defualDate = currDate;
        timeTitle.setText(dialogTitle);
        // transferDate, formatted below, keeps the default in showFormat; defaultBtn and
        // getStaterEndTime restore from it.
        this.showFormat = showFormat;
        //传过来的默认时间
        transferDate = DateUtils.formatDate(defualDate, showFormat);
        //当前时间
        currTime = DateUtils.formatDate(new Date(), TIME_TYPE_ONE);
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {//需要只选到日
            timeTitle.setGravity(Gravity.CENTER);
            timeTv.setGravity(Gravity.CENTER);
            //滚轮的左右间距
            int betwinPx = DensityUtil.px2dip(mContext, mContext.getResources()
                    .getDimension(R.dimen.si_dip_spacing_17));
            //设置滚轮的左右内边距
            wvHours.setPadding(betwinPx, 0, betwinPx, 0);
            wvMins.setPadding(betwinPx, 0, betwinPx, 0);
            // The text is the date, five spaces, 周 and the character at index 2 of getWeekStr's
            // result; later substring(0, 10) calls rely on the date filling the first ten
            // characters.
            timeTv.setText(transferDate + "     " + "周" + (DateUtils.getWeekStr(currDate).substring(2, 3)));
            // getYear() counts from 1900, so adding 1900 gives the calendar year; the array then
            // runs from four years before it to four after.
            timeCom = getYearNumber(defualDate.getYear() + 1900);
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy");
            wvDay.setLabel("年");//设置选中时间后面显示得标签
            // Month wheel index 0 shows 01, so the zero-based getMonth() is already the right
            // index, e.g. index 4 for the fifth month.
            wvHours.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));//设置初始加载的数据
            wvHours.setLabel("月");//设置选中天数后面显示得标签
            wvHours.setCurrentItem(defualDate.getMonth());//设置当前选中的数据
            // getMonthDayCount is given a copy, so the passed-in date is not changed. It resets
            // defualDate from the displayed text, and the day is then read from defualDate.
            wvMins.setAdapter(new NumericWheelAdapter(1, getMonthDayCount(new Date(defualDate.getTime())), "%02d"));
            wvMins.setLabel("日");//设置选中天数后面显示得标签
            // getDate() is 1-based and the day wheel starts at 1, so the 15th becomes index 14.
            wvMins.setCurrentItem(defualDate.getDate() - 1);//设置当前选中的数据
        } else if (TIME_TYPE_FIVE.equalsIgnoreCase(showFormat)) {//选择时间到月
            //操作"分"的滚轮不可见
            wvMins.setVisibility(View.GONE);
            // Only the year and month wheels remain, and the text holds just "yyyy-MM" with no
            // weekday.
            timeTv.setText(transferDate);
            timeTitle.setGravity(Gravity.CENTER);
            timeTv.setGravity(Gravity.CENTER);
            int betwinPx = DensityUtil.px2dip(mContext, mContext.getResources()
                    .getDimension(R.dimen.si_dip_spacing_17));
            //设置滚轮的左右内边距
            wvHours.setPadding(betwinPx, 0, betwinPx, 0);
            timeCom = getYearNumber(defualDate.getYear() + 1900);
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy");
            wvDay.setLabel("年");//设置选中时间后面显示得标签
            wvHours.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));//设置初始加载的数据
            wvHours.setLabel("月");//设置选中天数后面显示得标签
            wvHours.setCurrentItem(defualDate.getMonth());//设置当前选中的数据
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {// 需要选到时，分
            timeTv.setText(transferDate);
            // Nine days centred on the default date, at offsets -4 to +4, each label built by
            // getYyyyMmDD.
            timeCom = getDayNumber(TIME_COM_LEN, DateUtils.getDateToLong(currDate));
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, TIME_TYPE_ONE + " E");
            hour = currDate.getHours();
            minute = currDate.getMinutes();
            // Here wvHours shows 0 to 23, so the hour itself is the item index.
            wvHours.setAdapter(new NumericWheelAdapter(0, 23));
            wvHours.setCurrentItem(hour);
            wvMins.setAdapter(new NumericWheelAdapter("%02d", minuteInterval));
            wvMins.setCurrentItem(minute);
        }
        // Runs for every format; when showFormat matches no branch, adapter and timeCom keep their
        // earlier values (null on the first call), so the wheel gets no data and no entry is
        // selected.
        wvDay.setAdapter(adapter);
        if(timeCom != null){
            // length / 2 is 4 for nine entries, the slot that holds the default year or day.
            wvDay.setCurrentItem(timeCom.length / 2);
        }

        // The first wheel does not wrap, since its window is rebuilt and re-centred after each
        // move instead; month, hour, day and minute wheels wrap round.
        wvDay.setCyclic(false);
        wvHours.setCyclic(true);
        wvMins.setCyclic(true);
    }

    @Override
    public void onChanged(WheelView pickerView, int oldValue, int newValue) {
        // Dispatches by view id; the first wheel also passes the view itself so that setWvDay can
        // re-centre it.
        switch (pickerView.getId()) {
            case R.id.day:
                setWvDay(pickerView, newValue);
                break;
            case R.id.hour:
                setWvHour(newValue);
                break;
            case R.id.mins:
                setWvMins(newValue);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_button:
                defaultBtn();
                break;
            case R.id.btn_datetime_sure:
                sureBtn();
            case R.id.btn_datetime_cancel:
                cancelBtn();
                break;
            default:
                break;
        }
    }


    /**
     * In the date-only layout the day index is day minus 1: the first 8 characters "yyyy-MM-" are
     * kept, the new day is appended and the weekday character is recomputed from the parsed text.
     * In the hour-minute layout the first 14 characters "yyyy-MM-dd HH:" are kept and the new
     * value is written as two digits.
     */
    private void setWvMins(int newValue) {
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {//显示的是“yyyy-MM-dd”类型的时间
            // 替换原时间中的日
            String currTimeStr = timeTv.getText().toString().substring(0, 8) + String.format("%02d", newValue + 1);
            // A ParseException is only printed; setText is then skipped, so the text keeps its
            // previous value.
            try {
                timeTv.setText(currTimeStr + "     " + "周"
                        + (DateUtils.getWeekStr(DateUtils.formatDate(currTimeStr, TIME_TYPE_THREE)).substring(2, 3)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            // 替换原时间中的分钟
            timeTv.setText(timeTv.getText().toString().substring(0, 14) + String.format("%02d", newValue));
        }
    }

    /**
     * 第二个滚轮（月或小时）滑动的时候，当前tx中时间的更改
     * @param newValue  滚轮选中的newValue
     */
    private void setWvHour(int newValue) {
        //“yyyy-MM-dd”类型的时间
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            // At this point the text still holds the previous selection, and both the old and the
            // new month lengths are derived from it.
            String lastTimeStr = timeTv.getText().toString();//原显示时间
            // Characters 0-5 are "yyyy-" and 7-10 are "-dd", so only the two month digits change;
            // wheel index n stands for month n+1.
            String currTimeStr = lastTimeStr.substring(0, 5) + String.format("%02d", newValue + 1)
                    + lastTimeStr.substring(7, 10);
            try {
                // Day 01 exists in every month, so parsing the new month does not depend on the
                // old day; getMonthDayCount also reloads defualDate from the text, which has not
                // been updated yet.
                int newDayNumber = getMonthDayCount(DateUtils.formatDate(currTimeStr.substring(0, 8)+"01", TIME_TYPE_THREE));
                int oldDayNumber = getMonthDayCount(DateUtils.formatDate(lastTimeStr.substring(0,10), TIME_TYPE_THREE));
                // The day wheel is rebuilt only when the two month lengths differ.
                if(newDayNumber != oldDayNumber){
                    wvMins.setAdapter(new NumericWheelAdapter(1, newDayNumber));
                    // Clamps only when the month got shorter and the selected day lies past its
                    // end: a 31-day month at index 30 moving to a 30-day month selects index 29
                    // and writes 30 into the text.
                    if(oldDayNumber > newDayNumber && wvMins.getCurrentItem()>=newDayNumber){
                        //在原天数大于选中月份天数情况下，日要选择最后一天
                        wvMins.setCurrentItem(newDayNumber-1);
                        // newDayNumber is always between 28 and 31, so it fills the two day
                        // characters without padding.
                        currTimeStr = currTimeStr.substring(0,8)+ newDayNumber;//更新显示时间
                    }
                }
                timeTv.setText(currTimeStr + "     " + "周"
                        + (DateUtils.getWeekStr(DateUtils.formatDate(currTimeStr, TIME_TYPE_THREE)).substring(2, 3)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TIME_TYPE_FIVE.equalsIgnoreCase(showFormat)) {//显示的是“yyyy-MM”类型的时间
            // For "yyyy-MM" only the month digits after "yyyy-" are replaced; in the hour-minute
            // branch below, characters 11-13 take the new hour while 13-16 keep ":mm".
            String lastTimeStr = timeTv.getText().toString();
            String currTimeStr = lastTimeStr.substring(0, 5) + String.format("%02d", newValue + 1);
            timeTv.setText(currTimeStr);
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {//显示的是“yyyy-MM-dd HH:mm”类型的时间
            // 替换原时间中的小时
            timeTv.setText(timeTv.getText().toString().substring(0, 11) + String.format("%02d", newValue)
                    + timeTv.getText().toString().substring(13, 16));
        }
    }

    /**
     * 第一个滚轮值改变后，更新展示的时间日期
     * @param pickerView
     * @param newValue  改变后的滚轮值
     */
    private void setWvDay(WheelView pickerView, int newValue) {
        // The chosen label is read from timeCom before the array is replaced below, so newValue
        // must index the array currently in the adapter.
        String selTime = timeCom[newValue].trim();//数组中的滚轮值
        String currTimeStr;
        String lastTimeStr = timeTv.getText().toString();//原显示时间
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {//显示的是“yyyy-MM-dd”类型的时间
            // The year label followed by "-MM-dd", taken from characters 4-10 of the old text.
            currTimeStr = selTime + lastTimeStr.substring(4, 10);
            try {
                timeCom = getYearNumber(Integer.parseInt(selTime));
                // Only February changes length between years, so the day wheel is checked only
                // when the month digits are 02.
                if(lastTimeStr.substring(5, 7).equals("02")){
                    //当前为2月
                    int newDayNumber = getMonthDayCount(DateUtils.formatDate(currTimeStr.substring(0, 8)+"01", TIME_TYPE_THREE));
                    int oldDayNumber = getMonthDayCount(DateUtils.formatDate(lastTimeStr.substring(0,10), TIME_TYPE_THREE));
                    if(newDayNumber != oldDayNumber){//新年份的2月的天数与原年份的2月的天数不等
                        wvMins.setAdapter(new NumericWheelAdapter(1, newDayNumber));
                        //新年份的2月天数更少且原先选中29日，那么将日设为新年份2月的最后一天
                        if(newDayNumber < oldDayNumber && lastTimeStr.substring(8, 10).equals("29")){
                            // Moving from a 29-day February to a 28-day one while the 29th is
                            // selected picks index 27 and writes 28; days 1-28 need no change.
                            wvMins.setCurrentItem(newDayNumber-1);
                            currTimeStr = currTimeStr.substring(0,8)+ "28";
                        }
                    }
                }
                //更换适配器到年
                adapter.setArry(timeCom, currTime, "yyyy");
                //更新显示时间
                timeTv.setText(currTimeStr + "     " + "周"
                        + (DateUtils.getWeekStr(DateUtils.formatDate(currTimeStr, TIME_TYPE_THREE)).substring(2, 3)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TIME_TYPE_FIVE.equalsIgnoreCase(showFormat)) {//显示的是“yyyy-MM”类型的时间
            // For "yyyy-MM" the text becomes the year label plus "-MM" from characters 4-7.
            currTimeStr = selTime + lastTimeStr.substring(4, 7);
            timeCom = getYearNumber(Integer.parseInt(selTime));
            adapter.setArry(timeCom, currTime, "yyyy");
            timeTv.setText(currTimeStr);
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {//显示的是“yyyy-MM-dd HH:mm”类型的时间
            // Day labels read yyyy年MM月dd日 with one-character separators, so characters 0-4, 5-7
            // and 8-10 are year, month and day, joined again with hyphens; the old text's
            // characters 10-16, " HH:mm", are kept.
            currTimeStr = selTime.substring(0, 4) + "-" + selTime.substring(5, 7) + "-"
                    + selTime.substring(8, 10);
            timeTv.setText(currTimeStr + timeTv.getText().toString().substring(10, 16));
            // The nine-day window is rebuilt around the chosen day, so picking an entry k places
            // from the centre moves the window by k days.
            Long currTimeLon = DateUtils.parseDate(currTimeStr, TIME_TYPE_THREE).getTime();
            timeCom = getDayNumber(TIME_COM_LEN, currTimeLon);
            adapter.setArry(timeCom, currTime, TIME_TYPE_ONE + " E");
        }
        // (length - 1) / 2 is 4 for nine entries, which puts the new selection back in the middle
        // of its rebuilt window.
        pickerView.setCurrentItem((timeCom.length-1)/2);
    }

    private void cancelBtn() {
        dialog.dismiss();
    }

    /**
     * 获取选择时间
     */
    private void sureBtn() {
        // Parses the displayed text, dropping the weekday suffix in the date-only layout; when
        // showFormat matches none of the three, null is passed to the listener.
        Date timeDate = null;
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {// 到年月日
            timeDate = DateUtils.parseDate(
                    timeTv.getText().toString().substring(0, 10), TIME_TYPE_THREE);
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {// 到时分
            timeDate = DateUtils.parseDate(timeTv.getText().toString(), TIME_TYPE_TWO);
        } else if (TIME_TYPE_FIVE.equalsIgnoreCase(showFormat)) {
            //确认选择时间到月
            //四位年份，一个横线，两位月份
            timeDate = DateUtils.parseDate(timeTv.getText().toString().substring(0, 7), TIME_TYPE_FIVE);
        }
        datePickerListener.onResult(timeDate);
        dialog.dismiss();
    }

    /**
     * 恢复默认，滚轮选中传入的默认日期
     */
    private void defaultBtn() {
        // Restores the wheels and text from transferDate and the hour and minute captured in
        // initDate, then attaches a fresh first-wheel adapter and selects its centre; for
        // "yyyy-MM" neither branch runs, so the existing adapter is reattached and re-centred.
        if (TIME_TYPE_THREE.equalsIgnoreCase(showFormat)) {
            Date dateInt = DateUtils.parseDate(transferDate, TIME_TYPE_THREE);
            timeCom = getYearNumber(dateInt.getYear() + 1900);
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy");
            wvHours.setCurrentItem(dateInt.getMonth());
            wvMins.setCurrentItem(dateInt.getDate() - 1);
            timeTv.setText(transferDate + "     " + "周"
                    + (DateUtils.getWeekStr(dateInt).substring(2, 3)));
        } else if (TIME_TYPE_TWO.equalsIgnoreCase(showFormat)) {
            // getStaterEndTime parses transferDate back and falls back to the current time when
            // that fails.
            timeCom = getDayNumber(TIME_COM_LEN, getStaterEndTime().getTime());
            adapter = new CombinationTimeWheelAdapter(timeCom, currTime, TIME_TYPE_ONE + " E");
            wvHours.setCurrentItem(hour);
            wvMins.setCurrentItem(minute);
            timeTv.setText(transferDate);
        }
        //设置适配器
        wvDay.setAdapter(adapter);
        //选中中间那项
        wvDay.setCurrentItem(timeCom.length / 2);
    }

    /**
     * 获取yyyy年MM月dd日及星期
     *
     * @return
     */
    public String getYyyyMmDD(Long differ) {
        // Formats differ with TIME_TYPE_FOUR and cuts just after the first 日, leaving yyyy年MM月dd日;
        // five spaces, 周 and the character at index 2 of longTimeToWeek follow. setWvDay later
        // slices labels in exactly this layout.
        return DateUtils.longTimeToDate(differ, TIME_TYPE_FOUR).substring(0, DateUtils.longTimeToDate(differ, TIME_TYPE_FOUR).trim().indexOf("日", 0) + 1)
                + "     " + "周"
                + (DateUtils.longTimeToWeek(differ).substring(2, 3));
    }

    /**
     * 获取由当前时间相邻的number天的数据
     *
     * @param number         数据的数量
     * @param currDaySecond 当前时刻
     * @return
     */
    public String[] getDayNumber(int number, Long currDaySecond) {
        // Entry i lies i - number/2 days from currDaySecond, so for 9 entries the offsets run from
        // -4 to +4 and index 4 is the given day; an even number gives one more entry before the
        // day than after it.
        String[] dayArry = new String[number];
        int dayNumber = number / 2;
        for (int i = 0; i < dayArry.length; i++) {
            dayArry[i] = getYyyyMmDD(DateUtils.getCurrOtheDaySecond(currDaySecond, (-dayNumber + i)));
        }
        return dayArry;
    }

    /**
     * 获取年，由当前年相邻的9个数据
     * @param year
     * @return
     */
    public String[] getYearNumber(int year) {
        // Always returns TIME_COM_LEN years counting up from year - 4; the fixed 4 places year at
        // index 4 because TIME_COM_LEN is 9.
        String[] yearArry = new String[TIME_COM_LEN];
        int dayNumber = 4;
        for (int i = 0; i < TIME_COM_LEN; i++) {
            int tempYear = year + (-dayNumber + i);
            if (i == 5 && tempYear == 1973) {
                getYearNumber(new Date().getYear());
            }
            yearArry[i] = String.valueOf(tempYear);
        }
        return yearArry;
    }

    /**
     * Re-parses transferDate with showFormat; on ParseException it prints the trace and returns
     * the current time instead.
     */
    public Date getStaterEndTime() {
        Date timeDate = null;
        try {
            timeDate = DateUtils.formatDate(transferDate, showFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            timeDate = new Date();
        }
        return timeDate;
    }

    /**
     * 获取参数date所在月份有多少天（会修改传入的date），并按显示时间更新默认时间
     *
     * @param date
     * @return
     */
    private int getMonthDayCount(Date date) {
        // Moving to the 1st first keeps setMonth from rolling past a shorter month, e.g. from a
        // 31st into a 30-day month; setDate(0) then steps back to the last day of the original
        // month, so any March date returns 31.
        date.setDate(1);
        date.setMonth(date.getMonth()+1);
        date.setDate(0);
        int day = date.getDate();
        try {
            // The text must already start with a yyyy-MM-dd date here; on a parse failure
            // defualDate keeps its old value and the day count is still returned.
            defualDate = DateUtils.formatDate(timeTv.getText().toString().substring(0, 10), TIME_TYPE_THREE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 显示日期对话框，并记录分钟滚轮的间隔
     */
    public void show(OnDatePickerListener listener, Date currTime, int dateScope,
                     String dateString, String showFormat, String title, int minInterval) {
        Calendar calendar = Calendar.getInstance();
        // minuteInterval is stored before show builds the minute wheel.
        this.minuteInterval = minInterval;
        this.show(calendar, listener, currTime, dateScope, dateString, showFormat, title);
    }

    /**
     * Receives the date confirmed in sureBtn, or null when showFormat matches none of the
     * supported layouts.
     */
    public interface OnDatePickerListener {
        void onResult(Date date);
    }

}
