/*
 * Builds a form row that shows a title beside a start-to-end date range and reports the range as
 * two millisecond values. On construction, init parses the control's config and builds the title,
 * plus a time-over-date column for each end. It then turns the control's initial value expressions
 * into startDate and endDate through initValue and dateFormatResolve. dateResolve copies both
 * dates into startDateValue and endDateValue via setValue and redraws the four labels. Taps on the
 * date area open ESStartEndDatePicker unless config.readOnly is set or the tap comes too soon
 * after the last accepted one, and picked dates also go through dateResolve.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import java.text.ParseException;
import java.util.Date;

public class ESStartEndDateBox extends LinearLayout implements ESBaseInterface {
    private Config config = null;
    private Context caller = null;
    private ESTextView esTvTitle;
    private ESTextView esTo;
    private ESTextView esStartDate;
    private ESTextView esStartTime;
    private ESTextView esEndDate;
    private ESTextView esEndTime;

    /**
     * Millisecond times of the range as last copied by setValue; 0 means not set, and getValue
     * then writes an empty field for that side.
     */
    private long startDateValue = 0;
    private long endDateValue = 0;
    /**
     * Scratch result of dateFormatResolve; initValue copies it into startDate or endDate after
     * each successful parse.
     */
    private Date currDate = null;
    private Date startDate = null;
    private Date endDate = null;
    private int delayMinute = 0;
    /**
     * Display pattern for dateResolve; the substring positions there depend on its fixed
     * 16-character layout.
     */
    private String roundedFormat = "yyyy-MM-dd HH:mm";

    /**
     * Time of the last tap that opened the picker, read by isQuickClick.
     */
    private long lastClickTime = 0;

    public ESStartEndDateBox(Context context, ControlInfo controlInfo) {
        super(context);
        // Kept for toasts and for building the picker, since both need a Context after
        // construction.
        this.caller = context;
        this.setTag(controlInfo);
        this.init(context, controlInfo);
    }

    /**
     * True when fewer than Config.TIME_QUICK_CLICK milliseconds have passed since the last
     * accepted tap. lastClickTime is updated only when a tap gets through, so rejected taps do not
     * extend the wait.
     */
    private boolean isQuickClick() {
        return System.currentTimeMillis() - lastClickTime < cn.mellerex.wepi.mclient.constant.Config.TIME_QUICK_CLICK;
    }

    @Override
    public void init(Context context, ControlInfo controlInfo) {
        int iPadddingLeftAndRight = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.dip_spacing_6));
        int iPadddingBottomAndTop = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.dip_spacing_3));
        int iPaddingBetweenTitle = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.dip_spacing_4));
        this.setPadding(iPadddingLeftAndRight, iPadddingBottomAndTop, iPadddingLeftAndRight, iPadddingBottomAndTop);
        // Must run before the click listener is installed, since the listener reads
        // config.readOnly.
        this.parseConfig(controlInfo.getConfig());

        // --------------标题------------
        LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.78f);
        this.esTvTitle = new ESTextView(context);
        this.esTvTitle.setGravity(Gravity.CENTER_VERTICAL);
        this.esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
        this.esTvTitle.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.sp_size_3), context));
        this.esTvTitle.setText(controlInfo.getTitle());
        this.addView(this.esTvTitle, llLayoutParams);

        // --------------时间-----------
        llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.22f);
        LinearLayout dateAllLlay = new LinearLayout(context);
        dateAllLlay.setOrientation(LinearLayout.HORIZONTAL);
        dateAllLlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_si_time));
        this.addView(dateAllLlay, llLayoutParams);

        LinearLayout startDateLlay = new LinearLayout(context);
        startDateLlay.setPadding(iPaddingBetweenTitle, 0, iPaddingBetweenTitle, 0);
        startDateLlay.setOrientation(LinearLayout.VERTICAL);
        LayoutParams esDateLlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float) 0.22);
        esStartTime = new ESTextView(context);
        esStartDate = new ESTextView(context);
        // Placeholder texts; they stay visible when the initial value is empty or invalid, because
        // only dateResolve replaces them.
        esStartTime.setText("10:00");
        esStartDate.setText("2014-01-01");
        esStartTime.setGravity(Gravity.CENTER_HORIZONTAL);
        esStartDate.setGravity(Gravity.CENTER_HORIZONTAL);
        startDateLlay.addView(esStartTime, esDateLlayParams);
        startDateLlay.addView(esStartDate, esDateLlayParams);
        dateAllLlay.addView(startDateLlay);

        LinearLayout toLlay = new LinearLayout(context);
        toLlay.setPadding(iPadddingBottomAndTop, 0, iPadddingBottomAndTop, 0);
        LayoutParams esToLlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float) 0.56);
        toLlay.setOrientation(LinearLayout.VERTICAL);
        esTo = new ESTextView(context);
        esTo.getPaint().setFakeBoldText(true);
        esTo.setGravity(Gravity.CENTER_VERTICAL);
        esTo.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.sp_size_3), context));
        esTo.setText("至");
        toLlay.addView(esTo, esToLlayParams);
        dateAllLlay.addView(toLlay);

        LinearLayout endDateLlay = new LinearLayout(context);
        endDateLlay.setPadding(iPaddingBetweenTitle, 0, iPaddingBetweenTitle, 0);
        endDateLlay.setOrientation(LinearLayout.VERTICAL);
        LayoutParams esEndDateLlayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float) 0.22);
        esEndTime = new ESTextView(context);
        esEndDate = new ESTextView(context);
        esEndTime.setText("23:00");
        esEndDate.setText("2014-01-01");
        esEndTime.setGravity(Gravity.CENTER_HORIZONTAL);
        esEndDate.setGravity(Gravity.CENTER_HORIZONTAL);
        endDateLlay.addView(esEndTime, esEndDateLlayParams);
        endDateLlay.addView(esEndDate, esEndDateLlayParams);
        dateAllLlay.addView(endDateLlay);

        // 默认值
        initValue(controlInfo.getValue().toString());

        dateAllLlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read-only rows ignore taps entirely, so the range can then come only from the
                // initial value.
                if (config.readOnly) {
                    return;
                }
                // 点击过快判断
                if (isQuickClick()) {
                    // The warning toast appears only when Config.DEBUG is set; otherwise the tap
                    // is dropped silently.
                    if (cn.mellerex.wepi.mclient.constant.Config.DEBUG) {
                        WepiToastUtil.showShort(caller, "亲，您点得太快了哦");
                    }
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // 选择起止日期
                ESStartEndDatePicker sedb = new ESStartEndDatePicker(caller);
                sedb.show(new ESStartEndDatePicker.OnStartEndDatePickerListener() {

                    @Override
                    public void onResult(Date usrStartDate, Date usrEndDate) {
                        startDate = usrStartDate;
                        endDate = usrEndDate;
                        dateResolve();
                    }
                }, startDate, endDate);
            }
        });

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    public void setValue() {
        // Copies only when all labels and both dates exist; otherwise the previous millisecond
        // values, 0 at first, are kept.
        if (esEndDate != null && esEndTime != null && esStartDate != null && esStartTime != null && startDate != null && endDate != null) {
            this.startDateValue = startDate.getTime();
            this.endDateValue = endDate.getTime();
        }
    }

    @Override
    public String getValue() {
        // Joins start and end with a comma, leaving a side empty when it is 0: both unset gives
        // ",", and only a start of 1000 gives "1000,".
        String ret = (startDateValue == 0 ? "" : "" + startDateValue) + "," + (endDateValue == 0 ? "" : "" + endDateValue);
        return ret;
    }

    @Override
    public void parseConfig(String strConfig) {
        this.config = new Config();
        if (strConfig == null || "".equals(strConfig.trim())) {
            return;
        }
        // Config text has the form name:value;name:value, for example readOnly:true;dataFormat:4.
        // Unknown names are ignored.
        String[] atts = strConfig.split("\\;");
        if (atts.length == 0) {
            return;
        }
        for (String att : atts) {
            String[] nameValue = att.split("\\:");
            // An entry must contain exactly one colon; one with none or several, such as a tips
            // value holding a colon, is skipped.
            if (nameValue.length != 2) {
                continue;
            }
            if ("readOnly".equals(nameValue[0].trim())) {
                // Any value other than false, ignoring case, makes the row read-only; the value is
                // not trimmed before the comparison.
                this.config.readOnly = !"false".equalsIgnoreCase(nameValue[1]);
            } else if ("tips".equals(nameValue[0].trim())) {
                this.config.tips = nameValue[1];
            } else if ("dataFormat".equals(nameValue[0].trim())) {
                try {
                    // A non-numeric code is skipped and the default pattern is kept.
                    this.config.setDataFormat(Integer.valueOf(nameValue[1]));
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    class Config {
        boolean readOnly = false;
        String tips;
        private String dataFormat = "yyyy-MM-dd HH:mm";

        /**
         * Maps codes 1 to 6 to patterns from seconds down to year; any other code leaves the
         * current pattern unchanged.
         */
        public void setDataFormat(int v) {
            switch (v) {
            case 1:
                this.dataFormat = "yyyy-MM-dd HH:mm:ss";
                break;
            case 2:
                this.dataFormat = "yyyy-MM-dd HH:mm";
                break;
            case 3:
                this.dataFormat = "yyyy-MM-dd HH";
                break;
            case 4:
                this.dataFormat = "yyyy-MM-dd";
                break;
            case 5:
                this.dataFormat = "yyyy-MM";
                break;
            case 6:
                this.dataFormat = "yyyy";
                break;
            default:
                break;
            }
        }
    }

    /**
     * 初始化Value，并找到StartDate和EndDate.
     */
    private void initValue(String value) {
        // An empty value leaves both dates null and the placeholders shown.
        if (!StringUtils.isEmpty(value)) {
            String[] dateFormatS = value.split(",");
            // The value must be exactly two expressions, start then end, separated by one comma;
            // otherwise a toast names the row and nothing is stored.
            if (dateFormatS.length != 2) {
                WepiToastUtil.showShort(caller, esTvTitle.getText().toString() + "value格式有误!");
                return;
            }
            for (int i = 0; i < dateFormatS.length; i++) {
                // Stops at the first bad part. If the end part fails, startDate is already
                // assigned but dateResolve does not run, so labels and stored values stay as they
                // were.
                if (!dateFormatResolve(dateFormatS[i].trim())) {
                    WepiToastUtil.showShort(caller, esTvTitle.getText().toString() + "value格式有误!");
                    return;
                }
                if (i == 0) {
                    startDate = currDate;
                } else {
                    endDate = currDate;
                }

            }
            dateResolve();
        }

    }

    /**
     * Expects startDate and endDate to be set. roundedFormat yields yyyy-MM-dd HH:mm, so
     * characters 0 to 9 are the date and 11 to 15 the hour and minute, shown in the two rows of
     * each column.
     */
    public void dateResolve() {
        setValue();
        String startDateStr = DateUtils.formatDate(startDate, roundedFormat);
        String endDateStr = DateUtils.formatDate(endDate, roundedFormat);
        esEndDate.setText(endDateStr.substring(0, 10));
        esEndTime.setText(endDateStr.substring(11, 16));
        esStartDate.setText(startDateStr.substring(0, 10));
        esStartTime.setText(startDateStr.substring(11, 16));
    }

    /**
     * 解析形如 now(格式)+分钟数 的值，只有分钟数可解析时才返回true.
     */
    public boolean dateFormatResolve(String dateFormat) {
        boolean isRet = false;
        // For example, "now(yyyy-MM-dd)+30" loses its '+' and splits at the brackets into ["now",
        // "yyyy-MM-dd", "30"]. A colon inside the format stays part of the format.
        String[] valueSplit = dateFormat.replace("+", "").split("[()]");
        int valueSplitLenNum = valueSplit.length;
        // Anything not starting with now, ignoring case, is rejected and leaves currDate
        // unchanged.
        if (valueSplitLenNum > 0 && "now".equalsIgnoreCase(valueSplit[0])) {
            if (valueSplitLenNum > 0 && "now".equalsIgnoreCase(valueSplit[0])) {
                currDate = new Date();
                currDate.getTime();
            }
            // The format is checked as a substring of the slash-joined list of supported patterns.
            if (valueSplitLenNum > 1 && "yyyy-MM-dd HH:mm:ss/yyyy-MM-dd HH:mm/yyyy-MM-dd HH/yyyy-MM-dd/yyyy-MM/yyyy".contains(valueSplit[1])) {
                if (valueSplitLenNum > 1 && "yyyy-MM-dd HH:mm:ss/yyyy-MM-dd HH:mm/yyyy-MM-dd HH/yyyy-MM-dd/yyyy-MM/yyyy".contains(valueSplit[1])) {
                    try {
                        // On ParseException currDate stays the unmodified current time, and
                        // parsing continues with the offset.
                        currDate = DateUtils.formatDate(DateUtils.parseDate(currDate, valueSplit[1]), valueSplit[1]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // An offset of 0 is accepted. Because ifNumber gives 0 for text it cannot read, a
                // bad offset leaves isRet false. The caller then treats the part as invalid.
                if (valueSplitLenNum > 2 && (ifNumber(valueSplit[2]) != 0 || "0".equals(valueSplit[2]))) {
                    long currTime = currDate.getTime();
                    // The offset is in minutes: +30 adds 30 * 60 * 1000 = 1,800,000 ms. A leading
                    // minus survives the removal of '+', so now(yyyy-MM-dd)-15 subtracts 15
                    // minutes. Without an offset part, as in now(yyyy-MM-dd), the length is 2 and
                    // the part is rejected.
                    currTime = currTime + ifNumber(valueSplit[2]) * 60L * 1000;
                    currDate = new Date(currTime);
                    isRet = true;
                }
            }

        }
        return isRet;
    }

    /**
     * Returns the parsed int, or 0 for text Integer.parseInt rejects, including values outside the
     * int range such as 3000000000. Callers must test for a literal "0" to tell a real zero apart
     * from a failure.
     */
    public static int ifNumber(String number) {
        int temp = 0;
        try {
            temp = Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
        return temp;
    }
}
