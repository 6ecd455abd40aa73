/*
 * Shows the passed photos in a swipeable pager with an "n/total" title and lets the user delete
 * the current one after confirmation. The placeholder entry is filtered out on entry, so pager
 * positions index mPhotos directly. Every way out, whether the action-bar back button, the system
 * back key or deleting the last photo, goes through backWithResult, which returns the surviving
 * list with RESULT_OK. Deleting rebuilds the adapter so pages match the shortened list.
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.photoview.PhotoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考勤照片大图浏览，可删除照片。
 * <p>
 * 传入 "PASS_VALUE"（照片列表，末尾可含拍照占位项）与 "CURRENT_ITEM"（当前位置）；
 * 返回时总是以 "PASS_VALUE" 带回保留下来的照片，考勤页据此删除本地已删的照片。
 */
public class PhotoViewActivity extends BaseActivity {

	private ViewPager vPager;
	private PhotoPagerAdapter mAdapter;
	/** 保留的照片（不含占位项） */
	private List<AttenPhotoFile> mPhotos = new ArrayList<AttenPhotoFile>();

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		setContentView(R.layout.activity_atten_photo_view);
		vPager = (ViewPager) findViewById(R.id.atten_photo_pager);

		// Unchecked cast: the extra is expected to be a List of AttenPhotoFile, and entries with
		// state -1 are skipped so only real photos reach the pager.
		List<AttenPhotoFile> passed = (List<AttenPhotoFile>) getIntent().getSerializableExtra("PASS_VALUE");
		if (passed != null) {
			for (AttenPhotoFile file : passed) {
				if (file.getState() != -1) {
					mPhotos.add(file);
				}
			}
		}
		int current = getIntent().getIntExtra("CURRENT_ITEM", 0);
		// An out-of-range index falls back to the first page; with no photos at all the pager is
		// simply empty.
		if (current < 0 || current >= mPhotos.size()) {
			current = 0;
		}

		mAdapter = new PhotoPagerAdapter();
		vPager.setAdapter(mAdapter);
		vPager.setCurrentItem(current);
		// The title is refreshed on every page change and once more below, because setting the
		// initial item does not go through this listener.
		vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		updateTitle();

		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem menuItem) {
				backWithResult();
			}
		});
		setRightBtn(R.string.atten_photo_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
	}

	private void updateTitle() {
		if (mPhotos.size() > 0) {
			// Converts the zero-based page to one-based, e.g. page 1 of 5 shows "2/5".
			setActionBarTitle((vPager.getCurrentItem() + 1) + "/" + mPhotos.size());
		} else {
			setActionBarTitle("");
		}
	}

	private void confirmDelete() {
		// With nothing left to delete no dialog is shown.
		if (mPhotos.size() == 0) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.atten_photo_delete_title),
				getString(R.string.atten_photo_delete_msg), true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				deleteCurrent();
			}
		});
		dialog.show();
	}

	private void deleteCurrent() {
		int position = vPager.getCurrentItem();
		if (position < 0 || position >= mPhotos.size()) {
			return;
		}
		mPhotos.remove(position);
		// Removing the last photo closes the viewer at once, returning an empty list.
		if (mPhotos.size() == 0) {
			backWithResult();
			return;
		}
		// 重新设置适配器，使各页按新的列表重建
		mAdapter = new PhotoPagerAdapter();
		vPager.setAdapter(mAdapter);
		// Keeps the same index unless the last page was removed, e.g. deleting index 2 of 3 leaves
		// 2 photos and moves to index 1.
		vPager.setCurrentItem(Math.min(position, mPhotos.size() - 1));
		updateTitle();
	}

	private void backWithResult() {
		Intent data = new Intent();
		// The list is copied into an ArrayList so the extra is Serializable and later changes to
		// mPhotos cannot affect it.
		data.putExtra("PASS_VALUE", (Serializable) new ArrayList<AttenPhotoFile>(mPhotos));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key also returns the result instead of cancelling.
		backWithResult();
	}

	/**
	 * 按屏幕大小采样解码本地照片
	 */
	private Bitmap decodePhoto(String path) {
		// The screen size is the target so a large camera photo is not decoded at full resolution.
		if (path == null) {
			return null;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int reqWidth = Math.max(dm.widthPixels, 1);
		// Both sizes are at least 1; with a zero target the loop condition below would hold for
		// every sample and never end.
		int reqHeight = Math.max(dm.heightPixels, 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the image size into options without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving again would still cover the screen in one dimension,
		// e.g. 4000x3000 on 1080x1920: 2000 >= 1080 gives 2, then 1000 and 750 are both too small,
		// so it stops at 2. If the size could not be read, the loop ends at 1 and the final decode
		// returns null.
		while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page's key object is the PhotoView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(PhotoViewActivity.this);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bitmap = decodePhoto(mPhotos.get(position).getPath());
			// A photo that fails to decode leaves a blank page instead of failing.
			if (bitmap != null) {
				photoView.setImageBitmap(bitmap);
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as stale so the pager recreates pages whenever the data changes.
			return POSITION_NONE;
		}
	}
}
