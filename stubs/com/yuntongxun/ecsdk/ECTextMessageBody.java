// Stand-in for Yuntongxun ECSDK's ECTextMessageBody: the text of a text message.
package com.yuntongxun.ecsdk;

public class ECTextMessageBody extends ECMessageBody {

    private final String message;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
