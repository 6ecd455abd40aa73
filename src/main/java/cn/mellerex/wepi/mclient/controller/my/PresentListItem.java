/*
 * Shows one row of the present list: the activity name, title, remark and picture, plus one line
 * for each non-empty reward string, each with a copy control. bind takes the entity at the given
 * position, fills the texts, rebuilds the reward lines and has BitmapUtils load the picture. In
 * each reward line, the text after the last colon is given the highlight style. Tapping a line's
 * copy control puts the whole string on the clipboard and shows a toast naming its label.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.model.db.PresentEntity;
import cn.mellerex.wepi.mclient.utils.ClipboardUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class PresentListItem extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "PresentListItem";

	TextView tv_activity_name;
	ImageView iv_pic;
	TextView tv_title;
	TextView tv_remark;
	TextView tv_code;
	LinearLayout rewardInfoItems;

	private PresentEntity model;

	public PresentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tv_activity_name = (TextView) findViewById(R.id.tv_activity_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		rewardInfoItems = (LinearLayout) findViewById(R.id.mygift_reward_info_items);

	}

	/**
	 * position must be a valid index into dataSrouce. The method returns true in every case.
	 */
	public final boolean bind(Context context, List<?> dataSrouce, int position, int count, BitmapUtils mBitmapUtils,
			BitmapDisplayConfig mDisplayConfig) {

		PresentEntity entity = (PresentEntity) dataSrouce.get(position);

		model = entity;

		tv_activity_name.setText(model.getActivityName());
		tv_title.setText(model.getTitle());
		tv_remark.setText(model.getRemark());
		// rewardInfoItems is cleared before reward lines are appended, so a reused row shows only
		// the lines of the current record.
		rewardInfoItems.removeAllViews();
		buildRewordInfoItems(entity);
		mBitmapUtils.display(iv_pic, model.getPic(), mDisplayConfig);

		return true;
	}

	private void buildRewordInfoItems(PresentEntity infoItem) {
		String[] infoItems = infoItem.getRewardInfo();
		// A null or empty array adds no lines, and empty strings within it are skipped below.
		if (infoItems == null || infoItems.length == 0) {
			return;
		}
		
		for (final String itemInfo : infoItems) {
			if(!StringUtils.isEmpty(itemInfo)){
				View itemLayout = inflate(getContext(), R.layout.mygift_reward_info_item, null);
				
				// The label keeps this built-in text when there is no ASCII colon. For example,
				// "A:B" gives the label "A". Only the ASCII colon is checked here, while
				// splitHighLightCode also accepts the full-width one.
				String s = "奖品信息";
				if (itemInfo.indexOf(':') > -1) {
					s = itemInfo.substring(0, itemInfo.indexOf(':'));
				}
				final String label = s;

				
				TextView copyView = (TextView) itemLayout.findViewById(R.id.mygift_reward_info_copy);
				copyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole reward string is copied, label included.
						ClipboardUtils.setText2Clipboard(getContext(), itemInfo.intern());
						WepiToastUtil.showShort(getContext(), getResources().getString(R.string.myinfo_copy_tips_tpl, label));
					}
				});

				TextView infoText = (TextView) itemLayout.findViewById(R.id.mygift_reward_info_text);
				splitHighLightCode(itemInfo, infoText);

				rewardInfoItems.addView(itemLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private void splitHighLightCode(String itemInfo, TextView infoText) {
		// Uses the last ASCII colon, or, if there is none, the last full-width colon. For example,
		// "Code:1234" has ':' at 4, so the highlight covers indexes 5 to 9, which is "1234".
		int hlBegin = itemInfo.lastIndexOf(':');
		if (hlBegin == -1) {
			hlBegin = itemInfo.lastIndexOf('：');
		}

		if (hlBegin == -1) {
			infoText.setText(itemInfo);
		} else {
			// Steps past the colon itself. If the colon is the last character, begin equals end
			// and the span covers nothing.
			hlBegin++;
			int hlEnd = itemInfo.length();
			SpannableString spaStr = new SpannableString(itemInfo);
			spaStr.setSpan(new TextAppearanceSpan(getContext(), R.style.common_highlight_blue), hlBegin, hlEnd,
					SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			infoText.setText(spaStr);
		}
	}

	public final void unbind() {
	}

	@Override
	public void onClick(View view) {
	}
}
