package cn.evsario.im.storage;

/**
 * 会话表管理器。
 * 这里只有切换用户时的重置（丢弃绑定旧用户数据库的实例）。
 */
public class ConversationSqlManager extends AbstractSQLManager {

    private static ConversationSqlManager sInstance;

    public static synchronized void reset() {
        sInstance = null;
    }
}
