/*
 * Tells a guest that a chosen feature needs a full account. initView reads the "appType" ordinal
 * from the intent and maps it to an AppListConfig entry when it is in range. With an entry, it
 * shows that entry's name, icon and a tip built from the name. Without one, it shows a generic
 * title, hides the icon and name, and fills the tip with an empty name. Both buttons go through
 * onClick, one to exit() and one to the phone registration screen.
 */
package cn.mellerex.wepi.mclient.tourist;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.login.RegistrationPhoeActivity;

/**
 * 游客功能展示页：游客点击需要正式账号的功能（召集、任务、免费短信等）时打开，
 * 说明该功能需登录正式账号后使用，可去登录（退出游客账号）或注册。
 * Intent 参数：appType 功能的 AppListConfig 序号（ordinal）。
 */
public class FunShowActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initView() {
        setContentView(R.layout.activity_tourist_fun_show);

        AppListConfig app = null;
        // With -1 as the default, a missing extra falls into the out-of-range branch, as does any
        // ordinal past the end of the enum, so indexing values() never goes out of bounds.
        int ordinal = getIntent().getIntExtra("appType", -1);
        if (ordinal >= 0 && ordinal < AppListConfig.values().length) {
            app = AppListConfig.values()[ordinal];
        }

        ImageView icon = (ImageView) findViewById(R.id.fun_show_icon);
        TextView name = (TextView) findViewById(R.id.fun_show_name);
        TextView tip = (TextView) findViewById(R.id.fun_show_tip);
        if (app != null) {
            setActionBarTitle(app.getAppName());
            // The value from getIconUrl is used directly as a drawable resource id.
            icon.setImageResource(app.getIconUrl());
            name.setText(app.getAppName());
            tip.setText(getString(R.string.tourist_fun_show_tip, app.getAppName()));
        } else {
            setActionBarTitle(R.string.tourist_fun_show_title);
            icon.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            // The tip still gets its format argument, an empty name, so its placeholder is filled.
            tip.setText(getString(R.string.tourist_fun_show_tip, ""));
        }

        Button login = (Button) findViewById(R.id.fun_show_login);
        Button register = (Button) findViewById(R.id.fun_show_register);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fun_show_login:
                // 退出游客账号，回到登录页用正式账号登录
                exit();
                break;
            case R.id.fun_show_register:
                // Registration opens on top of this screen, which stays on the back stack.
                startActivity(new Intent(this, RegistrationPhoeActivity.class));
                break;
            default:
                break;
        }
    }
}
