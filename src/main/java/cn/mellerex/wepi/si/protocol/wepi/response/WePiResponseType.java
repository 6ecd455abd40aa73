/*
 * Lets WePi responses report their ResponseType.
 */
package cn.mellerex.wepi.si.protocol.wepi.response;

import cn.mellerex.wepi.si.protocol.info.ResponseType;

public interface WePiResponseType {
	public ResponseType getResponseType();
}
