/*
 * Lists share-enterprise contacts in a ListView, with separate layouts for the empty and failed
 * states. initView binds the views, registers the item listener, then requests the list with
 * service code 610001. The request asks for "db" when the logged-in user id matches the id saved
 * under "loadShareEnterpriseUser" after the last successful load, and "network" otherwise. On
 * success the list goes to a ShareEnterpriseAdapter and the id is saved. swithUI shows the list,
 * failure or empty view according to the result code.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ShareContactsModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.List;

/**
 * 描述：适配分享的申请分享人员的控制器
 * 包名：cn.mellerex.wepi.mclient.controller.shareaddresslist
 * 完整类名为：cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareUserFragment
 */

public class ShareUserFragment extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView scDataListLv;
    private LinearLayout scNotDataLlyt;
    private LinearLayout scFailDataLlyt;
    private ShareEnterpriseAdapter adapter;
    private List<ShareContactsModel> mDataSource;
    private String tag = "ShareAddressListActivity----sampleUser";
    /**
     * Logged-in user id, read in initData and saved after a successful load so the next load can
     * use the local copy.
     */
    private String userId = "";


    @Override
    public void initView() {
        setContentView(R.layout.activity_share_addresslist);
        initUI();
        initListener();
        initData();
    }

    private void initUI() {
        scDataListLv = (ListView) findViewById(R.id.sc_data_list_lv);
        scNotDataLlyt = (LinearLayout) findViewById(R.id.sc_not_data_llyt);
        scFailDataLlyt = (LinearLayout) findViewById(R.id.sc_fail_data_llyt);
    }

    private void initListener() {
        scDataListLv.setOnItemClickListener(this);
    }

    private void initData() {
        SimpleProgressDialog.show(this);
        String lastLoadUserId = getSp().getString("loadShareEnterpriseUser", "");
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        // For example, if the user whose list was last loaded logs in again the method is "db"; a
        // different user, or no saved id (""), is sent "network" unless the ids happen to match.
        String loadDataMethod = userId.equals(lastLoadUserId) ? "db" : "network";
        Request req = new Request();
        req.setServiceCode(610001);
        req.setExtend(SPConfig.LOG_USER_ID, userId);
        req.setExtend("SE_LOAD_DATA_METHOD", loadDataMethod);
        asyncMessage(req, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                // The dialog shown at the start of initData is closed here, as the task begins.
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                // Data is accepted only when the result code equals Config.WEPI_HTTP_STATUS. The
                // adapter is created on the first load and reused afterwards by swapping its data
                // source.
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    List<ShareContactsModel> list = (List<ShareContactsModel>) resp.getResultList();
                    if (adapter == null) {
                        adapter = new ShareEnterpriseAdapter(ShareUserFragment.this, list);
                        scDataListLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setDataSource(list);
                        adapter.notifyDataSetChanged();
                    }
                    mDataSource = list;
                    // Saving the id only after success means a failed load is retried from the
                    // network next time.
                    getSp().setString("loadShareEnterpriseUser", userId);
                }
                // A null response shows the failure view.
                swithUI(resp != null ? resp.getResultCode() : 1);

            }

            @Override
            public void onError(Exception result) {

            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(req);
            }
        });
    }

    /**
     * All three views are hidden first so exactly one is shown: 0 shows the list, 1 the failure
     * view and 2 the empty view. Any other code leaves all three hidden.
     */
    private void swithUI(int resultCode) {
        scDataListLv.setVisibility(View.GONE);
        scNotDataLlyt.setVisibility(View.GONE);
        scFailDataLlyt.setVisibility(View.GONE);

        if (resultCode == 0) {
// 有数据
            scDataListLv.setVisibility(View.VISIBLE);
        } else if (1 == resultCode) {
            scFailDataLlyt.setVisibility(View.VISIBLE);
        } else if (2 == resultCode) {
            scNotDataLlyt.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both checks guard against tapping before data arrives or hitting a null entry.
        if (mDataSource != null && mDataSource.size() > 0) {
            if (mDataSource.get(position) != null) {
            }
        }
    }

}
