/*
 * Supplies survey rows to a list. newView inflates the survey item layout, and bindView hands the
 * SurveyModel at a position to that item. Rows the list recycles are told to unbind. getEntity
 * maps one-based click positions back to the backing list.
 */
package cn.mellerex.wepi.mclient.controller.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;

/**
 * 类名：SurveyAdapter <br>
 * 功能：调查列表的适配器 <br>
 */
public class SurveyAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {

    private final LayoutInflater mFactory;

    /**
     * SurveyAdapter的构造函数
     *
     * @param context 上下文
     */
    public SurveyAdapter(Context context) {
        super(context);
        this.mFactory = LayoutInflater.from(context);
    }

    /* *
     * overridden super class
     */
    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // Inflated without a parent. bindView fills the view only if this layout's root is a
        // SurveyListItem.
        View view = mFactory.inflate(R.layout.item_survey, null);
        return view;
    }

    /* *
     * overridden super class
     */
    @Override
    public void bindView(View view, Context context, int position) {
        // Views of any other type are left as they are.
        if (view instanceof SurveyListItem) {
            SurveyListItem headerView = (SurveyListItem) view;
            headerView.bind(context, (SurveyModel) getItem(position), position);
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Called when the list recycles a row. The cast assumes every row came from newView.
        SurveyListItem headerView = (SurveyListItem) view;
        headerView.unbind();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position while data is valid and present, so it changes when items
        // move. Otherwise the id is -1.
        return mDataValid && mData != null ? position : -1;
    }

    public SurveyModel getEntity(int position) {
        SurveyModel entity = null;

        // Positions count from one here, so position 1 returns element 0. A position past the list
        // size, or a null entry, gives null.
        if (mData.size() >= position && mData.get(position - 1) != null) {
            entity = (SurveyModel) mData.get(position - 1);
        }

        return entity;
    }
}
