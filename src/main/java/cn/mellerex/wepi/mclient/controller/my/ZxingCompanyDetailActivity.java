/*
 * Shows a company read from a scanned QR code and lets the user ask to join it. initView takes the
 * "data" intent extra and Base64-decodes it to JSON. It puts the company name on screen and keeps
 * companyId and needVerify in fields. A click on add_contacts passes those fields to
 * onclickAddBtn, which sends service 260022 on a background task, and handlerResult shows the
 * reply in a dialog. The click depends on initView having parsed companyId first.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.UserInfoDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddEntVo;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZxingCompanyDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView comply_icon;
    TextView comply_name;
    AndroidDeviceUtils.ScreenMetrics screenMetrics;
    String json;
    String companyId;
    /**
     * Starts as true. Only a needVerify key in the decoded JSON turns it off, and onclickAddBtn
     * then sends "0".
     */
    boolean needVerify=true;

    @Override
    public void initView() {
        setContentView(R.layout.activity_zxingcompanydetail);
        screenMetrics = AndroidDeviceUtils.getMetrics(this);
        json = getIntent().getStringExtra("data");
        // An empty extra or a literal "{}" counts as no company, so the user is told the code is
        // not valid and the screen closes.
        if(StringUtils.isEmpty(json)||"{}".equals(json)){
            WepiToastUtil.showShort(this, "非有效的微派领航二维码，请重新扫描");
            finish();
        }else{
            try {
                // If decoding throws, only a toast is shown and json keeps the raw extra, so the
                // JSON parse below decides whether the screen stays open.
                json=Base64.decodeString(json);
            } catch (Exception e) {
                WepiToastUtil.showShort(this, "无法识别的二维码");
            }
            comply_name = (TextView) findViewById(R.id.comply_name);
            comply_icon = (ImageView) findViewById(R.id.comply_icon);

            findViewById(R.id.add_contacts).setOnClickListener(this);
            String userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
            UserInformResult result = UserInfoDao.getUserInofByuserId(userId);
            if (result != null && result.getCompanyName() != null && result.getLogoData() != null) {
            }
            setActionBarTitle("单位信息");
        }
        try {
			JSONObject obj = new JSONObject(json);
			comply_name.setText(new String(obj.getString("companyName").getBytes(), "UTF-8"));
            companyId=new String(obj.getString("companyId").getBytes(), "UTF-8");
            //二维码中带有 needVerify 时加入单位无需验证
            if(!obj.isNull("needVerify")){
                needVerify=false;
            }
		} catch (Exception e) {
			e.printStackTrace();
			WepiToastUtil.showShort(ZxingCompanyDetailActivity.this, "非有效的微派领航二维码，请重新扫描");
			finish();
		}
    }

    /**
     * 添加单位
     * @param orgId 单位id
     */
    private void onclickAddBtn(String orgId) {
        Request request = new Request();
        request.setServiceCode(260022);
        AddEntVo addEntVo = new AddEntVo();
        // The VO's needVerify is set only when verification is skipped; otherwise it keeps
        // whatever default AddEntVo gives it.
        if(!needVerify) {
            addEntVo.setNeedVerify("0");
        }
        addEntVo.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
        // The service takes a list of company ids, and one scan always supplies exactly one.
        List<String> companyIdList = new ArrayList<String>();
        companyIdList.add(orgId);
        addEntVo.setCompanyIds(companyIdList);
        request.putParam(addEntVo);
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(ZxingCompanyDetailActivity.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                // Runs off the UI thread, and the cast expects asyncMessage to pass the request as
                // the first parameter.
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;

                // The reply goes to a dialog whether the server accepted or refused, and the
                // progress dialog is closed only after that.
                handlerResult(resp);
                SimpleProgressDialog.dismiss();
            }

            @Override
            public void onError(Exception error) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(ZxingCompanyDetailActivity.this, getString(R.string.apply_fail));
            }
        });
    }

    /**
     * Picks the dialog text in three steps: the server's "msg" extension, then getErrorMsg for the
     * result code, then the generic apply_fail string. For example, an empty msg with a code
     * getErrorMsg cannot map gives apply_fail.
     */
    private void handlerResult(Response result){
        String msg = result.getExtend().getProperty("msg", "");
        if ("".equalsIgnoreCase(msg)) {
            msg = getErrorMsg(this,result.getResultCode());
            //提示
            if("".equalsIgnoreCase(msg)) {
                msg = getString(R.string.apply_fail);
            }
        }

        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.common_info), msg, false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // add_contacts is the only view this listener is registered on.
            case R.id.add_contacts:
                onclickAddBtn(companyId);
                break;
        }
    }

}
