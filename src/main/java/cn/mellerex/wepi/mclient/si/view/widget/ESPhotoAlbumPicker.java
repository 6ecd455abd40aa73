/*
 * Shows a grid of media items passed in by intent, marks the ones already in
 * ESMultimediaContentsView's shared selection list, and mirrors the selection as a horizontal
 * strip of thumbnails. The grid adapter reports each toggle back through delImage, which adds or
 * hides a strip thumbnail, while tapping a strip thumbnail deselects that item directly. Both
 * paths enable the confirm button only while the shared list is non-empty. Confirming sums the
 * selected sizes and, above 1 MB off Wi-Fi, asks first, then returns the list as the "data" extra
 * with RESULT_OK and clears the shared selection.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.FGridViewAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.MessageObservable;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.MultimediaContentsTool;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PhotoAlbumViewListener;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * ESPhotoAlbumPicker 相册多选界面，底部横向显示已选中的缩略图
 * 
 */
public class ESPhotoAlbumPicker extends BaseActivity implements PhotoAlbumViewListener {

	/**
	 * Every item offered in the grid, replaced by the "multimeMenudalist" extra in initData; the
	 * grid and the strip both toggle the ifSelect flags of these objects.
	 */
	ArrayList<ImageBean> allImagepaths = new ArrayList<ImageBean>();
	ArrayList<ImageBean> selImagepaths;
	private HorizontalScrollView hsContianer;
	/** 选中缩略图容器 */
	LinearLayout thumLlyt;
	GridView imagGridList;
	Intent intent = null;
	int currentSize = 0;
	int maxSize = 5;
	/** 分页变量 */
	int pageNumber = 0;
	RelativeLayout rlyt;
	LoadImagePathListener loadImageListe;
	/**
	 * Edge length in pixels for strip bitmaps; the 90 is replaced by the dip_height_4 dimension
	 * before any thumbnail is built.
	 */
	int width = 90;
	FGridViewAdapter gridAdapter;
	int menuLevel = 0;

	/**
	 * Needs imagGridList bound already, which initView does first. Selected flags are applied by
	 * loadSelMulti before the adapter is attached, so the first grid draw already shows them; with
	 * an empty item list no adapter is set and the grid stays empty.
	 */
	private void initData() {
		// 显示进度条
		SimpleProgressDialog.show(this);
		width = (int) getResources().getDimension(R.dimen.dip_height_4);
		intent = getIntent();
		currentSize = intent.getIntExtra("currentSize", 0);
		// A missing extra and an explicit 0 both end as 5; any other value is used as given.
		maxSize = intent.getIntExtra("maxSize", 5) == 0 ? 5 : intent.getIntExtra("maxSize", 5);
		menuLevel = intent.getIntExtra("menuLevel", 0);
		allImagepaths = (ArrayList<ImageBean>) intent.getSerializableExtra("multimeMenudalist");
		setActionBarTitle(intent.getStringExtra("title"));

		// 加载已经选中过的图片
		loadSelMulti();
		if (allImagepaths.size() > 0) {
			gridAdapter = new FGridViewAdapter(this, maxSize, currentSize, menuLevel, this);
			gridAdapter.setmDataSource(allImagepaths);
			imagGridList.setAdapter(gridAdapter);
			imagGridList.setRecyclerListener(gridAdapter);
		}

		// 消除进度条
		SimpleProgressDialog.dismiss();
	}

	/**
	 * Converts bytes to megabytes with two decimals, always rounding up: 1,100,000 bytes is
	 * 1.049... and becomes 1.05, and 1,048,577 bytes becomes 1.01, so anything above exactly
	 * 1,048,576 bytes passes the > 1.0 test below.
	 */
	private static float bytes2mb(float totalSize) {
		BigDecimal filesize = new BigDecimal(totalSize);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		return returnValue;
	}

