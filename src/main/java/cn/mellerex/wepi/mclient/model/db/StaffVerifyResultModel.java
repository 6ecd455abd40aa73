package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 联系人验证 Model
 */
@SuppressWarnings("serial")
public class StaffVerifyResultModel extends BaseModel {
}
