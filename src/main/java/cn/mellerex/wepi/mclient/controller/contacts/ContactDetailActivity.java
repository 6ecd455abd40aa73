/*
 * Shows one contact's details and offers actions on them: a photo or a coloured initial badge, the
 * name, an admin mark, phone, email, QQ and Weixin ids, a list of organisation positions, and
 * buttons to call, text, chat, write mail, open the matching external app, or toggle the contact
 * as a frequent contact. onCreate resolves the contact from the "ACCOUNT" extra through
 * handleIntent. initView then binds the views, initialData fills them, and addEvent starts the
 * server calls and attaches listeners. mUserM is the state every step and listener reads, so it
 * must be set before views are built. Server work goes through asyncMessage with a TaskCallback,
 * while the mail button validates on its own thread and reports back through a Handler.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.ShowCropBigImage;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.MailV2Auth;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiApp;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiLoginActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.MailNewActivity;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.QueryUserPosModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.SharePositionModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录·详情
 * 
 */
public class ContactDetailActivity extends BaseActivity implements OnClickListener {
    /** 姓 */
    private TextView vLastName;
    /** 名 */
    private TextView vTextView;
    /** 加为常用联系人 */
    private ImageView vAddAsConst;
    /**
     * Outer wrapper of the positions section. Either fillPosView overload makes it visible, and
     * queryUserPos hides it when no position source applies.
     */
    private LinearLayout vPosContainer;
    /** 详情内容，职务 */
    private LinearLayout vPosItemContainer;
    /** 电话 */
    private TextView vDetialPhone;
    /**
     * Call icon beside the number. It is disabled and greyed when the contact hides their info,
     * and addEvent then attaches no call listener to it.
     */
    private ImageView vPhoneIcon;
    /** 邮箱 */
    private TextView vEmail;
    /**
     * Icon and row pairs for SMS, chat and call. Both views of each pair share one case in
     * onClick, so a tap on either does the same thing.
     */
    private ImageView smsBtn;
    private ImageView imBtn;
    private ImageView phoneBtn;
    private LinearLayout smsLlyt;
    private LinearLayout imLlyt;
    private LinearLayout phoneLlyt;
    /** QQ */
    private TextView vQQ;
    /** 微信 */
    private TextView vWeixin;
    /** 邮箱 */
    private ImageView vEmailIcon;

    /**
     * Disabled in initialData when the contact has no Weixin id or the app's package is not
     * installed.
     */
    private ImageView vWeixinIcon;
    /** qq */
    private ImageView vQQIcon;
    /** 头像 */
    private ImageView vUserLogo;
    /**
     * Contact being shown. handleIntent sets it before any view exists, and initialData, addEvent,
     * the request builders and every click handler read it.
     */
    private UserModel mUserM;
    /**
     * Created in initialData and used by setIcon, which therefore has to run after initialData has
     * built both this and mDisplayConfig.
     */
    private BitmapUtils mBitmapUtils;
    // 默认图片
    private BitmapDisplayConfig mDisplayConfig;
    /**
     * Logged-in user's id from shared preferences, used only to key the per-user lookup of
     * contactsTypeBig.
     */
    private String userId;
    /** 通讯录集团类型："0" 或 "1" */
    private String contactsTypeBig;

    /**
     * 是否管理员
     */
    private TextView isCompanyManagerTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent runs before super.onCreate so a missing or unusable "ACCOUNT" extra
        // finishes the activity, and initView then builds no views; BaseActivity is expected to
        // call initView from super.onCreate, which needs mUserM already set.
        if (!handleIntent(getIntent())) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // No contact was resolved and onCreate has already called finish. Returning here skips the
        // layout so that nothing dereferences a null model.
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

        isCompanyManagerTv = (TextView) findViewById(R.id.is_company_Manager_tv);

        vQQ = (TextView) findViewById(R.id.qq_tv);
        vWeixin = (TextView) findViewById(R.id.weixin_tv);
        vEmailIcon = (ImageView) findViewById(R.id.email_btn);

