/*
 * Lets push responses report their PushType.
 */
package cn.mellerex.wepi.si.protocol.push;

import cn.mellerex.wepi.si.protocol.info.PushType;

public interface PushResponseType {
	public PushType getResponseType();
}
