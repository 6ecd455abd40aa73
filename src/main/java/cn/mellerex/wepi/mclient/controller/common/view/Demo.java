/*
 * Activity showing how to launch four capture screens (album picker, camera, video recorder and
 * voice recorder), one per button, each with its own request code. onActivityResult routes by
 * request code and prints what each screen returned. The camera path is built before launch and
 * kept in tempImagePath, because that branch reads the path from this field, not from the returned
 * intent. Any result other than RESULT_OK only prints an error line.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.album.AlbumControlView;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.controller.common.view.camera.CameraControlView;
import cn.mellerex.wepi.mclient.controller.common.view.video.VideoControlView;
import cn.mellerex.wepi.mclient.controller.common.view.voice.VoiceControlView;

import java.util.ArrayList;

/**
 * 控件的使用事例，使用时要注意清单文件中权限的配置
 */
public class Demo extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult; they must stay distinct, since
	 * onActivityResult switches on them to tell which screen answered.
	 */
	private final int ALBUM_MARK = 1;
	private final int CAMERA_MARK = 2;
	private final int VIDEO_MARK = 3;
	private final int VOICE_MARK = 4;
	
	/** 暂时保存图片路径 */
	private String tempImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contro_demo_layout);
		Button albumBtn = (Button) findViewById(R.id.albumBtn);
		Button cameraBtn = (Button) findViewById(R.id.cameraBtn);
		Button videoBtn = (Button) findViewById(R.id.videoBtn);
		Button voiceBtn = (Button) findViewById(R.id.voiceBtn);

		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Demo.this, AlbumControlView.class);
				i.putExtra("currentSize", 0);//传入当前选取的数量
				i.putExtra("maxSize", 10);//最大的可选择的数量
				i.putExtra("ifShowVideo", 1); // 是否显示视频
				// 52428800 bytes is 50 * 1024 * 1024, i.e. 50 MB.
				i.putExtra("meltimediaSize", 52428800); //当选择了视频时的文件大小
				startActivityForResult(i, ALBUM_MARK);
			}
		});

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press builds a new file name from the current time in milliseconds,
				// replacing the path kept from any earlier press.
				tempImagePath = Config.IMAGE_FLODER
						+ System.currentTimeMillis() + ".jpg";
				CameraControlView.startCamera(Demo.this, CAMERA_MARK,  // 第一个参数为上下文对象，第二参数为操作响应码，被上面的对象应用到onActivityResult（）时重要凭据，第三个参数为保存图片的路径及名字
						tempImagePath);
			}
		});

		videoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent videoIntent = new Intent(Demo.this,
						VideoControlView.class);
				// 120000 ms is two minutes; the size limit works out to 10485760 bytes.
				videoIntent.putExtra("maxRecordDurationInMs", 120000);
				videoIntent.putExtra("maxFileSizeInBytes", 10 * 1024 * 1024);
				startActivityForResult(videoIntent, VIDEO_MARK);
			}
		});

		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(Demo.this, VoiceControlView.class);
				// 30000 ms caps a voice recording at 30 seconds.
				intent.putExtra("maxRecordDurationInMs", 30000);
				startActivityForResult(intent, VOICE_MARK);
			}
		});
	}

	/**
	 * 回调结果
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This also covers the user backing out of a screen; data is not read then.
		if (resultCode != RESULT_OK) {
			System.out.println("===============请求有误！================");
		} else {
			switch (requestCode) {
			case ALBUM_MARK:
				// The album screen returns an ArrayList<ImageBean> under "data"; the cast is
				// unchecked, which is what the SuppressWarnings annotation covers.
				ArrayList<ImageBean> list = (ArrayList<ImageBean>) data.getSerializableExtra("data"); //获取选择的照片
				for (int i = 0; i < list.size(); i++) {
					System.out.println("========相册===========" + list.get(i).getPath() + "\n");
				}
				break;
			case CAMERA_MARK:
				System.out.println("===========拍照==============" + tempImagePath);
				CameraControlView.saveInfoToDb(tempImagePath, Demo.this); // 要放在onActivityResult()中，为了保存图片信息到图库
				break;
			case VIDEO_MARK:
				System.out.println("===========视频==============" + data.getStringExtra("videoPath"));
				break;
			case VOICE_MARK:
				// audioTime falls back to 0 when the extra is absent.
				System.out.println(data.getLongExtra("audioTime", 0l)+"===========语音=============="
						+ data.getStringExtra("audioPath"));
				break;
			default:
				break;
			}
		}
	}
}
