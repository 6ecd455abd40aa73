/*
 * Lets the user start a manual sync of the company contact list. Tapping the item checks
 * preferences for a company id and name: without both it offers a jump to SearchEntActivity,
 * otherwise it asks for confirmation and calls comfirmSync. The sync counts as successful only
 * when the server code matches and the "CONTACT_DOWNLOAD_ISSUCCEED" flag is true. In that case it
 * marks the user as synced, stores the permission value from the response and chains
 * getUserContactPermission to refresh that value with a second request.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/*
 * 手动同步企业通讯录
 */
public class ManualSyncEntContactsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout msecItemLyt;
    /**
     * Reassigned from preferences by isCheckCompany on every tap of the sync item.
     */
    private String companyId;
    private String companyName;
    /**
     * Assigned inside isFirstSyncContacts and getUserContactPermission; the success branch calls
     * isFirstSyncContacts before it uses this field as a storage key.
     */
    private String userId;

    /**
     * Message 1000 dismisses the progress dialog; every other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case 1000:
            		SimpleProgressDialog.dismiss();
            		break;
            	default:
            		break;
            }
        };
    };
    
    /**
     * Running this posts message 1000, so the dismissal happens on the thread the handler was
     * created on.
     */
    Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1000);
		}
	};

    @Override
    public void initView() {
        setContentView(R.layout.activity_manual_sync_entcontact);
        initUI();
        initTitle();
        initListener();

        // The click event and the page events below share the same event id and title string.
        UmengEventConfig.collectUmengClickEvent(this, "I_040_060", getString(R.string.myinfo_sync_ec_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each page-begin event here is paired with an end event in onPause using the same id and
        // title.
        UmengEventConfig.beginPageEvent(this, "I_040_060", getString(R.string.myinfo_sync_ec_title));
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengEventConfig.endPageEvent(this, "I_040_060", getString(R.string.myinfo_sync_ec_title));
    }

    private void initTitle() {
        setActionBarTitle(R.string.myinfo_sync_ec_title);
        setRightBtn(0, null, true);
    }

    private void initListener() {
        msecItemLyt.setOnClickListener(this);
    }

    private void initUI() {
        msecItemLyt = (LinearLayout) findViewById(R.id.msec_item_llyt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msec_item_llyt:
                if (!isCheckCompany()) {
                    noCompayDialog();
                } else {
                    comfirmSyncmDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否创建或加入企业
     *
     * @return
     */
    private boolean isCheckCompany() {
        // Both values are reloaded on every check, so joining a company elsewhere takes effect on
        // the next tap; an empty id or an empty name counts as having no company.
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");
        if (StringUtils.isEmpty(companyId) || StringUtils.isEmpty(companyName)) {
            return false;
        }
        return true;
    }

    /**
     * 没有公司的提示
     */
    private void noCompayDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getResources()
                .getString(R.string.common_info), getResources().getString(
                R.string.myinfo_syncm_ec_ne_info), true, getResources()
                .getString(R.string.myinfo_syncm_ec_joine_btn), getResources()
                .getString(R.string.common_cancle));
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                // 跳转 创建或加入企业
                startActivity(new Intent(ManualSyncEntContactsActivity.this, SearchEntActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * 同步的提示
     */
    private void comfirmSyncmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getResources()
                .getString(R.string.common_info), getResources().getString(
                R.string.myinfo_syncm_ec_comfirmsyncm_text), true, getResources()
                .getString(R.string.myinfo_syncm_ec_comfirmsyncm_btn),
                getResources().getString(R.string.common_cancle));
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                // 同步联系人
                comfirmSync();
            }
        });
        dialog.show();
    }

    /**
     * 手动同步联系人
     */
    private void comfirmSync() {
        Request mRequest = new Request();
        // Only the service code is set; this request carries no parameter model.
        mRequest.setServiceCode(260012);
        asyncMessage(mRequest, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(ManualSyncEntContactsActivity.this, true);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                // The flag is read from preferences through BaseSharedPreferences, not from this
                // response; a success code with the flag false is still reported as a failure.
                boolean isDowloadSuccee = BaseSharedPreferences.getInstance(WepiApp.getInstance())
                        .getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false);
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode() && isDowloadSuccee) {
                    // If the last synced user stored under "SP_IS_FIRST_ENTER_CONST" differs from
                    // the current one, the current id is saved there; for example, stored "" and
                    // current "42" means a first sync, and "42" is written.
                    if (isFirstSyncContacts()) {
                        getSp().setString("SP_IS_FIRST_ENTER_CONST", userId);
                    }

                    // The permission value from the response extend is stored per user first;
                    // getUserContactPermission may then replace it with the organisation id list.
                    getSp().setStringByUserId(userId,
                            "USER_CONTACT_PERMISSION_BY_USERID",
                            resp.getExtend("USER_CONTACT_PERMISSION_BY_USERID"));

                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showLong(ManualSyncEntContactsActivity.this,
                            getString(R.string.myinfo_syncm_ec_success));

                    // This second request starts after the success toast; if it does not succeed,
                    // the value stored from the sync response stays in place.
                    getUserContactPermission();
                } else {
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showLong(ManualSyncEntContactsActivity.this,
                            getString(R.string.myinfo_syncm_ec_fail));
                }

            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showLong(ManualSyncEntContactsActivity.this,
                        getString(R.string.myinfo_syncm_ec_fail));
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * 获取企业通讯录 组织Id集合，用于查看用户联系人权限
     */
    private void getUserContactPermission() {
        Request mRequest = new Request();
        mRequest.setServiceCode(260030);
        // userId is read again here, and the callback below stores its result under this field;
        // the local companyId shadows the field of the same name.
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        UserInfoDeatilModel model = new UserInfoDeatilModel();
        model.setPersonId(userId);
        model.setCompanyId(companyId);
        mRequest.putParam(model);
        asyncMessage(mRequest, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {

                Response resp = (Response) result;
                // Only a successful response writes the permission value; any other result leaves
                // the stored value as it was.
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    UserInformResult model = (UserInformResult) resp.getResult();
                    // The organisation ids are joined with commas, for example "a" and "b" give
                    // "a,b", and the result is passed through StringUtils.stringIntercept before
                    // it is stored.
                    String userContactPermission = StringUtils.arryToString(model.viewOrgAndUserIds.orgIds, ",");
                    userContactPermission = StringUtils.stringIntercept(userContactPermission);
                    getSp().setStringByUserId(userId,
                            "USER_CONTACT_PERMISSION_BY_USERID",
                            userContactPermission);
                }
            }

            @Override
            public void onError(Exception result) {
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * 是否是第一次同步联系人
     *
     * @return
     */
    private boolean isFirstSyncContacts() {
        // The empty default means a user with no stored record is always treated as syncing for
        // the first time.
        String preUserId = getSp().getString("SP_IS_FIRST_ENTER_CONST", "");
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        if (!preUserId.equals(userId)) {
            return true;
        }
        return false;
    }

}
