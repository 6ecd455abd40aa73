package cn.evsario.im.ui.chatting;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.evsario.im.R;
import cn.evsario.im.common.utils.ECPreferenceSettings;
import cn.evsario.im.common.utils.ECPreferences;
import cn.evsario.im.storage.IMessageSqlManager;
import cn.evsario.im.ui.ECSuperActivity;

import java.io.InvalidClassException;

/**
 * 与一个联系人的聊天：标题为对方姓名，列出与对方的消息；打开时对方的消息设为已读并通知微派新的未读数，
 * 打开期间对方的新消息即时显示、不计未读（当前聊天联系人）。
 * 发送消息需要IM服务，不在此界面。
 */
public class ChattingActivity extends ECSuperActivity implements View.OnClickListener, IMChattingHelper.OnMessageReportCallback {

    /** 对方的云通讯账号（手机号） */
    public static final String RECIPIENTS = "recipients";
    /** 对方的姓名 */
    public static final String CONTACT_USER = "contact_user";

    private String mRecipients;
    private ListView mListView;
    private Cursor mCursor;

    @Override
    protected int getLayoutId() {
        return R.layout.im_chatting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecipients = getIntent().getStringExtra(RECIPIENTS);
        String name = getIntent().getStringExtra(CONTACT_USER);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, name == null ? mRecipients : name, this);
        mListView = (ListView) findViewById(R.id.im_chatting_list);
        mListView.setEmptyView(findViewById(R.id.im_chatting_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setChattingContactId(mRecipients);
        IMChattingHelper.setOnMessageReportCallback(this);
        IMessageSqlManager.setIMessageReaded(mRecipients);
        IMChattingHelper.notifyUnreadCount();
        showMessages();
    }

    @Override
    public void onPushMessage(String sessionId) {
        if (sessionId.equals(mRecipients)) {
            showMessages();
        }
    }

    private void showMessages() {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = IMessageSqlManager.queryIMessageCursor(mRecipients);
        mListView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                mCursor, new String[]{"text"}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMChattingHelper.setOnMessageReportCallback(null);
        setChattingContactId("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    private void setChattingContactId(String contactId) {
        try {
            ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, contactId, true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            hideSoftKeyboard();
            finish();
        }
    }
}
