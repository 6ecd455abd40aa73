/*
 * Lists the kinds of chat list rows, each tied to a fixed integer id that getId returns.
 */
package cn.evsario.im.ui.chatting.model;

/**
 * 聊天列表中各类消息行的类型编号
 */
public enum ChattingRowType {

    /** 收到的文本消息 */
    DESCRIPTION_ROW_RECEIVED(1),
    /** 发出的文本消息 */
    DESCRIPTION_ROW_TRANSMIT(2),
    /** 语音消息 */
    VOICE_ROW_RECEIVED(3),
    /** 文件消息 */
    FILE_ROW_RECEIVED(4),
    /** 图片消息 */
    IMAGE_ROW_RECEIVED(5),
    /** 系统消息 */
    CHATTING_SYSTEM(6),
    /** 发出的语音消息 */
    VOICE_ROW_TRANSMIT(7),
    /** 发出的文件消息 */
    FILE_ROW_TRANSMIT(8),
    /** 发出的图片消息 */
    IMAGE_ROW_TRANSMIT(9);

    /**
     * Each constant's id equals its ordinal plus one, running from 1 to 9, so no two constants
     * share an id.
     */
    private final Integer mId;

    private ChattingRowType(Integer id) {
        mId = id;
    }

    public Integer getId() {
        return mId;
    }
}
