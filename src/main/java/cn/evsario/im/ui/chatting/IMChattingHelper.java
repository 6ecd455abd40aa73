package cn.evsario.im.ui.chatting;

/**
 * IM聊天辅助：个人信息版本号、本地生成头像地址
 */
public class IMChattingHelper {

    private static IMChattingHelper sInstance;

    /**
     * 个人信息在IM服务端的版本号（设置个人信息后更新）
     */
    public int mServicePersonVersion = 0;

    public static synchronized IMChattingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IMChattingHelper();
        }
        return sInstance;
    }

    /**
     * 没有头像的用户使用本地生成的头像，地址为 wp://姓名@手机号
     */
    public static String buildWPImageURL(String userName, String mobile) {
        return "wp://" + userName + "@" + mobile;
    }
}
