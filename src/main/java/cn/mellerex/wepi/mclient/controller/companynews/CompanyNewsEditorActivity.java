/*
 * Lets the user edit a company news entry that arrives as a serialized model in the "YELLOW_DE"
 * extra: it fills the text fields and a picture grid, uploads each picture as soon as it is
 * picked, and submits the changes. imageDataList is the state shared by the grid adapter, the
 * click and delete handlers, the upload callbacks and the submit step. Its entries are server
 * pictures (kind 1), local pictures with an upload state (kind 2), and an add-button cell (kind 3)
 * kept at the end while fewer than six pictures exist. On submit, newly uploaded and kept picture
 * URLs are collected together with the URLs of deleted server pictures. On success the model is
 * updated and the detail screen is reopened with it. initView must run initUI before initData,
 * because setValue writes into the views.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.BaseActivity.OnActionBarBackListener;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.ShowImageView;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.companynews.CompanyNewsEditorItem.DeleImageNoticeListener;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;
import cn.mellerex.wepi.mclient.si.service.upload.UploadInfo;
import cn.mellerex.wepi.mclient.si.view.widget.ESPhotoPickerMenu;
import cn.mellerex.wepi.mclient.si.view.widget.ESPhotoPickerMenu.ESCaptureListener;
import cn.mellerex.wepi.mclient.si.view.widget.ESPhotoPickerMenu.MediaType;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompanyNewsEditorActivity extends BaseActivity implements
		ESCaptureListener {
	/**
	 * Grid adapter whose data source is imageDataList once setValue has run; it is recreated each
	 * time setValue is called.
	 */
	private CompanyNewsEditorGridAdapter adapter;
	private GridView picGv;
	private CompanyNewsModel model;
	/**
	 * Stays null until initData; before each show, its current and maximum sizes are set from the
	 * grid contents.
	 */
	private ESPhotoPickerMenu esPhotoPickerMenu = null;

	/**
	 * Request codes that onActivityResult uses to tell an album pick from a camera shot.
	 */
	private final int ALBUM_MARK = 2;
	private final int CAMERA_MARK = 1;
	/**
	 * Maximum number of pictures; the add-button cell appears only while the list holds fewer
	 * entries than this.
	 */
	private final int PIC_SIZE = 6;

	private EditTextControlView introEt;
	private EditTextControlView telEt;
	private EditTextControlView vChanEt;

	private String userId;
	private String id;
	private String intro;
	/**
	 * Never filled from the UI, so an empty address is sent on submit and written back into the
	 * model.
	 */
	private String address = "";
	private String tel;
	private String chan;

	/**
	 * Picture cells in grid order; it is also what onSaveInstanceState saves and what showBitPic
	 * passes to the preview.
	 */
	private ArrayList<FImage> imageDataList;
	/**
	 * Rebuilt on every submit: uploaded local pictures go to addList, and every kept picture goes
	 * to updateList.
	 */
	private List<String> addList = null;
	private List<String> updateList = null;
	/**
	 * Grows with every deleted server picture and is never cleared, so repeated deletions before
	 * one submit are all sent.
	 */
	private List<String> delList = new ArrayList<String>();

	/**
	 * Response result code treated as success by both the submit and the upload callbacks.
	 */
	private final int SERVER_SUCESS = 0;
	private final String FILE_UPLOAD_TYPE = "p";

	@Override
	public void initView() {
		setContentView(R.layout.activity_companynews_edit);
		initUI();
		initTitle();
		initData();
	}

	private void initUI() {
		introEt = (EditTextControlView) findViewById(R.id.intro_et);
		telEt = (EditTextControlView) findViewById(R.id.tel_value);
		vChanEt = (EditTextControlView) findViewById(R.id.channel_value);
		picGv = (GridView) findViewById(R.id.pic_gv);
		picGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * With no model extra the screen closes at once; otherwise the picker starts with the server
	 * picture count as its current size.
	 */
	private void initData() {
		model = (CompanyNewsModel) getIntent().getSerializableExtra(
				"YELLOW_DE");
		if (model == null) {
			finish();
			return;
		}
		esPhotoPickerMenu = new ESPhotoPickerMenu(this, this,
				ESPhotoPickerMenu.MediaPickerType.PIC, true);
		esPhotoPickerMenu.setCurrentSize(model.getPic().size());
		esPhotoPickerMenu.setMaxSize(PIC_SIZE);
		setValue();
	}

	private void setValue() {
		adapter = new CompanyNewsEditorGridAdapter(this,
				new DeleImageNoticeListener() {

					@Override
					public void deleImageNotice(String delStr, int position) {
						hideSoftkeyboard();
						boolean hasAddButton = false;
						if (!"".equals(delStr)) {
							delList.add(delStr);
						}

						for (int i = 0; i < imageDataList.size(); i++) {
							if (imageDataList.get(i).getmImageKind() == 3) {
								hasAddButton = true;
							}
						}
						if (!hasAddButton) {
							FImage mImage = new FImage();
							mImage.mImageKind = 3;
							imageDataList.add(mImage);
						}
						imageDataList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
		picGv.setAdapter(adapter);

		picGv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideSoftkeyboard();
				// Chooses the action by kind and state: the add cell opens the picker, a failed
				// local upload is retried, and uploaded or server pictures open the preview.
				FImage mFile = (FImage) adapter.getDataSource().get(position);

				if (mFile.mImageKind == 3) {
					// size - 1 leaves out the add cell. Example: four pictures plus the add cell
					// gives a size of 5, so the picker gets 4 as its current count against a
					// maximum of 6.
					if(imageDataList != null && imageDataList.size() > 0){
						esPhotoPickerMenu
						.setCurrentSize(imageDataList.size() - 1);
						esPhotoPickerMenu
								.setMaxSize(PIC_SIZE);
					}else{
						esPhotoPickerMenu
						.setCurrentSize(0);
						esPhotoPickerMenu
								.setMaxSize(PIC_SIZE);
					}
					esPhotoPickerMenu.show(R.id.yel_edit_con);
				} else if (mFile.mImageKind == 2 && mFile.getmState() == 3) {
					// Marking the item as uploading before retrying shows the animation and makes
					// submit refuse until the upload finishes.
					mFile.setmState(2);
					adapter.notifyDataSetChanged();
					uploadFile(mFile.getmLocalUrl(), mFile);
				} else if (mFile.mImageKind == 2 && mFile.getmState() == 1) {
					showBitPic(position);
				} else if (mFile.mImageKind == 1) {
					showBitPic(position);
				}
			}
		});

		// Empty or missing model fields show as blank text.
		introEt.setText(StringUtils.isEmpty(model.getIntro()) ? "" : model
				.getIntro());
		telEt.setText(StringUtils.isEmpty(model.getPhone()) ? "" : model
				.getPhone());
		vChanEt.setText(StringUtils.isEmpty(model.getChannelName()) ? ""
				: model.getChannelName());

		initImageData();
		adapter.changeDataSource(imageDataList);
	}

	/**
	 * The list is built from the model only when it is null; after a restore the existing list is
	 * kept and only the add cell is appended. Empty URLs are pruned from the model first. Six
	 * server pictures give six kind-1 entries and no add cell.
	 */
	public void initImageData() {
		if (imageDataList == null) {
			imageDataList = new ArrayList<FImage>();
			model.setPic(processListItemIsEmpty(model.getPic()));
			if (model != null && model.getPic() != null
					&& model.getPic().size() > 0) {
				for (int i = 0; i < model.getPic().size(); i++) {
					FImage mImage = new FImage();
					mImage.netUrl = model.getPic().get(i);
					mImage.mImageKind = 1;
					mImage.mState = 1;
					imageDataList.add(mImage);
				}
			}
		}
		if (imageDataList.size() < PIC_SIZE) {
			FImage mImage = new FImage();
			mImage.mImageKind = 3;
			imageDataList.add(mImage);
		}
	}

	private void initTitle() {
		setActionBarTitle(R.string.compnews_edit_title);
		setRightBtn(R.string.common_submit_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送
				submitCompanyNewEditorInfo();
			}
		});

		setActionBarBackListener(new OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				goBack();
			}
		});
	}

	/**
	 * Both the action-bar back button and the hardware back key return here, reopening the detail
	 * screen with the current model and "YELLOW_MY" set to 0.
	 */
	private void goBack() {
		Intent i = new Intent(this, CompanyNewsDetialActivity.class);
		i.putExtra("YELLOW_DE", model);
		i.putExtra("YELLOW_MY", 0);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Intro and phone are required. Any picture still uploading (state 2) blocks the submit.
	 * Failed uploads (state 3) and the add cell fall into neither list, so they are dropped
	 * silently.
	 */
	private void submitCompanyNewEditorInfo() {
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		id = model.getId();
		intro = introEt.getText().toString().trim();
		tel = telEt.getText().toString().trim();
		chan = vChanEt.getText().toString().trim();

		if (StringUtils.isEmpty(intro) || StringUtils.isEmpty(tel)) {
			WepiToastUtil.showShort(this,
					getString(R.string.common_value_perfect_prompt));
			return;
		} else {
			if (imageDataList != null && imageDataList.size() > 0) {
				addList = new ArrayList<String>();
				updateList = new ArrayList<String>();
				for (int i = 0; i < imageDataList.size(); i++) {
					if (imageDataList.get(i).getmState() == 2) {
						WepiToastUtil.showShort(this,
								getString(R.string.compnew_prompt_image_upload));
						return;
					}
					if (imageDataList.get(i).mImageKind == 2
							&& imageDataList.get(i).getmState() == 1) {
						addList.add(imageDataList.get(i).getNetUrl());
						updateList.add(imageDataList.get(i).getNetUrl());
					} else if (imageDataList.get(i).mImageKind == 1) {
						updateList.add(imageDataList.get(i).getNetUrl());
					}
				}
			}
			// Strips empty entries and turns null lists into empty ones, so the entity always gets
			// non-null lists.
			addList = processListItemIsEmpty(addList);
			delList = processListItemIsEmpty(delList);
			updateList = processListItemIsEmpty(updateList);
			// Only addList and delList are sent; updateList is used after success as the model's
			// new picture list.
			CompanyNewsModel entity = new CompanyNewsModel(userId, id, intro,
					address, tel, chan, addList, delList);
			final Request req = new Request();
			req.setServiceCode(340005);
			req.putParam(entity);
			// The request runs in doInBackground through requestMessage, and the progress dialog
			// spans the call.
			asyncMessage(req, new TaskCallback() {
				@Override
				public void onPreExecute() {
					SimpleProgressDialog.show(CompanyNewsEditorActivity.this);
				}

				@Override
				public void onPostExecute(Object result) {
					SimpleProgressDialog.dismiss();
					Response resp = (Response) result;
					if (resp != null
							&& resp.getResultCode() == SERVER_SUCESS) {
						// On success the local model is patched with the submitted values rather
						// than reloaded, then passed to the detail screen.
						model.setIntro(intro);
						model.setAddress(address);
						model.setPhone(tel);
						model.setChannelName(chan);
						model.setPic(updateList);
						model.setDelPic(delList);
						Intent i = new Intent(CompanyNewsEditorActivity.this,
								CompanyNewsDetialActivity.class);
						i.putExtra("YELLOW_DE", model);
						i.putExtra("YELLOW_MY", 0);
						startActivity(i);
						finish();
					} else {
						// Reached also when resp is null, in which case a network message is shown.
						WepiToastUtil.showShort(
								CompanyNewsEditorActivity.this,
								resp != null ? getErrorMsg(CompanyNewsEditorActivity.this,
										resp.getResultCode()) : getString(R.string.common_open_net));
					}
				}

				@Override
				public void onError(Exception result) {
				}

				@Override
				public Object doInBackground(Object... params) {
					return requestMessage(req);
				}
			});
		}
	}

	/**
	 * Without a network, the item is marked failed (state 3) so that a tap retries it. The FImage
	 * travels inside UploadInfo, and the file size is sent as an int string. Neither callback sets
	 * the item's state here; both branches only refresh the grid.
	 */
	private void uploadFile(String fileUrl, FImage fImage) {
		if (!AndroidDeviceUtils.isNetworkAvailable(this)) {
			fImage.setmState(3);
			adapter.notifyDataSetChanged();
			WepiToastUtil.showShort(this, getString(R.string.common_open_net));
			return;
		}
		String to = "2001";
		String sessionId = getSp().getString(SPConfig.LOG_SESSION_ID, "");
		String from = "S2001";
		File file = new File(fileUrl);
		long size = FileUtils.getFileSize(file, 0);
		UploadInfo uploadInfo = new UploadInfo(from, to, sessionId,
				FILE_UPLOAD_TYPE, fileUrl, String.valueOf((int) size), fImage);
		final Request req = new Request();
		req.setServiceCode(410001);
		req.putParam(uploadInfo);
		asyncMessage(req, new TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ALBUM_MARK:
				ArrayList<ImageBean> list = (ArrayList<ImageBean>) data
						.getSerializableExtra("data");
				for (int i = 0; i < list.size(); i++) {
					FImage image = new FImage();
					image.setmImageKind(2);
					image.setmState(2);
					image.setmLocalUrl(list.get(i).getPath());
					imageDataList.add(imageDataList.size() - 1, image);
					if (imageDataList != null && imageDataList.size() > PIC_SIZE
							&& imageDataList.get(imageDataList.size() - 1)
									.getmImageKind() == 3) {
						imageDataList.remove(imageDataList.size() - 1);
					}
					adapter.notifyDataSetChanged();
					uploadFile(list.get(i).getPath(), image);
				}
				break;
			case CAMERA_MARK:
				try {
					// The camera image path comes from the picker menu. Any exception is printed
					// and the result is ignored.
					String imageUrl = esPhotoPickerMenu.getTimeImagePath();
					if (!StringUtils.isEmpty(imageUrl)) {
						FImage image = new FImage();
						image.setmImageKind(2);
						image.setmState(2);
						image.setmLocalUrl(imageUrl);
						imageDataList.add(imageDataList.size() - 1, image);
						if (imageDataList != null
								&& imageDataList.size() > PIC_SIZE
								&& imageDataList.get(imageDataList.size() - 1).getmImageKind() == 3) {
							imageDataList.remove(imageDataList.size() - 1);
						}

						adapter.notifyDataSetChanged();
						uploadFile(imageUrl, image);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void showBitPic(int position) {
		Intent i = new Intent(this, ShowImageView.class);
		i.putExtra("YELLOW_DE_P", imageDataList);
		i.putExtra("YELLOW_DE_PI", position);
		startActivity(i);
	}

	@Override
	public void onCaptureResult(int resultCode, String tempImagePath,
			MediaType type) {

	}

	/**
	 * @Description 处理为空的数据
	 * @param list
	 * @return List<String>
	 */
	private List<String> processListItemIsEmpty(List<String> list) {
		if (list != null && list.size() > 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (StringUtils.isEmpty(list.get(i))) {
					list.remove(i);
				}
			}
		} else {
			list = new ArrayList<String>();
		}
		return list;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("imageDataSource", imageDataList);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		imageDataList = (ArrayList<FImage>) savedInstanceState
				.getSerializable("imageDataSource");
		for (int i = 0; i < imageDataList.size(); i++) {
			if (imageDataList.get(i).getmState() == 2) {
				imageDataList.get(i).setmState(3);
			}
			if (imageDataList.get(i).getmImageKind() == 3) {
				imageDataList.remove(i);
			}
		}
		setValue();
		WepiToastUtil.showShort(this,
				getString(R.string.common_image_upload_fail));
		super.onRestoreInstanceState(savedInstanceState);
	}

}
