// Stand-in for Yuntongxun ECSDK's ECMessage: an IM message's type, direction, sender (getForm, as the SDK
// spells it), body and time.
package com.yuntongxun.ecsdk;

public class ECMessage {

    public enum Type {
        TXT, VOICE, FILE, IMAGE, NONE
    }

    public enum Direction {
        SEND, RECEIVE
    }

    private final Type type;
    private final Direction direction;
    private String form;
    private ECMessageBody body;
    private long msgTime;

    public ECMessage(Type type, Direction direction) {
        this.type = type;
        this.direction = direction;
    }

    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
