/*
 * Fragment inside DotogetherDetailActivity that lists the comments of the host's result model and
 * posts new ones. onCreateView fills a container with one row per comment, or with a tagged
 * placeholder when there are none. attachInputView must be called first to wire the input box and
 * the send button; a click builds a comment, and postComment sends it asynchronously. It adds a
 * pending row right away, then marks that row as sent or shows its resend control. Pending rows
 * are tracked in pendingPostViews, keyed by user id and a content hash, and a send is refused if
 * it comes within three seconds of the last one started.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.model.vo.TogetherCommentModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyContentFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ReplyContentFragment";

	/**
	 * The tag marks the placeholder so removeEmptyHintView can tell it apart from comment rows.
	 */
	private static final String EMPTY_TAG = "EMPTY_TAG";

	// 设置一个最小回复限制时长(3s)
	private static final long REPLY_MIN_INTERVAL = 3 * 1000;

	// 用于保存最后一次的回复时间
	private long lastReplyTime = 0;

	// 留言请求的内容字段
	private static final String COMMENT_FIELDS_CONVENEID = "conveneId";
	/**
	 * Together with conveneId above, these keys name the extra fields that prepareCommentRequest
	 * puts on the comment request.
	 */
	private static final String COMMENT_FIELDS_USERID = "userId";
	private static final String COMMENT_FIELDS_CONTENT = "content";

	private LinearLayout root;

	private DotogetherDetailActivity hostActivity;
	private String userId;

	private EditTextControlView inputView;
	private Button buttonView;
	private BaseSharedPreferences sp;

	/**
	 * 记录待提交留言，以便于释放或重试
	 */
	private Map<String, ViewGroup> pendingPostViews = new HashMap<String, ViewGroup>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a DotogetherDetailActivity; any
		// other host throws ClassCastException.
		hostActivity = (DotogetherDetailActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs after onAttach, so the base activity is available here; userId falls back
		// to an empty string when no user is stored.
		sp = getBaseActivity().getSp();
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (LinearLayout) inflater.inflate(R.layout.fragment_dotogether_reply, null);

		appendCommentItems();
		return root;
	}

	private void appendCommentItems() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout container = (LinearLayout) root.findViewById(R.id.dotogether_reply_lines);
		// Every child is cleared, including any pending rows, so a reload rebuilds the list purely
		// from the model's comments.
		container.removeAllViews();

		Resources res = getActivity().getResources();

		DoTogetherResultModel model = hostActivity.getResultModel();

		if (model == null) {
			addEmptyView(container, res);
		} else {
			List<TogetherCommentModel> comments = model.getComments();

			if (comments == null || comments.size() == 0) {
				addEmptyView(container, res);
			} else {
				for (TogetherCommentModel item : comments) {
					View itemView = bindItemView(inflater, item);
					container.addView(itemView);
				}
			}
		}
	}

	private void addEmptyView(LinearLayout container, Resources res) {
		// 目前没有留言
		TextView emptyView = new TextView(getActivity());
		emptyView.setTag(EMPTY_TAG);
		// The second argument is returned in place of the resource text when the resource id
		// cannot be resolved.
		emptyView.setText(res.getText(R.string.dotogether_reply_empty, "暂无留言"));
		emptyView.setTextColor(res.getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
		// getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
		// scaling it twice.
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.sp_size_5));

		container.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private ViewGroup bindItemView(LayoutInflater inflater, TogetherCommentModel model) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.dotogether_reply_item, null);

		TextView author = (TextView) vg.findViewById(R.id.dotogether_reply_author);
		TextView content = (TextView) vg.findViewById(R.id.dotogether_reply_content);
		TextView replyDate = (TextView) vg.findViewById(R.id.dotogether_reply_date);
		TextView resend = (TextView) vg.findViewById(R.id.dotogether_reply_resend);

		// A comment by the stored user shows "我" as its author; any other comment shows its user
		// name.
		if (userId.equals(model.getUserId())) {
			author.setText("我");
		} else {
			author.setText(model.getUserName());
		}

		content.setText(model.getContent());
		// The comment time is in epoch milliseconds.
		replyDate.setText(DateUtils.getTime(new Date(model.getTime()), true));

		// For now the resend control only logs the click.
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "触发重新发送点击");
			}
		});

		return vg;
	}

	public void postComment(final TogetherCommentModel comment) {
		Request request = prepareCommentRequest(comment);

		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout container = (LinearLayout) root.findViewById(R.id.dotogether_reply_lines);

		long currentTime = System.currentTimeMillis();
		// Example: if the last send started at 10000 ms, a click at 12000 ms (2000 < 3000) gets
		// the toast and a click at 13500 ms goes through. lastReplyTime is set in onPreExecute, so
		// the interval counts from the start of the previous send; the request built above is
		// simply dropped when the send is refused.
		if (currentTime - lastReplyTime < REPLY_MIN_INTERVAL) {
			WepiToastUtil
					.showLong(
							getActivity(),
							getActivity().getResources().getString(R.string.dotogether_reply_forbid,
									"别太着急啊，稍等一下！"));
		} else {
			// doInBackground reads the request as its first parameter, and the anonymous fields
			// carry the pending row and its key from onPreExecute to the later callbacks.
			asyncMessage(request, new AsyncTask.TaskCallback() {

				private String itemFlag;
				private ViewGroup newPendingItem;

				@Override
				public void onPreExecute() {
					if (buttonView != null) {
						buttonView.setText("稍等...");
						buttonView.setEnabled(false);
					}
					lastReplyTime = System.currentTimeMillis();

					newPendingItem = bindItemView(inflater, comment);
					// The key depends only on the user id and the content, so a second send of
					// identical text replaces the first entry in pendingPostViews.
					itemFlag = genPostContentDigest(comment);

					// The tag lets shownPostItem recover the key later, even after other rows have
					// shifted the pending row's position.
					newPendingItem.setTag(itemFlag);
					pendingPostViews.put(itemFlag, newPendingItem);
					container.addView(newPendingItem);

					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dotogether_fadein);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							newPendingItem.clearAnimation();
						}
					});
					newPendingItem.setAnimation(anim);
					newPendingItem.startLayoutAnimation();

					// 收起软键盘
					getBaseActivity().hideSoftkeyboard();
				}

				@Override
				public Object doInBackground(Object... params) {
					// The service result is expected to be a Response, or null.
					return ServiceFacade.App.callService((Request) params[0]);
				}

				@Override
				public void onPostExecute(Object result) {
					if (buttonView != null) {
						buttonView.setText("发送");
						buttonView.setEnabled(true);
					}

					Response response = (Response) result;
					// Only a non-null response whose result code equals Config.WEPI_HTTP_STATUS
					// counts as success; anything else leaves the row pending with resend shown.
					if (response != null && response.getResultCode() == Config.WEPI_HTTP_STATUS) {
						shownPostItem(newPendingItem, true);
						// The placeholder is removed only after a success, so a failed first
						// comment sits below the "暂无留言" hint.
						removeEmptyHintView();
						scrollToContainerBottom();
						// 输入框的内容自动清空
						if (inputView != null) {
							inputView.setText("", false);
							// The input is now empty, so the button is disabled to match what the
							// text watcher would decide.
							enableSubmitButton(false);
						}
					} else {
						// 请求不成功，显示重新发送
						shownPostItem(newPendingItem, false);
					}
				}

				// On an exception the button is reset and the pending row shows its resend control.
				@Override
				public void onError(Exception result) {
					// 恢复发送按钮
					if (buttonView != null) {
						buttonView.setText("发送");
						buttonView.setEnabled(true);
					}
					shownPostItem(newPendingItem, false);
				}
			});
		}
	}

	/**
	 * 清除初始的空提示界面
	 * 
	 * @Title: removeEmptyHintView
	 * @return: void
	 */
	private void removeEmptyHintView() {
		LinearLayout container = (LinearLayout) root.findViewById(R.id.dotogether_reply_lines);
		// The placeholder can only be the first child, because appendCommentItems adds it alone
		// into the emptied container.
		if (container.getChildCount() > 0) {
			View view = container.getChildAt(0);
			if (view != null && EMPTY_TAG.equals(view.getTag())) {
				container.removeView(view);
			}
		}
	}

	private void scrollToContainerBottom() {
		((ScrollView) hostActivity.findViewById(R.id.dotogether_detail_scrollview)).fullScroll(View.FOCUS_DOWN);
	}

	private void shownPostItem(View newPendingItem, boolean isSuccess) {
		// 因考虑到onPreExecute之后需要等待一段时间，所以此刻可能导致容器中的每项位置已悄然变更，需要按照原来约定的标记对其进行定位
		Object itemFlag = newPendingItem.getTag();
		ViewGroup item = null;

		if (newPendingItem instanceof ViewGroup) {
			item = (ViewGroup) newPendingItem;
		}

		if (item == null) {
			Log.w(TAG, "无留言项视图...");
		} else {
			View resend = item.findViewById(R.id.dotogether_reply_resend);
			if (isSuccess) {
				// On success the key is dropped from the map; on failure it is put again, keeping
				// the row registered for a later resend.
				pendingPostViews.remove(itemFlag);
				resend.setEnabled(false);
				resend.setVisibility(View.GONE);
			} else {
				pendingPostViews.put(itemFlag.toString(), item);
				resend.setEnabled(true);
				resend.setVisibility(View.VISIBLE);
			}
		}
	}

	private String genPostContentDigest(TogetherCommentModel comment) {
		StringBuilder digestBuilder = new StringBuilder();
		// Example: userId "42" and content "a" (hashCode 97) give the key "42_97".
		digestBuilder.append(userId).append("_").append(comment.getContent().hashCode());

		return digestBuilder.toString();
	}

	private Request prepareCommentRequest(final TogetherCommentModel comment) {
		Request request = new Request();
		request.setServiceCode(470005);
		request.setExtend(COMMENT_FIELDS_CONVENEID, comment.getTogetherId());
		request.setExtend(COMMENT_FIELDS_USERID, comment.getUserId());
		request.setExtend(COMMENT_FIELDS_CONTENT, comment.getContent());

		return request;
	}

	/**
	 * Looks up the button and input inside vg and hands them to the other overload, so both ids
	 * must exist in that group.
	 */
	public boolean attachInputView(ViewGroup vg, int buttonResId, int inputResId) {
		Button buttonView = (Button) vg.findViewById(buttonResId);
		EditTextControlView inputView = (EditTextControlView) vg.findViewById(inputResId);

		return attachInputView(inputView, buttonView);
	}

	private void enableSubmitButton(boolean isEnabled) {
		// Calling this before attachInputView only logs a warning.
		if (buttonView == null) {
			Log.w(TAG, "please invoke attachInputView first！！！");
		} else {
			buttonView.setEnabled(isEnabled);
			buttonView.setClickable(isEnabled);
			if (isEnabled) {
				buttonView.setTextColor(getResources().getColor(R.drawable.btn_ab_right_btn_select));
			} else {
				buttonView.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.pure_white_alpha));
			}
		}
	}

	/**
	 * Fields are set and the button is disabled before the watcher is added, so the button starts
	 * off until something is typed. It returns true, and sets the click listener, only when both
	 * views are non-null.
	 */
	public boolean attachInputView(final EditTextControlView inputView, Button buttonView) {
		boolean result = false;
		this.inputView = inputView;
		this.buttonView = buttonView;

		// 首次显示时默认按钮不可用
		enableSubmitButton(false);

		inputView.setWepiTextWatcher(new EditTextControlView.WepiTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框不为空白非空时，则激活回复按钮
				boolean enabled = (inputView.getText().length() > 0)
						&& !StringUtils.isEmpty(inputView.getText().toString());
				// The button is enabled only while the text is non-empty and passes
				// StringUtils.isEmpty.
				enableSubmitButton(enabled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (inputView != null && buttonView != null) {
			buttonView.setOnClickListener(this);
			result = true;
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		// Without a host model no comment is built, since the comment needs the model's id.
		// Otherwise the comment carries the current user id, the typed text, the current time and
		// that id.
		DoTogetherResultModel rs = hostActivity.getResultModel();
		if (rs == null) {
			WepiToastUtil.showLong(hostActivity, hostActivity.getString(R.string.dotogether_reply_broken_tips, "暂时无法提交留言，请稍后重试。"));
		} else {
			String replyContent = inputView.getText().toString();

			// 组装请求
			TogetherCommentModel commentModel = new TogetherCommentModel(null, userId, null, replyContent,
					System.currentTimeMillis(), rs.getId());
			postComment(commentModel);
		}
	}

	/**
	 * Rebuilds the rows from the host's current model, and always returns false.
	 */
	public boolean reloadReplyContent() {
		DoTogetherResultModel rs = hostActivity.getResultModel();
		if (rs != null) {
			appendCommentItems();
		} else {
			WepiToastUtil.showLong(hostActivity, hostActivity.getString(R.string.dotogether_reply_broken_tips, "留言内容暂无更新"));
		}

		return false;
	}
}
