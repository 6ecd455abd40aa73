/*
 * Result of a WiFi authentication query, with integer and short flags that the methods below turn
 * into booleans by comparing them with 1.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class WifiAuthResult extends BaseModel {

	public String loginUrl;// 路由登陆地址 openApi
	public String registerUrl;// 路由注册地址 pwd
	public int isTrial;// 是否试用
	public String password;// 路由密码
	// 路由返回时显示注册地址 是不是wifi.189.cn的地址。如果不是可根据注册地址跳转到免费注册界面
	public short isValid;// 是否在有效期。
	public short needPay;// 是否需要付费
	public int isDefaultPwd;//修改密码状态 默认为0，1表示默认密码未修改
	//登录界面入口，0是校园wifi，1是乐WiFi
	public int wifiType;
	//断网参数
	public long validTime;

	//错误代码 0:正常 1:号码错误 2:用户注销
	public  int errorCode;
	/**
	 * Only the value 1 counts as true; 0, 2 or any other value gives false.
	 */
	public boolean isTrial(){
		return 1==isTrial;
	}


	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isValid(){
		return 1==isValid;
	}

	public boolean isNeededPay(){
		return 1 == needPay;
	}

	public int getIsDefaultPwd() {
		return isDefaultPwd;
	}

	public void setIsDefaultPwd(int isDefaultPwd) {
		this.isDefaultPwd = isDefaultPwd;
	}

	/**
	 * True only when payment is needed and the account is outside its valid period: needPay 1 with
	 * isValid 0 gives true, while needPay 1 with isValid 1 gives false.
	 */
	public boolean isNeededRecharge(){
		return   needPay == 1    && isValid !=1 ;
	}


	/**
	 * True for any needPay other than 1, including the default of 0.
	 */
	public boolean isFreeCustomer(){
		return needPay !=1   ;
	}


	public int getWifiType() {
		return wifiType;
	}

	public void setWifiType(int wifiType) {
		this.wifiType = wifiType;
	}


}
