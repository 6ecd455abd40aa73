/*
 * Shows the logged-in user's enterprise invitation and application notices from the local
 * NoticeDao, and lets the user accept or reject each one. Every initData call reloads the list and
 * marks unread notices as read. initData runs on resume, after a successful server reply, after an
 * "already processed" dialog and when a subscribed push message arrives. A row click goes from
 * actionOnClick through joinBtnPorcess to a confirm dialog. Its buttons send the decision via
 * reqCompanyJoinProcess on a background task, and the reply picks a toast, an info dialog or an
 * error toast. Push messages arrive only between onResume's attach and onPause's detach.
 */
package cn.mellerex.wepi.mclient.controller.notice;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactUpdateUtils;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.NoticeDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

/**
 * 通知列表
 */
public class NoticeActivity extends LoginBaseActivity {

    /**
     * Shown instead of the list when there are no notices; initData toggles the two so that only
     * one of them is visible.
     */
    private TextView emptyTip;

    private ListView userList;
    private NoticeUserAdapter adapter;

    /**
     * These three values are read from shared preferences on every initData call and handed to the
     * adapter when it is first created.
     */
    private String userId;
    private String isCompanyManager;
    private String companyId;

    /**
     * Ordered by ascending update time, so the newest notice is last.
     */
    private List<EntNoticeModel> userNoticeList;

	private NoticeDao noticDao;
	
    /**
     * Server result code for success; the three codes below are answered with showInfoDialog
     * instead of the generic error toast.
     */
    private final int SERVER_SUCESS = 0;
    private final int SERVER_FAIL_APPLY_UPPER_LIMIT = 200324;
    private final int SERVER_FAIL_APPLY_HAS_PROCESSED = 200325;
    private final int SERVER_FAIL_APPLY_HAS_PROCESSED_REFUSE = 200326;

    @Override
    public void initView() {
        // The layout must be set before initUI looks up views, and initData needs userList already
        // found.
        setContentView(R.layout.activity_notice);

        initUI();
        initData();
        initTitle();
    }

    private void initUI() {
        emptyTip = (TextView) findViewById(R.id.enty_tip);
        userList = (ListView) findViewById(R.id.unhandle_list);
    }

    private void initTitle() {
    	setActionBarTitle(R.string.notice_title);

    	setRightBtn(0, null, true);
    }

    private void initData() {

        // With no stored login the defaults are used: userId "" and manager flag "N".
        userId = getSp().getString(SPConfig.LOG_USER_ID,"");
        isCompanyManager = getSp().getString(SPConfig.IS_COMPANY_MANAGER, "N");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

        noticDao = (NoticeDao) DaoFactory.getInstance().getDao(NoticeDao.class);
        userNoticeList = noticDao.queryNoticeListByUserIdAscUpdateTime(userId);
        if(userNoticeList != null && userNoticeList.size() > 0){
            // The adapter is built only once, so it keeps the userId, manager flag and companyId
            // from the first load; later calls only swap its data source.
            if(adapter == null){
                adapter = new NoticeUserAdapter(this, new NoticeUserListItem.NoticeItemOnClickListener() {
                    @Override
                    public void onClick(EntNoticeModel mNotice, String action) {
                        actionOnClick(mNotice, action);
                    }
                }, userId, isCompanyManager, companyId);
                userList.setAdapter(adapter);
            }
            adapter.changeDataSource(userNoticeList);
            adapter.notifyDataSetChanged();
            // Selecting position getCount() scrolls to the end, where the newest notice sits
            // because of the ascending order.
            userList.setSelection(adapter.getCount());
            emptyTip.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
        }else{
            emptyTip.setVisibility(View.VISIBLE);
            userList.setVisibility(View.GONE);
        }

        //将未读通知标记为已读
        List<EntNoticeModel> unreadNotices = noticDao.queryUnReadNoticeList("false", userId);
        // Each unread row is flipped to "true" and written back one at a time; this runs after the
        // list is loaded, on every reload.
        if(unreadNotices !=null && unreadNotices.size()>0){
            for (EntNoticeModel n :unreadNotices) {
                n.setHasSee("true");
                noticDao.updateNoticeRead(n);
            }
        }
    }
    /** 申请或加入企业完成后的处理，返回true表示已处理不再往下执行，否则继续往下执行 */
    private boolean joinBtnPorcess(String action){
        // Starts as true, so both "restJoinEnterprise" (opens enterprise search) and
        // "disabledJoinEnterprise" (does nothing) consume the click; only other actions return
        // false.
        boolean result = true;
        if("restJoinEnterprise".equals(action)){
            Intent intent = new Intent(this, SearchEntActivity.class);
            startActivity(intent);
        } else if("disabledJoinEnterprise".equals(action)){

        }else{
            result = false;
        }
        return result;
    }

