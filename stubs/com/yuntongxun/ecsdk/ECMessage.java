// Stand-in for Yuntongxun ECSDK's ECMessage: an IM message's type and direction.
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
}
