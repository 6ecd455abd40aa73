/*
 * Wraps a non-focusable PopupWindow that places a content view just above an anchor view, runs an
 * optional animation on one child and reports showing and closing to an OnPopUpActionCallback. The
 * anchor from the latest show is kept, so the dismiss report, whether it comes from an outside
 * touch or from dismiss(), names the same anchor.
 */
package cn.mellerex.wepi.mclient.controller.common.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * 显示在锚点视图上方的操作浮层（如“复制”）
 * <p>
 * 默认与锚点水平居中，setPopAtLeft(true) 时与锚点左边对齐；点外面或调用 dismiss 关闭。
 */
public class PopUpActionView {

    private final Context mContext;
    private final int mAnimResId;
    private final View mContainerView;
    private final View mActionView;
    private final PopupWindow mPopupWindow;
    private boolean mPopAtLeft = false;
    private OnPopUpActionCallback mCallback;
    private View mAnchorView;

    /**
     * @param animResId     显示时 actionView 的动画，0 为无
     * @param containerView 浮层内容
     * @param actionView    浮层中执行动画的视图
     */
    public PopUpActionView(Context context, int animResId, View containerView, View actionView) {
        mContext = context;
        mAnimResId = animResId;
        mContainerView = containerView;
        mActionView = actionView;
        // false makes the window non-focusable, so it does not take key focus from the screen
        // beneath it.
        mPopupWindow = new PopupWindow(containerView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The transparent background together with outside touchability lets a touch outside the
        // window close it without showing a frame.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCallback != null) {
                    mCallback.onDismiss(mAnchorView, mContainerView);
                }
            }
        });
    }

    public void setPopAtLeft(boolean popAtLeft) {
        mPopAtLeft = popAtLeft;
    }

    public void setCallback(OnPopUpActionCallback callback) {
        mCallback = callback;
    }

    /**
     * 在 anchor 上方显示
     */
    public void show(View anchor) {
        mAnchorView = anchor;
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, which
        // the placement below needs.
        mContainerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popWidth = mContainerView.getMeasuredWidth();
        int popHeight = mContainerView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at x 100 that is 200 wide, with an 80-wide popup, gives 100 + 60 =
        // 160 when centred, or 100 when aligned left.
        int x = mPopAtLeft ? location[0] : location[0] + (anchor.getWidth() - popWidth) / 2;
        int y = location[1] - popHeight;
        // Coordinates are clamped at 0, so an anchor near the top or left edge still keeps the
        // popup on screen.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));
        if (mAnimResId != 0 && mActionView != null) {
            mActionView.startAnimation(AnimationUtils.loadAnimation(mContext, mAnimResId));
        }
        if (mCallback != null) {
            mCallback.onShown(anchor, mContainerView);
        }
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
