/*
 * Declares a login fragment that adds no members of its own, so all its behavior comes from
 * BaseFragment.
 */
package cn.mellerex.wepi.mclient.controller.login;

import cn.mellerex.wepi.mclient.controller.BaseFragment;

public class LoginViewFragment extends BaseFragment {
}
