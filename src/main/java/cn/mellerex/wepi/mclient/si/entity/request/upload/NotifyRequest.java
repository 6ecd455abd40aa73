/*
 * Upload notification request whose list of NotifyRequestData entries is created empty with each
 * instance.
 */
package cn.mellerex.wepi.mclient.si.entity.request.upload;

import cn.mellerex.wepi.mclient.si.entity.request.BaseSIRequest;

import java.util.ArrayList;

public class NotifyRequest extends BaseSIRequest{
	
	public ArrayList<NotifyRequestData> data = new ArrayList<NotifyRequestData>();
	
}
