/*
 * Adapts SMS records to list rows: newView inflates conversation_list_item, and bindView hands
 * each ConversationListItem its item together with one shared disk-backed image loader and
 * properties read once from the raw data resource. When the list recycles a row,
 * onMovedToScrapHeap unbinds it, so a late avatar result for that row is ignored.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ConversationListAdapter  extends BaseListAdapter 
            implements AbsListView.RecyclerListener {

    private final LayoutInflater mFactory;
    private final ImageThreadLoader imageLoader;
    private Properties properties;
    public ConversationListAdapter(Context context) {
        super(context);
        imageLoader = ImageThreadLoader.getOnDiskInstance(context);
        mFactory = LayoutInflater.from(context);
        this.properties = new Properties();
        try {
        	// If reading the raw resource throws, the exception is printed and the adapter is
        	// still built, with properties empty or partly loaded.
        	InputStream in = new BufferedInputStream(mContext.getResources().openRawResource(R.raw.data));
			properties.load(in);
			 in.close();
        } catch (Exception e) {
			e.printStackTrace();
		}
       
    }

    public View newView(Context context, int position, ViewGroup parent) {
    	
            View view = mFactory.inflate(R.layout.conversation_list_item,
                    parent, false);
            return view;
    }

    public void bindView(View view, Context context, int position) {
        // Rows that are not ConversationListItem are left unbound.
        if (view instanceof ConversationListItem) {
            ConversationListItem headerView = (ConversationListItem) view;
            headerView.bind(context, getItem(position), properties,imageLoader);
        }
    }

    public void onMovedToScrapHeap(View view) {
            // The cast relies on every recycled row being a ConversationListItem, as newView
            // inflates.
            ConversationListItem headerView = (ConversationListItem) view;
            headerView.unbind();
    }

}
