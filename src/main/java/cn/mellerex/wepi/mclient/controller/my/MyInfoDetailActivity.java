/*
 * Shows the signed-in user's profile card and lets the user edit parts of it. initView binds the
 * views and click listeners, then loadUserInfo fetches the profile with service code 350001 into
 * the shared inform object. When that profile has no company name, getUserApplyState makes a
 * second request (350002) to look for a pending join application. Both requests set the state
 * field that the name row's click reads: 0 not joined, 1 application pending, 2 member. Edit rows
 * open child screens for a result, and onActivityResult writes the returned values back; an avatar
 * change goes camera or album, then crop, then a fresh profile load.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.BtottomBtnMenuAdpater;
import cn.mellerex.wepi.mclient.controller.common.view.camera.CameraControlView;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.CropImageUI;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.ShowCropBigImage;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.mycompany.MyCompanyActivity;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntNotice;
import cn.mellerex.wepi.mclient.model.db.UserApplyReq;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for every row goes through the single onClick below, which switches on the view
 * id.
 */
public class MyInfoDetailActivity extends BaseActivity implements android.view.View.OnClickListener {

    private RelativeLayout realNameLL, emailLL, qq_layout;
    private LinearLayout positionLL;
    private TextView vSex, realNameTv, companyTv, vNameImg, positionTv1, positionTv2, positionTv3, positionTv4,
            positionTv5, emailTv, qqTv, weixinTv;
    private ImageView seperator1, userIcon;
    private String emailStr, weixinStr, qqStr;
    private String mApplyCompanyName;
    private RelativeLayout zXing_layout, nickname_layout, sex_layout;
    private RelativeLayout weixin_layout;
    private RelativeLayout rl_change_user_pic;
    /**
     * Company state read by the name row click: 2 when the profile has a company name, 1 when a
     * pending application was found, 0 otherwise or before any reply.
     */
    private int state = 0;
    private static final int GETUSERDETAIL = 0;
    /**
     * Starts as an empty object rather than null, so taps on the avatar before the first reply
     * still have an object to read logo from.
     */
    private UserInformResult inform = new UserInformResult();

    private String companyStatus;
    private String companyName;
    private String positions;
    private String userName;
    private String phone;
    private List<AnnexBottomMenuPopup.AbPopVo> popMenu;
    private AnnexBottomMenuPopup menuPopup = null;
    /**
     * These request codes (4, 5, 6) differ from the 200–500 codes used by the edit screens, so
     * both groups can be handled in one onActivityResult.
     */
    private final int CAMERA_MARK = 4;// 从照相机选择
    private final int CROP_MARK = 5;// 裁剪图片返回
    private final int SYS_ALBUM = 6;// 从本地相册选择
    /**
     * Full download URL of the current logo, set by setIcon only when a logo exists.
     */
    private String iconPath = "";
    private String userId = "";
    /**
     * True from the moment the camera is launched until its result arrives; saved across
     * recreation so a lost capture can be reported.
     */
    private boolean isCamera = false;
    /**
     * File the camera writes to, later handed to the crop screen.
     */
    private String tempImagePath;

