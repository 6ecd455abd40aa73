package cn.evsario.im.ui.chatting;

/**
 * 聊天面板中的一项功能（图片、拍照、文件）：名称、图标和功能编号
 */
public class Capability {

    private String capabilityName;
    private int resId;
    private int id;

    public Capability(String capabilityName, int resId) {
        this.capabilityName = capabilityName;
        this.resId = resId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