    private void actionOnClick(EntNoticeModel mNotice, String action) {
        if(!joinBtnPorcess(action)){

            String comfirm = getResources().getString(R.string.common_agree_btn);
            String cancle = getResources().getString(R.string.common_refusal_btn);
            String title = getResources().getString(R.string.prompt_text);
            String entState = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

            // Actions other than these two and the two handled above are ignored.
            if("joinEnterprise".equals(action)){
                joinEnterprise(title, entState, comfirm, cancle, mNotice, action);
            } else if("processApplyEnterprise".equals(action)){
                processApplyEnterprise(title, entState, comfirm, cancle, mNotice, action);
            }
        }
    }

    /** 加入企业申请 */
    private void joinEnterprise(String title, String entState, String comfirm, String cancle, EntNoticeModel mNotice, String action){
        // The company name is put into the prompt, e.g. a notice for company "A" shows the join
        // prompt naming "A".
        String info = String.format(getResources().getString(R.string.notice_join_company_prompt), mNotice.getCompanyName());
        processDialog(title, entState, comfirm, cancle, mNotice, info, action);
    }

    /** 处理申请 */
    private void processApplyEnterprise(String title, String entState, String comfirm, String cancle, EntNoticeModel mNotice, String action){
        String info = String.format(getResources().getString(R.string.notice_apply_confirm_info), mNotice.getUserName());
        processDialog(title, entState, comfirm, cancle, mNotice, info, action);
    }

