/*
 * Provides the form's text input in two modes: a plain field whose length is capped by an
 * InputFilter, or a config-driven field whose keyboard, filtering and formatting follow an
 * ESEditTextConfig. In config mode a TextWatcher rewrites each change through stringFilter
 * (numeric rules, or letters and digits only), trims text past maxSize and shows or hides a delete
 * icon. Losing focus normalizes the text and can store it as a history value, keyed per user by
 * appId, actionId and field name, which setESText then prefers over the supplied text. Warnings go
 * through one custom toast shared by every instance.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ESEditText extends EditText {

    /**
     * Stays null in the length-only constructor, where no watcher, focus listener or history is
     * used.
     */
    private ESEditTextConfig config = null;

    private SiMainActivity caller;

    /**
     * Compared with the character count of the resulting text, not with an encoded byte length.
     */
    private int maxByteLength = 100;
    /**
     * Static so that a new tip from any instance cancels the one still showing.
     */
    private static Toast toast = null;

    public ESEditText(Context context, int maxLength) {
          super(context);
          // Every instance gets this same view id.
          this.setId(2014030401);
          this.setTextColor(Color.BLACK);
          caller = (SiMainActivity) context;
          maxByteLength = maxLength;
        // Only this constructor installs the length filter; the config constructor limits length
        // through maxSize in the watcher instead.
        setFilters(new InputFilter[] { inputFilter });
    }

    public ESEditText(Context context, ESEditTextConfig config, ImageView ivDelete) {
          super(context);
          caller = (SiMainActivity) context;
          this.config = config;
          this.setId(2014030401);
          this.setTextColor(Color.BLACK);
          // Listeners are attached before the null check, so they are installed even without a
          // config; their config-dependent parts are then skipped.
          init(config, ivDelete);
        if (config == null) {
              return;
        }

        // inputMethod 1 is the numeric mode. With no bounds and scale -1 only digits are allowed;
        // scale -1 with a bound, or a positive scale, allows decimals; scale 0 gives integers. A
        // sign key is allowed unless minValue is above zero, e.g. minValue "1" with scale 2 gives
        // DigitsKeyListener(false, true). A minValue that is not a number throws here.
        if (config.inputMethod == 1) {
              if (config.maxValue == null && config.minValue == null && config.scale == -1) {
                  // 控制数字类型的文本框不允许输入小数点
                  setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (config.scale == -1 || config.scale > 0) {
                  setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                  if (config.minValue != null && Double.valueOf(config.minValue) > 0) {
                      setKeyListener(new DigitsKeyListener(false, true));
                } else {
                      setKeyListener(new DigitsKeyListener(true, true));
                }
            } else {
                  setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
                // A scale below -1 reaches this branch but only gets the input type, no key
                // listener.
                if (config.scale == 0) {
                      if (config.minValue != null && Double.valueOf(config.minValue) > 0) {
                          setKeyListener(new DigitsKeyListener(false, false));
                    } else {
                          setKeyListener(new DigitsKeyListener(true, false));
                    }
                }
            }
        }
    }

    private void init(ESEditTextConfig config, ImageView ivDelete) {

          addTextChangedListener(new ESEditTextWather(this, ivDelete));
          setOnFocusChangeListener(new ESEditTextFocusChangeListener());
    }

    /**
     * A non-empty stored history value wins over the given text; with history off getHistoryValue
     * returns "" and the given text is used.
     */
    public void setESText(String text) {
          String hisValue = getHistoryValue();
        if (!"".equals(hisValue)) {
              setText(hisValue);
        } else {
              setText(text);
        }
    }

    /**
     * Has side effects: the normalized text is written back into the field and, when history is
     * on, saved.
     */
    public String getESText() {
          String text = getTextString();

          saveHistoryValue(text);

          return text;
    }

    private String getTextString() {
          String text = null;
        int needZeroCount;

        if (config != null && config.inputMethod == 1) {
              text = getText().toString();
            // Decimal fields are padded with zeros up to scale: with scale 2, "5" and "5." become
            // "5.00" and "5.1" becomes "5.10", while "5.123" stays as is because the needed count
            // goes negative. With scale -1 nothing is appended.
            if (text.length() != 0 && (config.scale == -1 || config.scale > 0)) {//带有小数控件且不是0位小数 自动补零
                  StringBuilder sb = new StringBuilder();
                  sb.append(text);

                if (config.scale > 0 && !text.contains(".")) {
                      sb.append(".");
                }

                  needZeroCount = config.scale;
                  String[] vs = text.split("\\.");

                if (vs.length == 2 && vs[1].length() > 0) {
                      needZeroCount -= Integer.valueOf(vs[1].length());
                }
                  while (needZeroCount-- > 0) {
                      sb.append("0");
                }
                  // setText fires the watcher again, so the padded text also passes through
                  // stringFilter.
                  setText(sb.toString());
                  text = sb.toString();
            }
          } else {
              text = getText().toString();
        }

          return text;
    }

    private void saveHistoryValue(String value) {
        // Empty values are not saved, so clearing the field leaves the previous history in place.
        if (config != null && config.historicalValue) {
            if (!"".equals(value)) {
                BaseSharedPreferences sp = BaseSharedPreferences.getInstance(caller.getApplicationContext());
                BaseInfo baseInfo = caller.getRequestBaseInfo();
                String key = String.format("%1$s-%2$s-%3$s", baseInfo.getAppId(), baseInfo.getActionId(), config.name);
                sp.setStringByUserId(baseInfo.getUserId(), key, value);
            }
        }
    }

    /**
     * Reads the key written by saveHistoryValue; returns "" when history is off or nothing is
     * stored.
     */
    private String getHistoryValue() {
          String value = "";
        if (config != null && config.historicalValue) {
              BaseSharedPreferences sp = BaseSharedPreferences.getInstance(caller.getApplicationContext());
              BaseInfo baseInfo = caller.getRequestBaseInfo();
              String key = String.format("%1$s-%2$s-%3$s", baseInfo.getAppId(), baseInfo.getActionId(), config.name);
              value = sp.getStringByUserId(baseInfo.getUserId(), key, "");
        }
          return value;
    }

    /**
     * EditText焦点改变时的监听
     *
     * 控制公有的焦点改变行为，如可编辑Edittext焦点离开后的值保存.
     *
     */
    class ESEditTextFocusChangeListener implements android.view.View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 焦点离开时保存数值
            if (!v.hasFocus()) {
                // Checks the view's current focus instead of the hasFocus argument; on blur the
                // text is normalized, saved and set again, which reruns the watcher.
                ESEditText.this.setText(getESText());
            }
        }
    }

    /**
     *
     * 控制公用的EditText的改变行为
     *
     *
     */
    class ESEditTextWather implements TextWatcher {
          private EditText editText;
          private ImageView ivDelete = null;

          public ESEditTextWather(EditText editText, ImageView ivDelete) {
              this.editText = editText;
              this.ivDelete = ivDelete;
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 无图标提示 EditText 不展示提示
                if (ivDelete != null) {
                    if (s.length() > 0 && s.charAt(0) != '.') {
                        ivDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivDelete.setVisibility(View.INVISIBLE);
                }
            }
                // The whole text is filtered, not just the changed span. When the filter changes
                // it, setText reruns this watcher, so trimming repeats one character per pass
                // until the text passes, and the caret is then moved to the end.
                Editable editable = editText.getText();
                String str = editable.toString();
                String text = stringFilter(str);
            if (!str.equals(text)) {
                editText.setText(text);
                Editable newable = editText.getText();
                Selection.setSelection(newable, newable.length());
                }
        }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

          @Override
          public void afterTextChanged(Editable s) {
              if (config != null) {
                  if (config.maxSize != -1) {
                      int maxLength = config.maxSize;
                    // E.g. maxSize 5 and "abcdef" with the caret at the end: the tip shows and
                    // delete(5, 6) leaves "abcde".
                    if (editText.length() > maxLength) {
                            showTip(caller, String.format("%1$s不能超过%2$s个字符", config.title, maxLength));
                            int selectionEnd = editText.getSelectionEnd();
                            // Removes everything from maxSize to the cursor, or to the end when
                            // the cursor is not past maxSize.
                            s.delete(maxLength, selectionEnd > maxLength ? selectionEnd : s.length());
                    }
                }
                  if (Integer.valueOf(Build.VERSION.RELEASE.charAt(0)) >= Integer.valueOf('4')) {
                }
              }
        }

        /**
         * 过滤特定输入字符
         */
          private String stringFilter(String str) throws PatternSyntaxException {
              String regEx;
              Pattern p;
              Matcher m;
              String value;
                // Returns the text unchanged when there is no config, or for input methods other
                // than 1 and 2.
                if (config != null) {
                  switch (config.inputMethod) {
                case 1:
                      value = str;
                      // Empty numeric text stays empty. In plain integer mode (no bounds, scale
                      // -1) only the maxSize length is enforced, by dropping the last character.
                      if (value != null && !"".equals(value)) {
                          int valueLen = value.length();
                          if (config.maxValue == null && config.minValue == null && config.scale == -1) {
                            if (config.maxSize > 0 && valueLen > config.maxSize) {
                                  value = value.substring(0, valueLen - 1);
                            }
                        } else if (!(valueLen == 1 && value.charAt(0) == '-') && !"-.".equals(value)) {
                            // 小数位校验未处理时继续做数值校验
                            boolean handled = false;
                            // A lone "-" or "-." skips these checks so a negative number can still
                            // be typed. For a positive scale an over-long fraction loses its last
                            // character, e.g. scale 2 turns "3.456" into "3.45"; a lone "." is
                            // cleared, and a trailing '.' that reaches maxSize is dropped.
                            if (config.scale == -1 || config.scale > 0) {
                                  String[] vs = value.split("\\.");
                                if (vs.length == 2 && vs[1].length() > config.scale) {
                                    showTip(caller, String.format("%1$s只能保留%2$s位小数", config.title, config.scale));
                                      value = value.substring(0, valueLen - 1);
                                      handled = true;
                                } else if (valueLen == 1 && value.charAt(0) == '.') {
                                      value = "";
                                      handled = true;
                                } else if (valueLen == config.maxSize && value.charAt(valueLen - 1) == '.') {
                                        value = value.substring(0, valueLen - 1);
                                        handled = true;
                        }
                            }
                            if (!handled) {
                                // Leading zeros are cut: "00" becomes "0", "-00" becomes "-0", and
                                // "01" or "-05" lose the zero to give "1" or "-5"; only these two-
                                // and three-character forms are covered.
                                if (// 00
                                valueLen == 2 && (value.charAt(0) == '0' && value.charAt(1) == '0')
                                          || // -00
                                          valueLen == 3 && (value.charAt(0) == '-' && value.charAt(1) == '0' && value.charAt(2) == '0')) {
                                      value = value.substring(0, valueLen - 1);
                                } else if (
                                // 01
                                valueLen == 2 && (value.charAt(0) == '0' && value.charAt(1) > '0')
                                          || // -01
                                          valueLen == 3 && (value.charAt(0) == '-' && value.charAt(1) == '0' && value.charAt(2) > '0')) {
                                      value = value.replace("0", "");
                                } else {
                                    // Values must stay strictly below maxValue: with maxValue
                                    // "100", typing the last 0 of "100" turns it back into "10".
                                    // Text that is not a number throws from Double.valueOf.
                                    Double d = Double.valueOf(value);
                                    if (config.maxValue != null && d >= Double.valueOf(config.maxValue)) {
                                          showTip(caller, String.format("%1$s需要小于%2$s", config.title, config.maxValue));
                                          value = value.substring(0, valueLen - 1);
                                    } else if (config.scale == 0 && config.maxSize > 0 && valueLen > config.maxSize) {
                                          // For scale 0 the maxSize limit counts every character,
                                          // including a leading '-'.
                                          showTip(caller, String.format("%1$s不能超过%2$s位", config.title, config.maxSize));
                                          value = value.substring(0, valueLen - 1);
                                }
                            }
                        }
                    }
                    } else {
                          value = "";
                    }
                      return value;
                case 2:
                    // Keeps only ASCII letters and digits, e.g. "a b-1" becomes "ab1".
                    regEx = "[^a-zA-Z0-9]";
                      p = Pattern.compile(regEx);
                      m = p.matcher(str);
                      return m.replaceAll("").trim();
                default:
                      return str;
                }
            }
                return str;
        }
    }

    /**
     * True only when every character is an ASCII digit, so "-1" and "1.5" give false.
     */
    public static boolean isNumber(String str) {

        Pattern pattern = Pattern.compile("[0-9]*");

        Matcher match = pattern.matcher(str);

        return match.matches();

    }

    /**
     * 限制最多输入的长度。
     */
    private InputFilter inputFilter = new InputFilter() {
        // Drops characters from the end of the inserted text one at a time until the resulting
        // text fits maxByteLength. E.g. with a limit of 10, 8 characters present and "abcd"
        // pasted, totals 12, 11 and 10 leave "ab" inserted.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            /* 限制最大字符数 */
            CharSequence subSequence = "Exception";

            try {
                boolean sumBoo;/* 表示是否超过限制字符 */
                do {
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(dest).replace(dstart, dend,
                            source.subSequence(start, end));
                    int sum = spanBuilder.toString().length();
                    if (sum > ESEditText.this.maxByteLength) {
                        sumBoo = true;
                    } else {
                        sumBoo = false;
                    }
                    if (sumBoo) {
                        end--;
                        source = source.subSequence(start, end);
                    }
                } while (sumBoo);
                subSequence = source;
            } catch (Exception e) {
            }
            return subSequence;
        }
    };

    /**
     * Inflates the custom toast layout on each call and cancels any toast still showing, so only
     * the latest tip is visible; the toast uses the application context and is centered.
     */
    private static void showTip(Context context, String text) {
          View layout = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
          TextView tvContent = (TextView) layout.findViewById(R.id.tv_toast_content);
          tvContent.setText(text);
        if (toast != null) {
              toast.cancel();
              toast = null;
        }
          toast = new Toast(context.getApplicationContext());
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.setView(layout);
          toast.show();
    }
}
