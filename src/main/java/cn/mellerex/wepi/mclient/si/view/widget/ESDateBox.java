/*
 * A form row for a date value: a gray title and a tappable value box laid side by side with
 * weights 0.78 and 0.22. init first parses the ControlInfo config string into the inner Config
 * (read-only, hint, display format, auto-run, minute step), then resolves an initial value that
 * may be a "now" expression. Tapping the value opens ESDatePicker seeded with the shown date; the
 * picked date updates both the text and currTime, and with autoRun the caller, cast to
 * SiMainActivity, runs its action. getValue reports currTime as millisecond text, or an empty
 * string when nothing was set.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import java.util.Date;

public class ESDateBox extends LinearLayout implements ESBaseInterface {

    private ESTextView esTvTitle;
    private ESTextView esTvValue;
    /**
     * Stays null until parseConfig runs inside init; setValue and the click handler read it, so
     * they need init to have run.
     */
    private Config config = null;
    private Context caller;
    /**
     * Milliseconds of the current value; 0 means no value, which getValue turns into an empty
     * string.
     */
    private long currTime = 0;
    private int delayMinute = 0;// 延时时间，以分钟为单位
    private String roundedFormat = "yyyy-MM-dd HH:mm";// 四舍五入到分钟

    public ESDateBox(Context context, ControlInfo info) {
        super(context);
        this.caller = context;//必须赋值的
        this.setTag(info);

        int paddin6 = DensityUtil.px2dip(context, context.getResources()
                .getDimension(R.dimen.si_dip_spacing_6));
        int paddin3 = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_3));
        this.setPadding(paddin6, paddin3, paddin6, paddin3);

        // Runs after the tag is set, and must run before any setter here because it creates the
        // two text views and Config.
        init(context, info);
    }

    // 快速点击
    private long lastClickTime = 0;

    private boolean isQuickClick() {
        boolean rs = false;
        long currentClickTime = System.currentTimeMillis();
        // Same rule as in the other widgets: a click within TIME_QUICK_CLICK ms of the last
        // accepted one is rejected.
        if (currentClickTime - lastClickTime < cn.mellerex.wepi.mclient.constant.Config.TIME_QUICK_CLICK) {
            rs = true;
        }
        return rs;
    }

    @Override
    public void init(Context context, final ControlInfo info) {
        // Must come first because readOnly, tips and dataFormat are read while the views are built
        // below.
        parseConfig(info.getConfig());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0.78f);
        esTvTitle = new ESTextView(context);
        esTvTitle.setGravity(Gravity.CENTER_VERTICAL);
        esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
        esTvTitle.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
        esTvTitle.setText(info.getTitle());
        addView(esTvTitle, lp);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.22f);
        esTvValue = new ESTextView(context);
        esTvValue.setGravity(Gravity.CENTER);

        esTvValue.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));

        esTvValue.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_si_time));
        // A null value becomes an empty string, for which initEsTvValue shows the tips hint
        // instead of text.
        Object obj = info.getValue();
        String val = "";
        if (obj != null) {
            val = obj.toString();
        }
        initEsTvValue(val.trim());

        // A read-only box is disabled and, below, gets no click listener, so it can never open the
        // picker.
        if (config.readOnly) {
            esTvValue.setEnabled(false);
        }
        addView(esTvValue, lp);

        if (!config.readOnly) {
            esTvValue.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (isQuickClick()) {
                        if (cn.mellerex.wepi.mclient.constant.Config.DEBUG) {
                            WepiToastUtil.showShort(caller, "亲，您点得太快了哦");
                        }
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        Date currDate = null;
                        try {
                            // With text shown, it is parsed back to a Date in dataFormat;
                            // otherwise now is turned into dataFormat text and parsed back, so
                            // fields finer than the format are lost.
                            if (esTvValue.getText().toString() != null
                                    && !"".equals(esTvValue.getText().toString())) {
                                currDate = DateUtils.formatDate(esTvValue.getText().toString(), config.dataFormat);
                            } else {
                                currDate = DateUtils.formatDate(DateUtils.parseDate(new Date(),
                                        config.dataFormat), config.dataFormat);
                            }
                        } catch (Exception e) {
                            // Any parse failure seeds the picker with null.
                            currDate = null;
                        }

                        ESDatePicker dp = new ESDatePicker(caller);
                        dp.show(new ESDatePicker.OnDatePickerListener() {
                            @Override
                            public void onResult(Date date) {
                                // currTime takes the picked date's full milliseconds while the box
                                // shows it formatted in dataFormat.
                                currTime = date.getTime();
                                String strDatetime = DateUtils.formatDate(date, config.dataFormat);
                                esTvValue.setText(strDatetime);
                                // autoRun depends on caller being SiMainActivity; with any other
                                // Context the cast throws ClassCastException.
                                if (config.autoRun) {
                                    ((SiMainActivity) caller).doFunctionAction();
                                }
                            }
                        }, currDate, delayMinute, roundedFormat, config.dataFormat,
                                info.getTitle(), config.minuteInterval);
                    }
                }
            });
        }
        // control容器
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(containerLp);
    }

    public void setTitle(String text) {
        if (esTvTitle != null) {
            esTvTitle.setText(text);
        }
    }

    public void setText(String text) {
        if (esTvValue != null) {
            esTvValue.setText(text);
        }
    }

    /**
     * A null value is ignored; otherwise the text and currTime are set together, e.g. 90000 shows
     * in dataFormat and getValue then returns "90000".
     */
    public void setValue(Long val) {
        if (esTvValue != null && val != null) {
            String strDatetime = DateUtils.LongToStr(val, config.dataFormat);
            esTvValue.setText(strDatetime);
            currTime = val;
        }
    }

    @Override
    public String getValue() {
        return currTime == 0 ? "" : currTime + "";
    }

    @Override
    public void parseConfig(String strConig) {
        config = new Config();
        // Expects "name:value" pairs joined by ';', e.g.
        // "readOnly:false;dataFormat:4;autoRun:true" gives an editable yyyy-MM-dd box that
        // auto-runs; a pair that does not split into exactly two parts, such as tips "a:b", is
        // skipped, and names are trimmed but values are not.
        if (!(strConig == null || "".equals(strConig.trim()))) {
            String[] atts = strConig.split("\\;");
            if (atts.length != 0) {
                for (String str : atts) {
                    String[] nameValue = str.split("\\:");
                    if (nameValue.length == 2) {
                        if ("readOnly".equals(nameValue[0].trim())) {
                            // Any value except "false" in any case makes the box read-only, e.g.
                            // "no" gives true.
                            config.readOnly = !"false".equalsIgnoreCase(nameValue[1]);
                        } else if ("tips".equals(nameValue[0].trim())) {
                            config.tips = nameValue[1];
                        } else if ("dataFormat".equals(nameValue[0].trim())) {
                            try {
                                // A non-numeric value keeps the default format, and codes outside
                                // 1 to 6 fall through the switch unchanged.
                                config.setDataFormat(Integer.valueOf(nameValue[1]));
                            } catch (NumberFormatException e) {
                            }
                        } else if ("autoRun".equals(nameValue[0].trim())) {
                            config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
                        } else if("minuteInterval".equals(nameValue[0].trim())){
                            try{
                                config.minuteInterval = Integer.parseInt(nameValue[1]);
                            }catch(NumberFormatException e){
                                // An unparsable step falls back to 1 minute.
                                config.minuteInterval = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }


    private void initEsTvValue(String val) {
        if (StringUtils.isEmpty(val)) {
            esTvValue.setHint(config.tips);
            esTvValue.setHintTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));
        } else {
            // Accepts "now", "now(format)" or "now(format)+minutes": brackets become '|' and '+'
            // is dropped, so "now(yyyy-MM-dd)+30" splits into ["now", "yyyy-MM-dd", "30"].
            String[] valueSplit = val.replace("(", "|").replace(")", "|").replace("+", "")
                    .split("\\|");
            String strTime = "";

            // split drops trailing empty strings, so "now" gives one part and "now(yyyy-MM-dd)"
            // gives two; more than three parts only show the hint.
            if (valueSplit.length <= 0 || valueSplit.length > 3) {
                esTvValue.setHint(config.tips);
            } else {
                // Only "now" in any case is resolved; any other text, including a literal date,
                // shows just the hint.
                if ("now".equalsIgnoreCase(valueSplit[0])) {
                    Date currDate = new Date();
                    if (valueSplit.length == 1) {
                        currTime = currDate.getTime();
                        strTime = DateUtils.formatDate(new Date(currTime), config.dataFormat);
                        esTvValue.setText(strTime);
                    } else {
                        // Stored before the check, so the picker receives this format even when it
                        // is then rejected.
                        roundedFormat = valueSplit[1];
                        // Passes when the format is a substring of this '/'-joined list, e.g.
                        // "yyyy-MM-dd" or "yyyy".
                        if (!"yyyy-MM-dd HH:mm:ss/yyyy-MM-dd HH:mm/yyyy-MM-dd HH/yyyy-MM-dd/yyyy-MM/yyyy".contains(roundedFormat)) {
                            esTvValue.setHint(config.tips);
                            return;
                        }
                        try {
                            if (valueSplit.length > 2) {
                                // A non-numeric delay throws and lands in the catch, which shows
                                // the hint.
                                delayMinute = Integer.parseInt(valueSplit[2]);
                            }
                            // Turning now into text and back truncates it to the given format,
                            // e.g. "yyyy-MM-dd HH" zeroes minutes and seconds.
                            currDate = DateUtils.formatDate(
                                    DateUtils.parseDate(currDate, valueSplit[1]),
                                    valueSplit[1]);
                            if (valueSplit.length > 2) {
                                // Product is computed in int, so 30 adds 1800000 ms, and delays
                                // above 35791 minutes overflow before being added.
                                currTime = currDate.getTime() + delayMinute * 60
                                        * 1000;
                            } else {
                                currTime = currDate.getTime();
                            }
                            // The shown text uses dataFormat, which can be coarser or finer than
                            // the rounding format.
                            strTime = DateUtils.formatDate(new Date(currTime), config.dataFormat);
                            esTvValue.setText(strTime);
                        } catch (Exception e) {
                            esTvValue.setHint(config.tips);
                        }
                    }
                } else {
                    esTvValue.setHint(config.tips);
                }
            }
        }
    }

    /**
     * Defaults: editable, no hint, "yyyy-MM-dd HH:mm", no auto-run, 1-minute step.
     */
    class Config {
        boolean readOnly = false;
        String tips;
        private String dataFormat = "yyyy-MM-dd HH:mm";
        private boolean autoRun = false;
        private int minuteInterval = 1;

        public void setDataFormat(int type) {
            // Codes run from seconds (1) down to year only (6); there is no default branch.
            switch (type) {
                case 1:
                    dataFormat = "yyyy-MM-dd HH:mm:ss";
                    break;
                case 2:
                    dataFormat = "yyyy-MM-dd HH:mm";
                    break;
                case 3:
                    dataFormat = "yyyy-MM-dd HH";
                    break;
                case 4:
                    dataFormat = "yyyy-MM-dd";
                    break;
                case 5:
                    dataFormat = "yyyy-MM";
                    break;
                case 6:
                    dataFormat = "yyyy";
                    break;
            }
        }
    }
}
