/*
 * Collects the user's real name and avatar, then sends them on to the join-company or
 * create-company screen named by the "modelMark" extra. Typing in the name field turns the submit
 * button on or off. Submitting sends the name asynchronously, saves it to preferences on success,
 * and then moves on. Tapping the avatar opens a bottom menu; a camera or album image goes to
 * CropImageUI, and an OK crop result reloads the avatar from its stored token.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.BtottomBtnMenuAdpater;
import cn.mellerex.wepi.mclient.controller.common.view.camera.CameraControlView;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.CropImageUI;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.mycompany.CreateCompanyActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ChangeNickNameReusltModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateNameAndLogoActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private ImageView logoLv;
	private EditText nameEt;
	private Button submitBtn;
	private TextView logoInfoTv;
	private String realName;
	/**
	 * Set true when the camera is launched and cleared only by an OK camera result. It is kept in
	 * instance state so that a recreated activity can tell a camera trip was in progress.
	 */
	private boolean isCamera = false;
	private String userId;
	/**
	 * Carries only the user id. It is sent to the crop screen as the "MYINFO_MODEL" extra.
	 */
	private UserInformResult model = new UserInformResult();
	private List<AnnexBottomMenuPopup.AbPopVo> popMenu;
	private AnnexBottomMenuPopup menuPopup = null;

	/**
	 * These request codes tell results apart in onActivityResult; the value of each code matters
	 * only for that matching.
	 */
	private final int CAMERA_MARK = 4;// 本地相机
	private final int CROP_MARK = 5;// 裁剪
	private final int SYS_ALBUM = 6;// 手机相册

	/**
	 * The camera is told to write here, and the same path is then handed to the crop screen.
	 */
	private String tempImagePath; // 相机照片
	/**
	 * Routing key: "joinCompany" and "createCompany" choose the next screen after a save, and any
	 * other non-empty value keeps the user here.
	 */
	private String modelName;

	@Override
	public void initView() {
		setContentView(R.layout.activity_update_namelogo);
		initUI();
		// initEven must run after initUI, which finds the views. initData must run after initEven
		// so that setting the stored name fires afterTextChanged and enables the button when that
		// name is non-blank.
		initEven();
		initTitle();
		initData();
	}

	private void initUI() {
		logoLv = (ImageView) findViewById(R.id.logo_lv);
		nameEt = (EditText) findViewById(R.id.name_et);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		logoInfoTv = (TextView) findViewById(R.id.logo_info_tv);
		submitBtn.setEnabled(false);
		showSoftkeyboard(nameEt);
	}

	private void initEven() {
		nameEt.addTextChangedListener(this);
		submitBtn.setOnClickListener(this);
		logoLv.setOnClickListener(this);
	}

	private void initTitle() {
		setActionBarTitle("完善个人信息");
	}

	private void initData() {
		modelName = getIntent().getStringExtra("modelMark").trim();
		// A blank mark closes the screen before any preferences are read.
		if (StringUtils.isEmpty(modelName)) {
			finish();
		} else {
			realName = getSp().getString("LOG_USER_REALNAME", "");
			nameEt.setText(realName);
			// Puts the cursor at the end of the pre-filled name.
			nameEt.setSelection(realName.length());
			userId = getSp().getString(SPConfig.LOG_USER_ID, "");
			model.setUserId(userId);
			loadUserLogo();
		}
	}

	/**
	 * Sets both the enabled state and the colour: main_green when enabled, contact_bg_10 when
	 * disabled.
	 */
	private void buttonStatu(boolean btnEnabled) {
		submitBtn.setEnabled(btnEnabled);
		if (btnEnabled) {
			submitBtn.setBackgroundColor(this.getResources().getColor(
					cn.mellerex.wepi.mclient.R.color.main_green));
		} else {
			submitBtn.setBackgroundColor(this.getResources().getColor(
					R.color.contact_bg_10));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.logo_lv:
			hideSoftkeyboard();
			intitBtuttonMenuPopup();
			break;
		case R.id.submit_btn:
			updateUserinfo();
			break;
		default:
			break;
		}
	}

	private void intitBtuttonMenuPopup() {
		// The item list is built once and reused, while a new popup is created on every tap.
		if (popMenu == null) {
			popMenu = new ArrayList<AnnexBottomMenuPopup.AbPopVo>();
			AnnexBottomMenuPopup.AbPopVo abp1 = new AnnexBottomMenuPopup.AbPopVo(R.string.common_camera);
			AnnexBottomMenuPopup.AbPopVo abp2 = new AnnexBottomMenuPopup.AbPopVo(R.string.common_sys_album);
			AnnexBottomMenuPopup.AbPopVo abp3 = new AnnexBottomMenuPopup.AbPopVo(R.string.cancle_btn);
			popMenu.add(abp1);
			popMenu.add(abp2);
			popMenu.add(abp3);
		}
		menuPopup = new AnnexBottomMenuPopup(this, popMenu,
				new BtottomBtnMenuAdpater.BtotoomPopItemClickListener() {
					@Override
					public void onItemClick(View v, AnnexBottomMenuPopup.AbPopVo ab, int position) {
						// Items are matched by their string resource id, not by their position in
						// the list.
						int nameId = ab.getNameId();
						switch (nameId) {
						case R.string.cancle_btn:
							menuPopup.dismiss();
							break;
						case R.string.common_camera:
							isCamera = true;
							// A millisecond timestamp gives each capture its own file name under
							// Config.IMAGE_FLODER.
							tempImagePath = Config.IMAGE_FLODER
									+ System.currentTimeMillis() + ".jpg";
							CameraControlView.startCamera(
									UpdateNameAndLogoActivity.this, CAMERA_MARK,
									tempImagePath);
							menuPopup.dismiss();
							break;
						case R.string.common_sys_album:
							showSysAlbumChoose();
							menuPopup.dismiss();
							break;
						default:
							break;
						}
					}
				});
		menuPopup.showAtLocation(findViewById(R.id.logo_lv), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 显示系统相册
	 */
	private void showSysAlbumChoose() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, SYS_ALBUM);
	}

	// 修改用户信息
	public void updateUserinfo() {
		Request request = new Request();
		request.setServiceCode(360001);
		// This local model hides the field and holds the trimmed name plus the stored user id.
		ChangeNickNameReusltModel model = new ChangeNickNameReusltModel();
		model.setRealName(nameEt.getText().toString().trim());
		model.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		request.putParam(model);
		asyncMessage(request, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(UpdateNameAndLogoActivity.this);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res = (Response) result;
				// Success is judged only by the result code equalling Config.WEPI_HTTP_STATUS. The
				// name is read from the field again, and it lands in the same key that initData
				// pre-fills from.
				if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
					getSp().setString("LOG_USER_REALNAME",
							nameEt.getText().toString().trim());

					WepiToastUtil.showLong(UpdateNameAndLogoActivity.this,
							"修改成功！");
					// Navigation happens only after a successful save, so a failure leaves the
					// user able to retry.
					jumpWoModel();
				} else {
					WepiToastUtil.showLong(UpdateNameAndLogoActivity.this,
							getErrorMsg(UpdateNameAndLogoActivity.this,
									res.getResultCode()));
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showLong(UpdateNameAndLogoActivity.this,
						"修改失败！");
			}

			@Override
			public Object doInBackground(Object... params) {
				// Casts the first parameter back to the Request given to asyncMessage.
				return requestMessage((Request) params[0]);
			}
		});
	}

	/**
	 * Both branches finish this activity, so the back button does not return here.
	 */
	private void jumpWoModel() {
		if ("joinCompany".equals(modelName)) {
			Intent searchEnt = new Intent(this, SearchEntActivity.class);
			startActivity(searchEnt);
			finish();
		} else if ("createCompany".equals(modelName)) {
			Intent intent = new Intent(this, CreateCompanyActivity.class);
			startActivityForResult(intent, 888);
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void loadUserLogo() {
		// The avatar token is stored per user id. An empty token shows the placeholder background
		// and the "upload" label; otherwise the image is fetched from the download URL with
		// "&size=small" appended.
		final String userImageToken = getSp().getStringByUserId(userId,
				SPConfig.LOG_USER_LOGO, "");
		if (StringUtils.isEmpty(userImageToken)) {
			logoLv.setBackground(this.getResources().getDrawable(
					R.drawable.bg_unit_photos));
			logoInfoTv.setText("上传头像");
		} else {
			logoInfoTv.setText("修改头像");
			String iconPath = FileUtils.getWepiImageDownloadUrl(userImageToken);
			ImageCacheUtil.loadImage(logoLv, R.drawable.icon_yellowpages_photograph_nodata,
					R.drawable.icon_yellowpages_failure_384, iconPath+"&size=small");

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed first, so a name made only of spaces keeps the button disabled.
		boolean btnStatu = false;
		if (!StringUtils.isEmpty(s.toString().trim())) {
			btnStatu = true;
		}
		buttonStatu(btnStatu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so isCamera stays true after a cancelled
		// camera trip.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case SYS_ALBUM:
				// Turns the picked content URI into a file path; when no path comes back, cropping
				// is skipped.
				String picturePath = ImageUtils.pickedImagePath(getContentResolver(), data.getData());
				if (picturePath != null) {
					cropImage(picturePath);
				}
				break;

			case CAMERA_MARK:
				isCamera = false;
				// Uses the path chosen when the camera was launched, because this result's data is
				// not read.
				cropImage(tempImagePath);
				break;
			case CROP_MARK:
				// Reading the token again shows whatever avatar the crop screen left in
				// preferences.
				loadUserLogo();
				break;
			default:

				break;
			}
		}
	}

	private void cropImage(String tempImagePath) {
		model.setUserId(userId);
		Intent mIntent = new Intent(getBaseContext(), CropImageUI.class);
		mIntent.putExtra("MY_ICON_CROP_PATH", tempImagePath);
		mIntent.putExtra("MYINFO_MODEL", model);
		this.startActivityForResult(mIntent, CROP_MARK);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// True here means the activity was saved while the camera was open, so the toast reports
		// that the upload failed.
		isCamera = savedInstanceState.getBoolean("isCamera");
		if (isCamera) {
			WepiToastUtil.showShort(this,
					getString(R.string.common_image_upload_fail));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// putSerializable boxes the boolean, and getBoolean in onRestoreInstanceState reads it
		// back.
		outState.putSerializable("isCamera", isCamera);
		super.onSaveInstanceState(outState);
	}
}
