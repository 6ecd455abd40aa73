/*
 * Declares four callbacks, each handed the Spring, for update, rest, activation and end-state
 * change.
 */
package cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound;

public interface SpringListener {
	  void onSpringUpdate(Spring spring);
	  void onSpringAtRest(Spring spring);
	  void onSpringActivate(Spring spring);
	  void onSpringEndStateChange(Spring spring);
	
}
