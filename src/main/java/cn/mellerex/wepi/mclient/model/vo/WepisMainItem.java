package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * One item type shared by all four lists in WepisResponseModel. Fields start null.
 */
public class WepisMainItem extends BaseModel{
	/* *****字段定义 start***** */
	 
	//activityRewards	 	 
	public String title;// 标题
	public String subTitle;// 副标题
	public String pic;// 图片	 
	public String url;// 地址	
	// wepiFans String	pic	图片
	// wepiFans String	title	 
	 
	  
	/* *****字段定义 end***** */
}
