/*
 * Wraps a PopupWindow whose content is a white ListView of menu items supplied by
 * BtottomBtnMenuAdpater. Taps on items go straight to the given listener. Nothing in this class
 * closes the popup on a tap, so closing is left to dismiss().
 */
package cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 从底部弹出的菜单（如：拍照 / 从相册选择 / 取消），调用者用 showAtLocation 显示
 */
public class AnnexBottomMenuPopup {

    private final PopupWindow popupWindow;

    public AnnexBottomMenuPopup(Context context, List<AbPopVo> popList,
            BtottomBtnMenuAdpater.BtotoomPopItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new BtottomBtnMenuAdpater(context, popList, listener));
        // Full width with height wrapping the items; the last argument makes the popup focusable.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 在 parent 所在窗口中显示
     *
     * @param gravity 如 Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 菜单项：文字的字符串资源 id
     */
    public static class AbPopVo {
        /**
         * String resource id used as the item's text.
         */
        private int nameId;

        public AbPopVo(int nameId) {
            this.nameId = nameId;
        }

        public int getNameId() {
            return nameId;
        }
    }
}
