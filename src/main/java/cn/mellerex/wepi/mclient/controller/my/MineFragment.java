/*
 * Builds the profile tab. onCreateView binds the avatar, name and company views and routes taps on
 * seven rows to onClick, which maps each row id to an activity to start. onResume refills the
 * profile fields from the shared preferences each time the fragment resumes. startPage and endPage
 * send page start and end events to the analytics agent, and the isSelected flag keeps them
 * paired, so repeated calls on the same side are ignored.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.wepiteam.WepiTeamActivity;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.zbarscan.CaptureActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * “我的”页：个人信息、我的应用、扫一扫、活动风采、微派团队、设置、关于。
 * 各入口的点击统计（I_040_0x0）由打开的界面自己记录，扫一扫在这里记录。
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView companyTv;

    /** 当前是否为选中的标签页（页面统计） */
    private boolean isSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        avatarIv = (ImageView) view.findViewById(R.id.mine_avatar);
        nameTv = (TextView) view.findViewById(R.id.mine_name);
        companyTv = (TextView) view.findViewById(R.id.mine_company);

        view.findViewById(R.id.mine_info_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_apps_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_scan_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_present_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_team_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_setting_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_about_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 个人信息可能在其它界面修改过
        showUserInfo();
    }

    /**
     * 头像、名字、企业
     */
    private void showUserInfo() {
        // Each value defaults to an empty string, so a missing key ends up as a hidden line or a
        // fallback below.
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String realName = getSp().getString(SPConfig.LOG_USER_REALNAME, "");
        String account = getSp().getString(SPConfig.LOG_USER_NAME, "");
        String companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");
        // The avatar address is stored per user id, unlike the other fields.
        String logo = getSp().getStringByUserId(userId, SPConfig.LOG_USER_LOGO, "");

        // The account name is shown when no real name is saved.
        nameTv.setText(StringUtils.isEmpty(realName) ? account : realName);
        if (StringUtils.isEmpty(companyName)) {
            // An empty company hides its line instead of leaving a blank row.
            companyTv.setVisibility(View.GONE);
        } else {
            companyTv.setText(companyName);
            companyTv.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(logo)) {
            // With no stored avatar, the default picture is shown without any download; otherwise
            // the stored value is turned into a download address and passed along with the same
            // default.
            ImageCacheUtil.loadImageForLocal(avatarIv, R.drawable.pic_96_default);
        } else {
            ImageCacheUtil.loadImage(avatarIv, R.drawable.pic_96_default, FileUtils.getWepiImageDownloadUrl(logo));
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.mine_info_layout:
                target = MyInfoDetailActivity.class;
                break;
            case R.id.mine_apps_layout:
                target = MyAppsActivity.class;
                break;
            case R.id.mine_scan_layout:
                // Scan is the only entry whose click event is recorded here, before its activity
                // starts.
                UmengEventConfig.collectUmengClickEvent(getActivity(), UmengEventConfig.MINE_SCAN);
                target = CaptureActivity.class;
                break;
            case R.id.mine_present_layout:
                target = PresentActivity.class;
                break;
            case R.id.mine_team_layout:
                target = WepiTeamActivity.class;
                break;
            case R.id.mine_setting_layout:
                target = BaseSeetingActivity.class;
                break;
            case R.id.mine_about_layout:
                target = AboutActivity.class;
                break;
            default:
                break;
        }
        // An id not listed above starts nothing.
        if (target != null) {
            startActivity(new Intent(getActivity(), target));
        }
    }

    /**
     * 切换到本标签页时调用
     */
    public void startPage() {
        // The flag keeps start and end calls paired: a second startPage before endPage sends
        // nothing.
        if (!isSelected) {
            isSelected = true;
            MobclickAgent.onPageStart(UmengEventConfig.MINE);
            MobclickAgent.onResume(getActivity());
        }
    }

    /**
     * 离开本标签页时调用
     */
    public void endPage() {
        if (isSelected) {
            isSelected = false;
            MobclickAgent.onPageEnd(UmengEventConfig.MINE);
            MobclickAgent.onPause(getActivity());
        }
    }
}
