/*
 * Hosts the shared organization browser. It reads an enterprise id from the starting intent, shows
 * a loading animation and requests that enterprise's organization list. If the list is non-empty
 * and the activity is still alive, it adds a ShareOrgUserFragment built from the same id. The
 * response's result code then picks which of the loading and failure views stays shown. A search
 * button in the title opens ShareSearchUserActivity.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ShareContactsOrgModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareOrgUserListActivity extends BaseActivity {

    // 加载主界面服务请求动画
    private AnimationDrawable mDrawable;
    private RelativeLayout souLoadingDataRlyt;
    private ImageView souLoadingIv;
    private LinearLayout souFailDataLlyt;
    private String userId = "";
    private String entId = "";
    private ShareOrgUserFragment orgUserFragment;
    private ShareUserFragment userFragment;
    private ShareContactsOrgModel orgModel;

    /**
     * Set in onDestroy; request callbacks check it through the weak reference before touching
     * views or adding the fragment.
     */
    private volatile boolean mIsDestroy = false;

    @Override
    public void initView() {
        // initUI must run before initData, because initData calls swithUI, which uses the views
        // and drawable found in initUI.
        setContentView(R.layout.activity_share_orguser_list);
        initUI();
        initTitle();
        initData();
    }

    private void initUI() {
        souLoadingDataRlyt = (RelativeLayout) findViewById(R.id.sou_loading_data_rlyt);
        souLoadingIv = (ImageView) findViewById(R.id.sou_loading_data_iv);
        souFailDataLlyt = (LinearLayout) findViewById(R.id.sou_fail_data_llyt);
        // The loading image's background must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        mDrawable = (AnimationDrawable) souLoadingIv.getBackground();
    }

    private void initTitle() {
        setTitle("企业圈子");
        setRightBtnImg(R.drawable.icon_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent i = new Intent(ShareOrgUserListActivity.this,ShareSearchUserActivity.class);
				startActivity(i);
            }
        });
    }

    private void initData() {
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        // A missing or empty extra closes the activity at once without sending any request.
        entId = getIntent().getStringExtra("SE_ENTERPEISE_ORG");

        if (StringUtils.isEmpty(entId)) {
            finish();
        } else {
            /** 初始化企业数据 */
            orgModel = new ShareContactsOrgModel();
            // One id fills orgId, parentId and companyId, so the fragment starts at the enterprise
            // level and onBack returns to this id.
            orgModel.orgId = entId;
            orgModel.parentId = entId;
            orgModel.companyId = entId;
            // Code 3 is the loading state in swithUI; it shows the loading view and starts the
            // animation.
            swithUI(3);
            loadEnterOrtData();
        }
    }

    /**
     * 请求接口
     */
    private void loadEnterOrtData() {
        Request req = new Request();
        req.setServiceCode(610002);
        // Sends the same service code and ids as the fragment's first request, but without a
        // parameter model.
        req.setExtend("orgId", entId);
        req.setExtend("shareContactsCompanyId", entId);
        req.setExtend("shareContactsParentId", entId);
        req.setExtend(SPConfig.LOG_USER_ID, userId);
        // A weak reference lets the callback tell whether the activity is gone; isLive is false
        // once the activity is collected or destroyed.
        final WeakReference<ShareOrgUserListActivity> refActivity = new WeakReference<ShareOrgUserListActivity>(this);
        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                boolean isLive = refActivity.get() != null && !refActivity.get().isDestroy();
                Response resp = (Response) result;
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    List<ShareContactsOrgModel> list = (List<ShareContactsOrgModel>) resp.getResultList();
                    if (list != null && list.size() > 0) {
                        if (isLive) {
                            initFragment(true);
                        }
                    }
                }
                // The view switch runs even when the list is empty. Any result code other than 1
                // or 3 hides both views, and code 1 shows the failure view.
                if (isLive && resp != null) {
                    swithUI(resp.getResultCode());
                }
            }

            @Override
            public void onError(Exception result) {
                boolean isLive = refActivity.get() != null && !refActivity.get().isDestroy();
                if (isLive) {
                    // An exception is shown as the failure view through code 1.
                    swithUI(1);
                }
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(req);
            }
        });
    }

    /**
     * 初始化Fragment
     *
     * @param showSouFragment
     */
    private void initFragment(boolean showSouFragment) {
        // Only true creates a new fragment, which receives orgModel under "orgModel", the key
        // ShareOrgUserFragment reads.
        if (showSouFragment) {
            orgUserFragment = new ShareOrgUserFragment();
            Bundle args = new Bundle();
            args.putSerializable("orgModel", orgModel);
            orgUserFragment.setArguments(args);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (orgUserFragment != null) {
            ft.add(R.id.sou_content_fyyt, orgUserFragment, ShareOrgUserFragment.class.getName());
        }

        showFragments(ft);
        // commitAllowingStateLoss lets the commit proceed even after the activity's state was
        // saved, at the cost of losing this transaction on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示指定的fragment
     *
     * @param transaction
     */
    private void showFragments(FragmentTransaction transaction) {
    }

    /**
     * 页面切换
     */
    private void swithUI(int resultCode) {
        // Both views are hidden and the animation stopped first, so each call leaves at most one
        // view showing.
        souLoadingDataRlyt.setVisibility(View.GONE);
        souFailDataLlyt.setVisibility(View.GONE);
        if (mDrawable != null) {
            mDrawable.stop();
        }

        if (1 == resultCode) {
            // 请求失败
            souFailDataLlyt.setVisibility(View.VISIBLE);
        } else if (3 == resultCode) {
            // 加载中
            souLoadingDataRlyt.setVisibility(View.VISIBLE);
            mDrawable.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so callbacks that arrive later see the activity
        // as gone.
        mIsDestroy = true;
        super.onDestroy();
    }

    public boolean isDestroy() {
        return mIsDestroy;
    }

}
