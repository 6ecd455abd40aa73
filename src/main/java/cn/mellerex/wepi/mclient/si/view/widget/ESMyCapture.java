/*
 * Runs a custom camera screen that captures one photo to the path given in the launching intent
 * and returns that path. SurfaceCallback opens the camera when the preview surface appears and
 * releases it when the surface goes away, so the camera field is null whenever no surface exists.
 * The take button disables itself and calls takePicture; MyPictureCallback writes the JPEG through
 * saveToSDCard and, on success, messages handler, which decodes the file into the preview image
 * and swaps in the retake and OK buttons. Retake deletes the file and shows the surface again,
 * which reopens the camera; OK returns the path with RESULT_OK. On failure, takeAgain restarts the
 * preview and re-enables the take button.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ESMyCapture extends BaseActivity{

	private SurfaceView surfaceView;
	private Camera camera;
	private Camera.Parameters parameters = null;
	//拍摄图片存储路径
	private String	imageSavePath = null;
	/**
	 * Holds the decoded and rotated photo only inside saveToSDCard; it is recycled and nulled once
	 * the file is written.
	 */
	Bitmap cameraBitmap = null;

	private Button btnCancle;
	private Button btnTake;
	private Button btnOK;
	private ImageView ivPreview;

	/**
	 * 初始化
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_mycapture);
		hideTitleBar();

		// Every save, delete and decode uses this path, so the launching intent must supply it.
		imageSavePath = getIntent().getStringExtra("imageSavePath");

		surfaceView = (SurfaceView) this.findViewById(R.id.mycapture_surfaceView);
		ivPreview = (ImageView) this.findViewById(R.id.mycapture_previewView);

		btnCancle = (Button) this.findViewById(R.id.mycapture__cancle);
		btnTake = (Button) this.findViewById(R.id.mycapture_take);
		btnOK = (Button) this.findViewById(R.id.mycapture_ok);

		SurfaceHolder holder = surfaceView.getHolder();// 取得holder
		// Push buffers are required for camera preview on old Android versions and ignored on
		// newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // setType必须设置
		surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
		surfaceView.getHolder().addCallback(new SurfaceCallback());

		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap starts autofocus while the camera is open; the null callback discards the
				// result, and returning true consumes every touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null) {
					camera.autoFocus(null);
				}
				return true;
			}
		});

	}

	/**
	 * 拍摄按钮监听事件
	 * @param view
	 */
	public void btnTakeOnclick(View view) {
		if (camera != null) {
			switch (view.getId()) {
				case R.id.mycapture_take:
					// Disabled until the capture finishes so a second takePicture cannot start;
					// takeAgain or a new surface re-enables it.
					btnTake.setEnabled(false);
					camera.takePicture(null, null, new MyPictureCallback());
					break;
			}

		}
	}
	/**
	 * 重拍
	 * @param v
     */
	public void retakeClick(View v){
		if(v.getId() == R.id.mycapture__cancle){
			try{
				// Any error in this block is swallowed, so the view reset below always runs.
				cameraBitmap.recycle();
				//删除之前保存的图片
				File file = new File(imageSavePath);
				if (file.exists()) {
					file.delete();
				}
			}catch (Exception e){

			}

			ivPreview.setVisibility(View.GONE);
			btnTake.setVisibility(View.VISIBLE);
			// Making the surface visible recreates it, so surfaceCreated reopens the camera,
			// restarts the preview and re-enables the take button.
			surfaceView.setVisibility(View.VISIBLE);

			btnCancle.setVisibility(View.GONE);
			btnOK.setVisibility(View.GONE);

		}
	}

	/**
	 * 确认保存图片
	 * @param v
	 */
	public void okTakeClick(View v){
		if(v.getId() == R.id.mycapture_ok){
			Intent intent = new Intent();
			intent.putExtra("imagePath", imageSavePath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * MyPictureCallback sends message 1 after a successful save; since dispatchMessage is
	 * overridden, any message shows the saved photo.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			//获取当前屏幕的旋转角度
			int degree = getPreviewDegree(ESMyCapture.this);
			Bitmap resultBitmap = null;
			try {
				resultBitmap = BitmapFactory.decodeFile(imageSavePath);
				ivPreview.setImageBitmap(resultBitmap);
				ivPreview.setVisibility(View.VISIBLE);
				btnTake.setVisibility(View.GONE);
				// Hiding the surface destroys it, which releases the camera in surfaceDestroyed.
				surfaceView.setVisibility(View.GONE);

				btnCancle.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.VISIBLE);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if(resultBitmap != null){
					resultBitmap.recycle();
				}
				WepiToastUtil.showLong(ESMyCapture.this, "照片保存失败，请重新拍照");
				takeAgain();
				//删除之前保存的图片
				File file = new File(imageSavePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Usually already released and nulled by surfaceDestroyed; this covers the case where the
		// surface outlived that path.
		if (camera != null) {
			camera.release();
		}
		if(cameraBitmap != null){
			cameraBitmap.recycle();
		}
		cameraBitmap = null;
	}

	/**
	 * 拍照未成功时恢复预览，可再次拍摄
	 */
	private void takeAgain() {
		if (camera != null) {
			camera.startPreview();
		}
		btnTake.setEnabled(true);
	}

	/**
	 * 将拍下来的照片存放在SD卡中
	 * 
	 * @param data
	 * @throws IOException
	 */
	public boolean saveToSDCard(byte[] data) throws IOException {
		boolean bReturn = false;
		try {
			// 转换位图
			 cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			// Same mapping the preview uses; in portrait (ROTATION_0) the photo is turned 90°,
			// while in ROTATION_90 landscape it is left as is.
			int degree = getPreviewDegree(this);
			// 旋转照片角度，否则照片会上下颠倒
			if (degree > 0) {
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postRotate(degree);
				cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0,
						cameraBitmap.getWidth(), cameraBitmap.getHeight(), matrix, true);
			}
			File file = new File(imageSavePath);
			// IOException from opening or writing the file is not caught here; it propagates to
			// onPictureTaken, which restarts the preview.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// 压缩格式为JPEG图像，压缩质量为100
			cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			cameraBitmap.recycle();
			cameraBitmap = null;

			bReturn = true;
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			if(cameraBitmap != null){
				cameraBitmap.recycle();
			}
			cameraBitmap = null;
			WepiToastUtil.showLong(ESMyCapture.this, "照片保存失败，请重新拍照");

			//删除之前保存的图片
			File file = new File(imageSavePath);
			if (file.exists()) {
				file.delete();
			}
		}

		return bReturn;
	}
	
	/**
	 * 关键按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			if (camera != null) {
				// Only the first press triggers focus; auto-repeat events from holding the key are
				// ignored.
				if (event.getRepeatCount() == 0) {
					camera.autoFocus(null);
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 照相回调类
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {

				boolean bSave = saveToSDCard(data);
				if(bSave){
					// The preview swap goes through handler; a false save result restarts the
					// preview instead.
					handler.sendEmptyMessage(1);
				} else {
					takeAgain();
				}
			} catch (Exception e) {
				e.printStackTrace();
				takeAgain();
			}
		}
	}

	/**
	 * surfaceView的回调类
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera == null) {
				return;
			}
			parameters = camera.getParameters(); // 获取各项参数
			parameters.setPictureFormat(PixelFormat.JPEG); // 设置图片格式
			parameters.setPreviewSize(width, height); // 设置预览大小
			parameters.setPictureSize(width, height); // 设置保存的图片尺寸

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Re-enabled on every new surface, which is how a retake makes capture possible again.
			btnTake.setEnabled(true);
			try {
				// Any failure while opening or starting the preview is only logged, leaving the
				// take button enabled while camera may be null or unstarted.
				camera = Camera.open(); // 打开摄像头
				camera.setPreviewDisplay(holder); // 设置用于显示拍照影像的SurfaceHolder对象
				//设置相机对应旋转角度
				camera.setDisplayOrientation(getPreviewDegree(ESMyCapture.this));
				camera.startPreview();//开始预览
				camera.autoFocus(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
            // Nulling the field makes every other camera check treat the camera as closed until
            // the next surfaceCreated.
            if (camera != null){
                camera.stopPreview();//停止预览
                camera.release();//释放相机资源
                camera = null;
            }
		}
	}


	/**
	 * 获取预览旋转角度
	 * 	* 根据手机方向获得相机预览画面旋转的角度 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation
				= activity.getWindowManager().getDefaultDisplay().getRotation();
		// The cases equal (90 − rotationDegrees + 360) % 360; for example, ROTATION_180 gives (90
		// − 180 + 360) % 360 = 270, and an unknown rotation stays 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
			case Surface.ROTATION_0: degree = 90; break;
			case Surface.ROTATION_90: degree = 0; break;
			case Surface.ROTATION_180: degree = 270; break;
			case Surface.ROTATION_270: degree = 180; break;
		}
		return degree;
	}

}
