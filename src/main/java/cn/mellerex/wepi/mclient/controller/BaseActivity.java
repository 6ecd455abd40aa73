/*
 * Base for the app's screens, built around a fixed order: onCreate enables the up arrow and custom
 * bar view, then runs initView and then initLogicService. Every setContentView variant re-injects
 * @ViewInject fields. The right-hand title bar buttons live in one lazily inflated custom view,
 * which each button setter reinstalls. While resumed, the screen listens for the forced-offline
 * message and then runs the same teardown that exit runs after informing the server: it clears
 * login state, logs out of IM, stops the heartbeat service and restarts at the login screen.
 * Contact picker results are dispatched to listeners keyed by request code.
 */
package cn.mellerex.wepi.mclient.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evsario.im.common.CCPAppManager;
import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.IntentConfig;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.AbPopupWindow;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.framework.controller.LogicController;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.LoginoutModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 所有界面的基类
 * <p>
 * onCreate 依次调用 initView（子类在其中 setContentView）与 initLogicService。<br>
 * 标题栏：标题、左上角返回（可由 OnActionBarBackListener 接管）、右侧文字/图片/下拉按钮。<br>
 * setContentView 之后给带 @ViewInject 的字段注入对应的 View。<br>
 * 服务调用：asyncMessage 在后台线程执行回调，requestMessage 经 ServiceFacade 同步调用服务。<br>
 * 消息：作为 LogicController 由 MessageObservable 通知（子类自行 attach/detach），
 * handleMessage 转到主线程的 handleMessageOnUi。
 */
public abstract class BaseActivity extends AppCompatActivity implements LogicController {

    /** 左上角返回监听，为空时返回即关闭界面 */
    private OnActionBarBackListener actionBarBackListener;

    /** 联系人选择结果监听，按请求码区分 */
    private Map<Integer, OnContactSelectListener> contactSelectListeners = new HashMap<Integer, OnContactSelectListener>();

