/*
 * Shows or hides all children of this LinearLayout as a unit, sliding them in from the right when
 * opening and out to the right when closing. A left padding of a quarter of the width is kept in
 * step with the size. mIsOpen is the one state that both setOpen and the end-of-animation check
 * read.
 */
package cn.mellerex.wepi.mclient.controller.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 从右侧滑出的面板（通讯录中显示部门人员）。
 * <p>
 * 关闭时内容隐藏，下面的部门列表可见且可操作；打开时内容从右侧滑入，
 * 左侧留出宽度的四分之一，下面的部门列表在这一条上仍可点击和滑动（如向右滑动关闭面板）。
 */
public class Panel extends LinearLayout {

	/** 打开时左侧露出的宽度占比 */
	private static final float LEFT_GAP_RATIO = 0.25f;
	private static final int ANIMATION_DURATION = 300;

	private boolean mIsOpen = false;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children start hidden because the panel starts closed.
		setChildrenVisibility(mIsOpen ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a width of 800 px gives a 200 px left padding, which is set again only when it
		// differs.
		int gap = (int) (w * LEFT_GAP_RATIO);
		if (getPaddingLeft() != gap) {
			setPadding(gap, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * 打开或关闭面板
	 *
	 * @param open    true 打开
	 * @param animate 是否以滑动动画切换
	 */
	public void setOpen(boolean open, boolean animate) {
		// Repeated calls with the current state do nothing, so running animations are not
		// restarted.
		if (mIsOpen == open) {
			return;
		}
		mIsOpen = open;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Any running slide is cancelled first, so a reversal starts from a fresh animation.
			child.clearAnimation();
			if (open) {
				child.setVisibility(View.VISIBLE);
				if (animate) {
					// RELATIVE_TO_SELF 1f offsets the child by its own width, so it enters from
					// fully off to the right.
					child.startAnimation(slide(1f, 0f));
				}
			} else if (animate) {
				Animation out = slide(0f, 1f);
				out.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 动画期间可能又被打开
						if (!mIsOpen) {
							child.setVisibility(View.GONE);
						}
					}
				});
				child.startAnimation(out);
			} else {
				child.setVisibility(View.GONE);
			}
		}
	}

	private Animation slide(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	private void setChildrenVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}
}