    /**
     * Order matters: the layout must be set before initUI looks up views, and setEvent uses views
     * that initUI has just assigned.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_detail);
        setActionBarTitle(R.string.myinfo_detail_title);
        initUI();
        setEvent();
        initData();
        // The same page id is used for the click event here and for the page start and end calls
        // in onResume and onPause.
        UmengEventConfig.collectUmengClickEvent(this, "I_040_080");
    }

    @Override
    protected void onResume() {
        // The analytics page start here is paired with the page end in onPause under the same id,
        // so the time on this screen is counted.
        super.onResume();
        MobclickAgent.onPageStart("I_040_080");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("I_040_080");
        MobclickAgent.onPause(this);
    }

    /**
     * Only the rows bound here get a click listener at once; the nickname row gets its listener
     * later in showData, depending on a stored permission flag.
     */
    private void initUI() {
        rl_change_user_pic = (RelativeLayout) findViewById(R.id.rl_change_user_pic);
        realNameLL = (RelativeLayout) findViewById(R.id.name_layout);
        realNameLL.setOnClickListener(this);

        positionLL = (LinearLayout) findViewById(R.id.position_layout);
        emailLL = (RelativeLayout) findViewById(R.id.email_layout);
        emailLL.setOnClickListener(this);

        vSex = (TextView) findViewById(R.id.sex_mime);
        realNameTv = (TextView) findViewById(R.id.realname_tv);
        companyTv = (TextView) findViewById(R.id.company_tv);

        vNameImg = (TextView) findViewById(R.id.iv_myinfo_photo);
        positionTv1 = (TextView) findViewById(R.id.position_tv1);
        positionTv2 = (TextView) findViewById(R.id.position_tv2);
        positionTv3 = (TextView) findViewById(R.id.position_tv3);
        positionTv4 = (TextView) findViewById(R.id.position_tv4);
        positionTv5 = (TextView) findViewById(R.id.position_tv5);

        emailTv = (TextView) findViewById(R.id.myinfo_email_tv);
        seperator1 = (ImageView) findViewById(R.id.iv_seperator_1);
        userIcon = (ImageView) findViewById(R.id.iv_myinfo_photo_iv);
        zXing_layout = (RelativeLayout) findViewById(R.id.zxing_layout);
        zXing_layout.setOnClickListener(this);
        nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
        qq_layout = (RelativeLayout) findViewById(R.id.qq_layout);
        qq_layout.setOnClickListener(this);
        qqTv = (TextView) findViewById(R.id.myinfo_qq_tv);
        weixin_layout = (RelativeLayout) findViewById(R.id.weixin_layout);
        weixin_layout.setOnClickListener(this);
        sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
        sex_layout.setOnClickListener(this);
        weixinTv = (TextView) findViewById(R.id.myinfo_weixin_tv);
    }

    private void initData() {
        // Stored for later use; nothing in this class reads it after this point.
        companyStatus = getSp().getString("COMPANY_STATUS", "");
        loadUserInfo();
    }