    /** 标题栏右侧按钮区域 */
    private View abButtonsView;
    /**
     * Views found inside the custom_actionbar_base layout; they stay null until
     * installActionBarButtons first runs, which is why every button method calls it before use.
     */
    private TextView leftAbBtn;
    private TextView rightAbBtn;
    private ImageView rightAbImgBtn;
    private TextView rightAbLockerBtn;
    /** 当前作为“右侧按钮”的视图（文字或图片） */
    private View currentRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true); // a custom bar set in initView (search) shows
        }
        // initView is expected to call setContentView, so the injected fields are ready before
        // initLogicService runs.
        initView();
        initLogicService();
    }

    /**
     * 初始化界面，在 onCreate 中调用
     */
    public abstract void initView();

    /**
     * 初始化服务逻辑，在 initView 之后调用
     */
    public void initLogicService() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after every inflation, so injected fields point at views of the current
        // layout.
        injectViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectViews();
    }

    /**
     * 给带 @ViewInject 的字段赋值为布局中对应 id 的 View
     */
    private void injectViews() {
        // Walks from the runtime class up to, but not including, BaseActivity, so annotated fields
        // in intermediate subclasses are filled too, and BaseActivity's own fields are never
        // scanned.
        for (Class<?> cls = getClass(); cls != null && cls != BaseActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    try {
                        field.setAccessible(true);
                        // findViewById gives null for an id missing from the layout, so such a
                        // field quietly becomes null.
                        field.set(this, findViewById(inject.id()));
                    } catch (IllegalAccessException e) {
                        MyLog.error(BaseActivity.class, "inject " + field.getName(), e);
                    }
                }
            }
        }
    }

    // ////////////////////////////// 标题栏 //////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; the event is consumed whether the listener or finish
        // handles it.
        if (item.getItemId() == android.R.id.home) {
            if (actionBarBackListener != null) {
                actionBarBackListener.onBack(item);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置左上角返回的处理，替代默认的关闭界面
     */
    public void setActionBarBackListener(OnActionBarBackListener listener) {
        this.actionBarBackListener = listener;
    }

    /**
     * 是否显示左上角返回
     */
    public void setActionBarBack(boolean isShow) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isShow);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    /**
     * 标题为格式化字符串，如 setActionBarTitle(R.string.xxx, 1)
     */
    public void setActionBarTitle(int resId, Object... formatArgs) {
        setActionBarTitle(getString(resId, formatArgs));
    }

    /**
     * 显示/隐藏标题栏
     */
    public void showActionBar(boolean isShow) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isShow) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * 隐藏标题栏（界面自带标题时使用）
     */
    public void hideTitleBar() {
        showActionBar(false);
    }

    /**
     * 右侧文字按钮，可用
     */
    public void setRightBtn(int textResId, View.OnClickListener listener) {
        setRightBtn(textResId, listener, true);
    }

    /**
     * 右侧文字按钮；textResId 为 0 时不显示按钮
     */
    public void setRightBtn(int textResId, View.OnClickListener listener, boolean enabled) {
        // A resource id of 0 becomes null text, which hides the button in the overload below.
        setRightBtn(textResId == 0 ? null : getString(textResId), listener, enabled);
    }

    /**
     * 右侧文字按钮；text 为空时不显示按钮
     */
    public void setRightBtn(String text, View.OnClickListener listener, boolean enabled) {
        // The text button and the image button are exclusive, and this also hides the extra left
        // text button.
        installActionBarButtons();
        rightAbImgBtn.setVisibility(View.GONE);
        leftAbBtn.setVisibility(View.GONE);
        // Remembered so that setRightBtnVisibility acts on whichever right button was set last.
        currentRightBtn = rightAbBtn;
        rightAbBtn.setText(text);
        rightAbBtn.setOnClickListener(listener);
        rightAbBtn.setEnabled(enabled);
        rightAbBtn.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 右侧两个文字按钮（左：left_ab_btn，右：right_ab_btn）
     */
    public void setRightTwoBtn(int leftTextResId, View.OnClickListener leftListener, int rightTextResId,
            View.OnClickListener rightListener) {
        // The right button must be set first, because setRightBtn hides the left button, which is
        // then shown again below.
        setRightBtn(rightTextResId, rightListener, true);
        leftAbBtn.setText(leftTextResId);
        leftAbBtn.setOnClickListener(leftListener);
        leftAbBtn.setEnabled(true);
        leftAbBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 右侧图片按钮
     */
    public void setRightBtnImg(int drawableResId, View.OnClickListener listener) {
        installActionBarButtons();
        rightAbBtn.setVisibility(View.GONE);
        leftAbBtn.setVisibility(View.GONE);
        // Now the target of setRightBtnVisibility, in place of the text button.
        currentRightBtn = rightAbImgBtn;
        rightAbImgBtn.setImageResource(drawableResId);
        rightAbImgBtn.setOnClickListener(listener);
        rightAbImgBtn.setEnabled(true);
        rightAbImgBtn.setVisibility(View.VISIBLE);
    }

    public void setRightBtnEnabled(boolean enabled) {
        installActionBarButtons();
        rightAbBtn.setEnabled(enabled);
        // Both are switched, so the call works whichever button is currently shown.
        rightAbImgBtn.setEnabled(enabled);
    }

    public void setRightBtnVisibility(int visibility) {
        installActionBarButtons();
        // Before any right button has been set this does nothing.
        if (currentRightBtn != null) {
            currentRightBtn.setVisibility(visibility);
        }
    }

    /**
     * 右侧下拉按钮：点击后在按钮下方弹出 lockerDataList 列表，选中项交给 listener
     */
    public void setRightLockerBtn(int textResId, final List<AbPopupWindow.AbPopVo> lockerDataList,
            final PopWindowItemClickListener listener) {
        installActionBarButtons();
        rightAbLockerBtn.setText(textResId);
        rightAbLockerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click from the same list the caller passed in.
                final AbPopupWindow popWindow = new AbPopupWindow(BaseActivity.this, lockerDataList);
                popWindow.setItemClickListener(new AbPopupWindow.PopItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // The popup is handed to the listener so it can dismiss it.
                            listener.onItemClick(parent, view, position, id, popWindow);
                        }
                    }
                });
                popWindow.showAsDropDown(v);
            }
        });
        rightAbLockerBtn.setVisibility(View.VISIBLE);
    }

    public void hideRightLockerBtn(boolean isHide) {
        installActionBarButtons();
        rightAbLockerBtn.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * 隐藏/显示标题栏右侧的按钮区域
     */
    public void hideRightView(boolean isHide) {
        // Does nothing if no button method has run yet, because the area has not been inflated.
        if (abButtonsView != null) {
            abButtonsView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 把右侧按钮区域放到标题栏（子类自己设置过 CustomView 时换回）
     */
    private void installActionBarButtons() {
        // Inflated once; later calls reuse the same views, so their texts and listeners persist.
        if (abButtonsView == null) {
            abButtonsView = getLayoutInflater().inflate(R.layout.custom_actionbar_base, null);
            leftAbBtn = (TextView) abButtonsView.findViewById(R.id.left_ab_btn);
            rightAbBtn = (TextView) abButtonsView.findViewById(R.id.right_ab_btn);
            rightAbImgBtn = (ImageView) abButtonsView.findViewById(R.id.right_ab_img_btn);
            rightAbLockerBtn = (TextView) abButtonsView.findViewById(R.id.right_ab_locker_btn);
        }
        ActionBar actionBar = getSupportActionBar();
        // Reinstalls the buttons only when another custom view, such as one a subclass set in
        // initView, has replaced them.
        if (actionBar != null && actionBar.getCustomView() != abButtonsView) {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Wrap-content width, full height and right gravity keep the buttons at the right end
            // of the bar.
            actionBar.setCustomView(abButtonsView, lp);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * 弹出菜单的快捷应用：把用户的快捷应用加入 list（显示其图标与名称），返回这些应用（与加入的项顺序一致）
     */
    protected List<SubSiApp> getDataFromDB(List<AbPopupWindow.AbPopVo> list) {
        List<SubSiApp> apps = new ArrayList<SubSiApp>();
        // Queried for the stored user id, or for an empty id when none is stored.
        List<SubSiApp> subSiApps = new DatabaseOperationsSI().selectSubSiApp(getSp().getString(SPConfig.LOG_USER_ID, ""));
        if (subSiApps != null) {
            for (SubSiApp app : subSiApps) {
                AbPopupWindow.AbPopVo vo = new AbPopupWindow.AbPopVo();
                vo.setSubSipApp(app);
                // list and apps grow in step, so if list already held n items, the popup position
                // minus n is the index into apps.
                list.add(vo);
                apps.add(app);
            }
        }
        return apps;
    }

    // ////////////////////////////// Fragment //////////////////////////////

    public FragmentTransaction getFt() {
        // Each call starts a new transaction, so changes made through separate calls are committed
        // separately.
        return getSupportFragmentManager().beginTransaction();
    }

    public void addFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction ft = getFt();
        ft.add(containerViewId, fragment);
        // A plain commit, so calling this after the activity has saved its state throws.
        ft.commit();
    }

    /**
     * 显示指定 Fragment，隐藏其它已添加的 Fragment
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getFt();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // Skips null entries and the target, so every other added fragment is hidden in the
            // same transaction.
            if (f != null && f != fragment) {
                ft.hide(f);
            }
        }
        ft.show(fragment);
        ft.commit();
    }

    // ////////////////////////////// 软键盘 / 提示 //////////////////////////////

    public void hideSoftkeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token, and nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftkeyboard(EditText editText) {
        // Focus first, so that the input method attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showToastShort(String msg) {
        WepiToastUtil.showShort(this, msg);
    }

    public void showToastLong(String msg) {
        WepiToastUtil.showLong(this, msg);
    }

    // ////////////////////////////// 数据 / 服务 //////////////////////////////

    public BaseSharedPreferences getSp() {
        return BaseSharedPreferences.getInstance(this);
    }

    /**
     * 当前企业 id
     */
    public String getCompanyId() {
        return getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
    }

    /**
     * 后台执行 callBack；doInBackground 的 params[0] 为 request
     */
    public void asyncMessage(Request request, AsyncTask.TaskCallback callBack) {
        AsyncTask.getInstance().execute(callBack, request);
    }

    /**
     * 同步调用服务（须在后台线程）
     */
    public Response requestMessage(Request request) {
        return ServiceFacade.App.callService(request);
    }

    /**
     * 错误码对应的提示：先查下载的错误码表，没有时用 assets/msg.txt；查不到返回 ""
     */
    public static String getErrorMsg(Context context, int errorCode) {
        // The downloaded code table takes priority; the bundled file is read only when none is
        // available.
        Properties p = FileCacheUtil.getLocalFile(context, Config.URL_CODE_ERROR);
        if (p == null) {
            p = new Properties();
            try {
                // Read as UTF-8 through a Reader, so non-ASCII messages load correctly.
                p.load(new InputStreamReader(context.getAssets().open("msg.txt"), "UTF-8"));
            } catch (IOException e) {
                MyLog.error(BaseActivity.class, "load msg.txt", e);
                return "";
            }
        }
        // Keys are decimal codes, e.g. error 90016 looks up "90016"; a missing key gives "".
        return p.getProperty(String.valueOf(errorCode), "");
    }

    // ////////////////////////////// 消息 //////////////////////////////

    /**
     * MessageObservable 的通知（任意线程），转到主线程的 handleMessageOnUi
     */
    @Override
    public void handleMessage(final int action, final Response response) {
        // Notifications can arrive on any thread, so subclasses always handle them on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleMessageOnUi(action, response);
            }
        });
    }

    /**
     * 主线程处理消息
     */
    public void handleMessageOnUi(int action, Response response) {
    }

    /**
     * 关注的消息码，null 表示不关注
     */
    @Override
    public int[] getMessageTypes() {
        // The default subscribes to no message types; subclasses override it to list theirs.
        return null;
    }

    // ////////////////////////////// 联系人选择 //////////////////////////////

    /**
     * 设置联系人选择结果监听：以 requestCode 启动的联系人界面返回时回调
     */
    public void setContactSelectListener(int requestCode, OnContactSelectListener listener) {
        // A second listener for the same request code replaces the first; listeners stay
        // registered after use.
        contactSelectListeners.put(requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnContactSelectListener listener = contactSelectListeners.get(requestCode);
        // Cancelled results and results without data are ignored.
        if (listener != null && resultCode == Activity.RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            List<UserModel> models = (List<UserModel>) data.getSerializableExtra("CONTACT");
            if (models != null) {
                listener.onSelectedBack(models);
            }
        }
    }

    // ////////////////////////////// 账号 //////////////////////////////

    /**
     * 通知 IM 模块注销
     */
    public void logoutIM() {
        // sendBroadcastSync runs the receivers before returning, so IM logout completes before the
        // next teardown step.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(IntentConfig.EXTRA_ACTION_WEPI_LOGOUT));
    }

    /**
     * 打开与该联系人的 IM 聊天（对方的 IM 账号即其登录账号）；未登录 IM 时只记录日志
     */
    public void openChattingActivity(UserModel user) {
        // A null user skips the call; otherwise a false result from startChattingAction is only
        // logged.
        if (user == null || !CCPAppManager.startChattingAction(this, user.getAccount(), user.getRealname())) {
            MyLog.warn(getClass(), "IM chatting is not available");
        }
    }

    /**
     * 退出登录：通知服务器（420），清除登录信息，注销 IM，停止长连接，回到登录界面
     */
    public void exit() {
        Request request = new Request();
        // Service code 420001 is the logout call sent to the server.
        request.setServiceCode(420001);
        LoginoutModel requestModel = new LoginoutModel();
        requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        request.putParam(requestModel);
        // The request goes into the task and comes back as params[0] in doInBackground.
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                // Local logout proceeds whether the server call succeeded or failed.
                clearLoginAndGoLogin();
            }

            @Override
            public void onError(Exception result) {
                clearLoginAndGoLogin();
            }
        });
    }

    private void clearLoginAndGoLogin() {
        // The login flag is cleared first, then the stored user info.
        getSp().setBoolean(SPConfig.USER_IF_LOGIN, false);
        BaseSharedPreferences.clearUserInfo(this);
        logoutIM();

        Intent stopIntent = new Intent(this, AndroidHeartBeatService.class);
        stopIntent.setAction(AndroidHeartBeatService.ACTION_STOP);
        // The heartbeat service receives its stop action through startService.
        startService(stopIntent);

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task, so back cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** 被迫下线（90016，账号在其他设备登录）：前台界面清除登录并回到登录界面 */
    private final LogicController offlineObserver = new LogicController() {
        @Override
        public void handleMessage(int action, Response response) {
            // Posted to the main thread, because the notification can arrive on any thread and the
            // teardown starts activities.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearLoginAndGoLogin();
                }
            });
        }

        @Override
        public int[] getMessageTypes() {
            // Listens only for the forced-offline message type.
            return new int[] { MsgTypes.BE_OFF_LINE };
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Attached only while resumed, so only the foreground screen reacts to being forced
        // offline.
        MessageObservable.getInstance().attach(offlineObserver);
    }

    @Override
    protected void onPause() {
        // Detached in onPause to balance the attach in onResume.
        MessageObservable.getInstance().detach(offlineObserver);
        super.onPause();
    }

    // ////////////////////////////// 回调接口 //////////////////////////////

    /**
     * 左上角返回监听
     */
    public interface OnActionBarBackListener {
        public void onBack(MenuItem menuItem);
    }

    /**
     * 右侧下拉按钮的选项点击
     */
    public interface PopWindowItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id, AbPopupWindow mPopWindow);
    }

    /**
     * 联系人选择返回
     */
    public interface OnContactSelectListener {
        public void onSelectedBack(List<UserModel> models);
    }
}
