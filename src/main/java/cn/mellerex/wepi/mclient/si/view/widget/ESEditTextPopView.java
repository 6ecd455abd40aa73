/*
 * Shows a dropdown list of past input values under an edit field, with one shared instance per
 * SiMainActivity. getInstance returns the cached instance, or makes a new one when a different
 * activity asks. show then builds a PopupWindow holding a ListView whose rows are made by
 * createItemView and filled by MyAdapter. Each show for a different field replaces both the popup
 * and the stored field, and tapping a row dismisses the popup.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框历史值提示
 * @file ESEditTextPopView.java
 */
public class ESEditTextPopView {
    //静态单例对象
    private static ESEditTextPopView editTextPopView = null;

    /**
     * The popup currently built; null until the first call to show.
     */
    private PopupWindow popView = null;

    /**
     * The field the current popup belongs to; show compares against it to decide whether to
     * reopen.
     */
    private EditText editText;


    /**
     * Holds the row's text view so getView can reuse a recycled row without searching its
     * children.
     */
    class ViewHolder{
        private TextView textView;
    }
    private SiMainActivity caller;

    private ESEditTextPopView(Activity activity) {
        // The cast throws ClassCastException unless the caller is a SiMainActivity.
        caller = (SiMainActivity) activity;
    }

    /**
     * 静态单例
     * @param activity
     * @return ESEditTextPopView
     */
    public static synchronized ESEditTextPopView getInstance(Activity activity) {
        // A different activity gets a fresh instance, so the popup is built with the asking
        // activity as its context.
        if (editTextPopView == null || editTextPopView.caller != activity) {
            editTextPopView = new ESEditTextPopView(activity);
        }
        return editTextPopView;
    }

    /**
     * 显示
     * @param anchorView
     * @param editText
     * @param data
     */
    public void show(View anchorView,EditText editText,String[] data){
        // The popup and its list are rebuilt for the field and data given, unless the popup is
        // already showing for the same field.
        if(popView == null) {
            this.editText = editText;
            initPopView(editText,data);
        }else {
            // If the same field asks while the popup is still open, show returns early and the
            // list is not rebuilt. Otherwise the old popup is dismissed before a new one replaces
            // it.
            if(this.editText.hashCode() == editText.hashCode() && popView.isShowing()){
                return;
            }
            popView.dismiss();
            this.editText = editText;
            initPopView(editText,data);
        }
        // Moves the popup down by half the height difference between anchor and field. With an
        // anchor of 100 px and a field of 60 px the offset is 20, which puts the popup at the
        // anchor's bottom edge when the field is centred in it.
        int delHeight = (anchorView.getHeight() - editText.getHeight())/2;
        popView.showAsDropDown(editText,0, delHeight);
    }

    //控件
    private void initPopView(View anchorView,String[] data){
        // data must be non-null; an empty array gives a popup with an empty list.
        List<String> list = new ArrayList<String>();
        for(String s : data){
            list.add(s);
        }
        MyAdapter dropDownAdapter = new MyAdapter(caller, list);
        ListView listView = new ListView(caller);
        listView.setAdapter(dropDownAdapter);
        // The popup takes the field's current width, so it matches the field only once the field
        // has been laid out; the last argument makes it focusable.
        popView = new PopupWindow(listView,anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(caller.getResources().getDrawable(R.drawable.bg_my_list));
    }


    class MyAdapter extends BaseAdapter{
        private Context context;
        private List<String> dataList;

        public MyAdapter(Context context, List<String> dataList) {
            super();
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are created once and then reused: a new view stores its holder as its tag, and
            // a recycled view reads the holder back.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = createItemView(context, holder);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(dataList.get(position));
            // Choosing a row only closes the popup; the listener is set again each time a row is
            // bound.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popView.dismiss();
                }
            });

            return convertView;
        }
    }
    /**
     * 创建一个Item模板的视图
     * @param context android.content.Context
     * @return android.view.View
     */
    private View createItemView(Context context,ViewHolder holder) {
        /**
         * 定义模板容器
         */
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding
        int  padding = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_2);
        itemLayout.setPadding(padding, padding, padding, padding);

        // The size is read in pixels and converted to sp, since setTextSize takes sp by default.
        int fontsize = DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context);

        // MaxLines
        ESTextView textView = new ESTextView(context);
        textView.setTextSize(fontsize);
        // Each value stays on one line and ends in an ellipsis when it is too long to fit.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        itemLayout.addView(textView);
        holder.textView = textView;

        return itemLayout;
    }
}
