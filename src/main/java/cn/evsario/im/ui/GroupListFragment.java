package cn.evsario.im.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.evsario.im.R;
import cn.evsario.im.storage.AbstractSQLManager;
import cn.evsario.im.storage.GroupSqlManager;

/**
 * 我的群组列表（本地群组表）
 */
public class GroupListFragment extends Fragment {

    private Cursor mCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_group_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.im_group_list);
        listView.setEmptyView(view.findViewById(R.id.im_group_list_empty));
        if (AbstractSQLManager.isInitialBefore()) {
            mCursor = GroupSqlManager.getGroupCursor();
            listView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    mCursor, new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
