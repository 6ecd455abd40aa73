/*
 * Displays one subtask row: onFinishInflate looks up four child TextViews once the layout has been
 * inflated, and bind then fills them from a SubTask. bind therefore works only on an instance
 * inflated from a layout that contains those ids.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;

public class NewSubTaskItem extends RelativeLayout {

    public NewSubTaskItem(Context context) {
        super(context);
    }

    public NewSubTaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewSubTaskItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView mTitleView;
    private TextView mIsMyTaskView;
    private TextView mEndtimeView;
    private TextView mUserNameView;

    /**
     * Fills the row from item; context and position are not read. The "my task" badge uses GONE
     * rather than INVISIBLE, so it takes no space when the subtask is not the user's. endTime is
     * formatted with a deadline-prefixed month, day and hour:minute pattern.
     */
    public void bind(Context context, NewTaskDetailsModel.SubTask item, int position) {
        mTitleView.setText(item.title);
        mIsMyTaskView.setVisibility(item.isMyTask() ? View.VISIBLE : View.GONE);
        mEndtimeView.setText(DateUtils.formatDate(item.endTime, "截止: M月d日 HH:mm"));
        mUserNameView.setText(item.fromUserName);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.task_title);
        mIsMyTaskView = (TextView) findViewById(R.id.newtask_is_my_task);
        mEndtimeView = (TextView) findViewById(R.id.newtask_endtime);
        mUserNameView = (TextView) findViewById(R.id.newtask_from_user_name);
    }
}