        vQQIcon = (ImageView) findViewById(R.id.icon_qq);
        // The QQ and Weixin icons route to onClick, which launches the installed app for that id
        // rather than opening a chat with the contact.
        vQQIcon.setOnClickListener(this);
        vWeixinIcon = (ImageView) findViewById(R.id.icon_weixin);
        vWeixinIcon.setOnClickListener(this);
        vUserLogo = (ImageView) findViewById(R.id.contact_photo_iv);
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

        // initialData has to run before addEvent. It sets contactsTypeBig, which queryUserPos
        // reads through addEvent, and addEvent's hidden-info branch then overrides the icon states
        // initialData chose.
        initialData();
        addEvent();

    }

    /**
     * Chooses between the photo and a letter badge. With no logo URL, the badge background comes
     * from DbOperation.getClor applied to the last character of the account, or to 'a' when the
     * account is null or empty, and the photo view is hidden.
     */
    private void setIcon() {
        String logoUrl = mUserM.getLogoUrl();
        if (StringUtils.isEmpty(logoUrl)) {
            if (mUserM.getAccount() != null && !mUserM.getAccount().equals("")) {
                vLastName.setBackgroundDrawable(DbOperation.getClor(mUserM.getAccount()
                        .charAt(mUserM.getAccount().length() - 1)));
            } else {
                vLastName.setBackgroundDrawable(DbOperation.getClor('a'));
            }
            vUserLogo.setVisibility(View.GONE);
            vLastName.setVisibility(View.VISIBLE);
        } else {
            // The small variant is formed by inserting "_small" before the last dot, e.g.
            // "a/b/p.jpg" becomes "a/b/p_small.jpg". A URL whose file name has no dot is loaded
            // as it is.
            int mark = logoUrl.lastIndexOf(".");
            // When the URL has no dot at all, mark is -1, which is never greater than
            // lastIndexOf("/"), so the URL is kept. For "a.b/p", mark is 1 and the slash is at 3,
            // so "a.b/p" is loaded unchanged.
            String smallLogoUrl = mark > logoUrl.lastIndexOf("/") ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;
            // mDisplayConfig supplies the loading and failure drawables set in initialData. Only
            // the small variant is loaded here, and the click on the photo passes the full logo
            // URL instead.
            mBitmapUtils.display(vUserLogo, smallLogoUrl, mDisplayConfig);
            vUserLogo.setVisibility(View.VISIBLE);
            vLastName.setVisibility(View.GONE);
        }
    }

    private void initialData() {

        mBitmapUtils = new BitmapUtils(this);
        mDisplayConfig = new BitmapDisplayConfig();
        // 用户默认头像
        mDisplayConfig
                .setLoadingDrawable(getResources().getDrawable(R.drawable.icon_yellowpages_photograph_nodata));
        mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_yellowpages_failure_384));

        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        // Defaults to "1" when nothing is stored for this user, which makes queryUserPos ask the
        // server for positions of "E" contacts.
        contactsTypeBig = getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1");
        vTextView.setText(mUserM.getRealname());

        // Only the exact value "Y" shows the admin mark. Null or any other value hides it.
        if ("Y".equals(mUserM.getIsCompanyManager())) {
            isCompanyManagerTv.setVisibility(View.VISIBLE);
        } else {
            isCompanyManagerTv.setVisibility(View.GONE);
        }

        // The chat row stays only for type "E". Any other type, including null, hides it.
        if (mUserM != null && !"E".equals(mUserM.getType()))
            imLlyt.setVisibility(View.GONE);

        // 按钮处理，如果隐藏联系方式，则不显示短信，拨打电话等按钮
        if (mUserM != null && "1".equals(mUserM.getIsHideContactInfo())) {
            smsLlyt.setVisibility(View.GONE);
            phoneLlyt.setVisibility(View.GONE);
        } else {
            smsLlyt.setVisibility(View.VISIBLE);
            phoneLlyt.setVisibility(View.VISIBLE);
        }

        setIcon();

        // With the info shown, the number is displayed and the call icon enabled. With it hidden,
        // "私密" replaces the number and the icon is greyed. If the account is null, neither branch
        // runs and the layout's defaults remain.
        if (mUserM != null && mUserM.getAccount() != null && !"1".equals(mUserM.getIsHideContactInfo())) {
            vDetialPhone.setText(mUserM.getAccount());
            vDetialPhone.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vPhoneIcon.setEnabled(true);
        }
        // 隐藏联系方式时隐藏联系电话
        else if (mUserM != null && mUserM.getAccount() != null && "1".equals(mUserM.getIsHideContactInfo())) {
            vDetialPhone.setText("私密");
            vDetialPhone.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vPhoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
            vPhoneIcon.setEnabled(false);
        }

        // The email icon is disabled in every case except a present, unhidden email. The text is
        // "暂无" unless an email exists but is hidden. For example, an email with flag "1" shows
        // "私密", while an empty email with flag "1" shows "暂无".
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
        // The QQ id does not depend on the hide flag. It is shown whenever it is non-empty, and
        // otherwise the icon is greyed and disabled.
        if (mUserM.getQQ() != null && !mUserM.getQQ().equals("")) {
            vQQ.setText(mUserM.getQQ());
            vQQ.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vQQIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_qq_default));
        } else {
            vQQIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_qq_pressed));
            vQQIcon.setEnabled(false);
            vQQ.setText("暂无");
        }

        // Both a non-empty id and an installed package are required. If the package is missing,
        // "暂无" is shown even though the contact has an id.
        if (mUserM.getWeixin() != null && !mUserM.getWeixin().equals("") && isAvilible(this, "com.tencent.mm")) {
            vWeixin.setText(mUserM.getWeixin());
            vWeixin.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_black));
            vWeixinIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_wechat_default));
        } else {
            vWeixinIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_contact_wechat_pressed));
            vWeixinIcon.setEnabled(false);
            vWeixin.setText("暂无");
        }

        if (mUserM.getRealname() != null && !mUserM.getRealname().equals("")) {
            // The badge text comes from the real name through HeaderViewUtils. With no real name
            // the badge is left blank, while setIcon still picks its colour from the account.
            HeaderViewUtils.setUserHeaderText(vLastName, mUserM.getRealname());
        } else {
            vLastName.setText("");
        }

    }

    // 根据组织路径填充职位信息
    private void fillPosView() {
        vPosContainer.setVisibility(View.VISIBLE);
        String[] postions = mUserM.getOrgPath();

        List<SharePositionModel> positionList = mUserM.getPositionAlls();
        if (postions != null)
            for (int i = 0; i < postions.length; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_contact_position, null);
                TextView vDepName = (TextView) view.findViewById(R.id.detail_dep_name);
                TextView vDepNameAll = (TextView) view.findViewById(R.id.detial_dep_all);
                LinearLayout lineOne = (LinearLayout) view.findViewById(R.id.line_one);

                String position = postions[i];
                // Each org path entry is a "-" separated string. For "A-B-C-D", positionDep is
                // "D". An entry with no dash gives lastIndexOf -1, so the whole string becomes the
                // department name.
                String positionDep = position.substring(position.lastIndexOf("-") + 1, position.length());
                vDepName.setText(positionDep);

                // For "A-B-C-D", the split gives 4 parts, so the middle line shows "B-C", the text
                // between the first and last dash. "A-D" gives 2 parts and hides the middle line
                // along with its separator.
                if (position.split("-").length > 2) {
                    String orgNameAll = position.substring(position.indexOf("-") + 1, position.lastIndexOf("-"));
                    vDepNameAll.setText(orgNameAll);
                } else {
                    lineOne.setVisibility(View.GONE);
                    vDepNameAll.setVisibility(View.GONE);
                }

                TextView vDepPos = (TextView) view.findViewById(R.id.detial_dep_pos);
                vDepPos.setText("");

                // 职位信息同步
                if (positionList != null && (postions.length == positionList.size())) {
                    if (!StringUtils.isEmpty(positionList.get(i).getPosition())) {
                        SharePositionModel model = positionList.get(i);
                        vDepPos.setText(model.getPosition().trim());
                    }
                }
                vPosItemContainer.addView(view);
            }
    }

    /**
     * 查询并显示职位信息，无职位信息时隐藏职位区域
     */
    private void queryUserPos() {
        // 集团类型为"1"且为企业用户时从服务端获取职位
        if ("1".equals(contactsTypeBig) && "E".equals(mUserM.getType())) {
            doQueryUserPos();
        } else if ("0".equals(contactsTypeBig) && mUserM.getPositionAlls() != null
                && mUserM.getPositionAlls().size() > 0) {// 使用本地共享存储的职位显示
            fillPosView();
        } else {
            // Any other combination hides the section. Examples are type "1" with a non-"E"
            // contact, or type "0" with no locally stored positions.
            vPosContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the contact's positions with service code 260020, passing the model as the
     * parameter. The section is made visible only when a non-empty list comes back, since empty
     * results and errors are both ignored.
     */
    private void doQueryUserPos() {
        Request mRequst = new Request();
        mRequst.setServiceCode(260020);
        mRequst.putParam(mUserM);
        asyncMessage(mRequst, new TaskCallback() {

            @Override
            public void onPreExecute() {
                // 没有等待框
            }

            @Override
            public void onPostExecute(Object result) {
                Response mResponse = (Response) result;
                // The cast is unchecked and assumes this service code returns a ModelList of
                // QueryUserPosModel.
                ModelList<QueryUserPosModel> mModelList = (ModelList<QueryUserPosModel>) mResponse.getResult();
                if (mModelList != null && mModelList.getModels() != null && mModelList.getModels().size() > 0) {
                    fillPosView(mModelList.getModels());
                }
            }

            @Override
            public void onError(Exception result) {
                // 不作任何处理
            }

            @Override
            public Object doInBackground(Object... params) {
                // params[0] is the Request passed to asyncMessage, and requestMessage performs the
                // exchange whose Response reaches onPostExecute.
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * Server variant of fillPosView. Department and full path come as separate fields, the middle
     * line is hidden when the full path is empty, and the title is read from the nested position
     * model.
     */
    private void fillPosView(List<QueryUserPosModel> mPosList) {
        vPosContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < mPosList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_contact_position, null);
            TextView vDepName = (TextView) view.findViewById(R.id.detail_dep_name);
            TextView vDepNameAll = (TextView) view.findViewById(R.id.detial_dep_all);
            LinearLayout lineOne = (LinearLayout) view.findViewById(R.id.line_one);

            vDepName.setText(mPosList.get(i).getmOrgName());

            if (!StringUtils.isEmpty(mPosList.get(i).getmOrgNameAll())) {
                vDepNameAll.setText(mPosList.get(i).getmOrgNameAll());
            } else {
                lineOne.setVisibility(View.GONE);
                vDepNameAll.setVisibility(View.GONE);
            }
            TextView vDepPos = (TextView) view.findViewById(R.id.detial_dep_pos);
            vDepPos.setText(mPosList.get(i).getmPosModel().getPosition());
            vPosItemContainer.addView(view);
        }
    }

    private void addEvent() {
        // Both server calls start before any listener is attached. Their callbacks only touch
        // vAddAsConst and the positions section.
        checkIsConstUser();// 判断是否为常用联系人
        queryUserPos();
        vUserLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ContactDetailActivity.this, ShowCropBigImage.class);
                i.putExtra("bigImagePath", mUserM.getLogoUrl());
                startActivity(i);
            }
        });

        vAddAsConst.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The star and the toast change at once. The add and delete requests have empty
                // callbacks, so the star shows the local toggle rather than a server answer.
                if (vAddAsConst.isSelected()) {// 已经是常用联系人，那就去除
                    vAddAsConst.setSelected(false);
                    deleteConstUser(mUserM);
                    WepiToastUtil.showShort(ContactDetailActivity.this, "成功取消常用联系人");
                } else {
                    vAddAsConst.setSelected(true);
                    addConstUser(mUserM);
                    WepiToastUtil.showShort(ContactDetailActivity.this, "成功添加常用联系人");
                }
            }
        });

        // When the info is hidden, the photo, email and call icons are disabled and no call or
        // email listener is attached, so tapping them has no effect.
        if (mUserM != null && "1".equals(mUserM.getIsHideContactInfo())) {
            vUserLogo.setEnabled(false);
            vEmailIcon.setEnabled(false);
            vPhoneIcon.setEnabled(false);
        } else {
            vPhoneIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mUserM != null) {
                        // ACTION_CALL dials the account number at once rather than opening the
                        // dialer, which needs the CALL_PHONE permission.
                        Uri uri = Uri.parse("tel:" + mUserM.getAccount().toString());
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(it);
                    }
                }
            });

            vEmailIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is shown on the UI thread, and validation runs on a new thread.
                    // The dialog is dismissed only in handler once the result is posted.
                    SimpleProgressDialog.show(ContactDetailActivity.this);
                    new Thread(runnable).start();
                }
            });
        }
    }

    /**
     * Runs off the UI thread. It puts the validation outcome into the message bundle under
     * "result" and sends it to handler.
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
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread and may start activities there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            boolean result = msg.getData().getBoolean("result");
            SimpleProgressDialog.dismiss();
            // A passing check opens a new mail addressed to the contact. A failing one opens login
            // with extras asking it to continue to a new mail for the same address once the
            // account is bound.
            if (result) {
                // 验证通过，直接进入创建邮件页面
                Intent i = new Intent(ContactDetailActivity.this, MailNewActivity.class);
                i.putExtra("mail189ToKey", mUserM.getEmail());
                i.putExtra("mail189CreateMailState", "mail189StateNew");
                startActivity(i);
            } else {
                // 验证失败，需要重新登录
                Intent i = new Intent(ContactDetailActivity.this, TianyiLoginActivity.class);
                Bundle b = new Bundle();
                b.putString("TIANYI_APP_CODE", TianyiApp.MAIL_189.getCode());
                b.putBoolean("bingingAccountGoNewmail", true);
                b.putString("bingingAccountSelectedStaff", mUserM.getEmail());
                i.putExtras(b);
                startActivity(i);
            }
        }
    };

    /**
     * 判断登陆用户是否在用户的常用联系人中,若存在，设定为常用联系人，不存在，设定为为非常用联系人
     */
    private void checkIsConstUser() {
        Request mRequest = new Request();
        // Service code 260013 is shared by the check, add and delete requests, and the FUN_RETURN
        // extend value picks the operation.
        mRequest.setServiceCode(260013);
        mRequest.setExtend("FUN_RETURN", "FUN_IS_CONST_CONTACT");
        mRequest.putParam(mUserM);
        asyncMessage(mRequest, new TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                Response mRespon = (Response) result;
                if (mRespon != null) {
                    ContractIndexModel mModel = (ContractIndexModel) mRespon.getResult();
                    // getmFlag is a Boolean, so null counts as not a frequent contact, just like
                    // false.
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
     * 删除常用联系人时调用
     * 
     * @param mModel
     */
    private void deleteConstUser(UserModel mModel) {
        // Delete sends the UserModel itself, while addConstUser wraps it in a ModelList. Each
        // request keeps the shape its FUN_RETURN operation receives.
        Request mRequst = new Request();
        mRequst.putParam(mModel);
        mRequst.setServiceCode(260013);
        mRequst.setExtend("FUN_RETURN", "FUN_DELETE_CONST_CONTACT");
        asyncMessage(mRequst, new TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {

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
     * 添加常用联系人时调用
     * 
     * @param mModel
     */
    private void addConstUser(UserModel mModel) {
        Request mRequst = new Request();
        ModelList<UserModel> mModelLst = new ModelList<UserModel>();
        mModelLst.addModel(mModel);
        mRequst.putParam(mModelLst);
        mRequst.setServiceCode(260013);
        mRequst.setExtend("FUN_RETURN", "FUN_ADD_CONST_CONTACT");
        asyncMessage(mRequst, new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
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
     * 
     * @param mIntent
     * @return 如果得到用户信息则显示，否则返回上一页面
     */
    private boolean handleIntent(Intent mIntent) {
        // Accepts a UserModel extra directly or a String account resolved locally. A null intent,
        // a missing extra or any other type returns false, and onCreate then finishes.
        boolean result = true;
        if (mIntent != null) {
            Serializable rawUserModel = mIntent.getSerializableExtra("ACCOUNT");
            if (rawUserModel instanceof UserModel) {
                mUserM = (UserModel) rawUserModel;
            } else if ((rawUserModel instanceof String) && queryUserInfoLocked((String) rawUserModel)) {
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;

    }

    /**
     * 
     * @param receivedAccount
     * @return 是否得到用户信息；本地没有这个人时以账号新建用户
     */
    private boolean queryUserInfoLocked(String receivedAccount) {
        UserDao dao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        // Looks up local users by phone using the account string and takes the first match when
        // there are several.
        List<UserModel> userModels = dao.queryAllByPhone(receivedAccount);

        if (userModels != null && userModels.size() > 0) {
            mUserM = userModels.get(0);
        } else {
            // When no local user matches, a placeholder carrying the account as nickname and real
            // name still lets the screen show the number and a badge.
            mUserM = new UserModel();
            mUserM.setAccount(receivedAccount);
            mUserM.setNickname(receivedAccount);
            mUserM.setRealname(receivedAccount);
        }

        return mUserM != null;
    }

    @Override
    public void onClick(View v) {
        // The Weixin and QQ cases open the installed app by its package name. The SMS case uses
        // ACTION_SENDTO with a "smsto:" URI, which opens a messaging app addressed to the account
        // without sending anything.
        switch (v.getId()) {
        case R.id.icon_weixin:
            doStartApplicationWithPackageName("com.tencent.mm");
            break;
        case R.id.icon_qq:
            doStartApplicationWithPackageName("com.tencent.mobileqq");
            break;
        case R.id.contact_detail_sms:
        case R.id.contact_detail_sms_iv:
            if (mUserM != null) {
                Uri smsToUri = Uri.parse("smsto:" + mUserM.getAccount().toString());
                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                startActivity(mIntent);
            }
            break;
        case R.id.contact_detail_im:
        case R.id.contact_detail_im_iv:
            // openChattingActivity is given the current contact, and the chat row is reachable
            // only for type "E" because initialData hides it otherwise.
            openChattingActivity(mUserM);
            break;
        case R.id.contact_detail_phone:
        case R.id.contact_detail_phone_iv:
            if (mUserM != null) {
                Uri uri = Uri.parse("tel:" + mUserM.getAccount().toString());
                Intent it = new Intent(Intent.ACTION_CALL, uri);
                startActivity(it);
            }
            break;
        }

    }

    /**
     * 判断手机是否安装软件
     * 
     * @param context
     * @param packageName
     * @return
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for basic package data only. The loop compares each package name
        // case-insensitively and stops at the first match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据包名打开外部程序
     * 
     * @param packagename
     */
    private void doStartApplicationWithPackageName(String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            // For a package that is not installed, NameNotFoundException leaves packageinfo null,
            // and the method returns without doing anything.
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (NameNotFoundException e) {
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

        // The first matching launcher activity is used. Its package and class name make up the
        // explicit component below.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的ActivityName
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the history stack once
            // the user leaves it.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);
            intent2.setComponent(cn);
            startActivity(intent2);
        }

    }
}
