/*
 * Shows the detail screen for one shared-directory user, read from the intent extra "ACCOUNT" as a
 * ShareUserModel held in mUserM. initView binds the views. initialData then fills the name,
 * avatar, phone, email, QQ and WeChat rows, and fillPosView adds one row per organisation path.
 * addEvent wires the avatar, phone and email icons, while onClick handles WeChat, QQ, SMS and call
 * taps. When getIsHideContactInfo() is "1", SMS and call are hidden, and the phone and email show
 * the private label with their icons disabled. Tapping email checks mail login on a worker thread,
 * and handler then opens either the compose screen or the login screen on the main thread.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.ShowCropBigImage;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.MailV2Auth;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiApp;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiLoginActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.MailNewActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.vo.SharePositionModel;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

/**
 * Every view field is assigned in initView, which runs its body only when mUserM is set, so the
 * other methods rely on initView having completed.
 */
public class ShareUserDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the coloured initials badge used in place of vUserLogo when the user has no logo URL.
     */
    private TextView vLastName;
    private ImageView vAddAsConst;
    private TextView vTextView;
    private LinearLayout vPosContainer;
    private LinearLayout vPosItemContainer;
    private TextView vDetialPhone;
    private TextView vEmail;
    private TextView vQQ;
    private TextView vWeixin;
    private ImageView vEmailIcon;
    private ImageView vQQIcon;
    private ImageView vWeixinIcon;
    private ImageView vPhoneIcon;
    private ImageView vUserLogo;
    private LinearLayout vButtonEvent;

    private ImageView smsBtn;
    private ImageView imBtn;
    private ImageView phoneBtn;

    private LinearLayout smsLlyt;
    private LinearLayout imLlyt;
    private LinearLayout phoneLlyt;

    /**
     * The user being displayed; it is assigned only by handleIntent.
     */
    private ShareUserModel mUserM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate so a missing "ACCOUNT" extra finishes the
        // activity without building any views (initView returns early); every later method
        // assumes mUserM is non-null.
        boolean valid = handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        if (!valid) {
            finish();
        }
    }

    @Override
    public void initView() {
        if (mUserM == null) {
            return;
        }
        setContentView(R.layout.activity_contact_detail);
        setActionBarTitle("个人详情");
        vLastName = (TextView) findViewById(R.id.contact_detail_img);
        vTextView = (TextView) findViewById(R.id.contact_detail_name);
        vAddAsConst = (ImageView) findViewById(R.id.contact_const_select);
        vPosContainer = (LinearLayout) findViewById(R.id.contact_pos_container);
        vPosItemContainer = (LinearLayout) findViewById(R.id.contact_detail_item_container);
        vDetialPhone = (TextView) findViewById(R.id.detail_phone);
        vPhoneIcon = (ImageView) findViewById(R.id.detial_icon_phone);
        vEmail = (TextView) findViewById(R.id.email_text);
        vQQ = (TextView) findViewById(R.id.qq_tv);
        vWeixin = (TextView) findViewById(R.id.weixin_tv);
        vEmailIcon = (ImageView) findViewById(R.id.email_btn);
        vQQIcon = (ImageView) findViewById(R.id.icon_qq);
        vQQIcon.setOnClickListener(this);
        vWeixinIcon = (ImageView) findViewById(R.id.icon_weixin);
        vWeixinIcon.setOnClickListener(this);
        vUserLogo = (ImageView) findViewById(R.id.contact_photo_iv);
        vButtonEvent = (LinearLayout) findViewById(R.id.contact_detail_bottom);

        smsBtn = (ImageView) findViewById(R.id.contact_detail_sms_iv);
        imBtn = (ImageView) findViewById(R.id.contact_detail_im_iv);
        phoneBtn = (ImageView) findViewById(R.id.contact_detail_phone_iv);
        smsLlyt = (LinearLayout) findViewById(R.id.contact_detail_sms);
        imLlyt = (LinearLayout) findViewById(R.id.contact_detail_im);
        phoneLlyt = (LinearLayout) findViewById(R.id.contact_detail_phone);
        smsBtn.setOnClickListener(this);
        imBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);

        smsLlyt.setOnClickListener(this);
        imLlyt.setOnClickListener(this);
        phoneLlyt.setOnClickListener(this);
        // The manager label and the IM row are hidden for every user shown on this screen,
        // whatever the model holds.
        findViewById(R.id.is_company_Manager_tv).setVisibility(View.GONE);
        imLlyt.setVisibility(View.GONE);

        // initialData needs every view looked up above, and addEvent then changes the enabled
        // state of icons that initialData has already set.
        initialData();
        addEvent();
    }

    /**
     * 设置图标
     */
    private void setIcon() {
        // Without a logo, the badge colour comes from DbOperation.getClor using the account's last
        // character; for example, an account ending in '7' passes '7'. A null or empty account
        // passes 'a'.
        String logoUrl = mUserM.getLogoUrl();
        if (StringUtils.isEmpty(logoUrl)) {
            if (mUserM.getAccount() != null && !mUserM.getAccount().equals("")) {
                vLastName.setBackgroundDrawable(DbOperation.getClor(mUserM.getAccount().charAt(mUserM.getAccount().length() - 1)));
            } else {
                vLastName.setBackgroundDrawable(DbOperation.getClor('a'));
            }
            vUserLogo.setVisibility(View.GONE);
            vLastName.setVisibility(View.VISIBLE);
        } else {
            // Builds the thumbnail URL by inserting "_small" before the last dot, e.g. "x/p.jpg"
            // becomes "x/p_small.jpg". A URL whose file name has no dot is used as it is.
            int mark = logoUrl.lastIndexOf(".");
            String smallLogoUrl = mark > logoUrl.lastIndexOf("/") ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;
            ImageCacheUtil.loadImage(vUserLogo, R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure_384, smallLogoUrl);
            vUserLogo.setVisibility(View.VISIBLE);
            vLastName.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    private void initialData() {
        vTextView.setText(mUserM.getRealname());
        vButtonEvent.setVisibility(View.VISIBLE);

        // Only the exact string "1" counts as hidden; null or any other value shows the SMS and
        // call rows.
        if (mUserM != null && "1".equals(mUserM.getIsHideContactInfo())) {
            smsLlyt.setVisibility(View.GONE);
            phoneLlyt.setVisibility(View.GONE);
        } else {
            smsLlyt.setVisibility(View.VISIBLE);
            phoneLlyt.setVisibility(View.VISIBLE);
        }

        setIcon();
        // There are three cases for the phone row. An account that is not hidden is shown with the
        // icon enabled; a hidden account shows the private label with a disabled icon; a null
        // account leaves the row as the layout defines it.
        if (mUserM != null && mUserM.getAccount() != null && !"1".equals(mUserM.getIsHideContactInfo())) {
            vDetialPhone.setText(mUserM.getAccount());
            vDetialPhone.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vPhoneIcon.setEnabled(true);
        } else if (mUserM != null && mUserM.getAccount() != null && "1".equals(mUserM.getIsHideContactInfo())) {
            vDetialPhone.setText("私密");
            vDetialPhone.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vPhoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
            vPhoneIcon.setEnabled(false);
        }
        // The address is shown only when it is non-empty and not hidden. Otherwise the email icon
        // is disabled and the text is the "none" label, or the private label when an address
        // exists but is hidden.
        if (mUserM.getEmail() != null && !mUserM.getEmail().equals("") && !"1".equals(mUserM.getIsHideContactInfo())) {
            vEmail.setText(mUserM.getEmail());
            vEmail.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
        } else {
            vEmailIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_email_no));
            vEmailIcon.setEnabled(false);
            String email = "暂无";
            if (mUserM.getEmail() != null && !mUserM.getEmail().equals("") && "1".equals(mUserM.getIsHideContactInfo())) {
                email = "私密";
            }
            vEmail.setText(email);
        }
        // The QQ row is not affected by the hide flag; only an empty or null QQ number disables
        // its icon.
        if (mUserM.getQq() != null && !mUserM.getQq().equals("")) {
            vQQ.setText(mUserM.getQq());
            vQQ.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vQQIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_qq_default));
        } else {
            vQQIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_qq_pressed));
            vQQIcon.setEnabled(false);
            vQQ.setText("暂无");
        }
        // WeChat is enabled only when an id is present and the package com.tencent.mm is
        // installed, as checked by isAvilible.
        if (mUserM.getWeixin() != null && !mUserM.getWeixin().equals("") && isAvilible(this, "com.tencent.mm")) {
            vWeixin.setText(mUserM.getWeixin());
            vWeixin.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vWeixinIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_wechat_default));
        } else {
            vWeixinIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_wechat_pressed));
            vWeixinIcon.setEnabled(false);
            vWeixin.setText("暂无");
        }
        // The badge text comes from the real name; an empty name leaves the badge blank over the
        // colour chosen in setIcon.
        if (mUserM.getRealname() != null && !mUserM.getRealname().equals("")) {
            HeaderViewUtils.setUserHeaderText(vLastName, mUserM.getRealname());
        } else {
            vLastName.setText("");
        }

        fillPosView();
    }

    /**
     * 显示当前用户的职位和归属组织
     */
    private void fillPosView() {
        // Each org path entry is split on '-'. For "A-B-C-D" the department is "D" (after the last
        // dash), and because split gives 4 parts (>2) the second line shows "B-C" (between the
        // first and last dash). "A-B" shows only "B", with the second line hidden, and a string
        // with no dash is shown whole.
        vPosContainer.setVisibility(View.VISIBLE);
        String[] postions = mUserM.getOrgPath();
        List<SharePositionModel> positionList = mUserM.getPosition();
        for (int i = 0; i < postions.length; i++) {
            // Rows are appended to vPosItemContainer; nothing here removes rows added earlier.
            View view = LayoutInflater.from(this).inflate(R.layout.item_contact_position, null);
            TextView vDepName = (TextView) view.findViewById(R.id.detail_dep_name);
            TextView vDepNameAll = (TextView) view.findViewById(R.id.detial_dep_all);
            LinearLayout lineOne = (LinearLayout) view.findViewById(R.id.line_one);
            String position = postions[i];
            String positionDep = position.substring(position.lastIndexOf("-") + 1, position.length());
            vDepName.setText(positionDep);
            if (position.split("-").length > 2) {
                String orgNameAll = position.substring(position.indexOf("-") + 1, position.lastIndexOf("-"));
                vDepNameAll.setText(orgNameAll);
            } else {
                lineOne.setVisibility(View.GONE);
                vDepNameAll.setVisibility(View.GONE);
            }
            TextView vDepPos = (TextView) view.findViewById(R.id.detial_dep_pos);
            vDepPos.setText("");
            // Titles are matched to paths by index, and only when both lists have the same length;
            // otherwise every title stays blank.
            if (positionList != null && postions.length == positionList.size()) {
                if (!StringUtils.isEmpty(positionList.get(i).getPosition())) {
                    SharePositionModel model = positionList.get(i);
                    vDepPos.setText(model.getPosition().trim());
                }
            }
            vPosItemContainer.addView(view);
        }
    }

    /**
     * The avatar tap passes the full logo URL, not the "_small" one loaded in setIcon.
     */
    private void addEvent() {
        vUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ShareUserDetailActivity.this, ShowCropBigImage.class);
                i.putExtra("bigImagePath", mUserM.getLogoUrl());
                startActivity(i);
            }
        });
        // With contact info hidden, the avatar, email and phone icons are disabled, and the phone
        // and email icons get no listeners at all.
        if (mUserM != null && "1".equals(mUserM.getIsHideContactInfo())) {
            vUserLogo.setEnabled(false);
            vEmailIcon.setEnabled(false);
            vPhoneIcon.setEnabled(false);
        } else {
            // Dials the account with ACTION_CALL, which starts the call directly rather than
            // opening the dialer.
            vPhoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUserM != null) {
                        Uri uri = Uri.parse("tel:" + mUserM.getAccount().toString());
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(it);
                    }

                }
            });
            vEmailIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog stays up until handler receives the validation result
                    // and dismisses it.
                    SimpleProgressDialog.show(ShareUserDetailActivity.this);
                    new Thread(runnable).start();
                }
            });
        }
    }

    /**
     * Runs MailV2Auth.validate() off the main thread and passes the boolean to handler under the
     * Bundle key "result".
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            boolean result = MailV2Auth.getInstance().validate();
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * A Handler built with no Looper binds to the thread that creates it; as a field initialiser
     * this is the activity's main thread, so handleMessage can start activities and touch dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean result = msg.getData().getBoolean("result");

            SimpleProgressDialog.dismiss();

            if (result) {
                // 已经登录，进去写邮件界面;
                Intent i = new Intent(ShareUserDetailActivity.this, MailNewActivity.class);
                i.putExtra("mail189ToKey", mUserM.getEmail());
                i.putExtra("mail189CreateMailState", "mail189StateNew");
                startActivity(i);
            } else {
                // 进入登陆页面，直接到写邮件界面
                Intent i = new Intent(ShareUserDetailActivity.this, TianyiLoginActivity.class);
                Bundle bundle = new Bundle();
                // The login screen receives the app code plus a flag and the recipient address, so
                // it can go on to compose after binding the account.
                bundle.putString("TIANYI_APP_CODE", TianyiApp.MAIL_189.getCode());
                bundle.putBoolean("bingingAccountGoNewmail", true);
                bundle.putString("bingingAccountSelectedStaff", mUserM.getEmail());
                i.putExtras(bundle);
                startActivity(i);
            }
        }
    };

    /**
     * 获取当前人是否是常联系人请求;
     */
    private void checkIsConstUser() {
        // Sends service code 260013 with the model as its parameter. The returned
        // ContractIndexModel flag sets vAddAsConst selected only when it is non-null and true, and
        // a null Response leaves the selection unchanged.
        Request mRequest = new Request();
        mRequest.setServiceCode(260013);
        mRequest.setExtend("FUN_RETURN", "FUN_IS_CONST_CONTACT");
        mRequest.putParam(mUserM);
        asyncMessage(mRequest, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                Response mRespon = (Response) result;
                if (mRespon != null) {
                    ContractIndexModel mModel = (ContractIndexModel) mRespon.getResult();
                    if (mModel.getmFlag() != null && mModel.getmFlag()) {
                        vAddAsConst.setSelected(true);
                    } else {
                        vAddAsConst.setSelected(false);
                    }
                }
            }

            @Override
            public void onError(Exception result) {

            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * 处理前一个界面传递的Intent过来的参数
     */
    private boolean handleIntent(Intent mIntent) {
        // Returns true only when the "ACCOUNT" extra is present and non-null; a null intent
        // returns false without touching mUserM.
        boolean valid = false;
        if (mIntent != null) {
            mUserM = (ShareUserModel) mIntent.getSerializableExtra("ACCOUNT");
            valid = mUserM != null;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        // The SMS and call buttons each share one branch for the container and its icon; a null
        // account makes either tap do nothing.
        switch (v.getId()) {
            case R.id.icon_weixin:
                doStartApplicationWithPackageName("com.tencent.mm");
                break;
            case R.id.icon_qq:
                doStartApplicationWithPackageName("com.tencent.mobileqq");
                break;

            case R.id.contact_detail_sms: // 短信按钮
            case R.id.contact_detail_sms_iv:
                if (mUserM != null && mUserM.getAccount() != null) {
                    Uri smsToUri = Uri.parse("smsto:" + mUserM.getAccount().toString());
                    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    startActivity(mIntent);
                }
                break;
            case R.id.contact_detail_phone: // 电话按钮
            case R.id.contact_detail_phone_iv:
                if (mUserM != null && mUserM.getAccount() != null) {
                    Uri uri = Uri.parse("tel:" + mUserM.getAccount().toString());
                    Intent it = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(it);
                }
                break;
        }
    }

    /**
     * Scans every installed package and compares names ignoring case; it returns false when no
     * package matches.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * Starts another installed app at its launcher activity. An app that is not installed throws
     * NameNotFoundException, which is caught, and the method returns without starting anything.
     */
    private void doStartApplicationWithPackageName(String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);
        // Only the first launcher activity found for the package is used.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // FLAG_ACTIVITY_NO_HISTORY set above keeps the launched activity out of the history
            // stack once the user leaves it. The explicit ComponentName targets that exact
            // activity.
            ComponentName componentName = new ComponentName(packageName, className);

            intent2.setComponent(componentName);
            startActivity(intent2);
        }
    }
}
