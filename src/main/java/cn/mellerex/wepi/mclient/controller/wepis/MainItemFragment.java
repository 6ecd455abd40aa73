package cn.mellerex.wepi.mclient.controller.wepis;

import cn.mellerex.wepi.mclient.controller.BaseFragment;

/**
 * 首页fragment
 * 
 * @class MainItemFragment
 */
public class MainItemFragment extends BaseFragment {
}
