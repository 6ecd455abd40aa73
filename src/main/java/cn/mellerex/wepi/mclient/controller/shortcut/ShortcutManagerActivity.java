/*
 * Shows the current user's shortcuts in a list and lets the user open, remove or add them. On
 * every resume, initView rebuilds the layout and starts LoadDataSoucreTask. That task reads the
 * saved shortcuts for the user id kept in shared preferences, puts the memo entry from getInitData
 * in front, and hands the combined list to addView on the UI thread. addView binds the adapter and
 * wires its delete and click callbacks: deletions write to the database and reload the same query,
 * while clicks go through showActivity.
 */
package cn.mellerex.wepi.mclient.controller.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.my.SettingActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.MemoNewActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷方式列表
 */
public class ShortcutManagerActivity extends BaseActivity {
    private ListView mGridView;

    /**
     * Selects the only branch of LoadDataSoucreTask.doInBackground that loads anything; any other
     * code makes the task do nothing.
     */
    private final int ACTION_DATA = 3;

    private Context context;

    private Button addshortcut;

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume means a shortcut added in SIMenuActivity appears as soon as
        // the user comes back here.
        initView();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_shortcut_manager);
        initUI();
        initTitle();
        initData();
    }

    private void initUI() {
        addshortcut = (Button) findViewById(R.id.add_shortcut);
        mGridView = (ListView) findViewById(R.id.myGridView);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        setActionBarTitle(R.string.shortcut_si_menu_list_title);
        setRightBtn(0, null, true);
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Must be set before the task starts, because getInitData reads string resources through
        // context from the background thread.
        context = this;
        LoadDataSoucreTask task = new LoadDataSoucreTask(ACTION_DATA);
        task.execute();
        addshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加快捷方式
                Intent intent = new Intent(ShortcutManagerActivity.this,  SIMenuActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载获取数据
     */
    private class LoadDataSoucreTask extends AsyncTask {
        public int conntype;

        public LoadDataSoucreTask(int conntype) {
            this.conntype = conntype;
        }

        @Override
        protected Object doInBackground(Object... params) {
            switch (conntype) {
            case ACTION_DATA:
                List<SubSiApp> list = new ArrayList<SubSiApp>();
                // 从本地快捷方式表获取
                List<SubSiApp> listSI = new DatabaseOperationsSI().getAddFastShotcut(
                        ShortcutManagerActivity.this.getSp().getString(SPConfig.LOG_USER_ID, ""), "1");
                // The memo entry is added first, so it sits at position 0, ahead of the stored
                // shortcuts.
                list.addAll(getInitData());

                // When StringUtils.isNull rejects the query result, the list still holds the memo
                // entry.
                if (!StringUtils.isNull(listSI)) {
                    // 将本地设置数据和快捷方式表数据合并
                    list.addAll(listSI);
                }
                // The list goes out through publishProgress so that addView runs on the UI thread;
                // the task never reads the return value.
                publishProgress(list);
                break;
            default:
                break;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            addView((ArrayList<SubSiApp>) values[0]);
        }
    };

    /**
     * 加载 view to list
     * 
     * @param list
     */
    private void addView(ArrayList<SubSiApp> list) {

        // A separate copy lets the delete callback find the row at the clicked position and
        // replace its contents after each reload.
        final ArrayList<SubSiApp> subSiappList = new ArrayList<SubSiApp>();
        subSiappList.addAll(list);
        final ShortcutGridViewAdapter adapter = new ShortcutGridViewAdapter(context, list);
        mGridView.setAdapter(adapter);

        adapter.setCallBackDeleteIcon(new ShortcutGridViewAdapter.DeleteIconCallBack() {
            @Override
            public void deleteStatus(SubSiApp bean, int position) {
                String userId = ShortcutManagerActivity.this.getSp().getString(SPConfig.LOG_USER_ID, "");
                SubSiApp ssa = subSiappList.get(position);
                // Marks the row's id with status "0" for the current user.
                new DatabaseOperationsSI().updateSubSiAppStatuById(ssa.getId(), userId, "0");

                List<SubSiApp> newList = new ArrayList<SubSiApp>();
                List<SubSiApp> listSI = new DatabaseOperationsSI().getAddFastShotcut(
                        ShortcutManagerActivity.this.getSp().getString(SPConfig.LOG_USER_ID, ""), "1");
                // Rebuilds the list the same way the load task does, with the memo entry first and
                // then the refreshed query result, and pushes it into the adapter.
                newList.addAll(getInitData());
                newList.addAll(listSI);
                adapter.setList(newList);
                adapter.notifyDataSetChanged();
                // Keeps the position lookup in step with what the adapter now shows; without this,
                // a later delete would pick its row from the old order.
                subSiappList.clear();
                subSiappList.addAll(newList);
            }
        });

        adapter.setItemClickCallBack(new ShortcutGridViewAdapter.ItemClickCallBack() {
            @Override
            public void itemClick(SubSiApp faction) {
                showActivity(faction);
            }
        });
    }

    /**
     * 展示activity
     * 
     * @param bean
     */
    private void showActivity(SubSiApp bean) {
        // Clicks do nothing while the app-wide isShowDelete flag is set.
        if (!WepiApp.getInstance().isShowDelete) {
            WepiApp.getInstance().isShowDelete = false;
            // An entry without an action cannot be launched, so the user gets a toast instead.
            if (StringUtils.isNull(bean.getAction())) {
                WepiToastUtil.showLong(context, context.getString(R.string.notinfo));
                return;
            }

            // These three screens are opened directly by class name; for example, the memo entry
            // from getInitData carries MemoNewActivity's name and lands here.
            if (bean.getAction().equals(SIMenuActivity.class.getName()) || bean.getAction()
                    .equals(MemoNewActivity.class.getName()) || bean.getAction()
                    .equals(SettingActivity.class.getName())) {
                try {
                    Intent intent = new Intent(context, Class.forName(bean.getAction()));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else {

                // Any other action is handed to SiMainActivity, which receives the shortcut flag,
                // the app number and the action string as extras.
                Intent intent = new Intent(context, SiMainActivity.class);
                intent.putExtra("IS_SIMAIN_SHORTCUT_ENTRY", true);
                intent.putExtra("SIMAIN_APPID", bean.getAppNo());
                intent.putExtra("SIMAIN_ACTION", bean.getAction());
                startActivity(intent);
            }

        }
    }

    /**
     * 本地设置数据
     * 
     * @return
     */
    private ArrayList<SubSiApp> getInitData() {
        // Returns a fresh list on each call, holding one entry whose action is MemoNewActivity and
        // whose name comes from string resources.
        ArrayList<SubSiApp> list = new ArrayList<SubSiApp>();
        SubSiApp bf = new SubSiApp();
        bf.setAction(MemoNewActivity.class.getName());
        bf.setName(context.getString(R.string.lable_title_memonew));
        list.add(bf);

        return list;
    }
}
