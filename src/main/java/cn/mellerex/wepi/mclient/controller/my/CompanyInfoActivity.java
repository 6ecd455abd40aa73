/*
 * Shows one company's card to the logged-in user: name, kind, logo and a QR code built from the
 * company's id and name. When opened to answer a join request, it shows an accept button in place
 * of the QR code. initView reads the intent extras into shared fields (the static inform,
 * requestId and the needVerify flag), then initData fills the views and asks the server for fresh
 * company details. The action row either exits the company (the user leaves) or dismisses it
 * (manager only), each behind a confirmation dialog; leaving the current company starts a fresh
 * login with the saved credentials. A manager who taps the logo picks a camera or album photo,
 * which flows through onActivityResult to a crop screen and then to a reload of user info.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.CompanyStatus;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup.AbPopVo;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.BtottomBtnMenuAdpater.BtotoomPopItemClickListener;
import cn.mellerex.wepi.mclient.controller.common.view.camera.CameraControlView;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.CropImageUI;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.NoticeDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.model.vo.CompanyExitModel;
import cn.mellerex.wepi.mclient.model.vo.CompanyExitResponse;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;
import cn.mellerex.wepi.mclient.model.vo.NewUrlModel;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.zbarscan.EncodingHandler;

import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 >> 我的 - 单位信息Activity
 */
public class CompanyInfoActivity extends LoginBaseActivity implements OnClickListener {

    /**
     * Intent extra key; a value equal to company_ask, ignoring case, switches the screen into
     * join-request mode.
     */
    private String SHOW_TYPE = "SHOW_TYPE";

    /**
     * Compared case-insensitively with the SHOW_TYPE extra in initData and in both showui
     * overloads.
     */
    private String company_ask = "company_ask";// 单位审核

    /**
     * Row holding the exit or dismiss action; its click listener is set in initData and replaced
     * in both showui methods.
     */
    private RelativeLayout vSwitchEnt;

    /**
     * zXing_mg shows the company QR code; operationLine is the divider that isShow hides together
     * with the action row.
     */
    private ImageView zXing_mg, operationLine;
    TextView vEntName, vEntKind;
    private ImageView vComIcon;
    /**
     * Default logo drawable; only its intrinsic width and height are used, passed along when
     * loading the logo from the server reply.
     */
    private Drawable mDrawble;
    /**
     * Latest company details from service 340003; stays null until that reply arrives with a
     * result.
     */
    CompanyNewsModel model;

    private TextView title_phone;
    private Button bt_accept_apply;

    /**
     * Static: set from the "requestId" extra and used by the accept button to find the stored
     * notice. Because it is static, its value outlives this instance until the next initData or
     * showui call overwrites it.
     */
    private static String requestId;

    private LinearLayout ll_show_zxing_img, ll_show_ask_bt;

    /**
     * Logged-in user id read from shared preferences; sent with join processing and as the only
     * member in an exit request.
     */
    private String userId;
    /**
     * Static company id chosen at exit time; showDialogOrLogin compares it with the stored current
     * company to choose between relogin and just closing.
     */
    private static String exitCompanyId = ""; // 退出单位id

    // 如果是单位管理员本人，needVerify为false，其余入口一律为true
    boolean needVerify = true;

    /**
     * These three are filled from results of request codes 200, 300 and 400 in onActivityResult,
     * respectively.
     */
    private String qqStr;
    private String emailStr;
    private String weixinStr;

    /**
     * Built once on the first logo tap and reused afterwards; each item is matched by its string
     * resource id in the click handler.
     */
    private List<AbPopVo> popMenu;

    /**
     * Request codes for startActivityForResult; onActivityResult acts on these three only when
     * resultCode is RESULT_OK.
     */
    private final int CAMERA_MARK = 4;
    private final int CROP_MARK = 5;
    private final int SYS_ALBUM = 6;
    /**
     * Path the camera writes to, built from the image folder and the current time in milliseconds
     * plus ".jpg"; it must still hold that path when the camera result arrives so the crop can
     * read the file.
     */
    private String tempImagePath;
    private boolean isCamera = false;
    /**
     * Recreated on every logo tap; the item listener closes it through this field.
     */
    private AnnexBottomMenuPopup menuPopup = null;

