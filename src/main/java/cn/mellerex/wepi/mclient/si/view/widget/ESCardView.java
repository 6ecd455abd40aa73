/*
 * Builds a card from an inflated layout: a logo image, an optional time line, an optional
 * description box and a vertical list of item rows. setData appends the given details to
 * dataSouce, then uses the inner BaseAdapter only as a row factory. It asks the adapter for each
 * row and adds the rows straight into the item layout, rather than attaching the adapter to a list
 * widget. Every row's click goes through one quick-click check kept in lastClickTime on the outer
 * card, so a rapid second click on any row of the same card is dropped.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.entity.SICardDetail;
import cn.mellerex.wepi.mclient.si.view.callback.OnCardItemClickListener;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ESCardView {

    private ViewListAdapter adapter;
    /**
     * Holds the time of the last accepted row click and starts at 0, so the first click is
     * measured from the epoch.
     */
    private long lastClickTime = 0;

    /**
     * 判断是否是快速点击
     */
    private boolean isQuickClick() {
        long currentClickTime = System.currentTimeMillis();
        // A click counts as quick when it comes less than Config.TIME_QUICK_CLICK ms after the
        // last accepted one; this check never updates lastClickTime, the click handler does that
        // on acceptance.
        if (currentClickTime - lastClickTime < Config.TIME_QUICK_CLICK) {
            return true;
        }
        return false;
    }

    public Context context;
    public LinearLayout mView;
    public ImageView ivCardLogo;
    private LinearLayout llItem;
    public TextView tvCardTime;
    private FrameLayout flDesc;
    public TextView tvDesc;
    /**
     * 数据
     */
    public List<SICardDetail> dataSouce;

    public ESCardView(Context mContext, String urLog, String time, String desc) {
        context = mContext;
        dataSouce = new ArrayList<SICardDetail>();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so the layout's root params are not applied; setMagis later
        // gives mView its own params.
        mView = (LinearLayout) inflater.inflate(R.layout.style_viewitem, null);
        // Despite the name, the same dimension pads left, right and bottom, while the top stays 0.
        int formatBottomPadding = (int) mContext.getResources().getDimension(
                R.dimen.dip_common_margin_left_right);
        mView.setPadding(formatBottomPadding, 0, formatBottomPadding, formatBottomPadding);
        // Must run before setCardTime and setCardDesc, which write into the views looked up here.
        initUI();
        setCardTime(time);
        setCardDesc(desc);
    }

    public ImageView getEsCardImageView() {
        return ivCardLogo;
    }

    private void initUI() {

        ivCardLogo = (ImageView) mView.findViewById(R.id.iv);
        llItem = (LinearLayout) mView.findViewById(R.id.item_layout);
        tvCardTime = (TextView) mView.findViewById(R.id.tv_view_card_time);
        tvDesc = (TextView) mView.findViewById(R.id.tv_si_hot_desc);
        flDesc = (FrameLayout) mView.findViewById(R.id.fl_si_hot_desc);
    }

    private void setCardDesc(String desc) {
        if (!StringUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
            flDesc.setVisibility(View.VISIBLE);
        } else {
            flDesc.setVisibility(View.GONE);
        }
    }

    public void setCardTime(String time) {
        // Empty time hides the text; a non-empty time only sets the text and leaves visibility as
        // the layout defines it.
        if (StringUtils.isEmpty(time)) {
            tvCardTime.setVisibility(View.GONE);
        } else {
            tvCardTime.setText(time);
        }
    }

    public void setData(List<SICardDetail> detail, OnCardItemClickListener cardItemClickListener,
                        View.OnTouchListener onTouchListener) {
        // Appends rather than replaces, and the adapter below counts the whole of dataSouce.
        dataSouce.addAll(detail);
        adapter = new ViewListAdapter(cardItemClickListener);
        int length = adapter.getCount();
        for (int i = 0; i < length; i++) {
            // BaseAdapter.getDropDownView delegates to getView; with a null convertView each call
            // inflates a fresh row whose click listener is bound to index i.
            View v = adapter.getDropDownView(i, null, null);
            v.setOnTouchListener(onTouchListener);
            // Inserting at i puts the rows in data order ahead of any children the item layout
            // already holds.
            llItem.addView(v, i);
        }
        setMagis();
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the card full width, wrapped height and a bottom margin of dip_spacing_4.
     */
    private void setMagis() {
        int px = (int) context.getResources().getDimension(R.dimen.dip_spacing_4);
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpParams.setMargins(0, 0, 0, px);
        mView.setLayoutParams(lpParams);
    }

    public View getView() {
        return mView;
    }

    public class ViewListAdapter extends BaseAdapter {

        private OnCardItemClickListener cardItemClickListener;

        public ViewListAdapter(OnCardItemClickListener cardItemClickListener) {
            this.cardItemClickListener = cardItemClickListener;
        }

        @Override
        public int getCount() {
            return dataSouce.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSouce.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // The listener is attached only when a row is first inflated, so a reused view keeps
            // its first position; here rows are always built with a null convertView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.itemlayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
                holder.itemlayout.setOnClickListener(new MyOnClickListener(position,
                        cardItemClickListener));
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(dataSouce.get(position).getTitle());

            return convertView;
        }

        private class MyOnClickListener implements View.OnClickListener {
            private int position;
            private OnCardItemClickListener cardItemClickl;

            public MyOnClickListener(int position, OnCardItemClickListener cardItemClickListener) {
                this.position = position;
                this.cardItemClickl = cardItemClickListener;
            }

            @Override
            public void onClick(View v) {
                // Uses the outer card's lastClickTime, so the rate limit is shared by all rows of
                // this card.
                if (isQuickClick()) {
                    if (Config.DEBUG) {
                        WepiToastUtil.showShort(context, "亲，您点得太快了哦");
                    }
                } else {
                    // Recorded only on accepted clicks, so rejected rapid taps do not extend the
                    // blocking window.
                    lastClickTime = System.currentTimeMillis();
                    cardItemClickl.onItemClick(dataSouce.get(position));
                }
            }

        }

        private class ViewHolder {
            private TextView title;
            private LinearLayout itemlayout;
            private ImageView icon;
        }

    }
}
