/*
 * Wraps an array of mobile numbers passed to the constructor; the array is stored as given, not
 * copied.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class PhotoModel extends BaseModel {
	private static final String TAG = PhotoModel.class.getSimpleName();

	private String[] mobiles;

	public PhotoModel(String[] mobiles) {
		this.mobiles = mobiles;
	}

}