    /**
     * Static company passed in the "result" extra, shared by the dialogs, the QR code, the crop
     * intent and loadUserInfo. It is null when the extra is absent, and the exit paths then fall
     * back to preferences or the shown name.
     */
    private static CompanyModel inform;

    /**
     * needVerify is read before the views are built because initData may lower it and toJson reads
     * it when building the QR content. initUI must run before initData, which uses the views it
     * finds.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_company_infomation);
        Intent intent = getIntent();
        // getBooleanExtra returns true when the extra is missing; any exception leaves the field
        // at its initial true.
        try {
            needVerify = intent.getBooleanExtra("needVerify", true);
        } catch (Exception e) {
        }
        initUI();
        initTitle();
        initData();
    }

    /**
     * Finds the views used by both display modes; the accept button is wired to this activity's
     * onClick for join-request mode.
     */
    private void initUI() {
        vSwitchEnt = (RelativeLayout) findViewById(R.id.switch_ent);
        zXing_mg = (ImageView) findViewById(R.id.zxing_img);
        operationLine = (ImageView) findViewById(R.id.operation_line);
        ll_show_zxing_img = (LinearLayout) findViewById(R.id.ll_show_zxing_img);
        ll_show_ask_bt = (LinearLayout) findViewById(R.id.ll_show_ask_bt);
        bt_accept_apply = (Button) findViewById(R.id.bt_accept_apply);
        title_phone = (TextView) findViewById(R.id.title_phone);
        bt_accept_apply.setOnClickListener(this);
    }

    private void initTitle() {
        setActionBarTitle(R.string.my_company_info);
    }

