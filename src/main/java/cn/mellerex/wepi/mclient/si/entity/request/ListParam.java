/*
 * One typed entry of a list request; type starts as "param" when constructed.
 */
package cn.mellerex.wepi.mclient.si.entity.request;

public class ListParam {
	public String type;
	public ListParamInfo value;
	
	public ListParam() {
		type = "param";
	}
}
