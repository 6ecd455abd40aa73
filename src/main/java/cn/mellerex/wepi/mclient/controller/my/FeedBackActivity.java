/*
 * Collects feedback text, submits it to the server and, once accepted, writes a local record
 * describing the submission. initView focuses the input and opens the keyboard. The action-bar
 * submit button hides the keyboard and calls onClick_FeedBackBtn, which rejects blank text and
 * sends the text with the user and company ids. On a success result code, savedb stores a
 * WepiTeamModel entry through the DAO and the screen finishes. Other codes and a null response
 * only show a toast.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;
import android.widget.EditText;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.VepiTeamDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;
import cn.mellerex.wepi.mclient.model.vo.FeedBackModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private static final int FEEDBACK_ACTION = 0;// 意见反馈提交

    /**
     * The text is read when submitting and read again in savedb after the server accepts it, so it
     * must stay unchanged between those two steps.
     */
    EditText feedbackEx;

    @Override
    public void initView() {
        setContentView(R.layout.activity_feedback);
        feedbackEx = (EditText) findViewById(R.id.et_feedback);
        // Focusing first lets the keyboard open on this field as soon as the screen appears.
        feedbackEx.requestFocus();
        showSoftkeyboard(feedbackEx);
        setTitle();
    }

    private void setTitle() {
        setActionBarTitle("意见反馈");
        setRightBtn(R.string.common_submit_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftkeyboard();
                onClick_FeedBackBtn();

            }
        });

    }

    // 提交反馈意见
    private void onClick_FeedBackBtn() {

        String text = feedbackEx.getText().toString();

        // Whitespace-only feedback is rejected: "   " trims to "" and no request is sent.
        if (text == null || text.trim().equals("")) {
            WepiToastUtil.showLong(FeedBackActivity.this, "请输入你宝贵的意见");

            return;
        }

        Request request = new Request();
        request.setServiceCode(310001);
        FeedBackModel feed = new FeedBackModel();
        feed.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        // The suggestion is sent untrimmed, unlike the emptiness check, so leading and trailing
        // spaces reach the server.
        feed.setSuggestion(feedbackEx.getText().toString());
        String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        feed.setCompanyId(cmpId);
        request.putParam(feed);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(FeedBackActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                // A null result is treated as a failed submission before its result code is read.
                if (res == null) {
                    WepiToastUtil.showShort(FeedBackActivity.this, "提交失败");
                    return;
                }

                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    WepiToastUtil.showShort(FeedBackActivity.this, "微派领航团队：感谢您的反馈，我们将尽快完善");

                    // savedb runs before finish so it can still read the text in feedbackEx.
                    savedb();
                    finish();
                } else {
                    WepiToastUtil.showShort(FeedBackActivity.this, getErrorMsg(FeedBackActivity.this, res.getResultCode()));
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

    /*
	 * 提交意见反馈后，在聊天界面本地插入会话内容
	 */
    private void savedb() {
        // The DAO is looked up by its class from the shared DaoFactory instance and cast back to
        // VepiTeamDao.
        VepiTeamDao dao = (VepiTeamDao) DaoFactory.getInstance().getDao(VepiTeamDao.class);
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        WepiTeamModel entity = new WepiTeamModel();
        // The time is stored as the decimal string of getTime(); a value of 1500 milliseconds
        // becomes "1500".
        long currTime = DateUtils.getCurrDate().getTime();
        entity.setLastUpdateTime(String.valueOf(currTime));
        entity.setUserId(userId);
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        entity.setCompanyId(companyId);
        // The stored description quotes the user's feedback word for word inside a fixed
        // acknowledgement message.
        entity.setDesc("您提出的问题：“" + feedbackEx.getText().toString() + "”已经收录，派派会尽快为您处理，感谢您对微派领航的支持！");
        dao.save(entity);
    }

}
