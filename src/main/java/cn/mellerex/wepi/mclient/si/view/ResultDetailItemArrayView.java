/*
 * Lays out one detail row: a title box on the left and, on the right, a vertical column with one
 * text box per string in the item's parameter list. When the item has a non-empty action, the
 * column sits left of an arrow image inside a RelativeLayout. The row then becomes clickable and
 * forwards clicks to an ESClickListener, with a short lockout between clicks. The DetailItemInfo
 * is kept as the view's tag so getAction can read it back.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.widget.ESTextViewBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESView;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.protocol.base.DetailItemInfo;

import java.util.List;

/**
 * 详情项：左侧标题，右侧多行内容
 * 
 */
public class ResultDetailItemArrayView extends LinearLayout implements android.view.View.OnClickListener {
    private Activity caller;
    private ESView.ESClickListener clickListener = null;
    private boolean clickEnabled = true;
    /**
     * Posted by enableClickLater to reopen clicks after the lockout.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            clickEnabled = true;
        }
    };

    /**
     * 构造方法
     * 
     * @param context 上下文
     */
    public ResultDetailItemArrayView(Context context, DetailItemInfo detailItemInfo) {
        super(context);
        // The context must be an Activity; caller supplies resources for addLine.
        caller = (Activity) context;
        // 创建控件
        init(context, detailItemInfo);
    }

    /**
     * 设置监听
     * 
     * @param esClickListener
     */
    public void setEsClickListener(ESView.ESClickListener esClickListener) {
        clickListener = esClickListener;
    }

    /**
     * 实始化控件
     */
    private void init(Context context, DetailItemInfo detailItemInfo) {
        // 内边距
        int paddingPax = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
        this.setPadding(paddingPax, paddingPax, paddingPax, paddingPax);

        // 设置横向线性
        setOrientation(HORIZONTAL);
        // getAction reads the item back from this tag.
        setTag(detailItemInfo);

        boolean needClickable = false;
        String action = detailItemInfo.getAction();
        // A null or empty action adds no listener and no arrow, so the row cannot be clicked.
        if (null != action && !"".equals(action)) {
            needClickable = true;
            setOnClickListener(this);
        }

        // 布局参数
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0.78f);
        LinearLayout.LayoutParams paramLy = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0.22f);

        // 内容项纵向排列
        LinearLayout itemArrayLay = new LinearLayout(context);
        itemArrayLay.setOrientation(LinearLayout.VERTICAL);

        // 第一个控件
        View view = createControl(detailItemInfo.getTitle(), "", "true");
        // The title box gets an empty value.
        addView(view, param);

        // 存放的内容利用VALUE放置
        List<String> strList = (List<String>) detailItemInfo.getParam();
        for (String text : strList) {
            // Value-only boxes with no title, passed "true" for isArray.
            view = createControl(null, text, "true");
            itemArrayLay.addView(view);
        }

        if (!needClickable) {
            addView(itemArrayLay, paramLy);
        } else {
            RelativeLayout contentLayout = new RelativeLayout(context);
            addView(contentLayout, paramLy);

            ImageView imageArrow = new ImageView(context);
            // A fixed id of 1 is enough because LEFT_OF is resolved only among the children of
            // contentLayout.
            imageArrow.setId(1);
            imageArrow.setImageResource(R.drawable.arrow_my);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            contentLayout.addView(imageArrow, params);

            RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            paramsRel.addRule(RelativeLayout.LEFT_OF, imageArrow.getId());
            paramsRel.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            contentLayout.addView(itemArrayLay, paramsRel);
        }
    }

    public String getAction() {
        DetailItemInfo detailItemInfo = (DetailItemInfo) this.getTag();
        return detailItemInfo != null ? detailItemInfo.getAction() : "";
    }

    /**
     * 生成控件
     */
    private View createControl(String title, String value, String isArray) {
        return new ESTextViewBox(getContext(), title, value, isArray);
    }

    /**
     * 添加分隔线
     */
    private void addLine() {
        // Builds a full-width divider one pixel high in the deliver_list colour.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

        ImageView view = new ImageView(caller);
        view.setBackgroundColor(caller.getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));
        addView(view, lp);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while clickEnabled is false, that is, for 200 ms after a handled
        // click; the listener gets position -1 and a null argument.
        if (clickListener != null && clickEnabled) {
            clickEnabled = false;
            clickListener.onEsClick(this, -1, null);
            enableClickLater();
        }
    }

    private void enableClickLater() {
        // A Handler made this way uses the current thread's Looper, which for a click callback is
        // the UI thread.
        new Handler().postDelayed(runnable, 200);
    }

}
