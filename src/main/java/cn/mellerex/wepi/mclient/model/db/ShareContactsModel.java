/*
 * Holds one shared-contact entry as public fields with no accessors. The numeric id is a primitive
 * long, so it reads 0 until it is assigned.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;

public class ShareContactsModel extends BaseModel implements
		Serializable  {

	private static final long serialVersionUID = -3642665937843787460L;

	public String companyId;
	public String companyName;
	public String companyIndex;
	public String userId;
	
	public long id;
}
