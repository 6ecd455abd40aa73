/*
 * Upload notification fields, all held as strings. uploadType defaults to "0" unless the full
 * constructor sets it.
 */
package cn.mellerex.wepi.mclient.si.entity.request.upload;

public class NotifyRequestValue {
	public String id;
	public String photoNo;
	public String md5;
	public String url;
	public String uploadType = "0";
	public String recordTypeId;
	public String name;
	public NotifyRequestValue() {
		super();
	}
	public NotifyRequestValue(String uploadType,String recordTypeId , String url, String id, String name, String md5,
			int photoNo) {
		super();
		this.uploadType = uploadType;
		this.recordTypeId = recordTypeId;
		this.url = url;
		this.id = id;
		this.name = name;
		this.md5 = md5;
		// The int photo number is stored as decimal text, so 3 becomes "3".
		this.photoNo = photoNo+"";
	}
	
}
