/*
 * Renders one enterprise notice as a list row. bind stores the current user id, the manager flag
 * and the company id, and shows the formatted update time. It then turns the notice's status
 * strings into an integer code with processingStatus. processingContent uses that code to fill the
 * content text, set the action label and the action container's visibility, and assign the action
 * string. The action container's click listener passes the model, and whatever action string the
 * row holds at click time, to the supplied listener. The child views are looked up in
 * onFinishInflate, so bind works only on a row inflated from its layout.
 */
package cn.mellerex.wepi.mclient.controller.notice;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class NoticeUserListItem extends LinearLayout {
    private TextView timeTv;
    private TextView contentTv;
    /**
     * Label inside actionLlyt; the status-1 branches disable it with setEnabled(false).
     */
    private TextView actionIv;
    //点击操作的容器
    private LinearLayout actionLlyt;
    // 点击操作时的响应
    private String action;
    private String userId;
    private String companyId;
	private String isCompanyManager;//是否管理员

    public NoticeUserListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation has finished, so they are looked up here and
        // not in the constructor.
        timeTv = (TextView) findViewById(R.id.time);
        contentTv = (TextView) findViewById(R.id.content);
        actionIv = (TextView) findViewById(R.id.action);
        actionLlyt = (LinearLayout) findViewById(R.id.action_llyt);
    }

    /**
     * @param context     应用上下文
     * @param position    当前位置
     * @param model       业务对象
     * @param itemListener 点击监听
     */
    public void bind(final Context context, final int position, final EntNoticeModel model, final NoticeItemOnClickListener itemListener, String userId,String isCompanyManager,String companyId) {
        // The identity arguments are kept in fields because processingContent compares them with
        // the notice's user ids to choose the wording and the action.
        final String time = model.getLastUpdateTime();
        this.userId = userId;
        this.isCompanyManager = isCompanyManager;
        this.companyId = companyId;
        // When the time is empty, the row shows an empty string instead of a formatted date.
        timeTv.setText(StringUtils.isEmpty(time) ? "" : DateUtils.getTime(time));
        // 获取操作状态
        int status = processingStatus(model);
        // 根据状态处理内容信息
        processingContent(status, model);

        // A new listener is attached on each bind, so a reused row reports the model of its latest
        // bind. The action field is read only when the tap happens.
        actionLlyt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onClick(model, action);
            }
        });
    }

    /**
     * 不同的状态对应不同的内容文本和操作文本
     * @param status
     * @param model
     */
    /** Empties the text and hides the action, so a reused row shows nothing of an earlier notice. */
    private void clearContent() {
        contentTv.setText("");
        actionLlyt.setVisibility(View.GONE);
        action = null;
    }

    /**
     * Each branch picks a string resource by applyType and by whether the notice's user ids match
     * the stored userId. It formats the resource with company and user names, parses the result
     * with Html.fromHtml, and then sets the action label, the container visibility and the action
     * string together.
     */
    private void processingContent(int status, EntNoticeModel model) {
        // Status values come from processingStatus: 0 pending, 1 pending but already handled, 2
        // accepted, 3 rejected, 4 exit, 5 timeout, 6 invalid, 7 dissolution; -1 (unknown status)
        // is cleared like 6.
        if (status == 0) {
            // Apply type 0 is rendered as an invitation to the current user and type 1 as a join
            // application; any other case under status 0 clears the content and hides the action.
            if (model.getApplyType() == 0) {
                // The invite text takes only the company name as its format argument.
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_invite_info), model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_process)));
                actionLlyt.setVisibility(View.VISIBLE);
                action = "joinEnterprise";
            } else if (model.getApplyType() == 1 && (!TextUtils.equals(model.getUserId(), userId) || "Y".equals(isCompanyManager))) {// 判断是否是自己
                // notice_apply_info takes three arguments, and the user name fills both the first
                // and the third.
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_apply_info),
                                         model.getUserName(), model.getCompanyName(), model.getUserName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_process)));
                actionLlyt.setVisibility(View.VISIBLE);
                action = "processApplyEnterprise";
            } else {
                clearContent();
            }
        } else if (1 == status) {
            // Status 1 means the notice itself is still PENDING but its current status has moved
            // on. Each of the first three cases shows the invite text with a disabled result label
            // and action "disabledJoinEnterprise".
            String currentStatus = model.getCurrentStaus();
            if ("REJECTED".equals(currentStatus)) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_invite_info), model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_process_refusal)));
                actionIv.setEnabled(false);
                actionLlyt.setVisibility(View.VISIBLE);
                action = "disabledJoinEnterprise";
            } else if ("TIMEOUT".equals(currentStatus)) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_invite_info),
                        model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_timeout_refusal)));
                actionIv.setEnabled(false);
                actionLlyt.setVisibility(View.VISIBLE);
                action = "disabledJoinEnterprise";
            } else if ("ACCEPTED".equals(currentStatus)) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_invite_info), model.getCompanyName()));
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_process_success)));
                actionIv.setEnabled(false);
                contentTv.setText(msg);
                actionLlyt.setVisibility(View.VISIBLE);
                action = "disabledJoinEnterprise";
            } else if ("INVALID".equals(currentStatus)) {
                clearContent();
            }
        } else if (2 == status) {//2:接受该业务状态
            // Calls equals on the stored userId, so bind must have received a non-null userId for
            // this status. When another user's application was accepted, the viewer sees it marked
            // as approved; otherwise the viewer is told they joined, with no action shown.
            if (model.getApplyType() == 1 && !(userId.equals(model.getRelevantUserId()))) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_apply_info), model.getUserName(), model.getCompanyName(), model.getUserName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_apple_success)));
                actionLlyt.setVisibility(View.VISIBLE);
                action = "disabledJoinEnterprise";
            } else {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_join_success), model.getCompanyName()));
                contentTv.setText(msg);
                actionLlyt.setVisibility(View.GONE);
            }
        } else if (3 == status) {//3:拒绝该业务状态
            // Set before the inner checks, so a branch may replace "restJoinEnterprise" with
            // "disabledJoinEnterprise".
            action = "restJoinEnterprise";
            // An invitation that was refused offers joining again, keeping "restJoinEnterprise".
            if (model.getApplyType() == 0) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_join_fail), model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_join)));
                actionLlyt.setVisibility(View.VISIBLE);
            } else if (model.getApplyType() == 1 && !userId.equals(model.getRelevantUserId())) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_apply_info), model.getUserName(), model.getCompanyName(), model.getUserName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_process_refusal)));
                actionLlyt.setVisibility(View.VISIBLE);
                action = "disabledJoinEnterprise";
            } else if (model.getApplyType() == 1 && userId.equals(model.getRelevantUserId())) {
                // When the rejected applicant is the current user, the HTML is built from the
                // admin prefix, the reason, a line break and the company name. String.format with
                // no arguments returns the resource text as it is.
                Spanned msg = Html.fromHtml("管理员:" + model.getReason() + "<br>" + model.getCompanyName() + String.format(getResources().getString(R.string.notice_join_fail_be)));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_join)));
                actionLlyt.setVisibility(View.VISIBLE);
            }
        } else if (4 == status) {//4:退出本企业状态
            // getRelevantUserId must be non-null here. When the removed user is the current user,
            // an action string is still assigned, but the container stays hidden.
            if (model != null&&model.getRelevantUserId().equals(userId)) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_join_remove_alter), model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_join)));
                actionLlyt.setVisibility(View.GONE);
                action = "restJoinEnterprise";
            } else {
                // This text is set as a plain String, not parsed with Html.fromHtml, and is
                // formatted with the user name and then the company name.
                String msg = String.format(getResources().getString(R.string.notice_manager_remove), model.getUserName(), model.getCompanyName());
                contentTv.setText(msg);
                actionLlyt.setVisibility(View.GONE);
            }
        } else if (5 == status) {//5:超时/过期状态
            // Type 0 and every other type differ only in the timeout resource; both offer joining
            // again.
            if (model.getApplyType() == 0) {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_join_timeout), model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_join)));
                actionLlyt.setVisibility(View.VISIBLE);
            } else {
                Spanned msg = Html.fromHtml(String.format(getResources().getString(R.string.notice_join_timeout_be), model.getCompanyName()));
                contentTv.setText(msg);
                actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_join)));
                actionLlyt.setVisibility(View.VISIBLE);
            }
            // Assigned after the inner if, so it applies to both timeout texts.
            action = "restJoinEnterprise";
        } else if (6 == status || -1 == status) {//6:企业为无效类型
            clearContent();
        } else if (7 == status) {//管理员:xxx已解散
            // Shows the dissolution text with the company name and hides the action container.
            String msg = String.format(getResources().getString(R.string.notice_company_dissolution), model.getCompanyName());
            contentTv.setText(msg);
            actionIv.setText(Html.fromHtml(getResources().getString(R.string.notice_action_join)));
            actionLlyt.setVisibility(View.GONE);
        }
    }

    /**
     * 处理信息/状态
     *
     * @param mNotice 通知对象
     * @return 状态标识
     */
    private int processingStatus(EntNoticeModel mNotice) {
        // Stays -1 when the status matches none of the literals, including a null status, because
        // equals is called on the literal. Example: status "PENDING" with current status
        // "ACCEPTED" gives 1.
        int status = -1;
        if ("PENDING".equals(mNotice.getStatus()) && "PENDING".equals(mNotice.getCurrentStaus())) {
            //等待确认加入该企业
            status = 0;
        }
        else if ("PENDING".equals(mNotice.getStatus()) && !"PENDING".equals(mNotice.getCurrentStaus())) {
            // 处理通知完
            status = 1;
        } else if ("ACCEPTED".equals(mNotice.getStatus())) {
            // 成功加入企业
            status = 2;
        } else if ("REJECTED".equals(mNotice.getStatus())) {
            // 拒绝加入企业
            status = 3;
        } else if ("EXIT".equals(mNotice.getStatus())) {
            // 被移除企业
            status = 4;
        } else if ("TIMEOUT".equals(mNotice.getStatus())) {
            // 超时过期
            status = 5;
        } else if ("INVALID".equals(mNotice.getStatus())) {
            // 无效
            status = 6;
        } else if ("DISSOLUTION".equals(mNotice.getStatus())) {
            // 企业解散
            status = 7;
        }
        return status;
    }

    /**
     * 回调业务接口
     * 
     */
    public interface NoticeItemOnClickListener {
        /**
         * 内容点击事件
         * 
         * @param model
         *            企业通知业务模型
         * @param action
         *            业务操作元组状态
         */
        public void onClick(EntNoticeModel model, String action);
    }
}
