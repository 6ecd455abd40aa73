package cn.evsario.im.storage;

/**
 * 聊天图片信息表管理器。
 * 这里只有切换用户时的重置（丢弃绑定旧用户数据库的实例）。
 */
public class ImgInfoSqlManager extends AbstractSQLManager {

    private static ImgInfoSqlManager sInstance;

    public static synchronized void reset() {
        sInstance = null;
    }
}
