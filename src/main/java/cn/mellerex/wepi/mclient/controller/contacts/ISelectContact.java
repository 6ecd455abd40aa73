/*
 * A selection callback: onData and onDataList take OPER_ADD or OPER_DEL as oper, and getSelectSet
 * returns the chosen ids. It extends Serializable, so implementations must be serializable.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import cn.mellerex.wepi.mclient.model.db.UserModel;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface ISelectContact extends Serializable{
	public static final int OPER_ADD = 1;	//添加
	public static final int OPER_DEL = 2;	//删除
	public void onData(UserModel mUseIdEntity,int oper);
	/**
	 * 改变集合数据
	 * @param list
	 * @param oper
	 */
	public void onDataList(List<UserModel> list,int oper);
	public void RefreshSelectedPerson();
	public Set<String> getSelectSet();	//取出所有已选中的人员
	public boolean getSelectModel();	//是否 为多选 	
	public boolean isEnough();	//人员是否过多
	public boolean isEnough(int size);	//如果size个人员添加进来,人员是否过多
}
