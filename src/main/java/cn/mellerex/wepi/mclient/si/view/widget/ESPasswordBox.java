/*
 * Builds a one-row password field for a generated form: a title on the left, and on the right an
 * edit box with a clear button, all set up from a semicolon-separated attribute string in the
 * ControlInfo. init parses that string into a Config before building any view, because the box's
 * length limit, hint, keyboard type and character filter all read from it. The same Config later
 * decides how getValue turns the typed text into the submitted value: DES3 with a key, MD5, or
 * plain text. Text watchers keep the clear button in step with the content, and a click on the
 * button empties the box.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.manager.SelectorManager;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.DES3;
import cn.mellerex.wepi.mclient.utils.security.MD5;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 密码控件
 */
public class ESPasswordBox extends LinearLayout implements ESBaseInterface, View.OnClickListener, TextWatcher {
    private ESTextView esTvTitle;
    private ESEditText esEtValue;
    private ImageView ivDelete;
    /**
     * Parsed once in init and read afterwards by the watchers, the click handler and getValue;
     * getValue may also write the DES key into it.
     */
    private Config mConfig;
    /**
     * Used only as the DES3 key when encryptType is 1 and no key was configured, so it must be set
     * before getValue in that case.
     */
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ESPasswordBox(Context context, ControlInfo controlInfo) {
        super(context);

        // 控件信息保存在标签中
        setTag(controlInfo);

        // 初始化控件
        init(context, controlInfo);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void init(Context context, ControlInfo controlInfo) {
        setOrientation(LinearLayout.HORIZONTAL);
        // The spacing dimension is converted with px2dip and then used as pixel padding on all
        // four sides.
        int padding = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
        setPadding(padding, padding, padding, padding);

        // 初始化配置信息
        mConfig = parseConfigAtts(controlInfo.getConfig());

        // 标题控件
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.78f);
        // The title takes the 0.78 weight and the edit area takes 0.22, both inside this
        // horizontal layout.
        esTvTitle = new ESTextView(context);
        esTvTitle.setGravity(Gravity.CENTER_VERTICAL);
        esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
        esTvTitle.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
        addView(esTvTitle, layoutParams);

        // 输入框
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.22f);