	private void setTitle() {
		setRightBtn(R.string.define_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取文件总大小
				selImagepaths = ESMultimediaContentsView.getSelectChildsPath();
				float totalSize = 0;
				if (selImagepaths != null && selImagepaths.size() > 0) {
					for (ImageBean imageBean : selImagepaths) {
						totalSize += imageBean.getSize();
					}
				}
				// 如果超过1M，且网络和非WIFI
				if ((bytes2mb(totalSize) > 1.0f) && (!SystemUtils.isWifi(ESPhotoAlbumPicker.this))) {
					ConfirmDialog dialog = new ConfirmDialog(ESPhotoAlbumPicker.this, getResources().getString(R.string.common_info),
							"您当前处于非WIFI环境,请注意移动数据流量", true, "去设置", "知道了");
					dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
						@Override
						public void onResult() {
							// Above API level GINGERBREAD_MR1 the general settings screen opens,
							// otherwise the wireless settings; the picker stays open so the user
							// can confirm again afterwards.
							if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
								startActivity(new Intent(Settings.ACTION_SETTINGS));
							} else {
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}
					});
					dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
						@Override
						public void onResult() {
							// The dismiss button returns the same result as the no-dialog branch
							// below; the extra is set before the shared list is cleared.
							intent.putExtra("data", selImagepaths);

							// 清空可以选择的文件和多媒体菜单所选中的文件
							ESMultimediaContentsView.setSelectChildsPath(null);
							MultimediaContentsTool.deleVoideFolder();
							selImagepaths = null;

							setResult(RESULT_OK, intent);
							finish();
						}
					});
					dialog.show();
				} else {
					intent.putExtra("data", selImagepaths);

					// 清空可以选择的文件和多媒体菜单所选中的文件
					ESMultimediaContentsView.setSelectChildsPath(null);
					MultimediaContentsTool.deleVoideFolder();
					selImagepaths = null;

					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.photo_album_view);
		hsContianer = (HorizontalScrollView) findViewById(R.id.sel_thumbnails_hsv);
		imagGridList = (GridView) findViewById(R.id.my_img_list);
		thumLlyt = (LinearLayout) findViewById(R.id.sel_thumbnails_llyt);
		setTitle();
		initData();
	}

	/**
	 * 加载已经选中的图片,并且给各个数据对象添加相应状态
	 */
	private void loadSelMulti() {
		// Each previously chosen item gets a strip thumbnail and is flagged in the grid data; an
		// item whose path is not among allImagepaths still gets a thumbnail.
		ArrayList<ImageBean> list = ESMultimediaContentsView.getSelectChildsPath();
		if (list == null || list.size() == 0) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			loadBottomImage(list.get(i));
			setSelebean(list.get(i));
		}
	}

	private void setSelebean(ImageBean bean) {
		for (int i = 0; i < allImagepaths.size(); i++) {
			if (bean.getPath().equalsIgnoreCase(allImagepaths.get(i).getPath())) {
				allImagepaths.get(i).setIfSelect(true);
			}
		}
	}

	/**
	 * 加载缩略图--选中的图片
	 * 
	 * @param bean
	 */
	private void loadBottomImage(ImageBean bean) {
		// Builds one strip entry tagged with the item's path so delImage can find it later; if the
		// bitmap cannot be made nothing is added, and any exception is only logged.
		try {
			View gc = LayoutInflater.from(this).inflate(R.layout.photo_album_bottom_item, null);
			final RelativeLayout ivllay = (RelativeLayout) gc.findViewById(R.id.image_llay);
			ImageView iv = (ImageView) gc.findViewById(R.id.image);
			ImageView markIv = (ImageView) gc.findViewById(R.id.footer_video_mark);
			Bitmap bitmap = ImageUtils.createBitmap(bean.getThumPath(), width, width);
			if (bean.getType().equalsIgnoreCase("image")) {
				markIv.setVisibility(View.GONE);
			} else if (bean.getType().equalsIgnoreCase("video")) {
				markIv.setVisibility(View.VISIBLE);
			}
			if (bitmap != null) {
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The entry is hidden rather than removed, so it stays among thumLlyt's
						// children.
						ivllay.setVisibility(View.GONE);
						// 判断是否是翻页的图片,并且改变数据状态
						boolean delOK = false;
						for (int i = 0; i < allImagepaths.size(); i++) {
							if (bean.getPath().equals(allImagepaths.get(i).getPath())) {
								ESMultimediaContentsView.removeSelChildPath(bean);
								allImagepaths.get(i).setIfSelect(false);
								MessageObservable.getInstance().notifyObservers(bean.getPath());
								delOK = true;
								break;
							}
						}
						if (!delOK) {
							// A path not offered in this grid is still dropped from the shared
							// selection, so the returned list matches what the strip shows.
							List<ImageBean> list = ESMultimediaContentsView.getSelectChildsPath();
							for (int i = 0; i < list.size(); i++) {
								if (bean.getPath().equalsIgnoreCase(list.get(i).getPath())) {
									ESMultimediaContentsView.removeSelChildPath(bean);
								}
							}
						}

						if (ESMultimediaContentsView.getSelectChildsPath().size() == 0) {
							setRightBtnEnabled(false);
						} else {
							setRightBtnEnabled(true);
						}

					}
				});
				iv.setImageBitmap(bitmap);

				gc.setTag(bean.getPath());
				thumLlyt.addView(gc);
				// Posted so the scroll runs after the new child is laid out, leaving the newest
				// thumbnail visible at the right edge.
				hsContianer.post(new Runnable() {
					@Override
					public void run() {
						hsContianer.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 如果删除了缩略图，我们应该相应作出响应
	 */
	@Override
	public void delImage(ImageBean bean) {
		// The adapter passes the item after toggling it: a deselected item hides every strip entry
		// tagged with its path, a selected one adds a new entry.
		if (!bean.isIfSelect()) {
			// 删除
			for (int i = 0; i < thumLlyt.getChildCount(); i++) {
				if (bean.getPath().toString().equals(thumLlyt.getChildAt(i).getTag().toString())) {
					thumLlyt.getChildAt(i).setVisibility(View.GONE);
				}
			}
		} else {
			loadBottomImage(bean);
		}
		if (ESMultimediaContentsView.getSelectChildsPath() == null
				|| ESMultimediaContentsView.getSelectChildsPath().size() == 0) {
			setRightBtnEnabled(false);
		} else {
			setRightBtnEnabled(true);
		}
	}

	/**
	 * 图片加载状态监听
	 * 
	 */
	interface LoadImagePathListener {
		void loadImageOK();
	}
}
