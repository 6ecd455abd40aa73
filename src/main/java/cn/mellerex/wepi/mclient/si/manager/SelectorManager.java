/*
 * Builds a StateListDrawable for button backgrounds from up to four drawable resource ids, where
 * -1 means the state is left out.
 */
package cn.mellerex.wepi.mclient.si.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 用资源ID生成按钮状态背景
 */
public class SelectorManager {

	/**
	 * 生成 StateListDrawable，资源ID为 -1 的状态不设置
	 *
	 * @param idNormal  普通状态（可为颜色或图片资源）
	 * @param idPressed 按下
	 * @param idFocused 获得焦点
	 * @param idUnable  不可用
	 */
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idFocused,
			int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		// -1 marks an unused state, so no resource lookup is made for it.
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);
		// StateListDrawable picks the first state set that matches, so pressed and focused must be
		// added before the plain enabled entry. Otherwise an enabled, pressed button would show
		// the normal drawable.
		if (pressed != null) {
			bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		}
		if (focused != null) {
			bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		}
		if (normal != null) {
			bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		}
		if (unable != null) {
			// The negated attribute matches disabled views.
			bg.addState(new int[] { -android.R.attr.state_enabled }, unable);
		}
		if (normal != null) {
			// The empty set matches any state, so it is a fallback. Example: a disabled view with
			// idUnable -1 still shows the normal drawable.
			bg.addState(new int[] {}, normal);
		}
		return bg;
	}
}
