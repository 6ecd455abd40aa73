/*
 * Adapts TogetherReplyModel items to rows inflated from item_together_reply, binds each one
 * through TogetherReplyListItem, and unbinds it when the list moves it to the scrap heap.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.TogetherReplyModel;

public class TogetherReplyAdapter extends BaseListAdapter implements AbsListView.RecyclerListener
{
    private final LayoutInflater mFactory;
    public TogetherReplyAdapter(Context context)
    {
        super(context);
        mFactory = LayoutInflater.from(context);
    }
    @Override
    public View newView(Context context, int position, ViewGroup parent)
    {
        // Inflated with no parent, so the layout_ attributes on the layout's root element are not
        // applied.
        return mFactory.inflate(R.layout.item_together_reply, null);
    }
    @Override
    public void bindView(View view, Context context, int position)
    {
        // Binds only when the inflated root is a TogetherReplyListItem; any other view is left
        // untouched.
        if (view instanceof TogetherReplyListItem)
        {
            TogetherReplyListItem headerView = (TogetherReplyListItem)view;
            headerView.bind(context, (TogetherReplyModel)getItem(position), position);
        }
    }
    @Override
    public void onMovedToScrapHeap(View view)
    {
        // This cast has no instanceof check, so every view passed here must be a
        // TogetherReplyListItem.
        TogetherReplyListItem headerView = (TogetherReplyListItem)view;
        headerView.unbind();
    }
}
