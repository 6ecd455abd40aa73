/*
 * Pairs an app number with an op code: "0" reads as updated, "1" as inserted, and any other value,
 * including null, as neither.
 */
package cn.mellerex.wepi.mclient.model.vo;

public class SiAppMsg {

	public String appNo;
	public String op;

	public boolean isUpdated(){
		return "0".equals(op);
	}

	public boolean isInserted() {
		return "1".equals(op);
	}

	public SiAppMsg(String appNo, String op){
		this.appNo = appNo;
		this.op = op;
	}
}
