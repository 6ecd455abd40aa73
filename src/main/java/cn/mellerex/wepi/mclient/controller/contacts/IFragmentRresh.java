/*
 * A single callback with no arguments or result; implementers decide what reRresh reloads.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

public interface IFragmentRresh {
	public void reRresh();
}
