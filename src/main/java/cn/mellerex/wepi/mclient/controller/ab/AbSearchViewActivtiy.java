/*
 * Builds a search bar inside the action bar and gives subclasses small helpers to control it.
 * initView inflates a custom layout into the action bar and keeps references to the input field
 * and its buttons. The other methods only work on those references, so they must run after
 * initView. Otherwise the fields are still null and each helper throws.
 */
package cn.mellerex.wepi.mclient.controller.ab;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * AB搜索基础类BaseActivity
 * <p>
 */
public class AbSearchViewActivtiy extends BaseActivity {
    protected static final int STATUS_OK = 0;
    protected EditText searchEt;
    private Button searchBtn, clearBtn;
    private RelativeLayout voiceRlt;

    /*
     * 初始化视图
     */
    @Override
    public void initView() {
        // The title is set to empty so that only the custom search view shows in the action bar.
        setActionBarBack(true);
        getSupportActionBar().setTitle("");
        View customView = getLayoutInflater().inflate(R.layout.custom_actionbar_search, null);
        // The custom view fills the bar's width and takes only the height its content needs.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        super.getSupportActionBar().setCustomView(customView, lp);
        searchEt = (EditText) customView.findViewById(R.id.search_input);
        Button voiceBtn = (Button) customView.findViewById(R.id.voiceBtn);
        searchBtn = (Button) customView.findViewById(R.id.search_Btn);
        clearBtn = (Button) customView.findViewById(R.id.search_clear_btn);
        // Tapping the clear button just empties the input field; the listener does nothing else.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });
    }

    /**
     * 设置清除按钮的可见性
     * 
     * @param visible
     */
    protected void showClearBtn(int visible) {
        // The argument is passed straight to setVisibility, so it must be View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        clearBtn.setVisibility(visible);
    }

    /**
     * 不显示搜索输入框放小镜icon
     */
    protected void hideLeftSearchBtn() {
        // Passing null for all four positions removes every compound drawable on the input,
        // including the left-hand magnifier icon.
        searchEt.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 设置搜索触发事件响应
     */
    protected void setSearchBtn(View.OnClickListener onClickListener) {
        // The button is made visible when it receives its listener, so callers don't need a
        // separate visibility call.
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(onClickListener);
    }

    /**
     * 清除键盘focus
     */
    protected void cleanSearchInputFocus() {
        // The keyboard is hidden using the input field's window token, with flags 0.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }
}
