/*
 * Renders one do-together row and lets the signed-in user answer it. onFinishInflate caches the
 * child views, and bind fills them from a DoTogetherResultModel, picking a time phase and an
 * attendance badge. The two buttons lead to actoin, which sends the answer on a background task,
 * saves the model through TogetherDao on success and redraws the badge on the UI thread. bind must
 * run before any click, because model, boundStatus and userId are set there and read by the click
 * path. Declining first goes through a ConfirmDialog, and the value it returns becomes the
 * answer's content.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TogetherDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TogetherListItem extends LinearLayout implements View.OnClickListener {
	/**
	 * As bind uses them, textView1 shows the creation time, textView2 the title, textView3 the
	 * initiator, textView4 the time phase, textView5 the attendance badge, textView6 the reply
	 * count and textView7 the unread count; txt_new is the new-item tag.
	 */
	TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7,txt_new;
	/**
	 * button1 declines by opening the reason dialog and button2 joins; both are disabled while an
	 * answer is being sent.
	 */
	TextView button1;
	TextView button2;
	/**
	 * The row's current item, set by bind; actoin changes this same object rather than a separate
	 * one.
	 */
	DoTogetherResultModel model;
	// The status that bind showed; an answer that fails gives it back to the model.
	private String boundStatus;
	/**
	 * Shows the time-phase icon chosen in bind.
	 */
	ImageView imageView2;
	/**
	 * Holds the answer buttons; bind and actoin make it visible only while the user can still
	 * answer.
	 */
	ViewGroup action_bar;
	/**
	 * Set by the constructor and replaced on each bind; it is the context handed to addMemo after
	 * a successful join.
	 */
	private Context mContext;
	/**
	 * The signed-in user's id from the app's private preferences, or an empty string when none is
	 * stored; it is read again in both bind and actoin.
	 */
	private String userId;
	/**
	 * Two-argument constructor so the row can be inflated from XML; the child views are not looked
	 * up until onFinishInflate.
	 */
	public TogetherListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		txt_new = (TextView) findViewById(R.id.txt_new);
		button1 = (TextView) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (TextView) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		action_bar = (ViewGroup) findViewById(R.id.action_tools_bar);

	}

	/**
	 * The row may be recycled, so each call overwrites the previous item's text; position is not
	 * used.
	 */
	public final void bind(Context context, DoTogetherResultModel item, int position) {
		model = item;
		boundStatus = item.getStatus();
		mContext=context;
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		userId = shareds.getString(SPConfig.LOG_USER_ID,"");
		if (null != model.getCreateTime()) {// 添加时间
			textView1.setText(DateUtils.getTime(model.getCreateTime(), true));
		}
		textView2.setText(model.getTitle());// 标题

		if(model.getSubmitUser().getId().equals(userId)){
			textView3.setText("我"+"  发起");
		}else{
			textView3.setText(model.getSubmitUser().getName() + " 发起");
		}
		// Time phase: 0 undetermined, 1 not started, 2 in progress, 3 ended. It decides the badge
		// branch below.
		int type = 0;

		try {
			// Begin and end are millisecond strings. A null or non-numeric value throws
			// NumberFormatException, which is caught below and leaves type at 0.
			Date currentTime = new Date(System.currentTimeMillis());
			Date bTime = new Date(Long.valueOf(model.getBeginTime()));
			// before(a, now) is true when now is earlier than a, and after(a, now) when now is
			// later, so the first branch holds when now precedes both begin and end. Example: with
			// begin 10:00, end 12:00 and now 11:00, now is before the end and after the begin, so
			// the second branch sets type 2.
			Date eTime = new Date(Long.valueOf(model.getEndTime()));
			// 判断当前时间和两个时间点的关系
			if (before(bTime, currentTime)
					&& before(eTime, currentTime)
					&& !after(bTime, currentTime)
					&& !after(eTime, currentTime)) {
				SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
				String str = getTime(model.getBeginTime());
				// The start time is tinted with a color DbOperation.getClor picks from the 11th
				// character of the initiator's id. An id shorter than 11 characters throws here,
				// before type is set, so the catch below leaves type at 0.
				textView4.setText(Html.fromHtml("<font color=\"" + DbOperation.getClor(model.getSubmitUser().getId().charAt(10)) + "\">"
						+ str + "</font> <font color=\"#bbbbbb\">开始</font>"));
				type = 1;
				System.err.println("未开始");
				// 未开始
				imageView2.setImageResource(R.drawable.icon_status_calltime);
			} else if (before(eTime, currentTime)
					&& after(bTime, currentTime)) {
				type = 2;
				// 进行中
				textView4.setText("进行中");
				imageView2.setImageResource(R.drawable.icon_status_underway);

			} else if (after(bTime, currentTime)
					&& after(eTime, currentTime)) {
				// 已结束
				System.err.println("已结束");
				textView4.setText("已结束");
				type = 3;
				imageView2.setImageResource(R.drawable.icon_status_end);
			} else {
				// Reached when now equals begin or end, or when the times fit none of the phases
				// above; type stays 0.
				textView4.setText(null);

			}
		} catch (Exception e) {
			// A failure above only prints the stack trace; the status branches below still run
			// with whatever type was reached.
			e.printStackTrace();
		}

		// An answer already given ("1" joined, "2" declined) takes precedence over the time phase
		// and hides the answer buttons.
		if (model.getStatus() != null
				&& model.getStatus().equals("1")) {
			// 参加
		
			textView5.setVisibility(View.VISIBLE);
			textView5.setTextColor(Color.rgb(133, 208, 113));
			textView5.setBackgroundResource(R.drawable.shape_2);
			action_bar.setVisibility(View.GONE);
			textView5.setText("已参加");
		
		} else if (model.getStatus() != null
				&& model.getStatus().equals("2")) {
			// 不参加
			textView5.setVisibility(View.VISIBLE);
			textView5.setText("不参加");
			textView5.setTextColor(Color.rgb(240, 102, 91));
			textView5.setBackgroundResource(R.drawable.shape_3);
			action_bar.setVisibility(View.GONE);
		} else if (type == 1 || type == 2) {// 进行中和 未开始
			//自己发起的事务，仅当自己也是参与人时显示操作
			textView5.setVisibility(View.GONE);
			// When the signed-in user started the item, the buttons show only if their id is among
			// the participants; for any other initiator they show while the item is not over.
			if(model.getSubmitUser().getId().equals(userId)){
				boolean need = false;
				for (int i = 0; i < model.getParticipateUser().size(); i++) {
					DoTogetherParticipateModel  users = model.getParticipateUser().get(i);
					if(users.getId().equals(userId)){
						need=true;
					}
				}
				if(need){
					action_bar.setVisibility(View.VISIBLE);
				}else{
					action_bar.setVisibility(View.GONE);
				}
			}else{
				action_bar.setVisibility(View.VISIBLE);
			}
		} else if (type == 3) {
			// 未反馈
			textView5.setText("未反馈");
			// An ended item with no answer is marked as unanswered and shows no buttons.
			textView5.setTextColor(Color.rgb(240, 168, 91));
			textView5.setBackgroundResource(R.drawable.shape_4);
			textView5.setVisibility(View.VISIBLE);
			action_bar.setVisibility(View.GONE);
		}
		// An isNew of 0 shows the new tag; any other value hides it.
		if (model.getIsNew() == 0) {
			txt_new.setVisibility(View.VISIBLE);
		} else {
			txt_new.setVisibility(View.GONE);
		}

		textView6.setText(String.valueOf(model.getReplyCount()));// 回复数量
		textView7.setText(String.valueOf(model.getUnRead()));// 未读数量
	}

	public final void unbind() {
	}

	@Override
	public void onClick(View v) {
		// Decline opens a dialog for a reason before sending status 2; join sends status 1 at once
		// with the default join text.
		switch (v.getId()) {
			case R.id.button1 :// 不参加
				showNotJoinCauseDialog(model, 2, getContext());
				break;
			case R.id.button2 :// 参加
				actoin(1, null);
				break;
			
		}
	}
	/**
	 * Formats a millisecond string as month, day, hour and minute in the default time zone; a null
	 * or non-numeric string throws NumberFormatException.
	 */
	public static String getTime(String str){
		SimpleDateFormat sfd = new SimpleDateFormat("MM月dd日 HH:mm");  
		Date d1=new Date(Long.valueOf(str));  
		return sfd.format(d1);  
	}
	/**
	 * The argument order is the reverse of Date.before: this returns true when date2 is strictly
	 * earlier than date1, so before(begin, now) means the item has not begun.
	 */
	public static boolean before(Date date1, Date date2) {  
	    if (date2.before(date1)) {  
	        return true;  
	    } else {  
	        return false;  
	    }  
	}
	  /**
	   * True when date2 is strictly later than date1; equal dates give false here and in before.
	   */
	  public static boolean after(Date date1, Date date2) {  
       if (date2.after(date1)) {  
           return true;  
       } else {  
           return false;  
       }  
   }
	/**
	 * Sends the signed-in user's answer for the bound item. Status 1 joins and 2 declines, and
	 * content is the reply text, replaced by a string resource when null.
	 */
	protected void actoin(final int status, String content) {
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		userId = shareds.getString(SPConfig.LOG_USER_ID,"");
		// 发送 消息 DoTogetherResultModel
		final Request req = new Request();
		// This is the bound model itself, not a copy, so the user, company and content set here
		// stay on the row's model even if the call fails; the status is given back then.
		final DoTogetherResultModel reqModel = model;
		// Captures the status shown at bind, not the model's current one, because the decline
		// dialog changes the model's status before calling here.
		final String oldStatus = boundStatus;
		reqModel.setParticipateUserId(userId);
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp
				.getInstance());
		String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		reqModel.setCompanyId(companyId);
		req.putParam(reqModel);
		if (content == null) {
			if (status == 1)
				model.setContent(getContext().getResources()
						.getString(R.string.dotogether_state_join_msg));
			else
				model.setContent(getContext().getResources()
						.getString(R.string.dotogether_state_notjoin_msg));
		} else {
			model.setContent(content);
		}
		reqModel.setStatus(String.valueOf(status));
		req.setServiceCode(470003);

		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				// Disabled before the call so a second tap cannot send another answer while this
				// one is pending.
				button1.setEnabled(false);
				button2.setEnabled(false);
			}

			@Override
			public Object doInBackground(Object... params) {
				// Runs off the UI thread. Only a response whose result code equals
				// Config.WEPI_HTTP_STATUS counts as success, and only then is the local copy
				// written.
				Response resp = ServiceFacade.App
						.callService(req);
				if (resp != null
						&& Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
					TogetherDao dao = DaoFactory.getInstance().getDao(
							TogetherDao.class);

					reqModel.setStatus(String.valueOf(status));

					// Writes the answered model, with its new status, content, user and company
					// ids, through TogetherDao.
					dao.update(reqModel);

				}
				return resp;
			}

			@Override
			public void onPostExecute(Object result) {

				// Back on the UI thread, the same success test decides between redrawing the badge
				// and restoring the status.
				Response resp = (Response) result;
				if (resp != null
						&& Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
					textView5.setVisibility(View.VISIBLE);
					action_bar.setVisibility(View.GONE);
					if (status == 2) {
						textView5.setText("不参加");
						textView5.setTextColor(Color.rgb(240, 102, 91));
						textView5.setBackgroundResource(R.drawable.shape_3);
						action_bar.setVisibility(View.GONE);
						textView7.setText(String.valueOf(model.getUnRead()));
					} else {
						textView5.setTextColor(Color.rgb(133, 208, 113));
						textView5.setBackgroundResource(R.drawable.shape_2);
						action_bar.setVisibility(View.GONE);
						textView5.setText("已参加");
						textView6.setText(String.valueOf(model
								.getReplyCount()));
						
						
						// A successful join also calls addMemo with the stored context and the
						// updated model.
						DotogetherBaseActivity.addMemo(mContext, model, userId);
					}

				} else {
					// On a null or failed response the status goes back to what bind showed; the
					// user, company and content set above stay on the model.
					reqModel.setStatus(oldStatus);
				}
				// Re-enabled in both outcomes so the user can answer again.
				button1.setEnabled(true);
				button2.setEnabled(true);

			}

			@Override
			public void onError(Exception result) {

			}

		}, req);
	}

	/**
	 * Asks for a decline reason. On OK, reqStatus is set on the model and actoin sends a decline
	 * with the dialog's value as content; a null value falls back to the default decline text.
	 */
	private void showNotJoinCauseDialog(final DoTogetherResultModel model,
			int reqStatus, Context mContext) {
		final int status = reqStatus;
		ConfirmDialog dialog = new ConfirmDialog(mContext, this
				.getResources()
				.getString(R.string.dotogether_state_notjoin_dialog_title), "",
				true,true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKInputFormatListener() {
			@Override
			public void onResult(String value, EditText et) {
				model.setStatus(String.valueOf(status));
				actoin(2, value);
			}
		});
		dialog.show();
	}

}
