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

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroup;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.List;

/**
 * 我的群组列表：先显示本地群组表，再向IM服务端查询自己的群组，成功后更新本地表并刷新（失败时保留本地的）
 */
public class GroupListFragment extends Fragment {

    private ListView mListView;
    private Cursor mCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_group_list_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.im_group_list);
        mListView.setEmptyView(view.findViewById(R.id.im_group_list_empty));
        showGroups();
        ECGroupManager groupManager = SDKCoreHelper.getECGroupManager();
        if (groupManager != null) {
            groupManager.queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
                @Override
                public void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups) {
                    if (error.errorCode == 200 && groups != null) {
                        GroupSqlManager.replaceGroups(groups);
                        if (mListView != null) {
                            showGroups();
                        }
                    }
                }
            });
        }
        return view;
    }

    private void showGroups() {
        if (!AbstractSQLManager.isInitialBefore()) {
            return;
        }
        closeCursor();
        mCursor = GroupSqlManager.getGroupCursor();
        mListView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                mCursor, new String[]{"name"}, new int[]{android.R.id.text1}, 0));
    }

    private void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
        closeCursor();
    }
}