        // maxSize is passed in here and is also applied in ESEditTextWather.afterTextChanged,
        // where -1 means no limit.
        esEtValue = new ESEditText(context, mConfig.maxSize);
        esEtValue.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
        esEtValue.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.transparent);
        esEtValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        esEtValue.setPadding(0, 0, 0, 0);

        esEtValue.setHint(mConfig.tips);
        esEtValue.setHintTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));

        // Default is a text password keyboard; inputMethod 1 replaces it with a numeric password
        // keyboard, and 3 keeps the text type but swaps in a digits listener.
        esEtValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        if (mConfig.inputMethod == 1) {
            esEtValue.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_NUMBER);
        }
        else if (mConfig.inputMethod == 3) {
            // DigitsKeyListener(false, true) accepts digits and a decimal point, with no sign.
            esEtValue.setKeyListener(new DigitsKeyListener(false, true));
            esEtValue.addTextChangedListener(this);
        }
        esEtValue.addTextChangedListener(new ESEditTextWather(esEtValue, ivDelete));

        setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout editLayout = new RelativeLayout(context);
        addView(editLayout, layoutParams);

        StateListDrawable delBg = SelectorManager.newSelector(context, R.drawable.icon_del,
                R.drawable.btn_searchclose_off, R.drawable.btn_searchclose_off, -1);

        ivDelete = new ImageView(context);
        // Id 1 is what onClick switches on, and what the edit box's LEFT_OF rule refers to.
        ivDelete.setId(1);

        ivDelete.setImageDrawable(delBg);
        ivDelete.setAdjustViewBounds(true);
        ivDelete.setOnClickListener(this);
        // Hidden until the text is non-empty; onTextChanged below toggles it on every edit.
        ivDelete.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editLayout.addView(ivDelete, params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Keeps the edit box to the left of the clear button, so typed text never runs under the
        // icon.
        params1.addRule(RelativeLayout.LEFT_OF, ivDelete.getId());
        params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editLayout.addView(esEtValue, params1);

        esEtValue.addTextChangedListener(this);

        // 设置控件的宽度（占满）
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params2);
    }

    @Override
    public void parseConfig(String strConfig) {

    }

    @Override
    public String getValue() {
        // Whitespace-only input returns an empty string before any encryption, so an empty field
        // never yields a hash or cipher text.
        String value = "";

        if (esEtValue != null) {
            value = esEtValue.getText().toString();
            if ("".equals(value.trim())) {
                return "";
            }
        }

        String s;
		// encryptType 1 means DES3, 2 means MD5; any other value, including the default 0, returns
		// the raw text.
		if(mConfig.encryptType == 1){//des加密
			if(StringUtils.isEmpty(mConfig.key)){
				// The fallback is stored back into mConfig, so a later getValue reuses this user
				// id even if setUserId has changed since.
				mConfig.key = userId;
			}
			s =  DES3.encode(mConfig.key, value);
		}else if(mConfig.encryptType == 2){//md5加密Md5
			s = MD5.digestByMd5(value);
		}else{
			s = value;
		}
		return s;
    }

    @Override
    public boolean isReady() {
        // The field never blocks submission, even when empty.
        return true;
    }

    /**
     * 设置控件标题
     */
    public void setTitle(String title) {
        if (esTvTitle != null) {
            esTvTitle.setText(title);
        }
    }

    /**
     * 设置编辑框中的值
     */
    public void setValue(String value) {
        if (esEtValue != null) {
            esEtValue.setText(value);
        }
    }

    /**
     * Parses "name:value" pairs split on ';'; e.g. "maxSize:6;tips:Password;encryptType:2" gives
     * maxSize 6, tips "Password", encryptType 2, and leaves key null and inputMethod 0. Unknown
     * names are ignored.
     */
    private Config parseConfigAtts(String strConfig) {
        Config config = new Config();

        // 配置信息为空
        if (strConfig == null || "".equals(strConfig.trim())) {
            return config;
        }

        // 解析配置信息
        String[] atts = strConfig.split("\\;");
        if (atts.length == 0) {
            return config;
        }

        for (String att : atts) {
            String[] nameValue = att.split("\\:");
            // A pair with no ':' or with more than one, such as "tips:a:b", splits into a length
            // other than 2 and is skipped entirely.
            if (nameValue.length == 2) {
                if ("maxSize".equals(nameValue[0].trim())) {
                    // maxSize, encryptType and inputMethod must be integers; a non-numeric value
                    // makes Integer.valueOf throw and stops control creation.
                    config.maxSize = Integer.valueOf(nameValue[1].trim());
                }
                else if ("tips".equals(nameValue[0].trim())) {
                    // tips and key keep their surrounding spaces, unlike the names and the numeric
                    // values, which are trimmed.
                    config.tips = nameValue[1];
                }
                else if ("encryptType".equals(nameValue[0].trim())) {
                    config.encryptType = Integer.valueOf(nameValue[1].trim());
                }
                else if ("key".equals(nameValue[0].trim())) {
                    config.key = nameValue[1];
                }
                else if ("inputMethod".equals(nameValue[0].trim())) {
                    config.inputMethod = Integer.valueOf(nameValue[1].trim());
                }
            }
        }

        return config;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                esEtValue.setText("");
                // Clearing the text fires onTextChanged with length 0, which hides the clear
                // button again.
                if (!"".equals(mConfig.tips)) {
                    esEtValue.setHint(mConfig.tips);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text watcher registered at the end of init: any content shows the clear button, and
        // empty text hides it.
        if (s.length() > 0) {
            ivDelete.setVisibility(View.VISIBLE);
        }
        else {
            ivDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 输入监听器类 过滤输入的非数字、字母以外字符、点输入事件等
     */
    class ESEditTextWather implements TextWatcher {
        private EditText editText = null;
        private ImageView ivDelete = null;

        /**
         * Stores the edit box whose content this watcher filters and trims to maxSize.
         */
        public ESEditTextWather(EditText editText, ImageView ivDelete) {
            this.editText = editText;
            this.ivDelete = ivDelete;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ivDelete != null) {
                // 如果删除按钮未显示，则显示
                if (s.length() > 0 && s.charAt(0) != '.') {
                    ivDelete.setVisibility(View.VISIBLE);
                }
                else {
                    // 不显示删除按钮
                    ivDelete.setVisibility(View.INVISIBLE);
                }
            }

            // 非数字、字母以外字符过滤
            String str = editText.getText().toString();
            String tmp = stringFilter(str.toString());
            // Calling setText re-enters this watcher; the second pass finds the text already
            // filtered, so the loop stops after one rewrite.
            if (!str.equals(tmp)) {
                editText.setText(tmp);
                // After a rewrite the cursor is moved to the end of the filtered text.
                editText.setSelection(editText.getText().toString().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (mConfig != null) {
                // 字符长度控制输入
                if (mConfig.maxSize != -1) {
                    int maxLength = mConfig.maxSize;
                    // Cuts the overflow from maxLength up to the cursor; e.g. with maxSize 6,
                    // typing a 7th character at the end deletes range 6 to 7.
                    if (editText.length() > maxLength) {
                        int selEndIndex = editText.getSelectionEnd();
                        editable.delete(maxLength, selEndIndex);
                    }
                }
                if(Build.VERSION.RELEASE.charAt(0) >= '4'){
                }
            }
            

        }

        /**
         * 非数字、字母以外字符过滤
         * 
         * @param str
         *            需要输入的字符
         * @return 经过过滤之后的字符信息
         * @throws PatternSyntaxException
         */
        private String stringFilter(String str) throws PatternSyntaxException {
            // Only inputMethod 2 filters; it removes everything except ASCII letters and digits,
            // so "ab-1 2" becomes "ab12". Other modes return the text unchanged.
            if (mConfig != null) {
                switch (mConfig.inputMethod) {
                    case 2: {
                        // 清除掉非英文和数字的字符
                        String regEx = "[^a-zA-Z0-9]";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(str);
                        return m.replaceAll("").trim();
                    }
                }
            }
            return str;
        }
    }

    /**
     * Defaults used when an attribute is absent: no length limit, empty hint, no encryption, null
     * key and the text password keyboard.
     */
    class Config {
        // 最多文字
        public int maxSize = -1;
        // 提示
        public String tips = "";
        // 加密
        public int encryptType = 0;
        // DES秘钥
        public String key = null;
        // 输入法（1：数字密码键盘、2：只能输入英文字母和数字、3：只能输入数字和小数点，其他为文本密码键盘）
        public int inputMethod = 0;
    }
}
