/*
 * Decodes MIME encoded words in a mail header string such as a subject. If the string contains
 * "=?", the whole string is decoded with MimeUtility, falling back to the original text when the
 * result is empty or decoding throws. The call repeats on its own output while "=?" is still
 * present and the last pass changed the text.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * 此类描述的是：邮件工具类
 *
 */
public class MailUtil
{
	/**
	 * 解码邮件 主题
	 * @param str =?UTF-8?B?046D76. =?GB2312?B?o6zWqsqm?= =?GB2312?B?0rvXqrXl?=
	 */
	public static String decodePart(String str) throws UnsupportedEncodingException
	{
		StringBuffer sb = new StringBuffer();
		// A string without "=?" is returned unchanged.
		if(str.indexOf("=?")>=0)
		{
			try {
				String decoded = MimeUtility.decodeText(str);
				if(StringUtils.isEmpty(decoded))
				{
					sb.append(str);
				}
				else
				{
					sb.append(decoded);
				}
			} catch (Exception e) {
				// On a decode error, the input is returned as it is, without further passes.
				sb.append(str);
				return sb.toString();
			}
		}
		else
		{
			if (str == null || str.equals("") || str.indexOf("=?") < 0)
			{
				sb.append(str);
			}
			else
			{
				// 取得一段编码，并解码
				String part = str.substring(str.indexOf("=?"), str.indexOf("?=") + 2);
				sb.append(str.substring(0, str.indexOf("=?")));

				try {
					String part_content = MimeUtility.decodeText(part);
					if(StringUtils.isEmpty(part_content))
					{
						sb.append(part);
					}
					else
					{
						sb.append(part_content);
					}

				} catch (Exception e) {
					sb.append(part);
					return  sb.toString();
				}
				sb.append(str.substring(str.indexOf("?=") + 2));
			}
		}

		// 仅在本轮解码有进展时继续递归
		if (sb.toString().contains("=?") && !sb.toString().equals(str)) {
			String decoded = sb.toString();
			decoded = decodePart(decoded);
			sb = new StringBuffer();
			sb.append(decoded);
		}
        return sb.toString();
    }
}
