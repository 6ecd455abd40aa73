/*
 * Holds a push message's id, op code, title and time, all as strings; the no-arg constructor
 * leaves them null for field-by-field filling.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class PushMsgModel extends BaseModel {
    public String id;
    public String op;
    public String title;
    public String time;

    public PushMsgModel(String id, String op, String title, String time) {
        super();
        this.id = id;
        this.op = op;
        this.title = title;
        this.time = time;
    }

    public PushMsgModel() {
        super();
    }

}
