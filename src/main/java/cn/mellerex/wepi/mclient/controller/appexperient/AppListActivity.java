/*
 * Sets up the app list screen: initView inflates the list layout, then sets the action-bar title
 * and right button. The logic-service and item-click hooks have empty bodies.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

/**
 * 应用列表页面
 */
public class AppListActivity extends LoginBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView; // 列表
    private AppListAdapter mAdapter; // 列表适配器

    @Override
    public int[] getMessageTypes() {
        // No message types are declared here; handleMessage simply forwards every response to the
        // superclass.
        return null;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_applist);

        initTitle(); // 初始化标题
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        setActionBarTitle(R.string.lable_applist_title);
        setRightBtn(0, null, true);
    }

    @Override
    public void initLogicService() {

    }

    @Override
    public void handleMessage(int msgType, Response response) {
        super.handleMessage(msgType, response);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
