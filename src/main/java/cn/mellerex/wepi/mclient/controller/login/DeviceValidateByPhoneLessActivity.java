/*
 * Lets a user verifying a device pick three colleagues from a server-supplied list and sends that
 * choice as proof of identity. initView reads the phone, password and result code from the
 * launching Intent, builds the grid, and then posts a message whose handling fetches the
 * colleagues for that phone into staffList and refreshes the adapter. Each tap toggles a user id
 * in selectedUserid, with counter checked against limit. The title bar's next button sends the
 * selection with device details: a success code leads to loginSubmit, and any other code returns
 * to DeviceValidateActivity.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.DeviceValidateStaffRequestResultItem;
import cn.mellerex.wepi.mclient.model.vo.DeviceValidateStaffRequestModel;
import cn.mellerex.wepi.mclient.model.vo.ValidateStaffsModel;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * HandlerLeak covers the anonymous Handler subclass below, and InflateParams covers newView
 * inflating with a null parent.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class DeviceValidateByPhoneLessActivity extends LoginBaseActivity {
    /**
     * 同事列表 GridView
     */
    private GridView staffGv;

    /**
     * 用户信息对象
     */
    private List<HashMap<String, Object>> staffList = new ArrayList<HashMap<String, Object>>();
    /**
     * 选中的用户id
     */
    private List<String> selectedUserid = new ArrayList<String>();

    // Grid adapter whose data source is replaced with staffList after each successful colleague
    // request.
    private BaseListAdapter staffAdapter;

    // Phone, password and result code come from the launching Intent and are handed back when this
    // screen returns to DeviceValidateActivity.
    private String phone;
    private String pas;
    private int resultCode;

    // counter mirrors how many colleagues are ticked; limit (3) caps selections in the click
    // handler and is also the minimum count that validate accepts.
    private int counter = 0, limit = 3;

    private static final int MSG_REQUEST_STAFF = 0;
    // Only MSG_REQUEST_STAFF is handled; it starts the staff request.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_STAFF:
                    requestStaff();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_device_validate_phone_less);
        initTitle();
        initData();
        initUI();


        // Posting through the handler makes requestStaff run after initView returns, by which
        // point initData has set phone, which the request needs.
        Message msg = new Message();
        msg.what = MSG_REQUEST_STAFF;
        handler.sendMessage(msg);
    }


    /**
     * 初始
     */
    public void initUI() {
        staffGv = (GridView) findViewById(R.id.gv_device_validate_staff);

        staffAdapter = new BaseListAdapter(DeviceValidateByPhoneLessActivity.this) {
            @Override
            public View newView(Context context, int position, ViewGroup parent) {
                return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_device_validate_phone_leff_staff_item, null);
            }

            @Override
            public void bindView(View view, Context context, int position) {
                ImageView user = (ImageView) view.findViewById(R.id.iv_user);
                TextView nameLastTv = (TextView) view.findViewById(R.id.name_last);
                TextView name = (TextView) view.findViewById(R.id.tv_name);
                TextView userid = (TextView) view.findViewById(R.id.tv_userid);

                // Items are the maps built in requestStaff, with keys name, userid and an optional
                // logo.
                @SuppressWarnings("unchecked")
                HashMap<String, Object> _map = (HashMap<String, Object>) getItem(position);

                String nameVal = (String) _map.get("name");
                String useridVal = (String) _map.get("userid");

                name.setText(nameVal);
                userid.setText(useridVal);

                ImageView selectedView = (ImageView) view.findViewById(R.id.iv_selected);
                // The checkbox state is taken from selectedUserid on every bind, so a recycled
                // view shows the right icon for whichever colleague it now displays.
                selectedView.setImageResource(selectedUserid.contains(useridVal) ? R.drawable.checkbox_contact_verification_pressed : R.drawable.checkbox_contact_verification_default);

                String logo = (String) _map.get("logo");

                // requestStaff omits the logo key for colleagues without a logo, so those
                // colleagues get the initial-character placeholder instead of an image.
                if (StringUtils.isEmpty(logo)) {
                    nameLastTv.setVisibility(View.VISIBLE);
                    user.setVisibility(View.GONE);

                    if (!StringUtils.isEmpty(nameVal)) {
                        // The placeholder shows the name's last character; for example, a
                        // three-character name shows its third character.
                        String lastName = nameVal.substring(nameVal.length() - 1);
                        nameLastTv.setText(lastName);

                        // The placeholder background is picked by ImageUtils.calcHeaderBgResId
                        // from the first 11 characters of the user id.
                        nameLastTv.setBackgroundResource(ImageUtils.calcHeaderBgResId(useridVal.substring(0, 11)));
                    }
                } else {
                    nameLastTv.setVisibility(View.GONE);
                    user.setVisibility(View.VISIBLE);
                    ImageCacheUtil.loadImage(user, R.drawable.bg_contact_header_1, logo);
                }
            }
        };
        staffGv.setAdapter(staffAdapter);

        staffGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpapter, View view, int arg2, long arg3) {
                ImageView selectedView = ((ImageView) view.findViewById(R.id.iv_selected));
                TextView useridTv = ((TextView) view.findViewById(R.id.tv_userid));

                // Selected and unselected are told apart by comparing the checkbox drawable's
                // ConstantState with the two resources; a new selection is allowed only while
                // counter is below limit.
                if (counter < limit && selectedView.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.checkbox_contact_verification_default).getConstantState())) {
                    counter++;
                    selectedUserid.add(useridTv.getText().toString());
                    selectedView.setImageResource(R.drawable.checkbox_contact_verification_pressed);
                } else {
                    // Deselecting works even at the limit. For example, with 3 ticked, tapping a
                    // ticked colleague drops counter to 2, while tapping an unticked one reaches
                    // the toast branch.
                    if (selectedView.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.checkbox_contact_verification_pressed).getConstantState())) {
                        counter--;
                        selectedUserid.remove(useridTv.getText().toString());
                        selectedView.setImageResource(R.drawable.checkbox_contact_verification_default);
                    } else {
                        if (counter == limit) {
                            WepiToastUtil.showShort(DeviceValidateByPhoneLessActivity.this, "您已选择三位同事！");
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取数据
     */
    private void initData() {
        phone = getIntent().getStringExtra("phone");
        pas = getIntent().getStringExtra("pas");
        resultCode = getIntent().getIntExtra("resultCode", 0);
    }

    private void initTitle() {
        setActionBarTitle("找同事");
        setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                // Back opens a new DeviceValidateActivity carrying phone, pas and resultCode, then
                // closes this screen.
                Intent intent = new Intent(DeviceValidateByPhoneLessActivity.this, DeviceValidateActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("pas", pas);
                intent.putExtra("resultCode", resultCode);
                startActivity(intent);

                DeviceValidateByPhoneLessActivity.this.finish();
            }
        });

        setRightBtn(R.string.common_next_btntext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    private void validate() {
        // Fewer than limit selected ids stops here before any request; for example, two picks show
        // a toast and nothing is sent.
        if (selectedUserid.size() < limit) {
            WepiToastUtil.showShort(this, "请选择三位同事！");
            return;
        }
        ValidateStaffsModel model = new ValidateStaffsModel();
        model.getColleagueUserList().addAll(selectedUserid);
        // The request identifies the device by IMEI and by a model string made of "Android " plus
        // Build.MODEL.
        model.setCode(AndroidDeviceUtils.getIMEI(DeviceValidateByPhoneLessActivity.this));
        model.setMobile(phone);
        model.setModel("Android " + android.os.Build.MODEL);
        model.setOs(Config.OS);

        // Dismissed in onPostExecute and in onError.
        SimpleProgressDialog.show(this);

        final Request req = new Request();
        // Service code 200020 submits the chosen colleagues; 200019 in requestStaff fetches them.
        req.setServiceCode(200020);
        req.putParam(model);

        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {


                SimpleProgressDialog.dismiss();

                // 处理返回值
                Response _resp = (Response) result;

                // 返回操作成功
                if (_resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    // Success goes straight on to loginSubmit with the password and phone received
                    // from the Intent.
                    loginSubmit(pas, phone);
                } else {
                    // Any other code returns to DeviceValidateActivity with phoneValidateResult
                    // false; unlike the back path, resultCode is not forwarded here.
                    Intent intent = new Intent(DeviceValidateByPhoneLessActivity.this, DeviceValidateActivity.class);
                    intent.putExtra("phoneValidateResult", false);
                    intent.putExtra("phone", phone);
                    intent.putExtra("pas", pas);
                    startActivity(intent);

                    DeviceValidateByPhoneLessActivity.this.finish();
                }

            }

            @Override
            public void onError(Exception result) {
                // The selection is left as it was, so the user can press next again.
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(DeviceValidateByPhoneLessActivity.this, "请求失败，请稍后重试！");
            }

            @Override
            public Object doInBackground(Object... params) {
                // 业务请求
                return requestMessage(req);
            }

        });
    }

    /**
     * 请求匹配到的同事
     */
    private void requestStaff() {

        // Dismissed in both onPostExecute and onError.
        SimpleProgressDialog.show(this);

        final Request req = new Request();
        req.setServiceCode(200019);
        // The colleague lookup is keyed only by the phone read in initData.
        DeviceValidateStaffRequestModel model = new DeviceValidateStaffRequestModel(phone);
        req.putParam(model);

        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {

                SimpleProgressDialog.dismiss();

                // 处理返回值
                Response _resp = (Response) result;

                // 返回操作成功
                if (_resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    {
                        // Cleared first so a repeated request replaces the list instead of
                        // appending to it.
                        staffList.clear();
                        @SuppressWarnings("unchecked")
                        List<DeviceValidateStaffRequestResultItem> list = (List<DeviceValidateStaffRequestResultItem>) _resp.getResultList();
                        for (DeviceValidateStaffRequestResultItem _item : list) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("name", _item.getRealname());
                            map.put("userid", _item.getUserId());
                            // The logo key is stored only for a non-empty logo, which is what
                            // bindView's placeholder branch checks for.
                            if (!StringUtils.isEmpty(_item.getLogo())) {
                                map.put("logo", _item.getLogo());
                            }

                            staffList.add(map);
                        }

                    }
                    // The adapter is given staffList again and then told to redraw the grid.
                    staffAdapter.changeDataSource(staffList);
                    staffAdapter.notifyDataSetChanged();
                } else {
                    // On a failure code the grid keeps its previous contents and the message comes
                    // from getErrorMsg for that code.
                    WepiToastUtil.showShort(DeviceValidateByPhoneLessActivity.this, getErrorMsg(DeviceValidateByPhoneLessActivity.this, _resp.getResultCode()));

                }

            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(DeviceValidateByPhoneLessActivity.this, "请求失败，请稍后重试！");
            }

            @Override
            public Object doInBackground(Object... params) {
                // 业务请求
                return requestMessage(req);
            }

        });
    }
}
