/*
 * Holds a verification-code image as a Base64 string plus its description, and decodes the image
 * to raw bytes on request.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.utils.Base64;

/**
 * 验证码图片以Base64编码传输
 */
public class RegStateResult extends BaseModel{
	public String verifyCodeImg;
	/**
	 * code desc
	 */
	public String verifyCodeDesc;
	
	/**
	 * Decodes afresh on every call with the project's Base64 helper; the decoded bytes are not
	 * cached.
	 */
	public byte[] getImageBytes() {
		return Base64.decode(verifyCodeImg);
	}
}
