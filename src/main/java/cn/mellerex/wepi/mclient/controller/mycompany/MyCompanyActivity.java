/*
 * Shows the signed-in user's current company together with two lists: the other companies the user
 * has joined and the pending join requests. Each onResume empties both list containers and starts
 * two independent async requests, one for joined companies and one for notices. Each response
 * fills its own nested ListView and sets an emptiness flag. When the second response to arrive
 * finds both lists empty, it sends the user to NoCompanyActivity and closes this screen. The
 * action-bar popup, the switch link and the company header lead to joining, creating, switching or
 * viewing a company, and switching continues in the inherited loginToChangeCompany.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.CompanyStatus;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SelectCompanyDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.my.ApplyingEntActivity;
import cn.mellerex.wepi.mclient.controller.my.CompanyInfoActivity;
import cn.mellerex.wepi.mclient.controller.my.UpdateNameAndLogoActivity;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserInfoDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;
import cn.mellerex.wepi.mclient.model.vo.MyCompanyModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.ListViewUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MyCompanyActivity extends LoginBaseActivity{

    private static final String TAG = MyCompanyActivity.class.getSimpleName();
    @ViewInject( R.id.iv_company_logo )
    private ImageView iv_company_logo;
    @ViewInject( R.id.tv_company_name )
    private TextView tv_company_name;
    @ViewInject( R.id.ll_already_join )
    private LinearLayout ll_already_join;
    @ViewInject( R.id.ll_will_join )
    private LinearLayout ll_will_join;
    /**
     * Both ListViews are created in code rather than injected, and each is re-added to its
     * container after every response. The containers must be emptied first because Android refuses
     * to add a view that already has a parent.
     */
    private ListView lv_will_join;
    private ListView lv_already_join;
    @ViewInject( R.id.ll_show_will )
    private LinearLayout ll_show_will;
    @ViewInject( R.id.ll_show_already )
    private LinearLayout ll_show_already;
    @ViewInject( R.id.ll_current_company )
    private LinearLayout ll_current_company;
    @ViewInject( R.id.tv_company_change )
    private TextView tv_company_change;

    private String companyId;
    private String userId;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    private MyCompanyAdapter alreadyAdapter;
    private MyCompanyAdapter willAdapter;
    /**
     * These flags are read across the two responses. processAlreadyData sets isAlreadyNull from
     * the full joined list, and processWillData sets isWillNull from the pending list. Whichever
     * method runs second with both true calls goToNoCompanyActivity. A failed request never
     * reaches its process method, so its flag keeps the value it had.
     */
    private boolean isAlreadyNull = false;
    private boolean isWillNull = false;
    /**
     * Set only after a successful joined-companies response; until then the add button in the
     * action bar does nothing.
     */
    private boolean loadMyCompany = false;
    /**
     * These are static, so every instance shares them and they outlive this activity.
     * alreadyListData holds a shallow copy of the full joined list, including the current company.
     * noCurrentCompanyList becomes the list passed to processAlreadyData after the current company
     * is removed from it, and it is what the switch dialog offers.
     */
    private static ArrayList<CompanyModel> alreadyListData;
    private static ArrayList<CompanyModel> noCurrentCompanyList;
    // 跳转到公司信息页面需要的数据，
    private static UserInformResult inform;


    @Override
    public void initView() {
        setContentView(R.layout.activity_my_company);
        // ViewUtils.inject must follow setContentView so the @ViewInject fields and the @OnClick
        // handler bind to views of this layout; initData then reads those fields.
        ViewUtils.inject(this);
        initTitle();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This drops any ListView added on an earlier visit before requesting again. Both requests
        // run in parallel and each shows the shared SimpleProgressDialog, which several result
        // paths below dismiss.
        ll_already_join.removeAllViews();
        ll_will_join.removeAllViews();
        reqMyCompanyData();
        reqNoticeData("0", userId);// 每次到达页面时，都要重新调用一次
    }

    private void initTitle() {
        setActionBarTitle(R.string.my_company);
        setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem menuItem) {
                MyCompanyActivity.this.finish();
            }
        });
        setRightBtnImg(R.drawable.icon_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is offered only after the joined-companies list has loaded
                // successfully on this instance.
                if (loadMyCompany) {
                    showPopWindow(MyCompanyActivity.this, findViewById(R.id.ll_main));
                }

            }
        });

    }

    /**
     * 添加企业
     */
    private void showPopWindow(Context context, View parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_popwindow, null, false);
        // The popup is focusable. A background drawable is set because on older Android a
        // PopupWindow without one does not dismiss on outside touches, even with
        // setOutsideTouchable(true).
        final PopupWindow popWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // Its id names creation, but this handler leads to SearchEntActivity. dismiss sits inside
        // the branch, so the popup stays open behind the real-name page.
        Button bt_company_create = (Button) view.findViewById(R.id.bt_company_create);
        bt_company_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The join button opens the join search only when no real-name update page was
                // started in its place. openRealNamePageIfMissing returns true when it has already
                // launched UpdateNameAndLogoActivity.
                if (!openRealNamePageIfMissing("joinCompany")) {
                    Intent searchEnt = new Intent(MyCompanyActivity.this, SearchEntActivity.class);
                    startActivity(searchEnt);
                    popWindow.dismiss();
                }
            }
        });
        // 创建单位
        Button bt_company_join = (Button) view.findViewById(R.id.bt_company_join);
        // Despite its id, this button starts CreateCompanyActivity for result with request code
        // 888, and onActivityResult closes this screen when that code returns.
        bt_company_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!openRealNamePageIfMissing("createCompany")) {
                    Intent intent = new Intent(MyCompanyActivity.this, CreateCompanyActivity.class);
                    startActivityForResult(intent, 888);
                    popWindow.dismiss();
                }
            }
        });
        // The popup is anchored with top-left gravity. x is Config.DEV_WIDTH minus the popup's
        // width and a spacing dimension; y is the action bar height plus the value from
        // SystemUtils.getActivityDisplayHeight.
        popWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, Config.DEV_WIDTH - popWindow.getWidth() -
                getResources().getDimensionPixelSize(R.dimen.dip_spacing_4), getSupportActionBar().getHeight() + SystemUtils.getActivityDisplayHeight(this));
    }

    /**
     * Returns true and launches UpdateNameAndLogoActivity, with mark passed as "modelMark", when
     * the user holds the update power and the stored real name is empty or equal to the login
     * name. Example: with IS_USERNAME_UPDATE_POWER true and both LOG_USER_NAME and
     * LOG_USER_REALNAME set to "amy", it returns true. With the power flag false, it always
     * returns false.
     */
    private boolean openRealNamePageIfMissing(String mark) {
        boolean flag = false;
        String user = getSp().getString(SPConfig.LOG_USER_NAME, "");
        String userRealName = getSp().getString("LOG_USER_REALNAME", "");
        boolean updateUser = getSp().getBoolean("IS_USERNAME_UPDATE_POWER", false);
        if (updateUser && (StringUtils.isEmpty(userRealName) || user.equals(userRealName))) {

            Intent inten = new Intent(this, UpdateNameAndLogoActivity.class);
            inten.putExtra("modelMark", mark);
            startActivity(inten);
            flag = true;
        }
        return flag;
    }

    private void initData() {
        // The same BitmapUtils and display config serve both adapters and the header logo, so
        // loading and failed loads all show pic_128_default.
        mBitmapUtils = new BitmapUtils(this);
        mDisplayConfig = new BitmapDisplayConfig();
        mDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.pic_128_default));
        mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.pic_128_default));

        isAlreadyNull = false;
        isWillNull = false;
        // The ListViews are created once per instance here, so onResume and the process methods
        // detach and re-attach the same objects.
        lv_will_join = new ListView(this);
        lv_already_join = new ListView(this);

        alreadyAdapter = new MyCompanyAdapter(this, mBitmapUtils, mDisplayConfig);
        willAdapter = new MyCompanyAdapter(this, mBitmapUtils, mDisplayConfig);
        lv_already_join.setAdapter(alreadyAdapter);
        lv_will_join.setAdapter(willAdapter);

        // Header defaults come from SharedPreferences: the stored company name (or "单位"), the
        // current companyId used to split the joined list, and the userId used for the notice
        // request and the local user-info lookup.
        tv_company_name.setText(getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "单位"));
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        UserInformResult userInformResult = UserInfoDao.getUserInofByuserId(userId);

        // A locally stored logo is shown first. A successful joined-companies response may later
        // replace it with the remote logo URL.
        if (userInformResult != null && userInformResult.getLogoData() != null) {

            Bitmap bitMap = ImageUtils.decodeSampledBitmapFromResource(userInformResult.getLogoData(), iv_company_logo.getWidth(),
                    iv_company_logo.getHeight());
            iv_company_logo.setImageBitmap(bitMap);
        }
        // 若传入了单位信息，显示其名称
        inform = (UserInformResult) getIntent().getSerializableExtra("result");
        // The passed record stays in the static inform field, and its company name overrides the
        // stored one in the header.
        if(inform!=null) {
        		tv_company_name.setText(inform.companyName);
        }
    }

    /**
     * 已加入的列表数据
     */
    private void processAlreadyData(ArrayList<CompanyModel> list) {
        // 当前的数据信息
        noCurrentCompanyList = list;

        ll_already_join.removeAllViews();
        ll_current_company.setVisibility(View.GONE);
        // isAlreadyNull is derived from the full list in alreadyListData, not from list after the
        // current company is removed. So a user whose only company is the current one, with no
        // pending requests, never gets isAlreadyNull set to true here and stays on this page
        // showing just the header.
        if (alreadyListData == null || (alreadyListData != null && alreadyListData.size() == 0)) {
            isAlreadyNull = true;
        }

        if (list != null && list.size() > 0) {
            // The current-company header is shown whenever the full joined list is non-empty.
            ll_current_company.setVisibility(View.VISIBLE);
            if (list.size() == 1) {
            }

            for (int i = 0; i < list.size(); i++) {
                // Entries matching the current companyId are removed from list in place.
                // alreadyListData is unaffected because it is a separate clone.
                if (companyId.equalsIgnoreCase(list.get(i).companyId)) {
                    // 移出当前的单位
                    list.remove(i);
                }
            }
            // 非当前账号的数据
            noCurrentCompanyList = list;
        }

        // Non-empty here means at least one joined company other than the current one, which
        // enables the list and the switch link.
        if (list != null && list.size() != 0) {
            SimpleProgressDialog.dismiss();
            isAlreadyNull = false;
            ll_show_already.setVisibility(View.VISIBLE);
            tv_company_change.setVisibility(View.VISIBLE);
            alreadyAdapter.changeDataSource(list);
            alreadyAdapter.notifyDataSetChanged();
            ListViewUtils.setListViewHeightBasedOnChildren(this, lv_already_join);
            // Each click passes the whole CompanyModel at that position in the adapter's data as
            // the "result" extra, the same key clickMethod uses for the current company.
            lv_already_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<CompanyModel> modelList = alreadyAdapter.getNewDataSource();

                    // 点击跳转到已经加入的企业
                    Intent indetail = new Intent(MyCompanyActivity.this, CompanyInfoActivity.class);
                    indetail.putExtra( "result" , modelList.get(position));
                    startActivity(indetail);

                }
            });
            ll_already_join.addView(lv_already_join);
        } else {
            SimpleProgressDialog.dismiss();
            // With no other companies, the section and the switch link are hidden. The redirect
            // fires only if the pending list has already come back empty too.
            ll_show_already.setVisibility(View.GONE);
            tv_company_change.setVisibility(View.GONE);
            if (isWillNull && isAlreadyNull) {
                goToNoCompanyActivity();
            }
        }
    }


    /**
     * 将加入的列表数据
     */
    private void processWillData(ArrayList<CompanyModel> list) {
        // Same rebuild pattern as processAlreadyData, but isWillNull depends directly on the
        // filtered pending list passed in.
        ll_will_join.removeAllViews();
        if (list != null && list.size() != 0) {
            SimpleProgressDialog.dismiss();

            isWillNull = false;
            ll_show_will.setVisibility(View.VISIBLE);
            willAdapter.changeDataSource(list);
            willAdapter.notifyDataSetChanged();
            ListViewUtils.setListViewHeightBasedOnChildren(this, lv_will_join);
            lv_will_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<CompanyModel> modelList = willAdapter.getNewDataSource();
                    // 点击跳转到等待加入的公司
                    CompanyModel pendingCompany = new CompanyModel();
                    pendingCompany.setCompanyId(modelList.get(position).companyId);
                    pendingCompany.setCompanyName(modelList.get(position).companyName);
                    pendingCompany.setCompanyLogoUrl(modelList.get(position).companyLogoUrl);
                    String requestId = modelList.get(position).requestId;

                    if (CompanyStatus.APPLY_TYPE_COMPANY_ASK_0 == modelList.get(position).applyType) {
                        Intent indetail = new Intent(MyCompanyActivity.this, CompanyInfoActivity.class);
                        indetail.putExtra( "result" , pendingCompany);
                        indetail.putExtra("SHOW_TYPE", "company_ask");
                        indetail.putExtra("requestId", requestId);
                        startActivity(indetail);
                    } else if (CompanyStatus.APPLY_TYPE_SUBMIT_1 == modelList.get(position).applyType) {
                        Intent it = new Intent(MyCompanyActivity.this, ApplyingEntActivity.class);
                        it.putExtra("apply", pendingCompany.getCompanyName());
                        startActivity(it);
                    }

                }
            });
            ll_will_join.addView(lv_will_join);
        } else {
            // The redirect here needs isAlreadyNull already true, which happens only if the
            // joined-companies response came back first with an empty list.
            ll_show_will.setVisibility(View.GONE);
            isWillNull = true;
            if (isWillNull && isAlreadyNull) {
                SimpleProgressDialog.dismiss();
                goToNoCompanyActivity();
            }
        }
    }

    /**
     * 两个列表都为空时，跳转
     */
    private void goToNoCompanyActivity() {
        Intent my_company = new Intent(this, NoCompanyActivity.class);
        startActivity(my_company);
        // finish() removes this screen, so going back from NoCompanyActivity does not return to an
        // empty company page.
        finish();
    }

    /**
     * 获取我的单位
     */
    private void reqMyCompanyData() {
        // Service 200028 is sent with the stored login name and the lower-cased MD5 digest of the
        // stored password rather than the raw password.
        Request req = new Request();
        req.setServiceCode(200028);
        String mobile = getSp().getString("USER_NAME_KEY", "");
        String pwd = getSp().getString("USER_PASSWORD_KEY", "");
        pwd = MD5.digestByMd5(pwd.toString().getBytes()).toLowerCase();
        MyCompanyModel model = new MyCompanyModel(mobile, pwd);
        req.putParam(model);
        asyncMessage(req, new AsyncTask.TaskCallback() {
            @Override
            public Object doInBackground(Object... params) {
                // The blocking request runs in doInBackground; the other callbacks update views
                // and the progress dialog.
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(MyCompanyActivity.this, true);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    ArrayList<CompanyModel> list = (ArrayList<CompanyModel>) resp.getResultList();

                    loadMyCompany = true;

                    // The raw result is cloned before processAlreadyData removes the current
                    // company from list, so alreadyListData keeps the full set. The logo lookup
                    // needs that full set because it searches for the current company. The clone
                    // is shallow, so both lists share the same CompanyModel objects.
                    alreadyListData = (ArrayList<CompanyModel>) list.clone();
                    setCompanyLogoOrSelectCompany(alreadyListData);
                    processAlreadyData(list);
                } else {
                    SimpleProgressDialog.dismiss();
                    // Fallback text used when no response came back at all; with a response, the
                    // result code is mapped through getErrorMsg.
                    String errorInfo = "获取用户企业失败，请点击登录重新获取！";
                    if (resp != null) {
                        errorInfo = getErrorMsg(MyCompanyActivity.this, resp.getResultCode());
                    }
                    WepiToastUtil.showLong(MyCompanyActivity.this, errorInfo);

                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }
        });
    }

    /**
     * 设置公司logo
     */
    private void setCompanyLogoOrSelectCompany(final ArrayList<CompanyModel> list) {
        // Searches the full joined list for the current companyId and, if that entry has a
        // non-empty logo URL, loads it into the header. If the list is non-empty but lacks the
        // current company, a non-cancelable select dialog over alreadyListData makes the user pick
        // one; a null or empty list does nothing. Example: companyId "c9" with list ids "c1" and
        // "c2" opens the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() != 0) {
                    boolean result = true;

                    for (int i = 0; i < list.size(); i++) {
                        if (companyId != null && companyId.equalsIgnoreCase(list.get(i).companyId)) {
                            result = false;
                            if (!StringUtils.isEmpty(list.get(i).companyLogoUrl)) {
                                mBitmapUtils.display(iv_company_logo, list.get(i).companyLogoUrl, mDisplayConfig);
                            }

                        }
                    }
                    if (result) {
                        // 当前单位不在列表中，弹出选择单位
                        changeCompany(alreadyListData, false);
                    }
                }
            }
        });
    }

    /**
     * 获取我的待申请单位
     */
    public void reqNoticeData(String time, final String userId) {
        // Service 290002 takes the user id and a time value; onResume passes "0".
        Request req = new Request();
        req.setServiceCode(290002);
        EntNoticeModel model = new EntNoticeModel(userId, time);
        req.putParam(model);
        asyncMessage(req, new AsyncTask.TaskCallback() {
            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(MyCompanyActivity.this, true);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    List<EntNoticeModel> list = (List<EntNoticeModel>) resp.getResultList();
                    ArrayList<CompanyModel> pendingList = new ArrayList<CompanyModel>();
                    for (int i = 0; i < list.size(); i++) {
                        // Only notices whose status equals PENDING and whose userId equals this
                        // user's, both compared ignoring case, become CompanyModel rows. applyType
                        // and requestId are copied so the click handler can route each row. Here
                        // userId is the parameter, which shadows the field.
                        if (CompanyStatus.PENDING.equalsIgnoreCase(list.get(i).getStatus()) && userId.equalsIgnoreCase(list.get(i).getUserId())) {
                            CompanyModel companyModel = new CompanyModel();
                            companyModel.companyId = list.get(i).getCompanyId();
                            companyModel.companyName = list.get(i).getCompanyName();
                            companyModel.applyType = list.get(i).getApplyType();
                            companyModel.companyLogoUrl = list.get(i).getCompanyLogoUrl();
                            companyModel.requestId = list.get(i).getRequestId();
                            pendingList.add(companyModel);
                        }

                    }
                    processWillData(pendingList);
                } else if (resp != null) {
                    WepiToastUtil.showShort(MyCompanyActivity.this, getErrorMsg(MyCompanyActivity.this, resp.getResultCode()));
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();

            }
        });
    }

    /**
     * 选择公司
     */

    private void changeCompany(final ArrayList<CompanyModel> companyList, final boolean isCancelable) {
        // isCancelable is false when the dialog is forced by a missing current company and true
        // when it comes from the switch link.
        if (companyList != null && companyList.size() > 0) {
            SelectCompanyDialog.getInstance().showSelectCompanyDialog(this, isCancelable, companyList, new SelectCompanyDialog.WepiDialogClickListener() {
                @Override
                public void onClick(View v, int position, String id) {
                    SimpleProgressDialog.show(MyCompanyActivity.this, true);
                    // 清除保存的一些数据
                    CompanyChangeUtil.clearCompanySharedPreferences(id);
                    // 保存选中的单位
                    CompanyDao companyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);

                    cn.mellerex.wepi.mclient.model.db.CompanyModel dbCompany = new cn.mellerex.wepi.mclient.model.db.CompanyModel();
                    dbCompany.setOrgId(id);
                    // The name lookup compares companyId ignoring case and falls back to an empty
                    // name when the chosen id is not in companyList.
                    String companyName = "";
                    for (CompanyModel companyModel : companyList) {
                        if (id.equalsIgnoreCase(companyModel.companyId)) {
                            companyName = companyModel.companyName;
                            break;
                        }

                    }
                    dbCompany.setOrgName(companyName);
                    companyDao.addEnterpriseInform(dbCompany, true);
                    // The switch itself continues in the inherited loginToChangeCompany with the
                    // chosen id.
                    loginToChangeCompany(id);

                }
            });
        } else {
            // Reached from the switch link when noCurrentCompanyList is null or empty, for example
            // before the joined-companies response has arrived.
            WepiToastUtil.showShort(this, getString(R.string.company_no_change));
        }

    }

    /**
     * HeartBeat改变的Activity改变Action
     */
    private void changeHeartbeat(Context packageContext, String action) {
        // Sends action to AndroidHeartBeatService through startService with an explicit intent.
        Intent changeIntent = new Intent(packageContext, AndroidHeartBeatService.class);
        changeIntent.setAction(action);
        startService(changeIntent);
    }

    @Override
    protected void onLoginSuccess(String account, String userId, String companyId) {
        super.onLoginSuccess(account, userId, companyId);
        // After the base handling, the per-user "TOGETHER-lastTime" value is reset to 0.
        getSp().setLongByUserId(userId, "TOGETHER-lastTime", 0L);
    }

    @OnClick({R.id.tv_company_name, R.id.tv_company_change, R.id.iv_company_logo })
    public void clickMethod(View view) {
        // Tapping the name or the logo opens CompanyInfoActivity for the current company, using
        // the server record from alreadyListData when one matches.
        switch (view.getId()) {
            case R.id.tv_company_name:
            case R.id.iv_company_logo:
                // 点击跳转到已经加入的企业
                Intent indetail = new Intent(MyCompanyActivity.this, CompanyInfoActivity.class);
                CompanyModel currentCompany = null;
                // 在已加入的单位中查找当前单位
                if (alreadyListData != null) {
                    for (int i = 0; i < alreadyListData.size(); i++) {
                        if (companyId.equalsIgnoreCase(alreadyListData.get(i).companyId)) {
                            currentCompany = alreadyListData.get(i);
                            break;
                        }
                    }
                }
                // 未找到
                if (currentCompany == null) {
                    // This fallback is built from SharedPreferences and also refreshes companyId
                    // from storage. It applies when no list has loaded yet or the current company
                    // is missing from it.
                    currentCompany = new CompanyModel();
                    companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                    currentCompany.companyId = companyId;
                    currentCompany.companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "单位");
                    currentCompany.companyLogoUrl = getSp().getString(SPConfig.LOG_USER_COMPANY_LOGO_URL, "");
                    currentCompany.companyStatus = getSp().getString("COMPANY_STATUS", "");
                    
                }
				indetail.putExtra( "result" , currentCompany);

                startActivity(indetail);
                break;
            case R.id.tv_company_change:
                // Offers only companies other than the current one, and this dialog can be
                // dismissed.
                changeCompany(noCurrentCompanyList, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 888 comes only from the create-company button, and this screen closes
            // whatever result it returns.
            case 888:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish() without super.onBackPressed(), so the system back key behaves like the
        // action-bar back listener set in initTitle.
        finish();
    }
}
