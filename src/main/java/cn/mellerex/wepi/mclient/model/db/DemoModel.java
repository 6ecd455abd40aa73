/*
 * Declares three private fields (name, desc and date), with no constructor or accessor in this
 * class.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.Date;

public class DemoModel extends BaseModel {
	private String name;
	private String desc;
	private Date date;
}
