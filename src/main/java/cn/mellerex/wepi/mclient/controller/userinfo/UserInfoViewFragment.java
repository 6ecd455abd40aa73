package cn.mellerex.wepi.mclient.controller.userinfo;

import cn.mellerex.wepi.mclient.controller.BaseFragment;

/**
 * 
 * 个人信息fragment
 * 
 * @class UserInfoViewFragment
 */
public class UserInfoViewFragment extends BaseFragment {

}
