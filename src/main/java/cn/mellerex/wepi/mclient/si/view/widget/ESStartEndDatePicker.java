/*
 * Shows a dialog for choosing a start and an end date-time, each kept both as text in yyyy-MM-dd
 * HH:mm form and as a Date. A day wheel, an hour wheel and a minute wheel edit whichever of the
 * two fields is selected, as flagged by ifDefaultStartDate. Each wheel change rewrites fixed
 * character positions of that field's text and parses it back into startDateValue or endDateValue.
 * Tapping a field's row selects it and reloads the wheels from its value, the default button
 * restores the dates given to show, and the confirm button hands both values to the listener and
 * closes the dialog. show must run before any other call, since it creates every view the handlers
 * use.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.controller.common.view.time.CombinationTimeWheelAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.wheel.NumericWheelAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.time.OnWheelChangedListener;
import cn.mellerex.wepi.mclient.controller.common.view.time.WheelView;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ESStartEndDatePicker implements View.OnClickListener, OnWheelChangedListener
{
    private static final String TIME_TYPE_ONE = "yyyy年MM月dd日";
    private static final String TIME_TYPE_TWO = "yyyy-MM-dd HH:mm";
    private static final String TIME_TYPE_THREE = "yyyy-MM-dd";
    private static final String TIME_TYPE_FOUR = "yyyy年MM月dd日HH:mm:ss";
    /**
     * Number of entries on the day wheel; getDayNumber centres them on the reference day, so 9
     * gives 4 days before, the day itself and 4 days after.
     */
    private static final int TIME_COM_LEN = 9;
    private Context mContext;
    private Dialog dialog;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private LinearLayout startTimeLlay;
    private LinearLayout endTimeLlay;
    private Button defalutBut;
    private Button sureBtn;
    private Button cancelBtn;
    private WheelView wvDay;
    private WheelView wvHours;
    private WheelView wvMins;

    /**
     * Labels currently on the day wheel, indexed by wheel position; setWvDay reads the chosen
     * label from here, so this array must match what the adapter holds.
     */
    private String[] timeCom;
    private CombinationTimeWheelAdapter adapter = null;
    private OnStartEndDatePickerListener datePickerListener;

    //时间框默认值
    private Date defStartDate;
    /**
     * defStartDate and defEndDate keep the dates passed to show so defaultBtn can restore them,
     * while the live edits go to startDateValue and endDateValue.
     */
    private Date defEndDate;
    private int hour;
    private int minute;
    /**
     * Today's date in TIME_TYPE_ONE form, taken once per show and passed to every day adapter.
     */
    private String currTime;

    //用来标记是否改变开始时间
    private boolean ifDefaultStartDate = true;
    /**
     * Time in milliseconds of the last accepted throttled click; it starts at 0, so the first
     * click passes.
     */
    private long lastClickTime = 0;


    public ESStartEndDatePicker(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * Returns true when fewer than Config.TIME_QUICK_CLICK milliseconds have passed since
     * lastClickTime; callers update lastClickTime only on accepted clicks, so a burst of taps is
     * measured from the last one that went through.
     */
    private boolean isQuickClick()
    {
        if (System.currentTimeMillis() - lastClickTime < Config.TIME_QUICK_CLICK)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds a new dialog on each call; initUI must come first because initDate and initListener
     * use the views it looks up. The width is 91% of ESViewManager.DEVICE_WIDTH, truncated, so
     * 1080 gives 982.
     */
    public void show(Calendar calendar, OnStartEndDatePickerListener datePickerListener, Date startDate, Date endDate)
    {
        this.datePickerListener = datePickerListener;
        dialog = new Dialog(mContext, R.style.CustomDialog);
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.si_startendtime_layout, null);
        initUI(view);
        initDate(startDate, endDate);

        initListener();

        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(view);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (ESViewManager.DEVICE_WIDTH * 0.91);
        win.setAttributes(lp);
        dialog.show();
    }

    private void initUI(View view)
    {
        startTimeTv = (TextView) view.findViewById(R.id.start_time_value);
        endTimeTv = (TextView) view.findViewById(R.id.end_time_value);

        startTimeLlay = (LinearLayout) view.findViewById(R.id.start_time_llay);
        endTimeLlay = (LinearLayout) view.findViewById(R.id.end_time_llay);

        defalutBut = (Button) view.findViewById(R.id.default_button);
        sureBtn = (Button) view.findViewById(R.id.btn_datetime_sure);
        cancelBtn = (Button) view.findViewById(R.id.btn_datetime_cancel);
        wvDay = (WheelView) view.findViewById(R.id.day);
        wvHours = (WheelView) view.findViewById(R.id.hour);
        wvMins = (WheelView) view.findViewById(R.id.mins);
    }

    /**
     * Registers this object for every click and wheel change; onClick and onChanged then tell the
     * sources apart by view id.
     */
    private void initListener()
    {
        startTimeLlay.setOnClickListener(this);
        endTimeLlay.setOnClickListener(this);
        defalutBut.setOnClickListener(this);

        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        wvMins.addChangingListener(this);
        wvHours.addChangingListener(this);
        wvDay.addChangingListener(this);
    }

    /**
     * Selects the start field, shows both dates in TIME_TYPE_TWO form and loads the wheels from
     * startDate. The wheel handlers later cut that text at fixed offsets, so the format set here
     * is what they depend on.
     */
    private void initDate(Date startDate, Date endDate)
    {

        ifDefaultStartDate = true;
        String startDateTime = DateUtils.formatDate(startDate, TIME_TYPE_TWO);
        String endDateTime = DateUtils.formatDate(endDate, TIME_TYPE_TWO);
        startTimeTv.setText(startDateTime);
        endTimeTv.setText(endDateTime);

        // Highlights the start row; the end row keeps the layout's own background until
        // startEndDateBgSwith is called.
        startTimeLlay.setBackgroundColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_write));
        currTime = DateUtils.formatDate(new Date(), TIME_TYPE_ONE);

        startDateValue = startDate;
        endDateValue = endDate;
        defStartDate = startDate;
        defEndDate = endDate;
        // Day labels run from 4 days before to 4 days after the start date; selecting index
        // timeCom.length / 2 = 4 puts the start date itself under the selection.
        timeCom = getDayNumber(TIME_COM_LEN, DateUtils.getDateToLong(startDateValue));
        adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy-MM-dd HH:ss");

        // The hour wheel covers 0..23 and the minute wheel 0..59, so an hour or minute value is
        // also its wheel index: 08:07 selects items 8 and 7.
        hour = startDate.getHours();
        minute = startDate.getMinutes();

        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setCurrentItem(hour);

        // 设置"分钟"的显示数据
        wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMins.setCurrentItem(minute);
        wvDay.setAdapter(adapter);
        wvDay.setCurrentItem(timeCom.length / 2);
        // 设置日期
        wvDay.setCyclic(false);
        // 设置"时"
        wvHours.setCyclic(true);
        // 设置"分"
        wvMins.setCyclic(true);

    }

    /**
     * Live values of the two fields, replaced on every wheel change and passed to the listener by
     * sureBtn.
     */
    private Date startDateValue;
    private Date endDateValue;

    /**
     * Dispatches by the id of the wheel that changed; only the new position is used.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        switch (wheel.getId())
        {
            case R.id.day:
                setWvDay(wheel, newValue);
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

    /**
     * Cancel closes at once, while the other four buttons share one throttle and a rejected tap
     * only shows a toast when Config.DEBUG is true. Tapping a row sets ifDefaultStartDate to make
     * that field the one the wheels edit, highlights it and reloads the wheels from the field's
     * current value.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.default_button:
                if (isQuickClick())
                {
                    if (Config.DEBUG)
                    {
                        WepiToastUtil.showShort(mContext, "亲，您点得太快了哦");
                    }
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                defaultBtn();
                break;
            case R.id.btn_datetime_cancel:
                cancelBtn();
                break;
            case R.id.btn_datetime_sure:
                if (isQuickClick())
                {
                    if (Config.DEBUG)
                    {
                        WepiToastUtil.showShort(mContext, "亲，您点得太快了哦");
                    }
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                sureBtn();
                break;
            case R.id.start_time_llay:
                if (isQuickClick())
                {
                    if (Config.DEBUG)
                    {
                        WepiToastUtil.showShort(mContext, "亲，您点得太快了哦");
                    }
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                ifDefaultStartDate = true;
                startEndDateBgSwith(startTimeLlay, endTimeLlay);
                startEndDateVaSwith(startDateValue);
                break;
            case R.id.end_time_llay:
                if (isQuickClick())
                {
                    if (Config.DEBUG)
                    {
                        WepiToastUtil.showShort(mContext, "亲，您点得太快了哦");
                    }
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                ifDefaultStartDate = false;
                startEndDateBgSwith(endTimeLlay, startTimeLlay);
                startEndDateVaSwith(endDateValue);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the first row the primary_write background and the second a transparent one, marking
     * which field the wheels edit.
     */
    public void startEndDateBgSwith(LinearLayout showBgLlay, LinearLayout hideBgLlay)
    {
        showBgLlay.setBackgroundColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_write));
        hideBgLlay.setBackgroundColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.transparent));
    }

    /**
     * Reloads all three wheels from valueDate: a new day list centred on it, with its hour and
     * minute selected; the cyclic settings from initDate are kept.
     */
    public void startEndDateVaSwith(Date valueDate)
    {

        timeCom = getDayNumber(TIME_COM_LEN, DateUtils.getDateToLong(valueDate));
        adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy-MM-dd HH:ss");

        hour = valueDate.getHours();
        minute = valueDate.getMinutes();

        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setCurrentItem(hour);

        // 设置"分钟"的显示数据
        wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMins.setCurrentItem(minute);
        wvDay.setAdapter(adapter);
        wvDay.setCurrentItem(timeCom.length / 2);

    }

    /**
     * Keeps the first 14 characters of the selected field's text, the yyyy-MM-dd HH: part, and
     * appends the minute padded to two digits, so minute 7 ends the text with :07; the result is
     * parsed back into that field's Date.
     */
    private void setWvMins(int newValue)
    {
        String dataStr;
        if (ifDefaultStartDate)
        {
            dataStr = startTimeTv.getText().toString().substring(0, 14);
            dataStr += String.format("%02d", newValue);//年月日　时
            startTimeTv.setText(dataStr);
            startDateValue = DateUtils.parseDate(dataStr, TIME_TYPE_TWO);
        } else
        {
            dataStr = endTimeTv.getText().toString().substring(0, 14);
            dataStr += String.format("%02d", newValue);//年月日　时
            endTimeTv.setText(dataStr);
            endDateValue = DateUtils.parseDate(dataStr, TIME_TYPE_TWO);
        }
    }

    /**
     * Keeps characters 0..10 (yyyy-MM-dd and the space), inserts the two-digit hour, then reuses
     * characters 13..15 (:mm); hour 9 with minute 30 ends the text with 09:30.
     */
    private void setWvHour(int newValue)
    {
        String dataStr;
        if (ifDefaultStartDate)
        {
            dataStr = startTimeTv.getText().toString().substring(0, 11);
            dataStr += (String.format("%02d", newValue) + startTimeTv.getText().toString().substring(13, 16));//年月日　 分
            startTimeTv.setText(dataStr);
            startDateValue = DateUtils.parseDate(dataStr, TIME_TYPE_TWO);
        } else
        {
            dataStr = endTimeTv.getText().toString().substring(0, 11);
            dataStr += (String.format("%02d", newValue) + endTimeTv.getText().toString().substring(13, 16));//年月日　 分
            endTimeTv.setText(dataStr);
            endDateValue = DateUtils.parseDate(dataStr, TIME_TYPE_TWO);
        }
    }

    /**
     * Takes the chosen day label, whose year, month and day sit at offsets 0..3, 5..6 and 8..9
     * because each separator is one character, and rebuilds yyyy-MM-dd from them. Characters
     * 10..15 of the field's text, a space and HH:mm, are appended to keep the time. The list is
     * then rebuilt around the chosen day and the wheel moved to index (9 - 1) / 2 = 4, so the
     * selection sits in the middle with four days on each side.
     */
    private void setWvDay(WheelView wheel, int newValue)
    {
        String dayTime = timeCom[newValue].trim();
        String currTimeStr = dayTime.substring(0, 4) + "-" + dayTime.substring(5, 7) + "-" +
                dayTime.substring(8, 10);
        String timeTvValue;
        if (ifDefaultStartDate)
        {
            timeTvValue = startTimeTv.getText().toString();
            currTimeStr += timeTvValue.substring(10, 16);
            startTimeTv.setText(currTimeStr);
            startDateValue = DateUtils.parseDate(currTimeStr, TIME_TYPE_TWO);
        } else
        {
            timeTvValue = endTimeTv.getText().toString();
            currTimeStr += timeTvValue.substring(10, 16);
            endTimeTv.setText(currTimeStr);
            endDateValue = DateUtils.parseDate(currTimeStr, TIME_TYPE_TWO);
        }

        // Parses only the date part, so the new list is centred on the chosen day.
        Long currTimeLon = DateUtils.parseDate(currTimeStr, TIME_TYPE_THREE).getTime();
        timeCom = getDayNumber(TIME_COM_LEN, currTimeLon);
        // The existing adapter is refilled in place rather than replaced, so the wheel keeps the
        // same adapter object.
        adapter.setArry(timeCom, currTime, "yyyy年MM月dd日 E");
        wheel.setCurrentItem((timeCom.length - 1) / 2);
    }

    /**
     * Closes without calling the listener.
     */
    private void cancelBtn()
    {
        dialog.dismiss();
    }

    /**
     * Hands over startDateValue and endDateValue as last edited, then closes; show must have set
     * datePickerListener first.
     */
    private void sureBtn()
    {
        datePickerListener.onResult(startDateValue, endDateValue);
        dialog.dismiss();
    }

    /**
     * Restores both fields and all wheels to the dates given to show and selects the start field
     * again, following the same steps as initDate.
     */
    private void defaultBtn()
    {
        ifDefaultStartDate = true;
        startEndDateBgSwith(startTimeLlay, endTimeLlay);
        // DateUtils.parseDate is called here with a Date, and its result is shown as the field's
        // text in TIME_TYPE_TWO form.
        startTimeTv.setText(DateUtils.parseDate(defStartDate, TIME_TYPE_TWO));
        endTimeTv.setText(DateUtils.parseDate(defEndDate, TIME_TYPE_TWO));
        timeCom = getDayNumber(TIME_COM_LEN, DateUtils.getDateToLong(defStartDate));
        adapter = new CombinationTimeWheelAdapter(timeCom, currTime, "yyyy-MM-dd HH:ss");

        hour = defStartDate.getHours();
        minute = defStartDate.getMinutes();

        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setCurrentItem(hour);

        // 设置"分钟"的显示数据
        wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMins.setCurrentItem(minute);
        wvDay.setAdapter(adapter);
        wvDay.setCurrentItem(timeCom.length / 2);
        // 设置日期
        wvDay.setCyclic(false);
        // 设置"时"
        wvHours.setCyclic(true);
        // 设置"分"
        wvMins.setCyclic(true);

        startDateValue = defStartDate;
        endDateValue = defEndDate;

    }

    /**
     * Builds one day label: the date in TIME_TYPE_FOUR form cut just after the first 日, leaving
     * the yyyy年MM月dd日 part, then five spaces, 周 and the character at index 2 of
     * DateUtils.longTimeToWeek's result. setWvDay relies on the year, month and day staying at
     * offsets 0..3, 5..6 and 8..9 of this label.
     */
    public String getYyyyMmDD(Long differ)
    {
        String dayOfMonts = DateUtils.longTimeToDate(differ, TIME_TYPE_FOUR);
        dayOfMonts = dayOfMonts.substring(0, dayOfMonts.trim().indexOf("日", 0) + 1);
        String yearMonthDay = dayOfMonts + "     周" +
                DateUtils.longTimeToWeek(differ).substring(2, 3);
        return yearMonthDay;
    }

    /**
     * Returns dayNumber labels where entry i is i - dayNumber / 2 days from currDaySecond, as
     * given by DateUtils.getCurrOtheDaySecond; for 9 entries the offsets are -4..4 and the
     * reference day lands at index 4.
     */
    public String[] getDayNumber(int dayNumber, Long currDaySecond)
    {
        String[] dayArry = new String[dayNumber];
        int cutLen = dayNumber / 2;
        for (int i = 0; i < dayArry.length; i++)
        {
            dayArry[i] = getYyyyMmDD(DateUtils.getCurrOtheDaySecond(currDaySecond, -cutLen + i ));
        }
        return dayArry;
    }

    /**
     * show(使用当前时间的日历)
     */
    public void show(OnStartEndDatePickerListener datePickerListener, Date startDate, Date endDate)
    {
        // Uses a calendar for the current moment; the dates shown still come from startDate and
        // endDate.
        Calendar calendar = Calendar.getInstance();
        show(calendar, datePickerListener, startDate, endDate);
    }


    /**
     * 结果处理回调
     */
    public interface OnStartEndDatePickerListener
    {

        /**
         * Called only from the confirm button, with the two dates as last edited; cancel does not
         * call it.
         */
        public void onResult(Date startDate, Date endDate);
    }
}
