/*
 * Combines a search field, search button, clear button and optional left icon into one layout, and
 * remembers past search terms in the BaseSharedPreferences store under the key given to setKey, as
 * one comma-separated string with the newest term first. Each text change is forwarded to the
 * GetHistorySearchValueInf callback and may filter the stored terms by prefix into a
 * ContentPopupWindow shown under the field. Pressing the search button saves the field's text to
 * history and passes it to onClickSearch. The callback must be set before any typing or click,
 * since the watcher and button handler call it without a null check.
 */
package cn.mellerex.wepi.mclient.controller.common.view.memorysearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemorySearchView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {
    private Context mContext;
    private EditText searchEt;
    private Button searchBtn;
    private RelativeLayout editTextRlyt;
    private ImageView delBtn;
    private ImageView leftIcon;

    private ContentPopupWindow historyPopup;
    private GetHistorySearchValueInf hsv;
    private BaseSharedPreferences sp;
    private List<String> dataSource;
    /**
     * Preference key for the history string, set by setKey; the stored value is comma-separated
     * terms, newest first, such as "a,b,c".
     */
    private String mDateMak;
    /**
     * Row limit handed to each ContentPopupWindow when it is built, so setShowNum affects only
     * popups created afterwards, such as the one built in onWindowFocusChanged.
     */
    private int mShowNumber = 3;
    /**
     * Set once a popup entry is chosen; while true, afterTextChanged neither shows the clear
     * button nor looks up history, until setSearchActvValue clears it.
     */
    private boolean itemOnClick = false;

    private Drawable leftIconDefault;
    private Drawable leftIconFocused;
    private boolean ifShowLeftIcon = false;
    private boolean ifShowRightIcon =false;
    
    /**
     * Each callback does its own clear-button and history work first, then forwards the event to
     * hsv.
     */
    public TextWatcher watcher = new TextWatcher() {
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchChar = s.toString().trim();

            if(searchChar != null && !searchChar.equals("")){
                delBtn.setVisibility(GONE);
            }else if(!StringUtils.isEmpty(searchChar) && !itemOnClick){
                if(ifShowRightIcon){
                    delBtn.setVisibility(VISIBLE);
                }
                readHistorySearch(searchChar);
            }
            hsv.onTextChangedSearch(s,start,before,count);
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hsv.beforeTextChangedSearch(s,start,count,after);
        }
        
        public void afterTextChanged(Editable s) {
            String searchChar = s.toString().trim();

            // Empty or whitespace-only text hides the clear button; other text, unless an entry
            // was just chosen, shows the clear button when right icons are enabled and filters
            // history by the trimmed text.
            if (searchChar != null && searchChar.equals("")) {
                delBtn.setVisibility(GONE);
            }else if(!StringUtils.isEmpty(searchChar) && !itemOnClick){
                if(ifShowRightIcon){
                    delBtn.setVisibility(VISIBLE);
                }
                readHistorySearch(searchChar);
            }
            hsv.afterTextChangedSearch(searchEt.getText().toString(),s);
        }
    };
    
    public MemorySearchView(Context context) {
        this(context,null);
    }

    public MemorySearchView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    /**
     * Inflates the layout into this view; initView must run first because initListener and
     * initDate use the views it looks up.
     */
    public MemorySearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        RelativeLayout rel = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.custom_memorysearch_layout, null);
        this.addView(rel);

        initView();
        initListener();
        initDate();
    }

    private void initView() {
        searchBtn = (Button) findViewById(R.id.search_btn);
        delBtn = (ImageView)findViewById(R.id.del_btn);
        leftIcon = (ImageView)findViewById(R.id.left_icon);
        editTextRlyt = (RelativeLayout) findViewById(R.id.ent_search);
        searchEt = (EditText)findViewById(R.id.edit_actv);
        
    }

    private void initListener(){
        searchBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        searchEt.addTextChangedListener(watcher);
        searchEt.setOnFocusChangeListener(this);
    }
    
    /**
     * Builds a first popup with no item listener; editTextRlyt is not yet measured during
     * construction, so its width is 0 here, and onWindowFocusChanged replaces this popup with one
     * that has a measured width and a listener.
     */
    private void initDate(){
        sp = BaseSharedPreferences.getInstance(mContext);
        String lineContactHistory = sp.getString(mDateMak, "");
        String[] his = null;
        if (lineContactHistory != null) {
            his = lineContactHistory.split(",");
        }
        // Arrays.asList gives a fixed-size list backed by the array; an empty stored string splits
        // into one empty entry, so dataSource then holds [""].
        dataSource = Arrays.asList(his);

        historyPopup = new ContentPopupWindow(mContext, dataSource, mShowNumber, editTextRlyt.
                getWidth(),  null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Each time the window gains focus, a new popup replaces historyPopup with the field's
        // current width and a listener that sets itemOnClick, closes the popup and hands the
        // chosen term to the callback without changing the field's text.
        if(hasWindowFocus){
            historyPopup = new ContentPopupWindow(mContext, dataSource, mShowNumber,
                    editTextRlyt.getWidth(), new ContentPopupWindow.PopupWindowItemListener() {
                @Override
                public void onItemListener(String value, int positioin) {
                    itemOnClick = true;
                    historyPopup.dismiss();
                    hsv.getHistorySearchValue(value);
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A null icon, left by not calling setLeftIconDrawable, clears the left icon's background.
        if(hasFocus){
            editTextRlyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_focused));
            leftIcon.setBackgroundDrawable(leftIconFocused);
        }else{
            editTextRlyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_default));
            leftIcon.setBackgroundDrawable(leftIconDefault);
        }
    }
    
    /**
     * Rebuilds the history with key first and, after it, every stored term that differs from key
     * ignoring case, so repeating a search moves it to the front without a duplicate. Example:
     * stored "b,a,c" and key "a" give "a,b,c"; stored "b" and key "B" give "B"; stored "" and key
     * "x" give "x,".
     */
    private void saveUsrHistorySearch(String key) {
        String saveStr = key;
        String usrHistorySearch = sp.getString(mDateMak, "");
        if (usrHistorySearch.contains(",")) {
            String[] his = usrHistorySearch.split(",");
            List<String> list = Arrays.asList(his);
            int count = list.size();
            for (int i = 0; i < count; i++) {
                String s = list.get(i);
                if (!key.equalsIgnoreCase(s)) {
                    saveStr += ("," + s);
                }
            }
        } else {
            if (!usrHistorySearch.equalsIgnoreCase(key)) {
                saveStr += ("," + usrHistorySearch);
            }
        }
        sp.setString(mDateMak, saveStr);
    }

    /**
     * Shows the popup only when the stored string holds a comma, that is two or more entries, and
     * matches by a case-sensitive prefix test. Example: stored "abc,xyz,abd" and key "ab" give abc
     * and abd, cut to the popup's row limit and dropped below the search_context view.
     */
    private void readHistorySearch(String key) {
        String usrHistorySearch = sp.getString(mDateMak, "");

        if (usrHistorySearch.contains(",")) {
            List<String> match = new ArrayList<String>();
            String[] data = usrHistorySearch.split(",");
            for(int i = 0; i < data.length; i++){
                if(data[i].startsWith(key)){
                    match.add(data[i]);
                }
            }
            if(match != null){
                historyPopup.setPopupData(match);
                historyPopup.showAsDropDown(findViewById(R.id.search_context), 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Closes the popup, saves the untrimmed field text to history, then reports the same text
        // through onClickSearch.
        case R.id.search_btn:
            historyPopup.dismiss();
            saveUsrHistorySearch(searchEt.getText().toString());
            hsv.onClickSearch(searchEt.getText().toString());
            break;
        case R.id.del_btn:
            searchEt.setText("");
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key;
        // getList returns the list the popup was built with, not the filtered rows passed to
        // setPopupData.
        key = historyPopup.getList().get(position);
        searchEt.setText(key);
        searchEt.setSelection(searchEt.getText().toString().length());
        if (hsv != null) {
            hsv.getHistorySearchValue(key);
        }

        historyPopup.dismiss();
    }

    private void setShowLeftRightIcon(){
        if(ifShowLeftIcon){
            leftIcon.setVisibility(VISIBLE);
        }else {
            leftIcon.setVisibility(GONE);
        }

        // The right icon is only hidden here; afterTextChanged shows it once text is entered.
        if(!ifShowRightIcon){
            delBtn.setVisibility(GONE);
        }
    }

    /**
     * 设置用户记录搜索记录的Key
     *
     * @param key 取值内容
     */
    public void setKey(String key){
        this.mDateMak = key;
    }

    /**
     * 设置数据回调
     *
     * @param gsvi 获取到值得搜索回调借口
     */
    public void setCallBack(GetHistorySearchValueInf gsvi){
        hsv = gsvi;
    }

    /**
     * 设置前EditText的内容
     *
     * @param value 需要设置给EditText的值
     */
    public void setSearchActvValue(String value){
        searchEt.setText(value);
        searchEt.setSelection(value.length());
        // Reset after setText: the watcher runs during setText while itemOnClick may still be
        // true, so the value set here opens no popup, and later typing filters history again;
        // value must be non-null.
        itemOnClick = false;
    }

    /**
     * 设置用户显示在下拉列表中的记录数(为负数或为0时表示显示全部)
     *
     * @param number 需要显示的记录条数
     */
    public void setShowNum(int number){
        this.mShowNumber = number;
    }

    public void setHint(String hintValue){
        searchEt.setHint(hintValue);
    }

    public void setMaxSize(int sizeNumber){
        // Replaces any filters already on the field with a single length limit.
        InputFilter[] filters={new InputFilter.LengthFilter(sizeNumber)}; ;
        searchEt.setFilters(filters);
    }

    /**
     * 设置左侧icon图表
     *
     * @param leftIconDefault 默认情况图表
     * @param leftIconFocused 点击后图表
     */
    public void setLeftIconDrawable(Drawable leftIconDefault, Drawable leftIconFocused){
        this.leftIconDefault = leftIconDefault;
        this.leftIconFocused = leftIconFocused;
    }

    /**
     * 设置是否显示自定义的左右图表内容
     *
     * @param ifShowLeftIcon 是否显示左侧图表（默认为false）
     * @param ifShowRightIcon 是否显示右侧图表（默认为false）
     */
    public void setShowLeftRightIconValue(boolean ifShowLeftIcon, boolean ifShowRightIcon){
        this.ifShowLeftIcon = ifShowLeftIcon;
        this.ifShowRightIcon = ifShowRightIcon;
        this.setShowLeftRightIcon();
    }

    /**
     * 获取EditText
     *
     * @return 返回当前组件的中间部分的EditText
     */
    public EditText getEditText(){
        return searchEt;
    }

    /**
     * CallBack Interface
     * 
     *
     */
    public interface GetHistorySearchValueInf{

        /**
         * 回调方法
         * 
         * @param value
         */
        public void getHistorySearchValue(String value);

        /**
         * 筛选搜索相关内容
         * 
         * @param s 输入值
         * @param start 开始位置
         * @param before
         * @param count
         */
        public void onTextChangedSearch(CharSequence s, int start, int before, int count);
        
        /**
         * 筛选搜索相关内容
         * 
         * @param s 输入值
         * @param start 开始位置
         * @param count
         * @param after
         */
        public void beforeTextChangedSearch(CharSequence s, int start, int count, int after);
        
        /**
         * 筛选搜索相关内容
         * 
         * @param wholeText 所有输入值
         * @param currentText 当前输入值
         */
        public void afterTextChangedSearch(String wholeText, Editable currentText);

        /**
         * 搜索按钮的点击回调方法
         *
         * @param key search button上的key值
         */
        public void onClickSearch(String key);
    }

}
