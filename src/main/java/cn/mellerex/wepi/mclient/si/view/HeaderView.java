/*
 * Builds a header bar with a back button on the left, a title next to it and a commit button on
 * the right, and passes their clicks to an ESHeaderClickListener. Two stacks keep one level per
 * page shown. One holds the commit button type, pushed by setSubmitBtnType and setSubmitInfoList.
 * The other holds the list of submit entries, pushed only for MULTIPLE pages. Going back pops both
 * stacks and restores the button from the new top. It then parses the action of the selected entry
 * on that level to decide whether to go back again, replay the action through onCommit, or stop.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.manager.SelectorManager;
import cn.mellerex.wepi.mclient.si.view.widget.ESHeadMenuPop;
import cn.mellerex.wepi.mclient.si.view.widget.ESTextView;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.ControlInfo;
import cn.mellerex.wepi.si.parser.info.FunctionInfo;
import cn.mellerex.wepi.si.parser.info.SubmitInfo;
import cn.mellerex.wepi.si.protocol.Protocol;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 头布局控件
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener {
    /**
     * Inflated back button; onClick tells it apart from tvCommit by matching the clicked view's
     * hashCode.
     */
    private View btnBack;
    private ESTextView esTvTitle;
    private TextView tvCommit;

    /**
     * Created anew on each commit click that finds more than one entry on the top list.
     */
    private ESHeadMenuPop headMenuPop;

    private ESHeaderClickListener headerClickListener;
    /**
     * Equals the top of submitBtnTypeListStack after each push; when a pop empties that stack, the
     * value is left as it was.
     */
    private SubmitButtonType currSubmitBtnType = SubmitButtonType.SINGLE;// 当前提交按钮类型
    // 提交按钮类型栈
    private Stack<SubmitButtonType> submitBtnTypeListStack = new Stack<HeaderView.SubmitButtonType>();
    // 提交信息栈
    private Stack<List<SubmitInfoEx>> submitInfoListStack = new Stack<>();
    /**
     * Both constructors cast the Context given, so any Context that is not a SiMainActivity throws
     * ClassCastException.
     */
    private SiMainActivity context;

    /**
     * Used by back and tryBack to look up a FunctionInfo by the action id of a WePi request, so
     * setAppInfo must run before those paths are reached.
     */
    private AppInfo appInfo;

    /**
     * 点击返回按钮之后是否需要继续按照历史记录返回按
     */
    public boolean isNeedBackToLastView = false;

    /**
     * 上次点击按钮的时间
     */
    private long lastClickTime = 0;

    /**
     * Copies type, action and content from a SubmitInfo and adds a selection flag. onClick sets
     * the flag for a single entry and itemClick sets it for a menu choice; back reads it to find
     * the entry used on the page being returned to.
     */
    public class SubmitInfoEx extends SubmitInfo {
        protected boolean isSelected = false;// 是否是当前选中的选项

        /**
         * Only these three fields are copied; any other SubmitInfo state keeps its default.
         */
        public SubmitInfoEx(SubmitInfo submitInfo) {
            setType(submitInfo.getType());
            setAction(submitInfo.getAction());
            setContent(submitInfo.getContent());
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    /**
     * 头部事件Listener
     * 
     */
    public interface ESHeaderClickListener {
        /**
         * 返回
         */
        public void onBack();

        /**
         * "常用" 按钮点击事件
         */
        public void onHotClick();

        /**
         * 提交
         * 
         * @param action 按钮对应最终协议
         */
        public void onCommit(String action);
    }

    /**
     * 构造方法
     * 
     * @param context App主界面
     */
    public HeaderView(Context context) {
        super(context);
        this.context = (SiMainActivity) context;
        // 初始化头部控件
        init(context);
    }

    /**
     * 
     * 构造方法
     * 
     * @param context
     * @param title 标题
     */
    public HeaderView(Context context, String title) {
        super(context);
        this.context = (SiMainActivity) context;
        // 初始化头部控件
        init(context);

        // Must follow init, because esTvTitle is only created there.
        setTitle(title);
    }

    private boolean isQuickClick() {
        // Uses the time since the last accepted click: with a threshold above 300 ms, a click 300
        // ms after the previous one returns true and is dropped by the callers.
        return (System.currentTimeMillis() - lastClickTime < Config.TIME_QUICK_CLICK) ? true : false;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 初始化头部控件，主要包括 1、title 2、返回按钮 3、提交按钮
     * 
     * @param context
     */
    @SuppressLint("NewApi")
    private void init(Context context) {

        // 头布局背景
        setBackgroundResource(R.drawable.bg_header);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The margin is in raw pixels, so the shift is eight pixels on every screen density.
        params2.setMargins(-8, 0, 0, 0);// 去掉返回按钮两侧的空隙

        // 返回按钮
        btnBack = View.inflate(context, R.layout.custom_abc_action_bar_home, null);
        // The int cast keeps the low 32 bits of the time; the title's RIGHT_OF rule below refers
        // to this id, so it must be set before params1 is built.
        int backId = (int) System.currentTimeMillis();// 为了防止ID重复而添加
        btnBack.setId(backId);
        ((ImageView) btnBack.findViewById(R.id.home)).setImageResource(R.drawable.btn_header_back_logo_default);

        // 按钮的背景
        StateListDrawable btnBackBg = SelectorManager.newSelector(context,
                cn.mellerex.wepi.mclient.R.color.transparent,
                R.drawable.bg_header_pressed, R.drawable.bg_header_pressed, -1);
        btnBack.setBackgroundDrawable(btnBackBg);
        addView(btnBack, params2);

        // title
        esTvTitle = new ESTextView(context);

        // setTextSize(float) reads its value as sp, so the pixel dimension is converted to sp
        // first.
        esTvTitle.setTextSize(DensityUtil.px2sp(getResources().getDimension(R.dimen.si_sp_size_3), context));
        esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_write));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params1.addRule(RelativeLayout.RIGHT_OF, backId);
        esTvTitle.setGravity(Gravity.CENTER);
        addView(esTvTitle, params1);

        // 确定按钮
        tvCommit = new TextView(context);
        // 使文字居中
        tvCommit.setGravity(Gravity.CENTER);
        tvCommit.setTextSize(DensityUtil
                .px2sp(context.getResources().getDimension(R.dimen.sp_size_0), context));
        // A ColorStateList lets the text colour follow the button's pressed and enabled states.
        ColorStateList btnCommitBg = context.getResources().getColorStateList(R.drawable.title_right_color);
        tvCommit.setTextColor(btnCommitBg);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params3.setMargins(
                0,
                0,
                DensityUtil.px2dip(context,
                        context.getResources().getDimension(R.dimen.dip_spacing_4)), 0);// 确定按钮右侧的间距
        addView(tvCommit, params3);

        btnBack.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        // Starts hidden; showCommitButton(true) or restoreCommitBtnStatus makes it visible.
        tvCommit.setVisibility(View.INVISIBLE);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

    }

    /**
     * 设置标题单击事件监听器
     * 
     * @param headerClickListener
     */
    public void setHeaderClickListener(ESHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public void setTitle(String title) {
        if (null != esTvTitle) {

            esTvTitle.setText(title);

        }
    }

    /**
     * get title string
     * @return base title string
     */
    public String getTitle() {

        // Returns an empty string rather than null when the title view is absent.
        return esTvTitle != null ? esTvTitle.getText().toString() : "";
    }

    /**
     * 是否显示返回按钮（不做任何处理）
     * 
     * @param show
     */
    public void showBackButton(boolean show) {
    }

    /**
     * 是否显示确定按钮
     * 
     * @param show
     */
    public void showCommitButton(boolean show) {
        if (show) {
            tvCommit.setVisibility(View.VISIBLE);
        } else {
            // Hiding also pushes NONE, so a later back pops one level for this page just as for
            // any other.
            tvCommit.setVisibility(View.INVISIBLE);
            setSubmitBtnType(SubmitButtonType.NONE);
        }
    }

    /**
     * 是否显示标题
     * 
     * @param show
     */
    public void showTitle(boolean show) {
        if (show) {
            esTvTitle.setVisibility(View.VISIBLE);
        } else {
            esTvTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置提交按钮类型，每一次都会向栈顶添加一个新的提交按钮类型
     * 
     * @param submitBtnType 提交按钮类型
     */
    public void setSubmitBtnType(SubmitButtonType submitBtnType) {
        currSubmitBtnType = submitBtnType;
        // Each call adds a level, so a page that sets the type twice needs two pops to leave it.
        submitBtnTypeListStack.push(submitBtnType);
    }

    /**
     * Pushes MULTIPLE and then a new list of wrapped entries. The two stacks stay paired because
     * backButtonActionInfo pops the info stack only while the current type is MULTIPLE. An empty
     * input list still pushes an empty list.
     */
    public void setSubmitInfoList(List<? extends SubmitInfo> submitInfoList) {
        setSubmitBtnType(SubmitButtonType.MULTIPLE);
        List<SubmitInfoEx> submitInfoExList = new ArrayList<>();
        for (SubmitInfo obj : submitInfoList) {
            SubmitInfoEx sie = new SubmitInfoEx(obj);
            submitInfoExList.add(sie);
        }
        submitInfoListStack.push(submitInfoExList);// 压入栈顶
    }

    @SuppressLint("NewApi")
    public void setRightButtonHot() {
        ColorStateList btnCommitBg = this.context.getResources().getColorStateList(R.drawable.title_right_color);
        tvCommit.setTextColor(btnCommitBg);
        // Only the label changes here; onClick calls onHotClick only if HOT was also pushed with
        // setSubmitBtnType.
        tvCommit.setText("常用");
        // The empty BitmapDrawable clears any icon background left by setRightButtonMultiple.
        tvCommit.setBackgroundDrawable(new BitmapDrawable());

    }

    @SuppressLint("NewApi")
    public void setRightButtonToOK() {
        ColorStateList btnCommitBg = this.context.getResources().getColorStateList(R.drawable.title_right_color);
        tvCommit.setTextColor(btnCommitBg);
        // The current text is kept; only the colours and background are reset.
        tvCommit.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * 设置提交按钮的相关信息
     * 
     * @param submitInfos 确定按钮属性
     */
    @SuppressLint("NewApi")
    public void setRightButtonMultiple(List<? extends SubmitInfo> submitInfos) {
        ColorStateList btnCommitBg = this.context.getResources().getColorStateList(R.drawable.title_right_color);
        tvCommit.setTextColor(btnCommitBg);
        tvCommit.setBackgroundDrawable(new BitmapDrawable());

        // With more than one entry, the button shows the more-icon with no text, and a click opens
        // the menu in onClick.
        if (submitInfos.size() > 1) {
            StateListDrawable background = SelectorManager.newSelector(context, R.drawable.icon_more,
                    R.drawable.icon_more, R.drawable.icon_more, -1);
            tvCommit.setBackgroundDrawable(background);
            tvCommit.setText("");
        }

        // With exactly one entry: an empty type hides the button, and non-blank content is used as
        // the label. Otherwise the type picks a fixed label, and an unknown type keeps the old
        // text. Example: type "search" with content "  " gives "查询". An empty list changes only
        // the colours and background.
        if (submitInfos.size() == 1) {

            String type = submitInfos.get(0).getType();
            String content = submitInfos.get(0).getContent();

            if (StringUtils.isEmpty(type)) {
                tvCommit.setVisibility(View.INVISIBLE);
            } else if (null != content && !"".equals(content.trim())) {
                tvCommit.setText(content);
            } else {

                if ("submit".equals(type)) {
                    tvCommit.setText("提交");
                }

                if ("search".equals(type)) {
                    tvCommit.setText("查询");
                }

                if ("delete".equals(type)) {
                    tvCommit.setText("删除");
                }

                if ("gear".equals(type)) {
                    tvCommit.setText("定位");
                }

                if ("edit".equals(type)) {
                    tvCommit.setText("编辑");
                }

            }

        }
    }

    /**
     * 弹出提交信息栈
     */
    public void backButtonActionInfo() {
        // Example: type stack [SINGLE, MULTIPLE] with info stack [L1] becomes info [], type
        // [SINGLE] and current type SINGLE.
        hideSoftkeyboard();

        if (!submitInfoListStack.isEmpty() && currSubmitBtnType == SubmitButtonType.MULTIPLE) {
            submitInfoListStack.pop();
        }

        if (!submitBtnTypeListStack.isEmpty()) {
            submitBtnTypeListStack.pop();
        }

        if (!submitBtnTypeListStack.isEmpty()) {
            currSubmitBtnType = submitBtnTypeListStack.peek();
        }

    }

    /**
     * 回退按钮行为
     * 
     * @param backType
     */
    public void back(BackType backType) {
        // 当页面支持多功能操作时，点击返回时，需清空；而单功能操作时，点击返回无需清空
        backButtonActionInfo();
        // 恢复commit按钮的状态
        restoreCommitBtnStatus();
        // 回调
        headerClickListener.onBack();

        // Runs after the pop, the button restore and onBack. While the flag is set it is cleared
        // and back runs once more, so one more level is popped.
        if (isNeedBackToLastView) {// 如果需要返回上一个页面
            isNeedBackToLastView = false;// 先重置标记
            back(backType);
        } else {
            // 如果有回退信息，则回退到上一步
            if (submitBtnTypeListStack.isEmpty() || submitInfoListStack.isEmpty()) {
                return;
            }
            // The top list now belongs to the page being returned to.
            List<SubmitInfoEx> submitInfoList = submitInfoListStack.peek();
            if (null == submitInfoList || submitInfoList.size() == 0) {
                return;
            }
            if (submitInfoList.size() > 0) {
                // Only the first selected entry is examined. A WePi action that does not continue
                // means going back one more level. A continued action that refreshes is replayed,
                // except in the case below. Every other case leaves the loop.
                for (SubmitInfoEx obj : submitInfoList) {
                    if (obj.isSelected) {
                        String action = obj.getAction();
                        // If the action cannot be parsed, nothing further happens for this back.
                        BaseRequestInfo baseRequestInfo = Protocol.parserUrl(action);
                        if (baseRequestInfo == null) {
                            return;
                        }

                        // 如果是回到上一页，并且，点击后停在当前页
                        if (ProtocolType.WePi == baseRequestInfo.getType()) {
                            WePiRequest wepiRequest = (WePiRequest) baseRequestInfo.getContent();
                            if (!wepiRequest.isWpcontinued()) {
                                // 如果不是返回到上一页
                                back(backType);
                                return;
                            } else {
                                // 是回到当前页面
                                if (wepiRequest.isWprefresh()) {
                                    // 刷新当前页面
                                    String functionId = wepiRequest.getWePiRequestInfo().getActionId();
                                    FunctionInfo functionInfo = appInfo.getFunctionInfo(functionId);
                                    // For a back-button press whose function opens a different
                                    // view, the action is not replayed, so the user stays on the
                                    // current page; in every other refresh case onCommit re-runs
                                    // it.
                                    if (BackType.NONE == backType && functionInfo != null
                                            && needSwitchToNewView(functionInfo)) {
                                        // 真正需要切换页面的协议
                                    } else {
                                        headerClickListener.onCommit(action);
                                    }
                                    return;
                                }
                            }
                        }

                        // 其余情况只处理第一个选中项
                        break;
                    }
                }

                // 尝试返回上一页
                if (BackType.RESPONSE == backType) {
                    // On a RESPONSE back the first entry is used, whether or not it is selected.
                    SubmitInfo submitInfo = submitInfoList.get(0);
                    tryBack(submitInfo, backType);
                }

                return;
            }
        }

    }

    /**
     * 尝试返回到上一页
     * 
     * @param submitInfo
     * @param backType
     */
    private void tryBack(SubmitInfo submitInfo, BackType backType) {
        // Only WePi actions are handled. If the function id has no FunctionInfo, or the request
        // auto-submits, the action is committed in place; otherwise back recurses one more level.
        String action = submitInfo.getAction();
        BaseRequestInfo baseRequestInfo = Protocol.parserUrl(action);
        if (baseRequestInfo == null) {
            return;
        }

        // 如果是自动返回到上一页
        if (ProtocolType.WePi == baseRequestInfo.getType()) {
            WePiRequest wepiRequest = (WePiRequest) baseRequestInfo.getContent();
            String functionId = wepiRequest.getWePiRequestInfo().getActionId();
            FunctionInfo functionInfo = appInfo.getFunctionInfo(functionId);
            if (functionInfo == null || wepiRequest.isAutoSubmit()) {
                // 如果这个方法中没有对应的FunctionInfo,则表示该动作只是提交数据，并停留在本页面
                headerClickListener.onCommit(action);
            } else {
                // 继续返回到上级菜单
                back(backType);
            }
        }
    }

    /**
     * Returns true when the target is non-empty and no control's name equals it. Example: target
     * "list" with controls "list" and "btn" gives false; with no controls it gives true; an empty
     * target gives false.
     */
    private boolean needSwitchToNewView(FunctionInfo functionInfo) {
        String target = functionInfo.getTarget();
        if (null == target || "".equals(target)) {// 跳转的目标页面为空
            return false;
        }

        List<ControlInfo> controlList = functionInfo.getControls();
        if (null == controlList || controlList.size() == 0) {// 子页面中控件为空
            return true;
        }

        for (ControlInfo ctl : controlList) {// 子页面中控件不包含此跳转目标
            String name = ctl.getName();
            if (target.equals(name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * NONE hides the button. Any other type shows it and reapplies the top entry list whenever the
     * info stack is non-empty, even when the current type is SINGLE or HOT.
     */
    public void restoreCommitBtnStatus() {
        if (currSubmitBtnType == SubmitButtonType.NONE) {
            tvCommit.setVisibility(View.INVISIBLE);
        } else {
            tvCommit.setVisibility(View.VISIBLE);
            if (!submitInfoListStack.isEmpty()) {
                final List<SubmitInfoEx> list = submitInfoListStack.peek();
                setRightButtonMultiple(list);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (headerClickListener == null) {
            return;
        }

        if (v.hashCode() == btnBack.hashCode()) {
            // 返回按钮时间处理
            back(BackType.NONE);
        } else if (v.hashCode() == tvCommit.hashCode()) {
            // 点击顶部按钮的事件处理
            if (isQuickClick()) {// 快速点击事件处理
                if (Config.DEBUG) {
                    // 如果是快速点击，则提示"亲，点得太快了哦"
                    WepiToastUtil.showShort(context, "亲，您点得太快了哦");
                }

                return;
            }

            // The time is stored only for accepted clicks, so the throttle counts from the last
            // click that was handled.
            lastClickTime = System.currentTimeMillis();

            // 如果当前提交按钮类型为单个按钮
            if (currSubmitBtnType == SubmitButtonType.SINGLE) {
                // A single commit button shows the progress dialog and commits with an empty
                // action string.
                SimpleProgressDialog.show(this.getContext());
                headerClickListener.onCommit("");
                return;
            } else if (currSubmitBtnType == SubmitButtonType.HOT) {
                headerClickListener.onHotClick();
                return;
            }

            // 如果当前提交按钮为多个按钮
            if (submitInfoListStack.isEmpty()) {
                // Any type other than SINGLE or HOT reaches this point; with no entry list
                // stacked, the user only sees a toast.
                this.context.showToastShort("操作没配置");
            } else {
                // Holds the same SubmitInfoEx objects in the same order, so a menu position in
                // itemClick indexes the stacked list directly.
                List<SubmitInfo> submitInfoList = new ArrayList<SubmitInfo>();
                List<SubmitInfoEx> submitInfoExList = submitInfoListStack.peek();
                submitInfoList.addAll(submitInfoExList);

                // One entry is marked selected and committed at once, without the progress dialog.
                // An empty list goes to the else branch and opens a menu with no items.
                if (submitInfoList.size() == 1) {
                    SubmitInfoEx sie = submitInfoExList.get(0);
                    sie.setSelected(true);
                    String action = sie.getAction();
                    headerClickListener.onCommit(action);
                } else {// 长度大于1
                    headMenuPop = new ESHeadMenuPop(this.getContext(), submitInfoList, itemClick);
                    headMenuPop.showAtLocation(this);
                }
            }
        }
    }

    /**
     * 清空栈中的部分数据
     */
    public void clearStackInfo() {
        // Both stacks are created with the object, and currSubmitBtnType keeps its value after the
        // clear.
        if (null != submitBtnTypeListStack) {
            submitBtnTypeListStack.clear();
        }
        if (null != submitInfoListStack) {
            submitInfoListStack.clear();
        }
    }

    /**
     * 返回事件类型
     * 
     */
    public enum BackType {
        /**
         * NONE is passed by the back button; only RESPONSE lets back fall through to tryBack.
         */
        NONE, RESPONSE
    }

    /**
     * 提交按钮类型 1、NONE 表示没有提交按钮 2、SINGLE 表示只有确定按钮的提交 3、MULTIPLE 表示多个按钮的提交
     * 
     */
    public enum SubmitButtonType {
        /**
         * HOT sends commit clicks to onHotClick instead of committing.
         */
        NONE, SINGLE, MULTIPLE, HOT
    }

    /**
     * Uses the same quick-click throttle as onClick. It clears the selection flag on every entry
     * of the top list, marks the chosen one and commits its action. If the info stack is empty, it
     * commits an empty action.
     */
    private ESHeadMenuPop.OnHeadMenuItemClick itemClick = new ESHeadMenuPop.OnHeadMenuItemClick() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isQuickClick()) {// 快速点击事件处理
                if (Config.DEBUG) {
                    // 如果是快速点击，则提示"亲，点得太快了哦"
                    WepiToastUtil.showShort(context, "亲，您点得太快了哦");
                }

                return;
            }

            lastClickTime = System.currentTimeMillis();

            // 显示progressDialog
            SimpleProgressDialog.show(HeaderView.this.getContext());

            String action = "";
            if (!submitInfoListStack.isEmpty()) {
                final List<SubmitInfoEx> submitInfoList = submitInfoListStack.peek();

                for (SubmitInfoEx obj : submitInfoList) {
                    obj.setSelected(false);
                }

                SubmitInfoEx sie = submitInfoList.get(position);
                action = sie.getAction();
                sie.setSelected(true);
            }
            headerClickListener.onCommit(action);

        }
    };

    /**
     * hide soft keyboard
     */
    protected void hideSoftkeyboard() {
        // Hides the keyboard for whichever view has focus; does nothing when no view is focused.
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
