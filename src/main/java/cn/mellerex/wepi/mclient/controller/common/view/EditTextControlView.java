/*
 * Builds a horizontal row of left icon, weighted EditText, voice button and right icon in code,
 * then routes the EditText's text, focus and click events to optional Wepi listeners. Text changes
 * and focus changes both call updateRightIcon, so a delete-type icon appears only while the field
 * is focused and not empty. setText(text, false) mutes the text watcher for that one call only. As
 * an SMS listener it pulls the first standalone six-digit number from a message and posts it into
 * the field on the UI thread.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.mclient.utils.SmsReceiverObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框控件：左图标 + 输入框 + 语音按钮 + 右图标
 * <p>
 * 右图标类型 "delete"（默认）：有内容且获得焦点时显示，点击清空内容；
 * 其它类型：一直显示（setRightIconDrawable 设置图片），点击交给 WepiOnClickListener。<br>
 * 语音按钮默认隐藏，由使用者通过 getVoice() 显示并设置点击。<br>
 * 布局中可用 android:hint、android:inputType。<br>
 * 作为短信监听（SmsReceiverObserver）时，把收到短信中的 6 位验证码填入输入框。
 */
public class EditTextControlView extends LinearLayout implements SmsReceiverObserver.OnSmsReceiverListener {

    /**
     * Any other type string is treated as a custom button.
     */
    private static final String RIGHT_ICON_TYPE_DELETE = "delete";
    /** 短信中的 6 位验证码 */
    private static final Pattern SMS_CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private ImageView leftIcon;
    private EditText editText;
    private ImageView voice;
    private ImageView rightIcon;

    private Drawable deleteDrawable;
    private String rightIconType = RIGHT_ICON_TYPE_DELETE;
    /**
     * When false the right icon stays hidden whatever its type.
     */
    private boolean isShowRightIcon = true;
    /** setText(text, false) 时不通知 WepiTextWatcher */
    private boolean notifyTextChanged = true;

    private WepiTextWatcher wepiTextWatcher;
    private WePiOnFocusChangeListener wepiOnFocusChangeListener;
    private WepiOnClickListener wepiOnClickListener;

    public EditTextControlView(Context context) {
        this(context, null);
    }

    public EditTextControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftIcon = new ImageView(context);
        leftIcon.setVisibility(View.GONE);
        // No image is set on the left icon in this class; showLeftIcon only toggles its
        // visibility.
        addView(leftIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // Zero width with weight 1 makes the input take all width the icons leave.
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        voice = new ImageView(context);
        voice.setImageResource(android.R.drawable.ic_btn_speak_now);
        voice.setVisibility(View.GONE);
        addView(voice, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Kept in a field so setRightIconType("delete") can restore it after a custom drawable was
        // set.
        deleteDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        rightIcon = new ImageView(context);
        rightIcon.setImageDrawable(deleteDrawable);
        rightIcon.setVisibility(View.GONE);
        addView(rightIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Each attribute is read with its own one-entry array, so index 0 is always that
            // attribute.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
            CharSequence hint = a.getText(0);
            a.recycle();
            if (hint != null) {
                editText.setHint(hint);
            }
            a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.inputType });
            int inputType = a.getInt(0, InputType.TYPE_NULL);
            a.recycle();
            // TYPE_NULL doubles as "attribute absent", so the EditText keeps its default input
            // type.
            if (inputType != InputType.TYPE_NULL) {
                editText.setInputType(inputType);
            }
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (notifyTextChanged && wepiTextWatcher != null) {
                    wepiTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (notifyTextChanged && wepiTextWatcher != null) {
                    wepiTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is updated even when notifications are muted, so it stays correct after
                // setText(text, false).
                updateRightIcon();
                if (notifyTextChanged && wepiTextWatcher != null) {
                    wepiTextWatcher.afterTextChanged(s);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon also depends on focus, so losing focus hides it.
                updateRightIcon();
                if (wepiOnFocusChangeListener != null) {
                    wepiOnFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RIGHT_ICON_TYPE_DELETE.equals(rightIconType)) {
                    // Clearing the text triggers afterTextChanged, which hides the icon and
                    // notifies the watcher.
                    editText.setText("");
                } else if (wepiOnClickListener != null) {
                    wepiOnClickListener.onClick(v);
                }
            }
        });
    }