    private void processDialog(String title, String entState, String comfirm, String cancle, final EntNoticeModel mNotice, String info, final String action){
        final ConfirmDialog dialog = new ConfirmDialog(this, title, info, true,
                comfirm, cancle);
        dialog.show();
        // The refusal button sends "REJECTED" and the agree button sends "ACCEPTED"; the progress
        // dialog opened here is closed in onPostExecute or onError.
        dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
            public void onResult() {
                SimpleProgressDialog.show(NoticeActivity.this);
                dialog.dismiss();
                reqCompanyJoinProcess("REJECTED", mNotice, action);
            }
        });
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            public void onResult() {
                SimpleProgressDialog.show(NoticeActivity.this);
                dialog.dismiss();
                reqCompanyJoinProcess("ACCEPTED", mNotice, action);
            }
        });
    }

    /** 请求企业加入处理（接受、拒绝） */
    private void reqCompanyJoinProcess(final String statu, final EntNoticeModel mNotice, final String action){
        final Request req = new Request();
        req.setServiceCode(290001);
        // The notice object itself is changed before sending, and it carries the chosen status and
        // the current userId as the request parameter.
        mNotice.setStatus(statu);
        mNotice.setUserId(userId);
        req.putParam(mNotice);
        asyncMessage(req, new AsyncTask.TaskCallback() {
            public void onPreExecute() {}
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response resp = (Response) result;
                if(resp!=null && resp.getResultCode() == SERVER_SUCESS){
                    EntNoticeModel model = (EntNoticeModel) resp.getResult();
                    String info = "";
                    // The toast text depends on the status in the server's returned model and on
                    // the action; any other pair leaves info empty.
                    if("ACCEPTED".equals(model.getStatus()) &&  "joinEnterprise".equals(action)){
                        info = getResources().getString(R.string.notice_toast_accept);
                    } else if("REJECTED".equals(model.getStatus()) &&  "joinEnterprise".equals(action)){
                        info = getResources().getString(R.string.notice_toast_reject);
                    } else if("ACCEPTED".equals(model.getStatus()) &&  "processApplyEnterprise".equals(action)){
                        info = getResources().getString(R.string.notice_toast_apply_accept);
                    } else if("REJECTED".equals(model.getStatus()) &&  "processApplyEnterprise".equals(action)){
                        info = getResources().getString(R.string.notice_toast_apply_reject);
                    }
                    // Only when an invitation was accepted and the user has no stored company does
                    // the app switch to the inviting company, using the notice's id and name.
                    if("ACCEPTED".equalsIgnoreCase(model.getStatus()) &&  "joinEnterprise".equals(action)){
                        String currCompId  = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                        if(StringUtils.isEmpty(currCompId)){
                            Response response = new Response();
                            response.setExtend("companyId", mNotice.getCompanyId());
                            response.setExtend("companyName", mNotice.getCompanyName());
                            changeCompany(response);
                        }
                    }
                    // Reload so the list shows the new status.
                    initData();
                    WepiToastUtil.showLong(NoticeActivity.this, info);
                }else if(resp!=null
                        &&
                        (SERVER_FAIL_APPLY_HAS_PROCESSED == resp.getResultCode()
                                || SERVER_FAIL_APPLY_UPPER_LIMIT == resp.getResultCode()
                        ||
                        SERVER_FAIL_APPLY_HAS_PROCESSED_REFUSE == resp.getResultCode()))
                {
                    // For example, code 200326 opens the "already processed" dialog and records
                    // the notice as rejected.
                    showInfoDialog(resp.getResultCode(), mNotice);
                }
                else if(resp!=null) {
                    WepiToastUtil.showLong(NoticeActivity.this, getErrorMsg(NoticeActivity.this, resp.getResultCode()));
                }
            }

            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }
            public Object doInBackground(Object... params) {
                // Runs off the UI thread; the Response it returns becomes the result in
                // onPostExecute.
                return requestMessage(req);
            }
        });
    }

    /**
     * Status to record locally when the info dialog is confirmed; showInfoDialog clears it on each
     * call and sets it only for the two "already processed" codes.
     */
    private String tempStatus = "ACCEPTED";
    /** 出错时弹框显示 */
    private void showInfoDialog(final int code, final EntNoticeModel mNotice){
        String info = "";
        tempStatus = "";
        if(SERVER_FAIL_APPLY_HAS_PROCESSED == code || SERVER_FAIL_APPLY_HAS_PROCESSED_REFUSE == code){
            info = getResources().getString(R.string.notice_apply_has_processed);
            // 200326 maps to "REJECTED" and 200325 to "ACCEPTED".
            tempStatus = SERVER_FAIL_APPLY_HAS_PROCESSED_REFUSE == code ? "REJECTED" : "ACCEPTED";
        } else if(SERVER_FAIL_APPLY_UPPER_LIMIT == code){
            info = getResources().getString(R.string.notice_apply_upper_limit);
        }

        final ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.prompt_text), info, false);
        dialog.show();
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            public void onResult() {
                // For "already processed" the server's outcome is saved to the local notice and
                // the list is reloaded; for the upper-limit code the dialog just closes.
                if(SERVER_FAIL_APPLY_HAS_PROCESSED == code || SERVER_FAIL_APPLY_HAS_PROCESSED_REFUSE == code){
                    mNotice.setStatus(tempStatus);
                    mNotice.setCurrentStaus(tempStatus);
                    noticDao.updateNoticeStaus(mNotice);
                    initData();
                }

                dialog.dismiss();
            }
        });
    }

    /** 刷新企业信息 */
    private void refreshEntInfo(){
        // Asks the server for the user's company; on success stores its id and name and refreshes
        // contacts through ContactUpdateUtils.
        final Request request = new Request();
        request.setServiceCode(260023);
        request.setExtend("userId", getSp().getString(SPConfig.LOG_USER_ID, ""));
        request.setExtend("companyId", getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        asyncMessage(request, new AsyncTask.TaskCallback(){
            public void onPreExecute() {};

            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if(resp != null && resp.getResultCode() != SERVER_SUCESS){
                    WepiToastUtil.showShort(NoticeActivity.this, getErrorMsg(NoticeActivity.this, resp.getResultCode()));
                } else {
                    CompanyModel model = (CompanyModel) resp.getResult();
                    if(model != null){
                        getSp().setString(SPConfig.LOG_USER_COMPANY_ID, model.getOrgId());
                        getSp().setString(SPConfig.LOG_USER_COMPANY_NAME, model.getOrgName());
                        getSp().setStringByUserId(SPConfig.LOG_USER_ID, model.getUserId(), model.getUserId());
                        ContactUpdateUtils.changeCompany(NoticeActivity.this, null);
                    }
                }
            };
            public void onError(Exception result) {

            }

            public Object doInBackground(Object... params) {
                return requestMessage(request);
            }
        });
    }

    @Override
    public int[] getMessageTypes() {
        // The same four types are subscribed to and, in onResume, excluded from shown
        // notifications.
        return new int[] { MsgTypes.APPLY_OR_INVITE_MSG,
                MsgTypes.RETREAT_COMPANY_MSG,
                MsgTypes.CHANGE_COMPANY,
                MsgTypes.REMOVE_COMPANY };
    }

    @Override
    public void handleMessageOnUi(int action, Response response) {
        switch (action) {
            case MsgTypes.APPLY_OR_INVITE_MSG:
                // On a successful message the stored company id and name are updated; the list is
                // reloaded whatever the result.
                if(response !=null && response.getResultCode() ==SERVER_SUCESS){
                    CompanyModel model = (CompanyModel) response.getResult();
                    if(model !=null){
                        getSp().setString(SPConfig.LOG_USER_COMPANY_ID, model.getOrgId());
                        getSp().setString(SPConfig.LOG_USER_COMPANY_NAME, model.getOrgName());
                        getSp().setStringByUserId(SPConfig.LOG_USER_ID, model.getUserId(), model.getUserId());
                    }
                }
                initData();
                break;
            case MsgTypes.RETREAT_COMPANY_MSG:
                removeCompany(response);
                break;
            case MsgTypes.REMOVE_COMPANY:
                dissolutionCompany(response, new LoginBaseActivity.NoticeCallbackMethod() {
                    public void dissolutionCompanyCallbackMethod(boolean dcCurrentCompany) {
                        // Reload only when the dissolved company is not the current one.
                        if(!dcCurrentCompany){
                            initData();
                        }
                    }
                });
                break;
            case MsgTypes.CHANGE_COMPANY:
                changeCompany(response);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the new company name and the per-user company id from the response extras, then logs
     * in to that company; the local companyId hides the field of the same name.
     */
    public void changeCompany(Response response) {
        String companyId = response.getExtend("companyId");
        String companyName = response.getExtend("companyName");
        getSp().setString(SPConfig.LOG_USER_COMPANY_NAME,companyName);
        getSp().setStringByUserId(userId, SPConfig.SUCCESS_GET_COMPANY_ID,companyId);

        loginToChangeCompany(companyId, 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notifications for these message types are not shown while this screen is in front.
        WepiApp.getInstance().setNotShowNotifyMsgTypes(getMessageTypes());
        MessageObservable.getInstance().attach(this);
        // Reload on every resume so notices stored while away appear and get marked read.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching stops message delivery while the screen is not visible.
        MessageObservable.getInstance().detach(this);
    }
}
