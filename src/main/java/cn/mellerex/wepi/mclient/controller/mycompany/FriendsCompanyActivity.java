/*
 * Finds the companies that the user's phone contacts belong to, lists them with check boxes, and
 * sends a request to join the ones the user ticks. When the screen starts, initData shows a
 * searching animation, wires up FriendsCompanyAdapter and calls reqLoadFriendsCompany. That
 * request sends the user's mobile number, a hashed password and every contact account, and
 * setDataSourceData shows the returned list. Selection is stored in each SearchFriendsModel's
 * isSelect flag. Both a row click and the adapter's Change callback flip it on the same list,
 * which is handed back to the adapter. The join button then collects the selected companyIds and
 * passes them to reqJoinCompany, whose reply is shown as a toast by handlerResult.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.AddEntVo;
import cn.mellerex.wepi.mclient.model.vo.FriendsCompanyModel;
import cn.mellerex.wepi.mclient.model.vo.SearchFriendsModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ListViewUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找圈友企业
 */
public class FriendsCompanyActivity extends BaseActivity implements FriendsCompanyAdapter.CBCheckedChangeListener{

    @SuppressWarnings("unused")
    private static final String TAG = FriendsCompanyActivity.class.getSimpleName();
    @ViewInject(R.id.bt_join_company)
    private Button bt_join_company;
    @ViewInject(R.id.lv_friends)
    private ListView lv_friends;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.ll_show_company)
    private LinearLayout ll_show_company;
    @ViewInject(R.id.ll_searching)
    private LinearLayout ll_searching;
    @ViewInject(R.id.iv_searching)
    private ImageView iv_searching;
    /**
     * These are the models shown in the list, and their isSelect flags are the only record of what
     * is selected. The same list object is passed to the adapter through changeDataSource.
     */
    private List<SearchFriendsModel> dataSource;
    private AnimationDrawable animSearching;
    private FriendsCompanyAdapter friendsCompanyAdapter;
    /**
     * Shown when loading fails or the response carries a non-success code; hidden again once a
     * successful load arrives.
     */
    @ViewInject(R.id.fc_network_error_view)
    private LinearLayout networkErrorView;
    /**
     * Both this field and mBtnRefreshSearch are bound to the same view id. Only this one gets a
     * click listener here.
     */
    @ViewInject(R.id.fc_search_refresh)
    private TextView refreshBtnView;
    @ViewInject(R.id.fc_search_refresh)
    private Button mBtnRefreshSearch;

    @Override
    public void initView() {
        setContentView(R.layout.activity_search_company);
        ViewUtils.inject(this);
        initTitle();
        initData();
    }

    private void initTitle() {
        setActionBarTitle(R.string.company_search);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ll_show_company.setVisibility(View.GONE);
        // The cast requires the image view's background in the layout to be an animation drawable.
        animSearching = (AnimationDrawable) iv_searching.getBackground();
        animSearching.start();
        // The activity registers itself as the check-box listener, so toggles in a row come back
        // through Change.
        friendsCompanyAdapter = new FriendsCompanyAdapter(this);
        friendsCompanyAdapter.setCBCheckedChangeListener(this);
        lv_friends.setAdapter(friendsCompanyAdapter);
        // Starts out empty, so Change and the row-click handler have nothing to act on until a
        // load returns rows.
        dataSource = new ArrayList<SearchFriendsModel>();
        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A row click toggles the same flag as the row's check box does. The rebind then
                // updates the check box without calling back into Change.
                dataSource.get(position).isSelect = !dataSource.get(position).isSelect;
                friendsCompanyAdapter.changeDataSource(dataSource);
                friendsCompanyAdapter.notifyDataSetChanged();
            }
        });
        refreshBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry simply reruns the load. The searching indicator is not shown again.
                reqLoadFriendsCompany();
            }
        });
        reqLoadFriendsCompany();
    }


    /**
     * 获取企业数据后的处理
     * @param dataSourceData 返回的企业数据
     */
    private void setDataSourceData(List<SearchFriendsModel> dataSourceData) {
        // A null list comes from a successful reply that had no result list. The list is then
        // hidden, the tip shows a count of 0, and the result area keeps whatever visibility it
        // already had.
        if (dataSourceData == null) {// 未找到好友所属企业
            lv_friends.setVisibility(View.GONE);
            tv_tips.setText(tv_tips.getText().toString().replace("#", "0"));
            bt_join_company.setBackgroundResource(R.drawable.btn_grey_96_default);
        } else {
            if(dataSourceData.size() == 0){
                // The join button is greyed for an empty result only as a visual cue.
                // onClickAddBtn still checks for a selection.
                bt_join_company.setBackgroundResource(R.drawable.btn_grey_96_default);
            }else{
                bt_join_company.setBackgroundResource(R.drawable.btn_blue_90_selector);
            }
            ll_show_company.setVisibility(View.VISIBLE);
            lv_friends.setVisibility(View.VISIBLE);
            dataSource = dataSourceData;
            int count = dataSource.size();
            // The count replaces the "#" placeholder in the tip's current text; for example, three
            // companies turn "#" into "3".
            tv_tips.setText(tv_tips.getText().toString().replace("#", String.valueOf(count)));
            friendsCompanyAdapter.changeDataSource(dataSource);
            friendsCompanyAdapter.notifyDataSetChanged();
            // This runs after notifyDataSetChanged, so the height calculation works on the new
            // rows.
            ListViewUtils.setListViewHeightBasedOnChildren(this, lv_friends);
        }
    }

    /**
     * 加载企业信息
     * <p>
     * 手机号取自本地通讯录
     * </p>
     */
    private void reqLoadFriendsCompany() {
        Request request = new Request();
        // The service code selects the search for contacts' companies.
        request.setServiceCode(640057);

        String userMobile = getSp().getString(SPConfig.LOG_USER_NAME, "");
        String pwd = getSp().getString("USER_PASSWORD_KEY", "");
        // The stored plain password is sent as its MD5 digest in lower case. A missing password
        // becomes "", and that empty string is hashed as well.
        pwd = MD5.digestByMd5(pwd.toString().getBytes()).toLowerCase();
        List<String> mobileList = new ArrayList<>();
        UserDao userDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        List<UserModel> mReadList = userDao.QueryAllData("L","FIRST_CHAR","ACCOUNT",null,false);
        // If the contact query returns null, the request goes out with an empty mobile list
        // instead of failing.
        if (mReadList != null) {
            for (int i=0; i<mReadList.size();i++){
                mobileList.add(mReadList.get(i).getAccount());
            }
        }
        FriendsCompanyModel model = new FriendsCompanyModel();
        model.setUserMobile(userMobile);
        model.setPwd(pwd);
        model.setMobile(mobileList);

        request.putParam(model);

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
                Response resp = (Response) result;
                // Any non-success reply, whether null or carrying an error code, shows the
                // network-error view. A toast is added only when a response object exists.
                if (null != resp && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    networkErrorView.setVisibility(View.GONE);
                    List<SearchFriendsModel> dataSourceData = (List<SearchFriendsModel>) resp.getResultList();
                    if (null != dataSourceData) {
                        setDataSourceData(dataSourceData);
                    } else {
                        setDataSourceData(null);
                    }
                } else {
                    if (null != resp) {
                        WepiToastUtil.showLong(FriendsCompanyActivity.this, getErrorMsg(FriendsCompanyActivity.this, resp.getResultCode()));
                    }
                    networkErrorView.setVisibility(View.VISIBLE);
                }
                // The searching indicator is hidden on every completion path, including onError
                // below.
                ll_searching.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception result) {

                networkErrorView.setVisibility(View.VISIBLE);
                ll_searching.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 点击加入企业按钮
     */
    private void onClickAddBtn() {
        // Reads the adapter's own list instead of the activity's field. The list is raw, so each
        // element is cast to SearchFriendsModel.
        List  dataSource = friendsCompanyAdapter.getDataSource();
        List<String> companyIdList = new ArrayList<String>();
        if (dataSource != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                if (((SearchFriendsModel)dataSource.get(i)).isSelect) {
                    companyIdList.add(((SearchFriendsModel)dataSource.get(i)).companyId);
                }
            }
        }
        // The join request is sent only when at least one company is ticked; otherwise the user is
        // asked to choose one.
        if (companyIdList.size() > 0) {
            reqJoinCompany(companyIdList);
        } else {
            WepiToastUtil.showShort(FriendsCompanyActivity.this, getString(R.string.company_select_company));
        }

    }

    /**
     * 加入企业
     * @param companyIdList 企业Id
     */
    private void reqJoinCompany(List<String> companyIdList) {

        Request request = new Request();
        // The service code selects the join-company operation, sent with the user id and every
        // selected company id.
        request.setServiceCode(260022);

        AddEntVo addEntVo = new AddEntVo();
        addEntVo.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        addEntVo.setCompanyIds(companyIdList);

        request.putParam(addEntVo);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                // Unlike the load request, this one shows the progress dialog from onPreExecute.
                SimpleProgressDialog.show(FriendsCompanyActivity.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (null != resp) {
                    // Every non-null response goes to handlerResult, whatever its code, so both
                    // success and failure produce a toast. A null response only closes the dialog.
                    handlerResult(resp);
                }
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showLong(FriendsCompanyActivity.this, getString(R.string.apply_fail));
            }
        });

    }

    /**
     * 申请加入企业后的结果处理
     */
    private void handlerResult(Response result) {
        // The message falls back in three steps: the server's "msg" extension, then the error text
        // mapped from the result code, then the generic apply_fail string. Each step is used only
        // when the one before it is an empty string.
        String msg = result.getExtend().getProperty("msg", "");
        if ("".equalsIgnoreCase(msg)) {
            msg = getErrorMsg(FriendsCompanyActivity.this, result.getResultCode());
            if ("".equalsIgnoreCase(msg)) {
                msg = getString(R.string.apply_fail);
            }
        }
        WepiToastUtil.showLong(FriendsCompanyActivity.this, msg);
    }

    /**
     * 点击事件处理
     *
     * @param v view
     */
    @OnClick(value = {R.id.bt_join_company})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.bt_join_company:
                onClickAddBtn();
                break;
        }
    }

    @Override
    public void Change(int position, boolean isChecked) {
        // This is called from the adapter's check-box listener. The position indexes the
        // activity's list, which must be the same list the adapter is displaying.
        dataSource.get(position).isSelect = isChecked;
        friendsCompanyAdapter.changeDataSource(dataSource);
        friendsCompanyAdapter.notifyDataSetChanged();
    }
}
