/*
 * Lists a task's subtasks with pull-to-refresh and load-more switched off. Task data is read from
 * the fragment arguments, or from the saved state when there are none, and fills the adapter once
 * when the view is created. Tapping a row posts a ShownMessageEvent on the default EventBus.
 * Further taps are then ignored until updateView or setIsShownMessage(false) clears the flag.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.dao.greendao.NewTask;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import de.greenrobot.event.EventBus;

public class SubTaskFragment extends BaseFragment {


    XListView mSubTaskList;

    private SubTaskListAdapter mListAdapter;

    private NewTask mTaskData;
    private NewTaskDetailsModel mTaskModel;
    private boolean isShownMessage = false;//用于判断是否有说明文字显示，如果有 则点击列表阻止任何操作

    private static final String TAG = "SubTaskFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence and savedInstanceState is only a fallback. If both are null,
        // the task fields stay null and the list stays empty.
        Bundle arguments;
        if (getArguments() != null) {
            arguments = getArguments();
        } else {
            arguments = savedInstanceState;
        }

        if (arguments != null) {
            mTaskData = (NewTask) arguments.getSerializable("taskData");
            mTaskModel = (NewTaskDetailsModel) arguments.getSerializable("taskModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subtask_list, container, false);
        initListAction(view);
        return view;
    }

    private void initListAction(View containerView) {
        mListAdapter = new SubTaskListAdapter(getActivity());
        mSubTaskList = (XListView) containerView.findViewById(R.id.task_subtask_list);
        // The listener below only stops the refresh and load-more indicators and loads nothing.
        mSubTaskList.setPullLoadEnable(false);
        mSubTaskList.setPullRefreshEnable(false);
        mSubTaskList.setHideFooter(true);
        mSubTaskList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mSubTaskList.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                mSubTaskList.stopLoadMore();
            }

            @Override
            public void onScroll() {

            }
        });

        mSubTaskList.setAdapter(mListAdapter);

        mSubTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isShownMessage) {
                    NewTaskDetailsModel.SubTask subTask = (NewTaskDetailsModel.SubTask) parent.getItemAtPosition(position);
                    // The subtask's own id goes into the event's taskId field, together with
                    // whether the subtask is the user's task.
                    ShownMessageEvent event = new ShownMessageEvent(subTask.id);
                    event.isMyTask = subTask.isMyTask();
                    EventBus.getDefault().post(event);
                    isShownMessage = true;
                }
            }
        });

        // The list is populated only when a model came in through the arguments; updateView does
        // not reload the data.
        if (mTaskModel != null) {
            mListAdapter.changeDataSource(mTaskModel.subTasks);
            mListAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Rows are inflated from item_subtask with no parent. Its root must be a NewSubTaskItem
     * because bindView casts to it, and every adapter item must be a SubTask.
     */
    public class SubTaskListAdapter extends BaseListAdapter {

        public SubTaskListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            return View.inflate(context, R.layout.item_subtask, null);
        }

        @Override
        public void bindView(View view, Context context, int position) {
            NewSubTaskItem subTaskView = (NewSubTaskItem) view;
            subTaskView.bind(context, (NewTaskDetailsModel.SubTask) getItem(position), position);
        }
    }

    /**
     * Only clears the shown-message flag so rows become tappable again; the event argument is not
     * read.
     */
    public void updateView(TaskDetailsChangedEvent taskData) {
        Log.d(TAG, "更新视图数据");
        setIsShownMessage(false);
    }

    public boolean isShownMessage() {
        return isShownMessage;
    }

    public void setIsShownMessage(boolean isShownMessage) {
        this.isShownMessage = isShownMessage;
    }
}
