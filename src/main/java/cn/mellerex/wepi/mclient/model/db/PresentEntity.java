/*
 * A mutable bean for one gift the user owns. It holds the activity name, picture, title and
 * subtitle, remark, redeem code, creation time and an array of reward lines, with a getter and
 * setter for each.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 我的礼品（630022 返回）
 */
public class PresentEntity extends BaseModel {
	private static final long serialVersionUID = -8050269689093748080L;

	/** 活动名称 */
	private String activityName;
	/** 图片 */
	private String pic;
	private String title;
	private String subTitle;
	private String remark;
	/** 兑换码 */
	private String code;
	/**
	 * Kept as text; this class enforces no format or unit on it.
	 */
	private String createTime;
	/** 奖品信息，每项形如 "卡号:xxx" */
	private String[] rewardInfo;

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String[] getRewardInfo() {
		return rewardInfo;
	}

	public void setRewardInfo(String[] rewardInfo) {
		this.rewardInfo = rewardInfo;
	}
}