    /**
     * Takes the company from the intent, sets the mode and the manager-specific action text, and
     * draws the name, QR code and cached logo at once. It then asks the server for fresh details
     * that overwrite the name, kind and logo.
     */
    private void initData() {
        final String cmpanyManger;

        inform = (CompanyModel) getIntent().getSerializableExtra("result");
        // A manager viewing their own company gets needVerify false, which adds "needVerify":"0"
        // to the QR content built below.
        if (inform != null && "Y".equals(inform.isCompanyManager)) {
            needVerify = false;
        }
        String show = getIntent().getStringExtra(SHOW_TYPE);
        // Kept in the static field for the accept button's notice lookup in onClick.
        requestId = getIntent().getStringExtra("requestId");

        // Join-request mode hides the QR code and shows the accept button; any other value,
        // including null, shows the QR code.
        if (company_ask.equalsIgnoreCase(show)) {
            ll_show_zxing_img.setVisibility(View.GONE);
            ll_show_ask_bt.setVisibility(View.VISIBLE);
        } else {
            ll_show_zxing_img.setVisibility(View.VISIBLE);
            ll_show_ask_bt.setVisibility(View.GONE);
        }

        userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        // Final so the click listener below can capture it; null when no company came with the
        // intent.
        cmpanyManger = inform != null ? inform.isCompanyManager : null;

        // Only "Y" marks a manager: the manager sees the dismiss label, and isShow may then hide
        // the whole action.
        if (cmpanyManger != null && !cmpanyManger.equals("")
                && cmpanyManger.equals("Y")) {
            title_phone.setText("解散单位");
            isShow();
        } else {
            title_phone.setText(R.string.my_company_exit);
        }

        vSwitchEnt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decides at click time from the captured value: managers get the dismiss dialog,
                // everyone else the exit dialog.
                if (cmpanyManger != null && !cmpanyManger.equals("")
                        && cmpanyManger.equals("Y")) {
                    showDismissCompanyDialog();
                } else {
                    showExitCompanyDialog();
                }
            }
        });

        // Only the size of this drawable is used later, by the logo load in requestCompanyDetails.
        mDrawble = getResources().getDrawable(R.drawable.pic_128_default);
        vEntName = (TextView) findViewById(R.id.yellow_ent_name);
        vEntKind = (TextView) findViewById(R.id.yellow_ent_kind);
        vComIcon = (ImageView) findViewById(R.id.yellow_ent_icon);
        vComIcon.setOnClickListener(this);

        CompanyNewsModel companyNewsModel = null;

        // With no company extra the model stays null, nothing is drawn beforehand, and the detail
        // request is still sent with a null param.
        if (inform != null) {
            String companyId;
            // A blank companyId falls back to the stored current company id for the detail
            // request; the QR content below still uses inform's own id.
            if (!StringUtils.isEmpty(inform.companyId)) {
                companyId = inform.companyId;
            } else {
                companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
            }
            companyNewsModel = new CompanyNewsModel(companyId);
            vEntName.setText(inform.companyName);

            try {
                String contentString = toJson(inform.companyId, inform.companyName);
                if (!contentString.equals("")) {
                    Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 480);
                    zXing_mg.setImageBitmap(qrCodeBitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // Shows the logo URL from the intent right away, passing the default picture resource
            // for both drawable arguments; the server reply may replace it.
            ImageCacheUtil.loadImage(vComIcon,
                    R.drawable.pic_128_default, R.drawable.pic_128_default,
                    inform.companyLogoUrl);
        }

        // Runs on every open, so the name and kind shown from the intent are refreshed by the
        // server's values when the reply succeeds.
        requestCompanyDetails(companyNewsModel);
    }

    /**
     * For a manager, hides the divider and action and disables the row, then restores all three
     * only when companyStatus is "0", "1" or "2". Any other status, including null, leaves the
     * dismiss action unavailable.
     */
    private void isShow() {
        operationLine.setVisibility(View.GONE);
        title_phone.setVisibility(View.GONE);
        vSwitchEnt.setEnabled(false);
        String statu = inform.companyStatus;
        if ("0".equals(statu) || "1".equals(statu)
                || "2".equals(statu)) {
            operationLine.setVisibility(View.VISIBLE);
            title_phone.setVisibility(View.VISIBLE);
            vSwitchEnt.setEnabled(true);
        }
    }

    /**
     * Sends service 340003 with the company model. The progress dialog opens before the call and
     * is dismissed on both reply and error. On success with a model, name, kind and logo are
     * replaced; a missing model or a non-success code shows the placeholder kind text instead.
     */
    private void requestCompanyDetails(CompanyNewsModel companyNewsModel) {
        final Request req = new Request();
        req.setServiceCode(340003);
        req.putParam(companyNewsModel);
        SimpleProgressDialog.show(this, true);
        asyncMessage(req, new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                final Response resp = (Response) result;
                if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    model = (CompanyNewsModel) resp.getResult();
                    if (model != null) {
                        // An empty name or kind is shown as "" rather than leaving the earlier
                        // text in place.
                        vEntName.setText(StringUtils.isEmpty(model.getName()) ? "" : model.getName());
                        vEntKind.setText(StringUtils.isEmpty(model.getClasstype()) ? "" : model.getClasstype());
                        String webLogo = "";
                        // A null logo keeps webLogo as "", which is passed to loadImage as is;
                        // otherwise the logo value is turned into a download URL.
                        if (model.getLogo() != null) {
                            webLogo = FileUtils.getWepiImageDownloadUrl(model.getLogo());
                        }
                        ImageCacheUtil.loadImage(vComIcon, R.drawable.pic_128_default, R.drawable.pic_128_default,
                                mDrawble.getIntrinsicWidth(), mDrawble.getIntrinsicHeight(), webLogo);
                    } else {
                        vEntKind.setText("暂无");
                    }
                } else {
                    vEntKind.setText("暂无");
                }

            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }

            @Override
            public Object doInBackground(Object... params) {

                // Runs off the main thread; the request handed to asyncMessage is expected as
                // params[0].
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * 把单位信息转成二维码内容用的Json。
     */
    private String toJson(String _id, String _name) {
        // Builds content such as {"type":"companyCard","companyId":"c1","companyName":"Shop A"},
        // plus "needVerify":"0" only when needVerify is false. JSONObject does not promise key
        // order in the output.
        JSONObject js = new JSONObject();
        String s = null;
        try {
            js.put("type", "companyCard");
            js.put("companyId", _id);
            js.put("companyName", _name);
            if (!needVerify) {
                js.put("needVerify", "0");
            }
            s = js.toString();
        } catch (JSONException e) {
            // A JSONException leaves s null, and null is returned.
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 显示退出单位Dialog
     */
    private void showExitCompanyDialog() {
        // Uses the intent company's name, or the name currently on screen when there is no
        // company.
        String companyName;
        if (inform != null) {
            companyName = inform.companyName;
        } else {
            companyName = vEntName.getText().toString();
        }
        ConfirmDialog mDialog = new ConfirmDialog(this, "提示", "你确定要退出" + companyName + "？",
                true);
        mDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

            @Override
            public void onResult() {
                // Only confirming sends the exit request; cancelling sends nothing.
                reqCompanyExitData();

            }
        });
        mDialog.show();

    }

    /**
     * 显示解散单位Dialog
     */
    private void showDismissCompanyDialog() {
        // Same name lookup as the exit dialog, so the prompt matches what the user sees.
        String companyName;
        if (inform != null) {
            companyName = inform.companyName;
        } else {
            companyName = vEntName.getText().toString();
        }
        ConfirmDialog mDialog = new ConfirmDialog(this, "提示", "你确定要解散" + companyName + "？",
                true);
        mDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

            @Override
            public void onResult() {
                // The dismiss call runs in a plain AsyncTask with NetworkServiceHelper header and
                // action fields, unlike the other calls here that go through asyncMessage; no
                // progress dialog is shown for it.
                new AsyncTask<Void, Void, Response>() {

                    @Override
                    protected Response doInBackground(Void... params) {
                        // The initData listener opens this dialog only when inform carried manager
                        // "Y", so inform is set when this runs.
                        String cmpId = inform.companyId;
                        // Reads the user id from the application-wide preference instance instead
                        // of this activity's getSp().
                        String userid = BaseSharedPreferences.getInstance(WepiApp.getApplication())
                                .getString(SPConfig.LOG_USER_ID, "");
                        Request request = new Request();
                        NetworkServiceHelper net = new NetworkServiceHelper();
                        // Header fields "S2003" and "2003" and action "59" are sent exactly as
                        // given to select the server operation.
                        net.setHeadTo("S2003");
                        net.setHeadType("2003");
                        net.setBodyAction("59");
                        request.setExtend("userId", userid);
                        request.setExtend("companyId", cmpId);

                        // Blocking post, which is allowed here because doInBackground runs off the
                        // main thread; NewUrlModel.class is passed as the result type.
                        Response res = net.doSyncPost(request, NewUrlModel.class);

                        return res;
                    }

                    @Override
                    protected void onPostExecute(Response result) {
                        // Success closes this screen and then toasts. Failure shows the server's
                        // "msg" extend value, a fixed failure text when there is no response, or a
                        // parse-failure text if reading msg throws.
                        if (result != null && result.getResultCode() == Config.WEPI_HTTP_STATUS) {
                            CompanyInfoActivity.this.finish();
                            WepiToastUtil.showLong(CompanyInfoActivity.this, "成功");
                        } else {
                            try {
                                if (result != null)
                                    WepiToastUtil.showLong(CompanyInfoActivity.this,
                                            result.getExtend("msg"));
                                else
                                    WepiToastUtil.showLong(CompanyInfoActivity.this, "失败");

                            } catch (Exception e) {
                                WepiToastUtil.showLong(CompanyInfoActivity.this, "服务器数据解析失败");

                            }
                        }
                    }

                }.execute();
            }
        });
        mDialog.show();
    }

    /**
     * 请求退出单位数据接口
     */
    private void reqCompanyExitData() {
        // Service 640040 removes users from a company: here the company id comes from inform, or
        // from the stored current company when inform or its id is null, with forceRemoveManager
        // false and a one-element list holding the current user.
        Request request = new Request();
        request.setServiceCode(640040);
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        if (inform != null && inform.companyId != null) {
            // Stored in the static field so showDialogOrLogin can later compare it with the
            // current company.
            exitCompanyId = inform.companyId;
        } else {
            exitCompanyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        }

        CompanyExitModel model = new CompanyExitModel();
        model.setCompanyId(exitCompanyId);
        model.setForceRemoveManager(false);
        List<String> userIds = new ArrayList<String>();
        userIds.add(userId);
        model.setUserIds(userIds);
        request.putParam(model);
        asyncMessage(request, new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Here the progress dialog opens in onPreExecute, unlike requestCompanyDetails,
                // which opens it before calling asyncMessage.
                SimpleProgressDialog.show(CompanyInfoActivity.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (null != resp && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    // The first element's code selects the message, compared ignoring case;
                    // COMPANY_ERROR and any unknown code both show the unknown-error text. A null
                    // or empty list counts as a completed exit and goes to showDialogOrLogin.
                    @SuppressWarnings("unchecked")
                    List<CompanyExitResponse> modelList = (List<CompanyExitResponse>) resp
                            .getResultList();
                    if (null != modelList && modelList.size() > 0) {
                        CompanyExitResponse exitResponse = modelList.get(0);
                        String code = exitResponse.getCode();
                        if (code.equalsIgnoreCase(CompanyStatus.COMPANY_EXIT_ERROR)) {
                            showResultDialog(R.string.company_exit_error);
                        } else if (code.equalsIgnoreCase(CompanyStatus.COMPANY_EXIT_RIGHT)) {
                            showResultDialog(R.string.company_exit_right);
                        } else if (code.equalsIgnoreCase(CompanyStatus.COMPANY_EXIT_O)) {
                            showResultDialog(R.string.company_exit_order_relationship);
                        } else if (code.equalsIgnoreCase(CompanyStatus.COMPANY_ERROR)) {
                            showResultDialog(R.string.company_exit_unknown_error);
                        } else {
                            showResultDialog(R.string.company_exit_unknown_error);
                        }
                    } else {
                        showDialogOrLogin();
                    }
                } else if (null != resp) {
                    WepiToastUtil.showLong(CompanyInfoActivity.this,
                            getErrorMsg(CompanyInfoActivity.this, resp.getResultCode()));
                } else {
                    WepiToastUtil.showLong(CompanyInfoActivity.this, "失败");
                }
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onError(Exception result) {
                // On error only the dialog is closed; no message is shown.
                SimpleProgressDialog.dismiss();
            }
        });

    }

    /**
     * 判断是否是当前单位如果是，直接重新登录，如果不是直接关闭当前界面
     */
    private void showDialogOrLogin() {
        // When the company just left is the one stored as current, the user is logged in again
        // with the saved credentials. Otherwise a one-button dialog closes this screen on OK.
        if (exitCompanyId.equalsIgnoreCase(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""))) {
            WepiToastUtil.showLong(CompanyInfoActivity.this, getString(R.string.company_exit_ok));
            // 如果退出的单位是当前所在的单位，则重新登录
            SimpleProgressDialog.show(this);

            // The saved password and user name are read from preferences and passed to
            // getUserCompanyAll for the relogin.
            pas = getSp().getString("USER_PASSWORD_KEY", "");
            user = getSp().getString("USER_NAME_KEY", "");

            getUserCompanyAll(pas, user, false);

        } else {
            ConfirmDialog mDialog = new ConfirmDialog(CompanyInfoActivity.this, "提示",
                    getString(R.string.company_exit_ok), false);
            mDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

                @Override
                public void onResult() {
                    finish();
                }
            });
            mDialog.show();
        }
    }

    /**
     * Shows a one-button notice whose OK listener is empty, so this screen stays open afterwards.
     */
    private void showResultDialog(int stringId) {
        ConfirmDialog mDialog = new ConfirmDialog(CompanyInfoActivity.this, "提示",
                getString(stringId), false);
        mDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

            @Override
            public void onResult() {
            }
        });
        mDialog.show();
    }

    /**
     * 接受或拒绝单位的操作
     */
    private void reqCompanyJoinProcess(String statu, EntNoticeModel entNoticeModel) {
        // Sends service 290001 with the stored notice after setting the given status and the
        // current user id on that same object.
        SimpleProgressDialog.show(CompanyInfoActivity.this, true);
        Request req = new Request();
        req.setServiceCode(290001);
        entNoticeModel.setStatus(statu);
        entNoticeModel.setUserId(userId);

        req.putParam(entNoticeModel);

        asyncMessage(req, new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (null != resp
                        && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    EntNoticeModel model = (EntNoticeModel) resp.getResult();
                    // Only an ACCEPTED status in the reply counts as success: it toasts, opens the
                    // main tab screen and closes this one. Any other status shows the notice
                    // error.
                    if (CompanyStatus.ACCEPTED.equals(model.getStatus())) {
                        WepiToastUtil.showLong(CompanyInfoActivity.this,
                                getString(R.string.notice_toast_accept));
                        startActivity(new Intent(CompanyInfoActivity.this,
                                FragmentTabsPager.class));

                        finish();
                    } else {
                        WepiToastUtil.showLong(CompanyInfoActivity.this,
                                getString(R.string.notice_error));
                    }
                } else if (null != resp) {
                    WepiToastUtil.showLong(CompanyInfoActivity.this,
                            getErrorMsg(CompanyInfoActivity.this, resp.getResultCode()));
                } else {
                    WepiToastUtil.showLong(CompanyInfoActivity.this, "失败");
                }
                SimpleProgressDialog.dismiss();
            }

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yellow_ent_icon:
                // Only a stored manager flag "Y" opens the photo menu; this check reads
                // preferences, not inform.
                String cmpanyManger = getSp().getString(SPConfig.IS_COMPANY_MANAGER, "");
                if (cmpanyManger != null && !cmpanyManger.equals("")
                        && cmpanyManger.equals("Y"))
                    intitBtuttonMenuPopup();

                break;

            case R.id.bt_accept_apply:
                // Looks up the join notice stored locally for the static requestId and this user.
                // Only the first match is used, and with no match the user only sees an error
                // toast.
                NoticeDao noticDao = (NoticeDao) DaoFactory.getInstance().getDao(
                        NoticeDao.class);
                List<EntNoticeModel> userNoticeList = noticDao.queryNoticeListByRequestId(
                        requestId, userId);
                if (null != userNoticeList && userNoticeList.size() > 0) {
                    EntNoticeModel entNoticeModel = userNoticeList.get(0);
                    reqCompanyJoinProcess(CompanyStatus.ACCEPTED, entNoticeModel);
                } else {
                    WepiToastUtil.showShort(this, getString(R.string.notice_error));
                }
                break;


            default:
                break;
        }
    }

    private void intitBtuttonMenuPopup() {

        // The three items are matched by their string ids in the listener below, so a new item
        // needs a matching case there.
        if (popMenu == null) {
            popMenu = new ArrayList<AbPopVo>();
            AbPopVo abp1 = new AbPopVo(R.string.common_camera);
            AbPopVo abp2 = new AbPopVo(R.string.common_sys_album);
            AbPopVo abp3 = new AbPopVo(R.string.cancle_btn);
            popMenu.add(abp1);
            popMenu.add(abp2);
            popMenu.add(abp3);
        }

        menuPopup = new AnnexBottomMenuPopup(this, popMenu, new BtotoomPopItemClickListener() {

            @Override
            public void onItemClick(View v, AbPopVo ab, int position) {
                int nameId = ab.getNameId();
                switch (nameId) {
                    case R.string.cancle_btn:
                        menuPopup.dismiss();
                        break;
                    case R.string.common_camera:
                        // isCamera marks a capture in progress; onActivityResult clears it when
                        // the camera returns.
                        isCamera = true;
                        // A new path for each capture gives every photo its own file; the camera
                        // writes there and the CAMERA_MARK result reads it back.
                        tempImagePath = Config.IMAGE_FLODER + System.currentTimeMillis()
                                + ".jpg";
                        CameraControlView.startCamera(CompanyInfoActivity.this,
                                CAMERA_MARK, tempImagePath);
                        menuPopup.dismiss();
                        break;
                    case R.string.common_sys_album:
                        showSysAlbumChoose();
                        menuPopup.dismiss();
                        break;

                }
            }
        });
        // Anchored to the logo view's window with bottom and horizontal-center gravity, so the
        // menu opens at the bottom of the screen.
        menuPopup.showAtLocation(findViewById(R.id.yellow_ent_icon),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 后两个参数为X、Y偏移
    }

    /**
     * 从系统相册选择图片
     */
    private void showSysAlbumChoose() {
        // ACTION_PICK on the external images provider; the chosen item's Uri comes back to
        // onActivityResult under SYS_ALBUM.
        Intent picture = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, SYS_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 200 to 500 are handled whenever data is present, whatever the resultCode; the
        // photo and crop steps below run only on RESULT_OK.
        if (200 == requestCode) {
            if (null != data) {
                qqStr = data.getStringExtra("data");
            }

        }
        if (300 == requestCode) {
            if (null != data) {
                emailStr = data.getStringExtra("data");
            }

        }
        if (400 == requestCode) {
            if (null != data) {
                weixinStr = data.getStringExtra("data");
            }

        }
        if (500 == requestCode) {
            if (null != data) {
                String sex = data.getStringExtra("data");
                if ("0".equals(sex)) {
                } else {

                }

            }

        }

        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Camera result: the photo written at tempImagePath goes to the crop screen.
                case CAMERA_MARK:
                    isCamera = false;
                    cropImage(tempImagePath);
                    break;
                case CROP_MARK:
                    // 获取当前 照片
                    loadUserInfo();
                    break;
                case SYS_ALBUM:
                    // Resolves the picked Uri to a file path; a null path skips cropping.
                    String picturePath = ImageUtils.pickedImagePath(getContentResolver(), data.getData());
                    if (picturePath != null) {
                        cropImage(picturePath);
                    }
                    break;
            }
        }

    }

    /**
     * 图片的裁剪
     *
     * @param tempImagePath
     */
    private void cropImage(String tempImagePath) {
        // Passes the image path, the company model and the "iscompany" flag to CropImageUI; its
        // result returns under CROP_MARK.
        Intent mIntent = new Intent(getBaseContext(),
                CropImageUI.class);
        mIntent.putExtra("MY_ICON_CROP_PATH", tempImagePath);
        mIntent.putExtra("MYINFO_MODEL", inform);
        mIntent.putExtra("iscompany", true);
        startActivityForResult(mIntent, CROP_MARK);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        Request request = new Request();
        // Service 350001 fetches the user's details for this company after a crop. The progress
        // dialog is shown in onPreExecute and dismissed after a reply or an error.
        request.setServiceCode(350001);
        UserInfoDeatilModel userinfo = new UserInfoDeatilModel();
        userinfo.setPersonId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        // Reads the static company, so this path needs inform set from the intent.
        userinfo.setCompanyId(inform.getCompanyId());
        request.putParam(userinfo);
        asyncMessage(request, new TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(CompanyInfoActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                final Response res = (Response) result;
                // Success hands the UserInformResult to showui; failure shows the text getErrorMsg
                // gives for the result code.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    UserInformResult inform = (UserInformResult) res
                            .getResult();
                    showui(inform);
                } else {
                    showToastLong(getErrorMsg(CompanyInfoActivity.this,res.getResultCode()));
                }
                SimpleProgressDialog.dismiss();
            }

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

    /**
     * Rebuilds the screen from a UserInformResult: mode visibility, user id, view lookups and an
     * exit-only action, plus the name, QR code and logo when a result is present. The parameter
     * hides the static inform field, so the company fields read here come from the reply. Unlike
     * initData, no detail request is sent.
     */
    public void showui(UserInformResult inform) {

        String show = getIntent().getStringExtra(SHOW_TYPE);
        requestId = getIntent().getStringExtra("requestId");

        if (company_ask.equalsIgnoreCase(show)) {
            ll_show_zxing_img.setVisibility(View.GONE);
            ll_show_ask_bt.setVisibility(View.VISIBLE);
        } else {
            ll_show_zxing_img.setVisibility(View.VISIBLE);
            ll_show_ask_bt.setVisibility(View.GONE);
        }

        userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        // Always offers exit here, replacing the initData listener that sent managers to the
        // dismiss dialog.
        vSwitchEnt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitCompanyDialog();
            }
        });

        mDrawble = getResources().getDrawable(R.drawable.pic_128_default);
        vEntName = (TextView) findViewById(R.id.yellow_ent_name);
        vEntKind = (TextView) findViewById(R.id.yellow_ent_kind);
        vComIcon = (ImageView) findViewById(R.id.yellow_ent_icon);
        vComIcon.setOnClickListener(this);

        CompanyNewsModel companyNewsModel = null;

        if (inform != null) {
            String companyId;
            if (!StringUtils.isEmpty(inform.companyId)) {
                companyId = inform.companyId;
            } else {
                companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
            }
            companyNewsModel = new CompanyNewsModel(companyId);
            vEntName.setText(inform.companyName);

            try {
                // toJson still reads the needVerify field, so the QR content follows the choice
                // made in initData.
                String contentString = toJson(inform.companyId, inform.companyName);
                if (!contentString.equals("")) {
                    Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 480);
                    zXing_mg.setImageBitmap(qrCodeBitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            ImageCacheUtil.loadImage(vComIcon,
                    R.drawable.pic_128_default, R.drawable.pic_128_default,
                    inform.companyLogoUrl);
        }

    }

    /**
     * Same rebuild as the other overload, but from the CompanyModel in the "result" extra, which
     * also resets the static inform field. No QR code or logo is drawn when that extra is absent.
     */
    public void showui() {

        inform = (CompanyModel) getIntent().getSerializableExtra("result");

        String show = getIntent().getStringExtra(SHOW_TYPE);
        requestId = getIntent().getStringExtra("requestId");

        if (company_ask.equalsIgnoreCase(show)) {
            ll_show_zxing_img.setVisibility(View.GONE);
            ll_show_ask_bt.setVisibility(View.VISIBLE);
        } else {
            ll_show_zxing_img.setVisibility(View.VISIBLE);
            ll_show_ask_bt.setVisibility(View.GONE);
        }

        userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        // As in the other overload, the action becomes exit-only whatever the manager status.
        vSwitchEnt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitCompanyDialog();
            }
        });

        mDrawble = getResources().getDrawable(R.drawable.pic_128_default);
        vEntName = (TextView) findViewById(R.id.yellow_ent_name);
        vEntKind = (TextView) findViewById(R.id.yellow_ent_kind);
        vComIcon = (ImageView) findViewById(R.id.yellow_ent_icon);
        vComIcon.setOnClickListener(this);

        CompanyNewsModel companyNewsModel = null;

        if (inform != null) {
            String companyId;
            if (!StringUtils.isEmpty(inform.companyId)) {
                companyId = inform.companyId;
            } else {
                companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
            }
            companyNewsModel = new CompanyNewsModel(companyId);
            vEntName.setText(inform.companyName);

            try {
                String contentString = toJson(inform.companyId, inform.companyName);
                if (!contentString.equals("")) {
                    Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 480);
                    zXing_mg.setImageBitmap(qrCodeBitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            ImageCacheUtil.loadImage(vComIcon,
                    R.drawable.pic_128_default, R.drawable.pic_128_default,
                    inform.companyLogoUrl);
        }

    }
}
