/*
 * Entry whose type starts as "param" and which carries one NotifyRequestValue.
 */
package cn.mellerex.wepi.mclient.si.entity.request.upload;

public class NotifyRequestData {
	public String type;
	public NotifyRequestValue value;
	public NotifyRequestData() {
		type = "param";
	}
}
