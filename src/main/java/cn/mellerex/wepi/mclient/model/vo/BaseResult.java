/*
 * A plain serializable result with a numeric code, a message, text content and an untyped object
 * payload.
 */
package cn.mellerex.wepi.mclient.model.vo;

import java.io.Serializable;

/**
 * 基本校验返回类
 */
public class BaseResult implements Serializable {
	public int resultCode;
	public String msg;
	public String content;
	public Object obj;
}
