/*
 * Shows one sent message (its recipients, text, time and avatar) from a SendSMSModel passed as
 * JSON, and lets the user delete it on the server. initView fills the views and installs a trash
 * button whose confirm dialog calls loadDataFormServer. That method sends the delete from a
 * background task and finishes the screen only on success. The overridden finish returns result
 * code 101 with the need flag and the model's position, so the caller learns whether to refresh.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SendSMSModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * 短信详细页面 Title: ComposeMessageActivity.java
 */
public class ComposeMessageActivity extends BaseActivity implements ImageThreadLoader.ImageLoadedListener {

    /** 主题View **/
    private TextView mSubjectView;

    /** 时间 **/
    private TextView mDateView;

    /** 头像 **/
    private ImageView mAvatarView;

    /** 来源 **/
    private TextView mFromView;

    /** 会话 **/
    private SendSMSModel mConversation;

	/** 是否需要刷新 **/
	boolean need;
	private ImageThreadLoader imageLoader;

	@Override
	public void initView() {
		imageLoader = ImageThreadLoader.getOnDiskInstance(this);
		/** 设置Activity显示内容 **/
		setContentView(R.layout.compose_message_activity);

		Gson gson = new Gson();
		// The starting intent must carry the JSON under "model"; every later step reads from
		// mConversation.
		mConversation = gson.fromJson(getIntent().getExtras().getString("model"), SendSMSModel.class);

		// 发件人
		mFromView = (TextView) findViewById(R.id.from);
		mSubjectView = (TextView) findViewById(R.id.subject);
		// 日期
		mDateView = (TextView) findViewById(R.id.date);
		// 头像
		mAvatarView = (ImageView) findViewById(R.id.avatar);

		StringBuffer buffer = new StringBuffer();
		// Joins recipient names with "、", so users A, B and C become "A、B、C"; the same text is
		// also used as the action bar title.
		for (int i = 0; i < mConversation.getToUsers().size(); i++) {
			SendSMSModel.UserInfo info = mConversation.getToUsers().get(i);
			buffer.append(info.getUserName());
			if (i < mConversation.getToUsers().size() - 1) {
				buffer.append("、");
			}
		}

		mFromView.setText(buffer.toString());
		mSubjectView.setText(mConversation.getMsg());
		// createTime must be a decimal count of milliseconds since the epoch; otherwise parseLong
		// throws.
		long time = Long.parseLong(mConversation.getCreateTime());
		mDateView.setText(DateUtils.getTime(new Date(time), true));

		setActionBarTitle(buffer.toString());

		// 右上角删除按钮
		setupRightImgBtn(R.drawable.icon_header_trash, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog mDialog = new ConfirmDialog(ComposeMessageActivity.this, "删除", "确定删除这条短信吗?", true);
				mDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
					@Override
					public void onResult() {

						loadDataFormServer();
					}
				});
				mDialog.show();
			}
		});

		// 从本地读取属性字段
		Properties properties = new Properties();
		try {
			// If the raw resource cannot be read, the error is printed and the empty Properties is
			// still passed to the image loader.
			InputStream in = new BufferedInputStream(getResources().openRawResource(R.raw.data));
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mConversation.getIcon() != null) {
			// Passing this registers imageLoaded as the listener; when no bitmap comes back here,
			// a placeholder is shown and imageLoaded may replace it later.
			Bitmap bm = imageLoader.loadImage(mConversation.getIcon(), this, properties);
			if (bm != null) {
				mAvatarView.setImageBitmap(bm);
			} else {

				// More than one recipient picks the group placeholder photo1, otherwise photo; the
				// same rule repeats below and in imageLoaded.
				if (mConversation.getToUsers().size() > 1) {
					mAvatarView.setImageResource(R.drawable.photo1);
				} else {
					mAvatarView.setImageResource(R.drawable.photo);
				}
			}
		} else {
			if (mConversation.getToUsers().size() > 1) {
				mAvatarView.setImageResource(R.drawable.photo1);
			} else {
				mAvatarView.setImageResource(R.drawable.photo);
			}
		}

	}

	/**
	 * 初始化右侧图片按钮
	 */
	private void setupRightImgBtn(int resId, View.OnClickListener l) {
		/** 创建自定义ActionBar **/
		View v = this.getLayoutInflater().inflate(R.layout.custom_actionbar_imgbtn, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		getSupportActionBar().setCustomView(v, lp);

		// The custom view is installed in any case, but the image button is shown and wired only
		// when both a resource and a listener are given.
		if (resId != 0 && l != null) {
			ImageView imgBtn = (ImageView) v.findViewById(R.id.icon_imgbtn);
			imgBtn.setVisibility(View.VISIBLE);
			imgBtn.setImageResource(R.drawable.icon_header_trash);
			imgBtn.setOnClickListener(l);
		}
	}
    
	private void loadDataFormServer() {
		new AsyncTask<Void, Void, Response>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Response doInBackground(Void... params) {
				// 创建请求，设置服务代码（删除短信）
				Request req = new Request();
				// Service code 530003 asks the server to delete the message whose id is sent as
				// the extended field.
				req.setServiceCode(530003);
				req.setExtend("id", mConversation.getId());
				// 网络连接，获取数据
				Response res = ServiceFacade.App.callService(req);

				return res;
			}

			@Override
			protected void onPostExecute(Response result) {
				// 请求获取数据失败，直接返回
				if (result == null || Config.WEPI_HTTP_STATUS != result.getResultCode()) {
					WepiToastUtil.showLong(ComposeMessageActivity.this, getString(R.string.memo_delectnotok));
					need = false;
					return; // 请求获取数据失败
				} else {
					WepiToastUtil.showLong(ComposeMessageActivity.this, getString(R.string.memo_delectok));
				}
				// need is set before finish so that the overridden finish reports that the list
				// should refresh.
				need = true;
				ComposeMessageActivity.this.finish();
			}

		}.execute();
	}

	@Override
	public void imageLoaded(Bitmap imageBitmap) {
		// A null bitmap falls back to the placeholders chosen by recipient count.
		if (imageBitmap != null) {
			mAvatarView.setImageBitmap(imageBitmap);
		} else {
			if (mConversation.getToUsers().size() > 1) {
				mAvatarView.setImageResource(R.drawable.photo1);
			} else {
				mAvatarView.setImageResource(R.drawable.photo);
			}
		}
	}
    @Override
    public void finish() {
	// Leaving by the back key also ends here, so the caller gets code 101 with need false unless a
	// delete succeeded.
	Intent i = new Intent();
	i.putExtra("need", need);
	i.putExtra("position", mConversation.getPosition());
	setResult(101, i);
	super.finish();
    }
}
