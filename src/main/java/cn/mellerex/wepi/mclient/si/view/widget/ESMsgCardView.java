/*
 * Inflates a message card layout and fills it from the first entry of a card's detail list,
 * showing the card time, title and content. When that entry has an action, tapping either the
 * read-more label or the card reports the entry to the given listener; otherwise the read-more
 * label is hidden. Construct it once, call setData, and add the root returned by getView.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.entity.SICardDetail;
import cn.mellerex.wepi.mclient.si.view.callback.OnCardItemClickListener;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 卡片消息
 */
public class ESMsgCardView {

    public View getView() {
        return view;
    }

    private View view;                      // 布局
    private TextView tvTime;

    private TextView tvMsgTile;
    private TextView tvMsgContent;
    private TextView tvReadmore;

    private RelativeLayout rlSIMsgCard;

    public ESMsgCardView(Context context) {
        view = LayoutInflater.from(context).inflate(
                R.layout.layout_si_card_msg, null);

        // Pads the left, right and bottom only, so the top stays flush.
        int padPx = (int) context.getResources().getDimension(R.dimen.dip_common_margin_left_right);

        view.setPadding(padPx, 0, padPx, padPx);

        tvMsgTile = (TextView) view.findViewById(R.id.tv_si_msg_card_title);
        tvMsgContent = (TextView) view.findViewById(R.id.tv_si_msg_card_content);
        tvReadmore = (TextView) view.findViewById(R.id.tv_si_msg_card_more);
        tvTime = (TextView) view.findViewById(R.id.tv_card_msg_time);
        rlSIMsgCard = (RelativeLayout) view.findViewById(R.id.rl_si_msg_card);
    }

    public void setData(final Date cardTime, final List<SICardDetail> details, final OnCardItemClickListener cardItemClickListener) {

    	// A null or empty list leaves the card unfilled.
    	if (details == null 
    			|| details.size() <= 0) {
    		return;
    	}
    	
    	// Only the first detail is shown; the rest are ignored.
    	final SICardDetail detail = details.get(0);
    	
        // cardTime must be non-null; it is passed to DateUtils as epoch milliseconds in string
        // form.
        tvTime.setText(DateUtils.getTime(String.valueOf(cardTime.getTime()), true));

        tvMsgTile.setText(detail.getTitle());
        tvMsgContent.setText(detail.getContent());

        // Without an action no click listeners are set, so the card does not respond to taps.
        if (StringUtils.isEmpty(detail.getAction())) {
        	tvReadmore.setVisibility(View.GONE);
        } else {
	        tvReadmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cardItemClickListener.onItemClick(detail);
				}
			});
	        rlSIMsgCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cardItemClickListener.onItemClick(detail);
				}
			});
        }
    }


}
