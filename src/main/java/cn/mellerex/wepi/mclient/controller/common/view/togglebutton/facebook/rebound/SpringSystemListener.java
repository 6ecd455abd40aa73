/*
 * Declares two hooks that receive the spring system before and after an integration step.
 */
package cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound;

public interface SpringSystemListener {
	  void onBeforeIntegrate(BaseSpringSystem springSystem);
	  void onAfterIntegrate(BaseSpringSystem springSystem);
}
