/*
 * Holds a numeric error code and a message string, both public and unset until assigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class MailReturnModel extends BaseModel {
    public int errorCode;

    public String message;
}
