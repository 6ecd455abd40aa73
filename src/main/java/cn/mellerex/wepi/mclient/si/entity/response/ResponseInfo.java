/*
 * Response whose data is a list of type and value string pairs held in an inner class.
 */
package cn.mellerex.wepi.mclient.si.entity.response;

import java.util.ArrayList;

public class ResponseInfo extends BaseResponse{
	
	public ArrayList<Info> data;
	
	public class Info {
		public String type;
		
		public String value;
	}
}
