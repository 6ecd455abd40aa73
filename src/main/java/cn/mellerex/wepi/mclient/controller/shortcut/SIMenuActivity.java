/*
 * Shows a two-pane screen for adding shortcuts: a menu of service apps read from the local
 * database for the logged-in user, headed by a synthetic recommended entry, and a grid of the
 * chosen app's sub-entries fetched by a remote request. Picking a menu row reuses a list cached in
 * the map by app number, or else shows a progress dialog and sends a request. The response
 * callback dismisses the dialog and either fills the grid or shows the error layout. The public
 * position field holds the highlighted row; the menu adapter reads it for colouring, and the grid
 * listener sends it as the request action.
 */
package cn.mellerex.wepi.mclient.controller.shortcut;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ShortcutRequestModel;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SIMenuActivity extends BaseActivity implements View.OnClickListener {
    private GridView mGridView;
    private ShortcutAddGridViewAdapter vAdapter;
    private String useId;
    /**
     * Cache of sub-app lists keyed by app number; a menu click checks it before sending any
     * request.
     */
    private HashMap<String, ArrayList<SubSiApp>> map;
    private ListView menuListView;
    /**
     * Index of the highlighted menu row, starting at 0 for the recommended entry; it is changed
     * through MenuItemAdapter.setPosition.
     */
    public int position = 0;
    private MenuItemAdapter menuAdapter;
    private LinearLayout errorLlyt;
    private LinearLayout notSiDataLlyt;
    private RelativeLayout rl_enter_app;

    @Override
    public void initView() {
        setContentView(R.layout.menu_main);
        initUI();
        initTitle();
        initLIstener();
        initData();
    }

    private void initUI() {
        rl_enter_app = (RelativeLayout) findViewById(R.id.rl_enter_app);
        errorLlyt = (LinearLayout) findViewById(R.id.layout_error);
        notSiDataLlyt = (LinearLayout) findViewById(R.id.layout_not_si);
        mGridView = (GridView) findViewById(R.id.myGridView);
        menuListView = (ListView) findViewById(R.id.menuListView);
    }

    private void initLIstener() {
        rl_enter_app.setOnClickListener(this);
    }

    private void initData() {
        map = new HashMap<>();

        useId = getSp().getString(SPConfig.LOG_USER_ID, "");
        DatabaseOperationsSI db = new DatabaseOperationsSI();

        // A null result is caught by the check below; with no apps, only the empty-state layout is
        // shown and no adapter or request is set up.
        ArrayList<SiApp> siList = (ArrayList<SiApp>) db.selectSiApp(useId);
        if (StringUtils.isNull(siList) || siList.isEmpty()) {
            notSiDataLlyt.setVisibility(View.VISIBLE);
        } else {

            notSiDataLlyt.setVisibility(View.GONE);

            SiApp app = getDefault();

            // Example: stored apps A and B give a menu of [recommended, A, B], so index 0 is
            // always the synthetic entry, which matches the initial request with action 0 below.
            ArrayList<SiApp> dataSouce = new ArrayList<SiApp>();
            dataSouce.add(app);

            for (SiApp siApp : siList) {
                dataSouce.add(siApp);
            }
            // Clearing the database list leaves the menu intact, since dataSouce already holds its
            // own references to the same SiApp objects.
            siList.clear();

            menuAdapter = new MenuItemAdapter(dataSouce);

            // After an add or delete in the grid, the list for that sub-app's app number is
            // requested again, with the highlighted row as action, so the grid shows the new
            // statuses.
            vAdapter = new ShortcutAddGridViewAdapter(SIMenuActivity.this, new ShortcutAddGridViewAdapter.ItemOnClickListener() {
                        @Override
                        public void itemClick(String appNo) {
                            getShotcutList(appNo, getSp().getString(SPConfig.LOG_USER_ID, ""), position);
                        }
                    }
            );
            menuListView.setAdapter(menuAdapter);
            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SiApp app = menuAdapter.getItem(position);
                    String appNo = app.getAppNo();
                    // A cached list is shown at once with no dialog; otherwise the dialog stays up
                    // until the response callback dismisses it.
                    if (!StringUtils.isNull(map.get(appNo))) {
                        vAdapter.setDataSource(map.get(appNo));
                        showGridView();
                    } else {
                        SimpleProgressDialog.show(SIMenuActivity.this);
                        getShotcutList(app.getAppNo(), getSp().getString(SPConfig.LOG_USER_ID, ""), position);
                    }
                    // The highlight moves in both branches, before any response has arrived.
                    menuAdapter.setPosition(position);
                }
            });
            SimpleProgressDialog.show(SIMenuActivity.this);
            getShotcutList(app.getAppNo(), useId, 0);
        }
    }


    private void showErrorView() {
        errorLlyt.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
    }

    private void showGridView() {
        errorLlyt.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the first menu entry with app number "all" and the localized recommendation label; it
     * does not come from the database.
     */
    public SiApp getDefault() {
        SiApp app = new SiApp();
        app.setAppNo("all");
        app.setAppName(getString(R.string.shortcut_recommend));
        return app;
    }

    private void initTitle() {
        setActionBarTitle(R.string.shortcut_si_menu_add_title);
        setRightBtn(0, null, true);
    }

    /**
     * @param appNo  当前Item的appNo
     * @param userId userId
     * @param action action
     */
    private void getShotcutList(String appNo, String userId, int action) {
        // The app number, user id and action travel to the service inside one
        // ShortcutRequestModel.
        Request request = new Request();
        request.setServiceCode(440001);
        ShortcutRequestModel requestModel = new ShortcutRequestModel();
        requestModel.setAppNo(appNo);
        requestModel.setUserId(userId);
        requestModel.setAction(action);
        request.putParam(requestModel);
        // Kept as a final local so the callback can compare it with the cache keys.
        final String appOrderNo = appNo;
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                // Dismissed ahead of every branch, so the dialog closes on success, on a null
                // response and on an empty result alike.
                SimpleProgressDialog.dismiss();

                Response res = (Response) result;
                // A null response and a null result list both lead to the error layout; only a
                // non-null list reaches the grid.
                if (StringUtils.isNull(res)) {
                    showErrorView();
                } else if (!StringUtils.isNull(res.getResultList())) {
                    ArrayList<SubSiApp> list = new ArrayList<SubSiApp>();

                    // If the result is not an ArrayList the cast throws, the exception is printed,
                    // and the empty list created above is shown.
                    try {
                        list = (ArrayList<SubSiApp>) res.getResultList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An entry is replaced only when an existing key equals appOrderNo ignoring
                    // case; this loop adds no new key.
                    for (String key : map.keySet()) {
                        if (key.equalsIgnoreCase(appOrderNo)) {
                            map.put(appOrderNo, list);
                        }
                    }

                    // The grid gets its adapter on the first successful response, and keeps it for
                    // later ones.
                    if (StringUtils.isNull(mGridView.getAdapter())) {
                        mGridView.setAdapter(vAdapter);
                    }
                    vAdapter.setDataSource(list);
                    showGridView();
                } else {
                    showErrorView();
                }
            }

            @Override
            public Object doInBackground(Object... params) {
                // Sends the request passed as the first parameter through requestMessage and
                // returns its result for onPostExecute.
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onError(Exception result) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAll();
    }

    /**
     * Clears and drops the cache and asks the grid adapter to stop image loading.
     */
    private void clearAll() {
        if (map != null) {
            map.clear();
            map = null;
        }
        if (vAdapter != null) {
            vAdapter.stopBitmapLoader();
        }

        if (menuAdapter != null) {
            menuAdapter = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_enter_app: {
                Intent intent = new Intent(this, AppListActivity.class);
                startActivity(intent);
            }
            break;
        }

    }

    /**
     * Menu adapter over the combined app list; it stores no selection itself and highlights the
     * row matching the activity's position field.
     */
    public class MenuItemAdapter extends BaseAdapter {
        private ArrayList<SiApp> list;

        private MenuItemAdapter(ArrayList<SiApp> list) {
            this.list = list;
        }

        /**
         * Saves the selected row in the activity and redraws every row, so the old highlight is
         * cleared.
         */
        public void setPosition(int position) {
            SIMenuActivity.this.position = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            TextView tv = (TextView) LayoutInflater.from(SIMenuActivity.this).inflate(R.layout.activity_si_menu_items, null);
            tv.setText(list.get(position).getAppName());

            // Example: with position 2 selected, row 2 gets green text and the pressed background,
            // and the others get gray text and the default background.
            if (position == SIMenuActivity.this.position) {
                tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
                tv.setBackgroundResource(R.drawable.tab_shortcut_pressed);
            } else {
                tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
                tv.setBackgroundResource(R.drawable.tab_shortcut_default);
            }

            return tv;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public SiApp getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position alone.
            return 0;
        }
    }
}
