package cn.evsario.im.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECTextMessageBody;

/**
 * 聊天消息表：会话（对方的云通讯账号）、消息类型、文本、时间、是否未读。
 * 切换用户时 reset（丢弃绑定旧用户数据库的实例）。
 */
public class IMessageSqlManager extends AbstractSQLManager {

    static final String TABLE_NAME = "im_message";

    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sid TEXT, "
            + "msg_type TEXT, "
            + "text TEXT, "
            + "msg_time INTEGER, "
            + "unread INTEGER)";

    private static IMessageSqlManager sInstance;

    private static synchronized IMessageSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new IMessageSqlManager();
        }
        return sInstance;
    }

    /**
     * 保存收到的消息，会话为发送方
     *
     * @param unread 是否计入未读（正在与发送方聊天时不计）
     * @return 新记录的行号，数据库未初始化为-1
     */
    public static long insertIMessage(ECMessage msg, boolean unread) {
        if (!isInitialBefore()) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("sid", msg.getForm());
        values.put("msg_type", msg.getType().name());
        values.put("text", msg.getBody() instanceof ECTextMessageBody ? ((ECTextMessageBody) msg.getBody()).getMessage() : "");
        values.put("msg_time", msg.getMsgTime() > 0 ? msg.getMsgTime() : System.currentTimeMillis());
        values.put("unread", unread ? 1 : 0);
        return getInstance().sqliteDB.insert(TABLE_NAME, null, values);
    }

    /**
     * 所有会话的未读消息数，数据库未初始化时为0
     */
    public static int qureyAllSessionUnreadCount() {
        if (!isInitialBefore()) {
            return 0;
        }
        Cursor cursor = getInstance().sqliteDB.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE unread = ?", new String[]{"1"});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 会话的消息全部设为已读
     */
    public static void setIMessageReaded(String sessionId) {
        if (!isInitialBefore() || sessionId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        getInstance().sqliteDB.update(TABLE_NAME, values, "sid = ? AND unread = ?", new String[]{sessionId, "1"});
    }

    /**
     * 会话的消息（列 _id、text、msg_time），按时间先后
     */
    public static Cursor queryIMessageCursor(String sessionId) {
        return getInstance().sqliteDB.query(TABLE_NAME, new String[]{"_id", "text", "msg_time"},
                "sid = ?", new String[]{sessionId}, null, null, "msg_time, _id");
    }

    public static synchronized void reset() {
        sInstance = null;
    }
}
