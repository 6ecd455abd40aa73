/*
 * Builds a form control for picking people: a title, a text field showing the chosen people's real
 * names, and an add button that opens ContactActivity. The list of selected UserModel objects is
 * the shared state. The contact screen's result comes back through a listener that SiMainActivity
 * keys by the name field's view id; it replaces the list, and combinPersons redraws the names.
 * getValue turns the same list into comma-separated user ids. init parses the Config before
 * building views, because the hint, preselection of the current user and single-select mode depend
 * on it. The host context must be a SiMainActivity.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 人员选择控件
 */
public class ESPersonPickerBox extends LinearLayout implements ESBaseInterface {
    private TextView titleView;
    private ImageView addBtn;
    private TextView personView;
    /**
     * Holds the selection; it is handed to the contact request as the preselection and read by
     * getValue.
     */
    private List<UserModel> empPersonenList = new ArrayList<UserModel>();
    private Activity caller;
    private Config config;
    private Context context;
    /**
     * Time of the last accepted add-button click, in milliseconds; 0 means no click has been
     * accepted yet.
     */
    private long lastClickTime = 0l;

    /**
     * 是否是快速点击
     */
    private boolean isQuickClick() {
        // A click counts as too quick when it comes less than TIME_QUICK_CLICK ms after the last
        // accepted click; rejected clicks do not update lastClickTime.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < cn.mellerex.wepi.mclient.constant.Config.TIME_QUICK_CLICK) {
            return true;
        }
        return false;
    }

    public ESPersonPickerBox(Context context, AttributeSet attrs, ControlInfo controlInfo) {
        super(context, attrs);
        init(context, controlInfo);
        setTag(controlInfo);
        this.context = context;
    }

    public ESPersonPickerBox(Context context, ControlInfo controlInfo) {
        super(context);
        init(context, controlInfo);
        setTag(controlInfo);
        this.context = context;
    }

    @Override
    public void init(Context context, ControlInfo controlInfo) {

        // The cast requires an Activity context; caller is later used to hide the soft keyboard.
        caller = (Activity) context;
        parseConfig(controlInfo.getConfig());
        setOrientation(LinearLayout.HORIZONTAL);
        int padding = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
        setPadding(padding, padding, padding, padding);
        parseConfig(controlInfo.getConfig());
        ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                0.78f);

        ViewGroup.LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                0.22f);

        titleView = new ESTextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
        titleView.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
        addView(titleView, layoutParams);

        RelativeLayout relLayout = new RelativeLayout(context);
        addView(relLayout, layoutParams2);

        addBtn = new ImageView(context);
        // Id 1 is the anchor for personView's LEFT_OF rule below.
        addBtn.setId(1);
        addBtn.setImageResource(R.drawable.btn_si_add_select);
        addBtn.setAdjustViewBounds(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relLayout.addView(addBtn, params);

        personView = new ESTextView(context);
        // This random id in [0, 10000) serves as the request code for startActivityForResult and
        // as the key for the selection listener, which ties the contact result back to this
        // control.
        personView.setId(new Random().nextInt(10000));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.LEFT_OF, 1);
        params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relLayout.addView(personView, params1);
        personView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        personView.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));

        // 设置控件的宽度（占满）
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params2);

        setGravity(Gravity.CENTER_VERTICAL);

        setTitleText(controlInfo.getTitle());
        setPersonHint(config.tips);

        // isSelectMe defaults to true, so unless the config says "false" the logged-in user, read
        // from shared preferences, is preselected and shown.
        if (config.isSelectMe) {
            String userName = BaseSharedPreferences.getInstance(context).getString("LOG_USER_REALNAME", "");
            String userId = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_ID, "");
            UserModel employee = new UserModel();
            employee.setRealname(userName);
            employee.setUserId(userId);

            empPersonenList.add(employee);
            setPersons(userName);
        }

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuickClick()) {
                    if (cn.mellerex.wepi.mclient.constant.Config.DEBUG) {
                        WepiToastUtil.showShort(context, "亲，您点得太快了哦");
                    }
                    return;
                }
                // The stamp is set before opening the contact screen, so a second tap inside the
                // quick-click window is ignored.
                lastClickTime = System.currentTimeMillis();
                hideSoftkeyboard();
                Intent mIntent = new Intent(context, ContactActivity.class);
                ContactRequest mRequest = new ContactRequest();
                mRequest.setSelect(true);
                mRequest.setShowUserType("E");
                // selectType "1" caps the selection at one person; both branches pass the current
                // list as the preselection.
                if ("1".equals(config.selectType)) {
                    mRequest.setmSelectCount(1);
                    mRequest.setUserList(empPersonenList);
                }
                else {
                    mRequest.setUserList(empPersonenList);
                }
                mIntent.putExtra(ContactRequest.KEY, mRequest);
                ((SiMainActivity) context).startActivityForResult(mIntent, personView.getId());
            }
        });

        personView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the names behaves like tapping the add button, including the quick-click
                // check.
                addBtn.performClick();
            }
        });

        ((SiMainActivity) context).setContactSelectListener(personView.getId(),
                new SiMainActivity.OnContactSelectListener() {

                    @Override
                    public void onSelectedBack(List<UserModel> empList) {
                        // The returned list replaces the selection entirely rather than merging
                        // with it.
                        empPersonenList.clear();
                        empPersonenList.addAll(empList);
                        combinPersons();
                    }
                });
    }

    /**
     * Joins real names with commas, so names "A" and "B" show as "A,B"; an empty list clears the
     * field so the hint shows.
     */
    private void combinPersons() {
        if (empPersonenList.size() == 0) {
            setPersons("");
        }
        else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < empPersonenList.size(); i++) {
                UserModel entity = empPersonenList.get(i);
                buffer.append(entity.getRealname());
                buffer.append(",");
            }
            if (buffer.length() != 0) {
                buffer.deleteCharAt(buffer.length() - 1);
                setPersons(buffer.toString());
            }
        }
    }

    /**
     * Null or empty input leaves the current selection untouched. When isSelectMe is set and no
     * entry matches both the stored real name and user id, the current user is appended to the
     * passed-in list itself before it is copied.
     */
    public void setEmpPersonenList(List<UserModel> employeeList) {
        if ((employeeList == null) || (employeeList.size() == 0)) {
            return;
        }
        this.empPersonenList.clear();
        String userName = BaseSharedPreferences.getInstance(context).getString("LOG_USER_REALNAME", "");
        String userId = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_ID, "");
        boolean userNull = true;
        for (UserModel entEmployee : employeeList) {
            if ((userName.equals(entEmployee.getRealname())) && (userId.equals(entEmployee.getUserId()))) {
                userNull = false;
            }
        }
        if (config.isSelectMe && userNull) {
            UserModel employee = new UserModel();
            employee.setRealname(userName);
            employee.setUserId(userId);
            employeeList.add(employee);
        }
        this.empPersonenList.addAll(employeeList);
        combinPersons();
    }

    public void setSelectedPersonList(List<String> selectedUserIdList) {

    }

    /**
     * 设置标题文字
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setPersons(String person) {
        if (personView != null) {
            personView.setText(person);
        }

    }

    public void setPersonHint(String hint) {
        if (personView != null) {
            personView.setHint(hint);
            personView.setHintTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));
        }

    }

    /**
     * Rebuilds config from defaults each call, then reads ';'-separated "name:value" pairs; pairs
     * without exactly one ':' are skipped.
     */
    @Override
    public void parseConfig(String strConfig) {
        config = new Config();

        // 配置信息为空
        if (strConfig == null || "".equals(strConfig.trim())) {
            return;
        }

        // 解析配置信息
        String[] atts = strConfig.split("\\;");
        if (atts.length == 0) {
            return;
        }

        for (String att : atts) {
            String[] nameValue = att.split("\\:");
            if (nameValue.length == 2) {
                if ("selectType".equals(nameValue[0].trim())) {
                    // 选择人员类型(0：多选（默认）、1:单选)
                    config.selectType = nameValue[1];
                }
                else if ("tips".equals(nameValue[0].trim())) {
                    // 提示显示信息
                    config.tips = nameValue[1];
                }
                else if ("isSelectMe".equals(nameValue[0].trim())) {
                    // 是否自己默认选中（true:默认选中,false:非默认选中,不设置默认true）
                    config.isSelectMe = "false".equalsIgnoreCase(nameValue[1]) ? false : true;
                }
                else if ("selectionMaxNum".equals(nameValue[0].trim())) {
                    // 可选择人数

                    if (nameValue[1].equals("") || nameValue[1].equals("0")) {
                        // For "0" the limit depends on selectType as already parsed, so it must
                        // appear earlier in the string: "selectType:1;selectionMaxNum:0" gives 1,
                        // and the reverse order gives Integer.MAX_VALUE.
                        config.selectionMaxNum = config.selectType.equals("1") ? 1 : Integer.MAX_VALUE;
                    }
                    else {
                        // A non-numeric value makes parseInt throw.
                        config.selectionMaxNum = Integer.parseInt(nameValue[1].trim());
                    }
                }
                else if ("isAbleSeletMe".equals(nameValue[0].trim())) {
                    // 是否可选自己(true:能够选自己（默认）, false:不能选自己)
                    config.isAbleSeletMe = "false".equalsIgnoreCase(nameValue[1]) ? false : true;
                }
                else if ("toastTips".equals(nameValue[0].trim())) {
                    // 当选择人数大于可选人数时的提示信息
                    config.toastTips = nameValue[1];
                }
            }
        }
    }

    /**
     * Joins user ids in list order with commas, so ids "u1" and "u2" give "u1,u2"; an empty
     * selection gives an empty string.
     */
    @Override
    public String getValue() {
        StringBuffer buffer = new StringBuffer();
        if (empPersonenList.size() != 0) {
            for (UserModel employee : empPersonenList) {
                buffer.append(employee.getUserId());
                buffer.append(",");
            }
            buffer.replace(buffer.length() - 1, buffer.length(), "");
        }
        return buffer.toString();
    }

    @Override
    public boolean isReady() {
        // The control never blocks submission, even with nobody selected.
        return true;
    }

    protected void hideSoftkeyboard() {
        // Uses the window token of the currently focused view; if nothing has focus, nothing is
        // hidden.
        View view = caller.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) caller.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Defaults used when an attribute is absent: multi-select, no hint (null), current user
     * preselected and allowed, and no limit on the number of people.
     */
    class Config {
        // 选择人员类型(0：多选（默认）、1:单选)
        public String selectType = "0";
        // 提示显示信息
        public String tips;
        // 是否自己默认选中（true:默认选中,false:非默认选中,不设置默认true）
        public boolean isSelectMe = true;
        // 可选人数
        public int selectionMaxNum = Integer.MAX_VALUE;
        // 是否可选自己(true:能够选自己（默认）, false:不能选自己)
        public boolean isAbleSeletMe = true;
        // 当选择人数大于可选人数时的提示信息
        public String toastTips = "";
    }
}
