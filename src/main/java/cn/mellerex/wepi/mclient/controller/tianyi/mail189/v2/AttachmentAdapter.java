/*
 * Supplies the rows of an attachment list. newView inflates the attachment row layout, and
 * bindView hands an AttachmentItem row the attachment at its position together with the task list
 * given to the constructor, so all bound rows record their download tasks in that one shared list.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import android.os.AsyncTask;

import java.util.List;

public class AttachmentAdapter extends BaseListAdapter {

    private final LayoutInflater mFactory;
    private List<AsyncTask> taskList = null;

    public AttachmentAdapter(Context context, List<AsyncTask> taskList) {
        super(context);
        this.taskList = taskList;
        mFactory = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {

        View view = mFactory.inflate(R.layout.activity_mail_v2_detail_attachment, null);
        return view;
    }

    @Override
    public void bindView(View view, Context context, int position) {

        // Rows whose root view is not an AttachmentItem are left unbound; the cast assumes the
        // items behind getItem are Attachment objects.
        if (view instanceof AttachmentItem) {
            AttachmentItem item = (AttachmentItem) view;
            item.bind(context, (Attachment) getItem(position), position, getCount(), taskList);
        }
    }
}
