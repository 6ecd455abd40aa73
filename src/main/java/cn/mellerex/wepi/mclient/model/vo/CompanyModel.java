package cn.mellerex.wepi.mclient.model.vo;

import java.io.Serializable;

/**
 * 一个企业
 */
public class CompanyModel extends UserInformResult implements Serializable {
	/**
	 * Fixed serial version for stored or passed company objects.
	 */
	private static final long serialVersionUID = -2860229928397584581L;

	/**
	 * 申请标识：null  表示尚未申请   
	 * 	  1  表示已经申请   2 表示已经加入其他企业  3 表示企业人相关用户或商家(申请则返回错误信息)
	 */
	public Integer applyType;
	
	/** 判断用户是不是管理员   Y = 管理员 N= 非管理员*/
	public String isCompanyManager;
	/**
	 * 目前的状态  参考StartInfoData   用来判断用户 是否可以加入更多的企业
	 */
	public String companyStatus;
	
	/**
	 * Request identifier, stored as given.
	 */
	public String requestId; 
	
	public CompanyModel(){ }
	
	/**
	 * companyId and companyName are inherited from UserInformResult.
	 */
	public CompanyModel(String companyId, String companyName ){
		this.companyId = companyId;
		this.companyName = companyName;
	}
	
}
