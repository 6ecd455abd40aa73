/*
 * Renders one announcement row and, when that row is the announcement the user is reading, marks
 * it read in the caller's list. bind takes the entity at position and sets the attachment icon,
 * new badge, creation time, title and read count. It returns true only when it changed the list,
 * which it then exposes through getDataSource. Child views are looked up once in onFinishInflate,
 * so bind must run after inflation.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.AnnouncementEntity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公告-列表item
 * 
 */

@SuppressLint("SimpleDateFormat")
public class AnnouncementListItem extends RelativeLayout implements View.OnClickListener {
	private final String TIME_FORMAT_ONE = "MM月dd日 HH:mm";// 规定时间格式
	private AnnouncementEntity model;
	private RelativeLayout anouBg;
	private TextView tvannoulisttime; // 时间
	private TextView tvannoulisttitle; // 标题
	private TextView txtNew; // 新消息标记
	private TextView tvannoulistMarkInfo; // 标记已读次数的
	private ImageView tvannoulistAttach; // 是否有附件
	private TextView tvannoulistmoretext; // 更多
	/**
	 * Null until a bind marks an entry read; after that, the same list that was passed to bind.
	 */
	private List<AnnouncementEntity> mDataSource;

	public List<AnnouncementEntity> getDataSource() {
		return mDataSource;
	}

	public AnnouncementListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		anouBg = (RelativeLayout) findViewById(R.id.rl_annoulist);
		tvannoulisttime = (TextView) findViewById(R.id.tv_annoulist_time);
		tvannoulisttitle = (TextView) findViewById(R.id.tv_annoulist_title);
		txtNew = (TextView) findViewById(R.id.txt_new);
		tvannoulistMarkInfo = (TextView) findViewById(R.id.annon_mark_info_tv);
		tvannoulistmoretext = (TextView) findViewById(R.id.annon_more_tv);
		tvannoulistAttach = (ImageView) findViewById(R.id.attach_iv);
	}

	public final boolean bind(Context context,List<?> dataSrouce, int position, int count, String readingId, String userId, BaseSharedPreferences sp) {
		boolean ref = false;
		AnnouncementEntity entity = (AnnouncementEntity) dataSrouce.get(position);
		model = entity;
		// 设置附件
		if (StringUtils.isEmpty(model.getAttachment()) || "0".equals(model.getAttachment())) {
			tvannoulistAttach.setVisibility(View.GONE);
		} else {
			tvannoulistAttach.setVisibility(View.VISIBLE);
		}
		// 设置新消息标志
		if (StringUtils.isEmpty(model.getReadStatus()) || "1".equals(model.getReadStatus())) {
			txtNew.setVisibility(View.INVISIBLE);
		} else {
			txtNew.setVisibility(View.VISIBLE);
		}

		// 更改时间显示
		Date mrefreshTime = new Date(Long.parseLong(Long.toString(model.getCreateTime())));
		SimpleDateFormat timeformat = new SimpleDateFormat(TIME_FORMAT_ONE);
		tvannoulisttime.setText(timeformat.format(mrefreshTime));

		// 设置标题
		tvannoulisttitle.setText(model.getTitle());
		// 此处需判断，若已经打开该新消息，已读次数就加1并刷新
		String countMark =  (model.getCountSent() == null || StringUtils.isEmpty(String.valueOf(model.getCountSent())))?"0":String.valueOf(model.getCountSent());
		// Only the row whose id string equals readingId and is still "0" qualifies. Then e.g.
		// countSent "3" becomes "4", and the entry is set to "1" with that count. A later bind of
		// the same entry no longer matches, so the count is not raised twice.
		if (String.valueOf(model.getAnnouncementId()).equals(readingId) && "0".equals(model.getReadStatus())) {
			countMark =  String.valueOf(Integer.parseInt(countMark) + 1);
			txtNew.setVisibility(View.INVISIBLE);
			ref = true;
			((AnnouncementEntity)dataSrouce.get(position)).setReadStatus("1");
			((AnnouncementEntity)dataSrouce.get(position)).setCountSent(String.valueOf(countMark));
			mDataSource = (List<AnnouncementEntity>) dataSrouce;
		}
		// 设置已读人数
		tvannoulistMarkInfo.setText(String.format(getResources().getString(R.string.announce_mark_infoannounce_mark_info), countMark));

		// 最后一项底部留出48dp的空白
		if (position == count - 1) {
			float density = this.getResources().getDisplayMetrics().density;
			this.anouBg.setPadding(0, 0, 0, (int) (48 * density + 0.5f));
		} else {
			// The explicit reset keeps padding from an earlier bind at the last position off this
			// row.
			this.anouBg.setPadding(0, 0, 0, 0);
		}

		return ref;
	}

	public final void unbind() {

	}

	@Override
	public void onClick(View v) {

	}
}
