package cn.mellerex.wepi.mclient.controller.wepiteam;

import cn.mellerex.wepi.mclient.controller.BaseFragment;

/**
 * 微派团队
 */
public class WepiTeamViewFragment extends BaseFragment {
}