    /**
     * Asks the server (code 350002) for the user's applications of type "1" with status "1"; any
     * returned row counts as a pending join request. On a non-success code the state field is left
     * unchanged.
     */
    public void getUserApplyState() {
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        UserApplyReq mReq = new UserApplyReq();
        mReq.setApplyType("1");
        mReq.setStatus("1");
        mReq.setUserId(userId);

        Request request = new Request();
        request.setServiceCode(350002);
        request.putParam(mReq);
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                // Closes the dialog opened by loadUserInfo, which may still be showing because
                // this request is started from inside that reply.
                SimpleProgressDialog.dismiss();
                Response mResponse = (Response) result;
                if (mResponse.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    ModelList<EntNotice> mModelList = (ModelList<EntNotice>) mResponse.getResult();
                    // Only the first returned application is used; its company name is passed on
                    // to the applying screen when the name row is tapped.
                    if ((mModelList != null) && (mModelList.getModels() != null) && (mModelList.getModels().size() > 0)) {
                        // showData also writes companyTv with the profile's company name, so
                        // whichever of the two writes runs last decides the text shown.
                        companyTv.setText("加入申请正在审核");
                        mApplyCompanyName = mModelList.getModels().get(0).getCompanyName();
                        state = 1;
                        ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_black);
                        companyTv.setTextColor(color);
                    } else {
                        state = 0;
                        companyTv.setText("未加入");
                        ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.second_gray);
                        companyTv.setTextColor(color);
                    }
                } else {

                    companyTv.setText("未加入");
                    ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.second_gray);
                    companyTv.setTextColor(color);
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                companyTv.setText("未加入");
                ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.second_gray);
                companyTv.setTextColor(color);
            }

            @Override
            public Object doInBackground(Object... params) {

                return requestMessage((Request) params[0]);
            }

        });
    }

    /**
     * 加载个人名片信息
     */
    private void loadUserInfo() {
        // Reads the user id and company id from preferences; with nothing stored, both go out as
        // empty strings.
        Request request = new Request();
        request.setServiceCode(350001);
        UserInfoDeatilModel userinfo = new UserInfoDeatilModel();
        userinfo.setPersonId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        userinfo.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        request.putParam(userinfo);

        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(MyInfoDetailActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                Response res = (Response) result;
                // A non-empty company name means membership (state 2); otherwise the application
                // check is started, and its reply arrives after showData has already run.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    inform = (UserInformResult) res.getResult();
                    if ((inform.companyName != null) && !inform.companyName.equals("")) {
                        state = 2;
                    } else {
                        getUserApplyState();
                    }
                    showData();
                } else {
                    // On a failed result code only an error toast is shown; inform keeps its
                    // previous content and the views are not refreshed.
                    showToastLong(getErrorMsg(MyInfoDetailActivity.this, res.getResultCode()));
                }
                SimpleProgressDialog.dismiss();
            }

            // On a network error the progress dialog opened in onPreExecute is closed.
            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }

            @Override
            public Object doInBackground(Object... params) {

                return requestMessage((Request) params[0]);
            }
        });
    }

    @SuppressLint("NewApi")
    private void showData() {
        setIcon();
        ColorStateList color = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.second_gray);
        if (inform != null) {
            userId = getSp().getString(SPConfig.LOG_USER_ID, "");
            // Saves the logo under the current user id, so other screens can read the latest logo
            // from preferences.
            getSp().setStringByUserId(userId, SPConfig.LOG_USER_LOGO, inform.logo);
            realNameTv.setText(inform.realName);
            if (null != inform.realName && !inform.realName.equals("")) {
                String name = inform.realName.trim();
                // The text avatar shows the last character of the trimmed real name; for example,
                // "张三" shows "三".
                vNameImg.setText(String.valueOf(name.charAt(name.length() - 1)));
            }

            // Sex code 0 shows male and 1 shows female; any other value leaves the text as laid
            // out and only greys it.
            if (inform.sex == 0) {
                vSex.setText("男");
            } else if (inform.sex == 1) {
                vSex.setText("女");
            } else {
                vSex.setTextColor(color);
            }
            userName = inform.realName;
            companyTv.setText(inform.companyName);
            companyName = inform.companyName;
            emailTv.setText(inform.email == null ? "" : inform.email);
            qqTv.setText(inform.qq == null ? "" : inform.qq);
            weixinTv.setText(inform.weixin == null ? "" : inform.weixin);
            weixinStr = inform.weixin;
            qqStr = inform.qq;
            emailStr = inform.email;
            if (StringUtils.isEmpty(inform.email)) {
                emailTv.setTextColor(color);
            }
            List<UserInformResult.Position> positions = inform.position;
            if ((positions != null) && (positions.size() > 0)) {
                showPosition(positions);
            } else {
                positionLL.setVisibility(View.GONE);
            }
            // The nickname row is clickable only while the stored flag allows name changes; the
            // flag defaults to true when it was never stored.
            if (!getSp().getBoolean("IS_USERNAME_UPDATE_POWER", true)) {
                nickname_layout.setFocusable(false);
                nickname_layout.setFocusableInTouchMode(false);
                nickname_layout.setOnClickListener(null);
            } else {
                nickname_layout.setFocusable(true);
                nickname_layout.setFocusableInTouchMode(true);
                nickname_layout.setOnClickListener(this);
            }

            // 判斷是否加入團體
            if (!StringUtils.isEmpty(inform.companyName)) {
                if (StringUtils.isEmpty(inform.email)) {
                    emailTv.setText("未设置");
                }
                if (StringUtils.isEmpty(inform.qq)) {
                    qqTv.setText("未设置");
                }
                if (StringUtils.isEmpty(inform.weixin)) {
                    weixinTv.setText("未设置");
                }
            } else {
                positionLL.setVisibility(View.GONE);
                emailLL.setVisibility(View.GONE);
                seperator1.setVisibility(View.GONE);
            }
        } else {
            positionLL.setVisibility(View.GONE);
            emailLL.setVisibility(View.GONE);
            seperator1.setVisibility(View.GONE);
        }
    }

    /**
     * Both avatar views are hidden first and then exactly one is shown. The default picture is
     * used when no real name is stored or when the stored real name equals the stored phone
     * number, ignoring case. Otherwise the text avatar is shown when there is no logo, and the
     * downloaded logo is shown when there is one.
     */
    private void setIcon() {
        // 头像内部控件隐藏
        vNameImg.setVisibility(View.GONE);
        userIcon.setVisibility(View.GONE);
        String mobile = getSp().getString(SPConfig.LOG_USER_PHONE, "");
        String realName = getSp().getString("LOG_USER_REALNAME", "");
        if (!mobile.equalsIgnoreCase(realName) && !StringUtils.isEmpty(realName)) {
            // 头像显示判断
            boolean noLogo = StringUtils.isEmpty(inform.logo);
            if (noLogo) {
                // 得到昵称
                String phone = getSp().getString("USER_NAME_KEY", "");
                // The background is picked from the last character of the stored nickname; when no
                // nickname is stored, the character 'a' is used instead.
                if (null != phone && phone.length() > 0) {
                    // 按末字选择背景色
                    vNameImg.setBackgroundDrawable(DbOperation.getClor(phone.trim().charAt(phone.trim().length() - 1)));
                } else {
                    vNameImg.setBackgroundDrawable(DbOperation.getClor('a'));
                }
                vNameImg.setVisibility(View.VISIBLE);
            } else {
                // The small version of the image is requested by appending "&size=small" to the
                // download URL; the full URL is kept in iconPath.
                iconPath = FileUtils.getWepiImageDownloadUrl(inform.logo);
                // 加载图片
                ImageCacheUtil.loadImage(userIcon, R.drawable.icon_yellowpages_photograph_nodata,
                        R.drawable.icon_yellowpages_failure_384, iconPath + "&size=small");
                userIcon.setVisibility(View.VISIBLE);
            }
        } else {
            userIcon.setImageResource(R.drawable.pic_96_default);
            userIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills up to five position lines; entries after the fifth are ignored. Each line is the
     * organisation name, followed by " - " and the title when there is one, for example "Sales -
     * Manager", or just "Sales" when the title is empty.
     */
    private void showPosition(List<UserInformResult.Position> positions) {
        String str;
        StringBuffer textDate = new StringBuffer();
        for (int i = 0; i < positions.size(); i++) {
            str = positions.get(i).orgName;
            if (positions.get(i).position != null && !positions.get(i).position.equals("")) {
                str += " - " + positions.get(i).position;
            }

            if (i == 0) {
                positionTv1.setText(str);
            } else if (i == 1) {
                positionTv2.setText(str);
            } else if (i == 2) {
                positionTv3.setText(str);
            } else if (i == 3) {
                positionTv4.setText(str);
            } else if (i == 4) {
                positionTv5.setText(str);
            }
        }
        this.positions = textDate.toString();
        // 隐藏多余的职位行（逐级贯穿）
        switch (positions.size()) {
        case 1:
            positionTv2.setVisibility(View.GONE);
        case 2:
            positionTv3.setVisibility(View.GONE);
        case 3:
            positionTv4.setVisibility(View.GONE);
        case 4:
            positionTv5.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Builds a JSON card from the values cached by showData plus the login name read now. It
     * returns null if a put fails.
     */
    private String toJson() {
        phone = getSp().getString(SPConfig.LOG_USER_NAME, "");
        JSONObject js = new JSONObject();
        try {
            js.put("userName", userName);
            js.put("positions", positions);
            js.put("companyName", companyName);
            js.put("phone", phone);
            js.put("email", emailStr);
            return js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setEvent() {
        // Both the change-picture row and the avatar image send their clicks to onClick, which
        // opens the source menu or the large image.
        rl_change_user_pic.setOnClickListener(this);
        userIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_change_user_pic:
            intitBtuttonMenuPopup();
            break;
        case R.id.iv_myinfo_photo_iv:
            showBigImage();
            break;
        case R.id.nickname_layout:
            Intent changeNickname = new Intent(this, ChangeNicknameActivity.class);
            startActivity(changeNickname);
            break;
        case R.id.zxing_layout:
            // The QR detail screen opens only when the profile has both a company name and a real
            // name; otherwise the tap does nothing.
            if (inform != null && inform.companyName != null && inform.realName != null) {
                Intent zxing = new Intent(this, ZxingDetailActivity.class);
                zxing.putExtra("result", inform);
                startActivity(zxing);
                break;
            } else {
                break;
            }
        case R.id.name_layout:
            // Despite its name, the real-name row routes by company state: members go to their
            // company page, users who are not members go to company search, and users with a
            // pending application go to the applying screen.
            if (state == 2) {
                getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
                Intent my_company = new Intent(this, MyCompanyActivity.class);
                my_company.putExtra("result", inform);
                startActivity(my_company);
            } else if (state == 0) {
                Intent searchEnt = new Intent(this, SearchEntActivity.class);
                startActivity(searchEnt);
            } else if (state == 1) {
                Intent it = new Intent(this, ApplyingEntActivity.class);
                it.putExtra("apply", mApplyCompanyName);
                startActivity(it);
            }
            break;
        case R.id.sex_layout:
            Intent updateSex = new Intent(this, ChangeSexActivity.class);
            // Passes the sex text as currently displayed; the result comes back as "0" or another
            // code under request code 500.
            updateSex.putExtra("sex", vSex.getText().toString().trim());
            startActivityForResult(updateSex, 500);
            break;
        case R.id.email_layout:
            Intent updateEmail = new Intent(this, ChangeEmailActivity.class);
            // The extra key is spelled "eamil"; the receiving screen must read that exact key.
            updateEmail.putExtra("eamil", emailStr);
            startActivityForResult(updateEmail, 300);
            break;
        case R.id.weixin_layout:
            Intent updateWeixin = new Intent(this, ChangeWeixinActivity.class);
            updateWeixin.putExtra("weixin", weixinStr);
            startActivityForResult(updateWeixin, 400);
            break;
        case R.id.qq_layout:
            Intent updateQQ = new Intent(this, ChangeQQActivity.class);
            updateQQ.putExtra("qq", qqStr);
            startActivityForResult(updateQQ, 200);
            break;
        default:
            break;
        }
    }

    /**
     * The three menu entries are built once and reused, but a new popup is created on every tap
     * and anchored to the bottom of the change-picture row.
     */
    private void intitBtuttonMenuPopup() {
        if (null == popMenu) {
            popMenu = new ArrayList<AnnexBottomMenuPopup.AbPopVo>();
            AnnexBottomMenuPopup.AbPopVo abp1 = new AnnexBottomMenuPopup.AbPopVo(R.string.common_camera);
            AnnexBottomMenuPopup.AbPopVo abp2 = new AnnexBottomMenuPopup.AbPopVo(R.string.common_sys_album);
            AnnexBottomMenuPopup.AbPopVo abp3 = new AnnexBottomMenuPopup.AbPopVo(R.string.cancle_btn);
            popMenu.add(abp1);
            popMenu.add(abp2);
            popMenu.add(abp3);
        }
        menuPopup = new AnnexBottomMenuPopup(this, popMenu, new BtottomBtnMenuAdpater.BtotoomPopItemClickListener() {
            @Override
            public void onItemClick(View v, AnnexBottomMenuPopup.AbPopVo ab, int position) {

                int nameId = ab.getNameId();
                // Entries are matched by their string resource id, not by their position in the
                // list.
                switch (nameId) {
                case R.string.common_camera:// 相机
                    isCamera = true;
                    // The current time in milliseconds gives each capture a new file name inside
                    // the image folder.
                    tempImagePath = Config.IMAGE_FLODER + System.currentTimeMillis() + ".jpg";
                    CameraControlView.startCamera(MyInfoDetailActivity.this, CAMERA_MARK, tempImagePath);
                    menuPopup.dismiss();
                    break;

                case R.string.common_sys_album:// 从相册选择
                    showSysAlbumChoose();
                    menuPopup.dismiss();
                    break;

                case R.string.cancle_btn:// 取消
                    menuPopup.dismiss();
                    break;

                default:
                    break;
                }
            }
        });
        menuPopup.showAtLocation(findViewById(R.id.rl_change_user_pic), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 从系统相册中选择图片
     */
    private void showSysAlbumChoose() {
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, SYS_ALBUM);
    }

    /**
     * 显示大图
     */
    private void showBigImage() {

        Intent i = new Intent(this,ShowCropBigImage.class);

        // Uses the full-size URL, without the small-size suffix used for the avatar.
        String imageUrl = FileUtils.getWepiImageDownloadUrl(inform.logo);
        i.putExtra("bigImagePath", imageUrl);
        startActivity(i);
    }

    /**
     * The crop screen also gets the current profile, and a RESULT_OK from it triggers a full
     * profile reload.
     */
    private void cropImage(String tempImagePath) {
        Intent mIntent = new Intent(getBaseContext(), CropImageUI.class);
        mIntent.putExtra("MY_ICON_CROP_PATH", tempImagePath);
        mIntent.putExtra("MYINFO_MODEL", inform);
        startActivityForResult(mIntent, CROP_MARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit-screen results (200 QQ, 300 email, 400 WeChat, 500 sex) are applied whenever
        // data is returned, whatever the result code. Each screen returns its new value in the
        // "data" extra.
        if (200 == requestCode && data != null) {
            qqStr = data.getStringExtra("data");
            qqTv.setText(qqStr);
        }
        if (300 == requestCode && data != null) {
            emailStr = data.getStringExtra("data");
            emailTv.setText(emailStr);
        }
        if (400 == requestCode && data != null) {
            weixinStr = data.getStringExtra("data");
            weixinTv.setText(weixinStr);
        }
        if (500 == requestCode && data != null) {
            String sex = data.getStringExtra("data");
            // Only "0" maps to male; any other returned value, including null, shows female.
            if ("0".equals(sex)) {
                vSex.setText("男");
            } else {
                vSex.setText("女");
            }
        }
        String picturePath;
        // The camera, album and crop results are handled only on RESULT_OK, so a cancelled pick or
        // crop leaves the avatar unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case CAMERA_MARK:// 用户相机
                // The capture has finished, so the flag is cleared before cropping the file
                // written to tempImagePath.
                isCamera = false;
                cropImage(tempImagePath);
                break;

            case SYS_ALBUM:// 用系统相册
                // The picked image URI is resolved to a file path through the media store's DATA
                // column, because the crop screen is given a path rather than a URI.
                // The first row is read as the single result for this URI.
                picturePath = ImageUtils.pickedImagePath(getContentResolver(), data.getData());
                if (picturePath != null) {
                    cropImage(picturePath);
                }
                break;
            case CROP_MARK:
                // Reloading the whole profile refreshes the logo and also re-runs the state and
                // application checks.
                loadUserInfo();
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A true flag here means the activity was recreated while the camera was open, so that
        // capture is reported as a failed upload.
        isCamera = savedInstanceState.getBoolean("isCamera");
        if (isCamera) {
            WepiToastUtil.showShort(this, getString(R.string.common_image_upload_fail));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is stored as a serializable Boolean, which getBoolean reads back in
        // onRestoreInstanceState.
        outState.putSerializable("isCamera", isCamera);
        super.onSaveInstanceState(outState);
    }
}
