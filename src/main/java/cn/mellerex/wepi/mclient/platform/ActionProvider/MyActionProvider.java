/*
 * Supplies a custom action view whose image, when tapped, opens a popup with settings and feedback
 * entries near that image. The provider also reports that it has a submenu, and fills that submenu
 * with two fixed items each time it is prepared.
 */
package cn.mellerex.wepi.mclient.platform.ActionProvider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.AbPopupWindow;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.AbPopupWindow.AbPopVo;

import java.util.ArrayList;
import java.util.List;

public class MyActionProvider extends ActionProvider {

    private Context mContext;
    private PopupMenu mPopupMenu;

    public MyActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // The layout must contain an ImageView with id iv. The click listener is attached to that
        // image rather than to the whole view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_action_provider,null);
        ImageView popupView=(ImageView) view.findViewById(R.id.iv);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.add(1, 1, 1, "test1");
        subMenu.add(2, 2, 2, "test2");
        super.onPrepareSubMenu(subMenu);
    }

    private void showPopup(View v){
        List<AbPopVo> addList = new ArrayList<AbPopVo>();
        addList.add(new AbPopVo(R.drawable.icon_shortcut_set, R.string.myinfo_setting));
        addList.add(new AbPopVo(R.drawable.icon_shortcut_feedback, R.string.myinfo_give_feedback));
        AbPopupWindow addPopupWin = new AbPopupWindow(mContext, addList);
        // getLocationOnScreen fills pos with the view's screen x and y. These values are passed as
        // offsets together with right/top gravity.
        int [] pos = new int[2];
        v.getLocationOnScreen(pos);
        addPopupWin.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, pos[0], pos[1]);
    }

}