    private void updateRightIcon() {
        boolean visible;
        if (!isShowRightIcon) {
            visible = false;
        } else if (RIGHT_ICON_TYPE_DELETE.equals(rightIconType)) {
            // E.g. focused with "abc" shows the icon, while unfocused or empty hides it.
            visible = editText.hasFocus() && editText.getText().length() > 0;
        } else {
            visible = true;
        }
        rightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 焦点交给输入框
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the compound view go to the input so the cursor lands there; the
        // EditText's own result is returned.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * 收到短信（任意线程）：有 6 位验证码时填入输入框
     */
    @Override
    public void onReceive(String address, String body) {
        if (body == null) {
            return;
        }
        // The lookarounds reject digits that are part of a longer number, e.g. "123456" in "code
        // 123456." matches but "1234567" does not; only the first match is used.
        Matcher matcher = SMS_CODE_PATTERN.matcher(body);
        if (matcher.find()) {
            final String code = matcher.group();
            // The message may arrive off the UI thread, so the view update is posted;
            // setText(code) notifies the watcher as usual.
            post(new Runnable() {
                @Override
                public void run() {
                    setText(code);
                    // Puts the cursor after the code.
                    editText.setSelection(code.length());
                }
            });
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 语音按钮（默认隐藏）
     */
    public View getVoice() {
        return voice;
    }

    public String getText() {
        // Returns a String copy, not the live Editable.
        return editText.getText().toString();
    }

    public void setText(String text) {
        setText(text, true);
    }

    /**
     * @param notify 为 false 时不通知 WepiTextWatcher
     */
    public void setText(String text, boolean notify) {
        notifyTextChanged = notify;
        // EditText fires its watchers synchronously inside setText, so muting covers exactly this
        // call, and finally restores the flag even if setText throws.
        try {
            editText.setText(text);
        } finally {
            notifyTextChanged = true;
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * @param size 像素
     */
    public void setTextSize(int size) {
        // Units are raw pixels, not scaled sp.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void showLeftIcon(boolean isShow) {
        leftIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showRightIcon(boolean isShow) {
        isShowRightIcon = isShow;
        updateRightIcon();
    }

    /**
     * 右图标类型："delete" 为清空按钮，其它为自定义按钮
     */
    public void setRightIconType(String type) {
        rightIconType = type;
        // Other types keep the current drawable, so a custom icon needs setRightIconDrawable as
        // well; switching back to "delete" restores the clear icon.
        if (RIGHT_ICON_TYPE_DELETE.equals(type)) {
            rightIcon.setImageDrawable(deleteDrawable);
        }
        updateRightIcon();
    }

    /**
     * 自定义右图标
     *
     * @param normal  常态
     * @param pressed 按下
     */
    public void setRightIconDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry and the empty state set matches
        // everything, so the pressed state must be added first.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] {}, normal);
        // The type is unchanged here, so while it is still "delete" a click still clears the text.
        rightIcon.setImageDrawable(drawable);
    }

    public void setWepiTextWatcher(WepiTextWatcher watcher) {
        // Only one watcher is kept; a new one replaces the old one, and null removes it.
        this.wepiTextWatcher = watcher;
    }

    public void setWepiOnFocusChangeListener(WePiOnFocusChangeListener listener) {
        this.wepiOnFocusChangeListener = listener;
    }

    public void setWepiOnClickListener(WepiOnClickListener listener) {
        this.wepiOnClickListener = listener;
    }

    /**
     * 输入内容变化
     */
    public interface WepiTextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after);

        public void onTextChanged(CharSequence s, int start, int before, int count);

        public void afterTextChanged(Editable s);
    }

    /**
     * 输入框焦点变化
     */
    public interface WePiOnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * 自定义右图标点击
     */
    public interface WepiOnClickListener {
        public void onClick(View v);
    }
}
