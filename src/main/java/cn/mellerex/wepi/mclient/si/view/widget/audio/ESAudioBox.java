/*
 * A form widget that collects recorded audio clips in a three-column grid, uploads each one and
 * reports their upload tokens as a JSON value. Tapping the slot after the last clip opens the
 * recording activity, and the hosting activity must pass its result to the static
 * handleAudioResult, which appends the clip to the shared list and adapter and starts its upload.
 * Because the list and adapter are static, results land in whichever box ran init last. isReady
 * and getValue read the same list, and tapping a clip either retries a failed upload or toggles
 * playback with an animated icon.
 */
package cn.mellerex.wepi.mclient.si.view.widget.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.si.service.upload.ULFile;
import cn.mellerex.wepi.mclient.si.service.upload.UploadInfo;
import cn.mellerex.wepi.mclient.si.view.adapter.AudioGridViewAdpter;
import cn.mellerex.wepi.mclient.si.view.widget.ESBaseInterface;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ESAudioBox extends LinearLayout implements ESBaseInterface, AdapterView.OnItemClickListener
{
	/**
	 * Cast from the constructor's context, so the box must be created inside a BaseActivity; it
	 * launches the recorder and shows toasts.
	 */
	private BaseActivity caller;
	private GridView audioGView;

	public static final int gvViewId = 0x1021;
	public static final int audioBoxId = 0x1022;
	private static final int MAX_AUDIO_SIZE = 3;
	/**
	 * Shared by every instance and filled by the static handleAudioResult; entry i must match
	 * adapter item i, so adds and removes go to both.
	 */
	private static List<AudioUploadInfo> fileInfoList = new ArrayList<AudioUploadInfo>();
	/**
	 * Replaced on each init, so the static result handler always feeds the most recently
	 * initialised box.
	 */
	private static AudioGridViewAdpter audioAdapter;
	private int pading;
	/**
	 * The hosting activity's result is matched against this code in handleAudioResult.
	 */
	public static final int audioRequestCode = 0x1023;

	/**
	 * isPlaying, ad and aPlayer together describe the one clip currently playing; playPauseAudio
	 * and pCompleted reset them.
	 */
	private boolean isPlaying;

	AnimationDrawable ad;
	private AudioPlayer aPlayer;

	//当前正在播放的条目索引
	int playingPostion;

	private Config config = null;

	public ESAudioBox(Context context,ControlInfo info)
	{
		super(context);
		this.caller = (BaseActivity) context;
		// getValue reads this ControlInfo back from the tag.
		this.setTag(info);
		this.setBackgroundResource(R.drawable.bg_si_photograph);
		pading = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_1);
		this.setPadding(pading, pading, pading, pading);
		init(context,info);
	}

	@Override
	public void init(Context context,ControlInfo info)
	{
		// Must run before the autoRun check below, which reads the parsed config.
		parseConfig(info.getConfig());
		this.setGravity(Gravity.CENTER);
		audioGView = new GridView(context);
		audioGView.setId(gvViewId);
		audioGView.setNumColumns(3);//列数
		audioGView.setVerticalSpacing(20);//纵间距
		audioGView.setHorizontalSpacing(pading);//横间距

		// 默认高度
		int height = (int) caller.getResources().getDimension(R.dimen.si_dip_spacing_13);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
		addView(audioGView, params);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		audioAdapter = new AudioGridViewAdpter(context);
		fileInfoList.clear(); // a new box starts empty, as its new adapter does (destroy() is never called)
		audioAdapter.setPhotoSize(MAX_AUDIO_SIZE);
		audioGView.setAdapter(audioAdapter);
		audioGView.setOnItemClickListener(this);
		// With autoRun the recorder opens at once, without the SD card check that onItemClick
		// performs.
		if(config.autoRun){
			Intent intent = new Intent(caller, AudioRecordView.class);
			caller.startActivityForResult(intent, audioRequestCode);
		}
	}

	/**
	 * Toggles playback: if another position is playing it is stopped first, leaving ad null so the
	 * next branch starts the tapped clip; tapping the playing position skips the first block and
	 * the else branch stops it.
	 */
	private void playPauseAudio(String audioPath, View view,int curPostion) {
		ImageView icPlay = (ImageView) view.findViewById(R.id.ic_play);
		if(ad != null && ad.isRunning() && isPlaying){
			if(curPostion != playingPostion){
//				停止其他正在播放


				aPlayer.stopPlay();
				aPlayer = null;
				isPlaying = false;

				ad.stop();
				ad = null;



			}
		}


		if (ad == null && !isPlaying) {
//			没有播放任何动画
			ad = (AnimationDrawable) icPlay.getBackground();
			aPlayer = new AudioPlayer(audioPath, pCompleted);
			aPlayer.start();
			isPlaying = true;
			ad.start();
			playingPostion = curPostion;
		}else{
//			已有动画播放
			aPlayer.stopPlay();
			aPlayer = null;
			isPlaying = false;

			ad.stop();
			ad = null;

		}
	}



	/**
	 * Clearing ad and isPlaying on completion lets the next tap on any clip start playback instead
	 * of trying to stop.
	 */
	private AudioPlayer.playCompleted pCompleted = new AudioPlayer.playCompleted() {

		@Override
		public void completed() {

			if(ad != null && ad.isRunning()){
				ad.stop();
				ad = null;
			}



			isPlaying = false;
		}
	};

	@Override
	public boolean isReady()
	{
		// An empty box counts as ready; otherwise a clip still uploading (1) or failed (0) blocks
		// readiness.
		if (fileInfoList.size() == 0) return true;
		for (AudioUploadInfo fileInfo : fileInfoList)
		{
			// 状态 2 表示上传成功
			if (fileInfo.status != 2) return false;
		}
		return true;
	}

	@Override
	public String getValue()
	{
		ControlInfo current = (ControlInfo) getTag();
		JsonArray jsonArray;

		// When isNotNull() holds and there are no clips the value is an empty string; with
		// isNotNull() false an empty list yields "[]".
		if (current.isNotNull() && fileInfoList.size() == 0) return "";

		jsonArray = new JsonArray();
		JsonObject jsonObject;
		for (AudioUploadInfo fileInfo : fileInfoList)
		{
			jsonObject = new JsonObject();
			// The id is the token uploadAudio stored under the clip's file name on success.
			jsonObject.addProperty("id", fileInfo.mTokenMap.get(fileInfo.audioName));
			jsonObject.addProperty("fileType", fileInfo.type);
			jsonObject.addProperty("length", fileInfo.delayTime);
			jsonArray.add(jsonObject);
		}

		return jsonArray.toString();
	}

	/**
	 * Defaults stay in force when the config string is blank or omits a key.
	 */
	class Config{
		int maxSize = 0;
		String pickerType = "";
		boolean autoRun = false;
	}

	/**
	 * Parses "key:value" pairs separated by ';', e.g. "autoRun:true;maxSize:3" gives autoRun true
	 * and maxSize 3. Pairs that do not split into exactly two parts are skipped, keys are trimmed
	 * but autoRun and pickerType values are not, so "autoRun: true" gives false, and a non-numeric
	 * maxSize throws NumberFormatException.
	 */
	@Override
	public void parseConfig(String strConfig) {
		config = new Config();
		if (strConfig == null || "".equals(strConfig.trim()))
		{
			return;
		}

		String[] atts = strConfig.split("\\;");
		if(atts.length == 0){
			return;
		}
		for(String att : atts){
			String[] nameValue = att.split("\\:");
			if(nameValue.length != 2){
				continue;
			}
			if("autoRun".equals(nameValue[0].trim())){
				config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
			}else if("maxSize".equals(nameValue[0].trim())){
				config.maxSize = Integer.valueOf(nameValue[1].trim());
			}else if("pickerType".equals(nameValue[0].trim())){
				config.pickerType = nameValue[1];
			}
		}
	}


	protected void hideSoftkeyboard()
	{
		View view = caller.getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) caller.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * Must be called from the hosting activity's onActivityResult. Other request codes, non-OK
	 * results, a missing path or a zero duration are ignored; otherwise the clip is added to list
	 * and adapter together and its upload starts.
	 */
	public static void handleAudioResult(final BaseActivity caller, int requestCode, int resultCode, Intent data)
	{
		if (requestCode == audioRequestCode && resultCode == Activity.RESULT_OK)
		{
			if (data == null) return;
			String audioPath = data.getStringExtra("audioPath");
			long audioTime = data.getLongExtra("audioTime", 0L);
			if (TextUtils.isEmpty(audioPath) || audioTime == 0L) return;
			final AudioUploadInfo audioInfo = new AudioUploadInfo();
			// The name is the text after the last '/', e.g. "/sdcard/rec/a1.amr" gives "a1.amr";
			// it later keys the upload token.
			audioInfo.audioName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
			audioInfo.audioPath = audioPath;
			audioInfo.type = ULFile.TYPE_AUDIO;
			audioInfo.delayTime = audioTime;
			fileInfoList.add(audioInfo);

			audioAdapter.addAudio(audioInfo);
			// Relies on the adapter having appended the item at the same index as the list.
			final FrameLayout view = audioAdapter.getItem(fileInfoList.size() - 1);

			final View animUpView = view.findViewById(R.id.ll_anim_loading);
			final View tryView = view.findViewById(R.id.try_loading);
			final View playIcon = view.findViewById(R.id.ic_play);
			// Removing from both the adapter and the list keeps their indexes aligned.
			view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					audioAdapter.removeAudio(view);
					fileInfoList.remove(audioInfo);
				}
			});
			uploadAudio(animUpView,tryView,playIcon,audioInfo, caller);
		}
	}



	/**
	 * Marks the clip as uploading (1), sends it as service 410001 with the stored session id, and
	 * on completion sets status 2 and stores the token, or sets status 0 and shows the retry view
	 * that onItemClick uses to re-upload.
	 */
	private static void uploadAudio(final View animUpView,final View tryView ,final View playIcon,final AudioUploadInfo audioInfo, final BaseActivity caller) {
		// 状态：0 失败，1 上传中，2 成功
		audioInfo.status = 1;


		String to = "2001";
		String sessionId = caller.getSp().getString(SPConfig.LOG_SESSION_ID, "");
		String from = "S2001";
		File file = new File(audioInfo.audioPath);
		// The file size is truncated to int before being sent as text.
		final UploadInfo uploadInfo = new UploadInfo(from, to, sessionId, "p", audioInfo.audioPath, String.valueOf((int) FileUtils.getFileSize(file, 0)), null);

		final Request req = new Request();
		req.setServiceCode(410001);
		req.putParam(uploadInfo);
		caller.asyncMessage(req, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				if (resp != null && cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
					FileUploadFileRespModel upMode = (FileUploadFileRespModel) resp.getResult();
					animUpView.setVisibility(View.GONE);
					playIcon.setVisibility(View.VISIBLE);
					audioInfo.status = 2;
					WepiToastUtil.showShort(caller, "音频上传成功");
					audioInfo.mTokenMap.put(audioInfo.audioName, upMode.getToken());
				} else {
					animUpView.setVisibility(View.GONE);
					tryView.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.GONE);
					audioInfo.status = 0;
					WepiToastUtil.showShort(caller, "音频上传失败");
				}
			}

			@Override
			public void onError(Exception result) {
				onPostExecute(null); // shown as a failed upload
			}

			@Override
			public Object doInBackground(Object... params) {
				// Runs off the UI thread; onPostExecute then updates the item views on the
				// caller's thread.
				return caller.requestMessage(req);
			}
		});
	}

	/**
	 * Clears the shared clip list and the static adapter; playback is stopped only if a clip is
	 * still marked as playing.
	 */
	public void destroy()
	{
		fileInfoList.clear();
		audioAdapter = null;
		caller = null;
		if (isPlaying && aPlayer != null)
		{
			aPlayer.stopPlay();
			aPlayer = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Position equal to the clip count is the add slot after the existing clips, e.g. two
		// clips put it at position 2.
		int fileSize = fileInfoList.size();
		if (fileSize == position)
		{
			// 判断是否有SD卡
			if (!FileUtils.existSDCard())
			{
				WepiToastUtil.showShort(caller, "请插入SD卡");
			}
			else
			{
				Intent intent = new Intent(caller, AudioRecordView.class);
				caller.startActivityForResult(intent, audioRequestCode);
			}
		}
		else
		{
			final AudioUploadInfo info = fileInfoList.get(position);
			// Status 0 retries the upload, status 2 toggles playback, and a clip still uploading
			// (1) ignores the tap.
			if (info.status == 0)
			{
				final View animUpView = view.findViewById(R.id.ll_anim_loading);
				final View tryView = view.findViewById(R.id.try_loading);
				final View playIcon = view.findViewById(R.id.ic_play);
				animUpView.setVisibility(View.VISIBLE);
				tryView.setVisibility(View.GONE);
				uploadAudio(animUpView,tryView,playIcon,info, caller);
			}else if(info.status == 2){
				this.playPauseAudio(info.audioPath, view,position);
			}

		}
	}
}
