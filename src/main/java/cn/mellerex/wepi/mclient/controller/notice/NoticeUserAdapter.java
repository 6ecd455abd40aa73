/*
 * Builds notice rows: each is inflated from adapter_notice_user and filled by
 * NoticeUserListItem.bind with its EntNoticeModel, the click listener from the constructor, and
 * the userId, manager flag and company id fixed at construction.
 */
package cn.mellerex.wepi.mclient.controller.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;

/**
 * 通知列表的适配器
 */
public class NoticeUserAdapter extends BaseListAdapter {

    private Context context;
    
    private NoticeUserListItem.NoticeItemOnClickListener listener;
    private String userId;
    private String isCompanyManager;
    private String companyId;
    
    private final LayoutInflater mFactory;

    public NoticeUserAdapter(Context context, NoticeUserListItem.NoticeItemOnClickListener listener,
    		String userId, String isCompanyManager, String companyId) {
        super(context);
        this.context = context;

        this.listener = listener;
        this.userId = userId;
        this.isCompanyManager = isCompanyManager;
        this.companyId = companyId;

        mFactory = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // Inflated with no parent, so the layout root must itself be a NoticeUserListItem.
        return mFactory.inflate(R.layout.adapter_notice_user, null);
    }

    @Override
    public void bindView(View view, Context context, int position) {
        // The cast fails if the layout root is not a NoticeUserListItem.
        NoticeUserListItem listItem = (NoticeUserListItem) view;
        // The stored constructor context is passed, not the context argument.
        listItem.bind(this.context, position, (EntNoticeModel)getItem(position), listener, userId, isCompanyManager, companyId);
    }
}
