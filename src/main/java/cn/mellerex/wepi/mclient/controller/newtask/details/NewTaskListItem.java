/*
 * Renders one reply message in a task's detail timeline. onFinishInflate caches the child views
 * and fills msgViews so that a message's contentType is the index of the view to show. bind shows
 * only that view and fills it as text or as an image. Plain text gets a long-press copy popup, and
 * a photo opens a full-screen viewer when tapped. Text highlighting is tracked in a view tag and
 * undone when the copy popup is dismissed, and on the first layout pass the header column is
 * stretched to the row's measured height.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.CircleImageView;
import cn.mellerex.wepi.mclient.controller.common.view.PhotoViewerActivity;
import cn.mellerex.wepi.mclient.controller.common.view.popup.OnPopUpActionCallback;
import cn.mellerex.wepi.mclient.controller.common.view.popup.PopUpActionView;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.utils.ClipboardUtils;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class NewTaskListItem extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "NewTaskListItem";
    private TextView mStartMsgView;
    private TextView mTextMsgView;
    private ViewGroup mPhotoContainer;
    private ImageView mPhotoMsgView;
    private TextView mFinishMsg;
    private CircleImageView mCreatorHeaderView;
    private FrameLayout mHeaderContainerView;
    private TextView mCreatorNameView;
    private TextView mCreateTimeView;
    private boolean mIsLastItem;
    /**
     * Indexed by contentType: 0 text message, 1 finish notice, 2 photo container, 3 start message.
     */
    private View[] msgViews = new View[4];
    /**
     * Set after the first onLayout, so the header height is matched once per instance rather than
     * on every layout pass.
     */
    private boolean isAligned = false;
    /**
     * Built lazily on the first long press and reused afterwards; its copy click always reads from
     * the text view it was built with.
     */
    private PopUpActionView mCopyActionView;
    private RelativeLayout headerRlyt;
    //截止时间控件
    private LinearLayout newtaskDeadlineRow;

    public NewTaskListItem(Context context) {
        super(context);
    }

    public NewTaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {

    }

    //适配器item中的执行显示的元素
    public void bind(Context context, NewTaskDetailsModel.ReplyMsg msg, BitmapDisplayConfig bdc, boolean isLastItem) {

        mIsLastItem = isLastItem;
        // Also hides the other three message views, so a recycled row shows no leftover content
        // from the previous message.
        View view = shownMsgView(msg.contentType);

        //动态显示的内容不同
        if (view instanceof TextView) {

            final String shownContent;
            // contentType 1 (finish notice) shows a generated sentence, the user name followed by
            // "completed the task", instead of the stored content; other text types show content
            // unchanged.
            if (1 == msg.contentType) {
                shownContent = msg.userName + "已完成任务";
            } else {
                shownContent = msg.content;
            }
            ((TextView) view).setText(shownContent);
            // Installs the long-press handler only for contentType 0, so the finish and start
            // notices cannot be copied.
            showCopyPopupForTextMsg(msg, view);

        } else if (view instanceof FrameLayout) {
            //显示图片消息
            BitmapUtils bitmapUtils = XBitmapUtilsHolder.getInstance();
            // The bitmap goes to the container's first child, and msg.content is used as the image
            // URL both here and in the click handler.
            bitmapUtils.display(((FrameLayout) view).getChildAt(0), msg.content, bdc);

            // Kept in a final local so the listener opens the URL from this bind call; each bind
            // replaces the listener.
            final String imgURL = msg.content;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context ctx = getContext();
                    Intent startIntent = new Intent(getContext(), PhotoViewerActivity.class);
                    startIntent.putExtra("PHOTO_URL", imgURL);
                    // When the host is TaskDetailsActivity, its refresh is suspended before the
                    // photo viewer starts; other hosts just start the viewer.
                    if (ctx instanceof TaskDetailsActivity)
                        ((TaskDetailsActivity) ctx).suspendRefresh();
                    ctx.startActivity(startIntent);
                }
            });
        }

        // A message view carrying the endtime-line id hides the avatar, name and time; every other
        // view shows the full sender header.
        if (R.id.task_tv_endtime_line == view.getId()) {
            mCreatorNameView.setVisibility(View.GONE);
            mCreateTimeView.setVisibility(View.GONE);
            mHeaderContainerView.setVisibility(View.GONE);
        } else {
            mHeaderContainerView.setVisibility(View.VISIBLE);
            // An empty userLogo passes an empty string to the loader instead of building a
            // download URL, so the avatar display call still runs for this row.
            String s = StringUtils.isEmpty(msg.userLogo) ? "" : FileUtils.getWepiImageDownloadUrl(msg.userLogo);
            XBitmapUtilsHolder.getInstance().display(mCreatorHeaderView, s, bdc);
            mHeaderContainerView.invalidate();
            mCreatorNameView.setVisibility(View.VISIBLE);
            mCreateTimeView.setVisibility(View.VISIBLE);
            mCreatorNameView.setText(msg.userName);
            // The pattern has month, day and hour:minute but no year.
            mCreateTimeView.setText(DateUtils.formatDate(msg.createTime, "MM月dd日 HH:mm"));
        }
    }

    /**
     * The long press highlights the text and shows the copy popup anchored to it; returning true
     * consumes the press, so no click follows.
     */
    private void showCopyPopupForTextMsg(NewTaskDetailsModel.ReplyMsg msg, View view) {
        if (msg.contentType == 0) { //如果是文本消息就允许长按复制并弹出复制按钮
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passing true makes this a toggle: a long press on text that is already
                    // highlighted clears the highlight before the popup shows again.
                    TextView view = toggleSelectState((TextView) v, true);
                    if (mCopyActionView == null) {
                        mCopyActionView = buildPopUpCopyView(view);
                    }
                    mCopyActionView.show(view);
                    return true;
                }
            });
        }
    }

    @NonNull
    private TextView toggleSelectState(TextView view, boolean allowSelected) {
        if (view == null) {
            Log.w(TAG, "选择状态翻转视图为null");
        } else {
            // toString yields a plain String, so rebuilding the text from it drops any spans
            // applied earlier.
            String content = view.getText().toString();
            Object selFlag = view.getTag(R.id.textview_selected_flag);
            Log.d(TAG, "selFlag=" + selFlag);
            if (Integer.valueOf(1) != selFlag && allowSelected) {
                SpannableString spaStr = new SpannableString(content);
                spaStr.setSpan(new TextAppearanceSpan(getContext(), R.style.common_selected_text), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spaStr.setSpan(new BackgroundColorSpan(getResources().getColor(cn.mellerex.wepi.mclient.R.color.half_transparent)), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                view.setText(spaStr);
                view.setTag(R.id.textview_selected_flag, 1); //表示选中效果已经处理
            } else {
                view.setText(content);
                view.setTag(R.id.textview_selected_flag, 0); //表示选中效果已经恢复
            }
        }
        return view;
    }

    /**
     * The whole inflated popup layout acts as the copy button, and the shared callback clears the
     * highlight once the popup is dismissed.
     */
    private PopUpActionView buildPopUpCopyView(final TextView anchorView) {
        RelativeLayout customLayout = (RelativeLayout) inflate(getContext(), R.layout.popup_copy_layout, null);
        customLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString strips the highlight spans, so only the characters reach the clipboard.
                String content = anchorView.getText().toString();
                ClipboardUtils.setText2Clipboard(getContext(), content);
                if (mCopyActionView != null) {
                    mCopyActionView.dismiss();
                }
            }
        });
        PopUpActionView copyActionView = new PopUpActionView(getContext(), R.anim.abc_fade_in, customLayout, customLayout);
        copyActionView.setPopAtLeft(true);
        copyActionView.setCallback(callback);
        copyActionView.setPopAtLeft(true);
        return copyActionView;
    }

    /**
     * On dismiss, toggleSelectState runs with allowSelected false, which always restores plain
     * text on the text message view.
     */
    OnPopUpActionCallback callback = new OnPopUpActionCallback() {
        @Override
        public void onShown(View anchorView, View containerView) {

        }

        @Override
        public void onDismiss(View anchorView, View containerView) {
            toggleSelectState(mTextMsgView, false);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mStartMsgView = (TextView) findViewById(R.id.task_tv_start_msg);
        mTextMsgView = (TextView) findViewById(R.id.task_tv_text_msg);
        mPhotoContainer = (FrameLayout) findViewById(R.id.task_tv_photo_container);
        mPhotoMsgView = (ImageView) findViewById(R.id.task_tv_photo_msg);
        mFinishMsg = (TextView) findViewById(R.id.task_tv_finish_msg);
        // The order matters: each array index equals the contentType value that shownMsgView
        // matches against.
        msgViews[0] = mTextMsgView;
        msgViews[1] = mFinishMsg;
        msgViews[2] = mPhotoContainer;
        msgViews[3] = mStartMsgView;
        mCreatorHeaderView = (CircleImageView) findViewById(R.id.task_round_header);
        mCreateTimeView = (TextView) findViewById(R.id.task_tv_create_time);
        mCreatorNameView = (TextView) findViewById(R.id.task_tv_from_user_name);
        mHeaderContainerView = (FrameLayout) findViewById(R.id.newtask_header);
        headerRlyt = (RelativeLayout) findViewById(R.id.header_rlyt);
    }

    /**
     * Makes only the view whose index equals contentType visible and returns it. A contentType
     * outside 0 to 3 hides all four views and returns null.
     */
    private View shownMsgView(int contentType) {
        View view = null;
        for (int i = 0; i < msgViews.length; i++) {
            msgViews[i].setVisibility(i == contentType ? View.VISIBLE : View.GONE);
            if (i == contentType) {
                view = msgViews[i];
            }
        }

        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isAligned) {
            alignHeaderViewHeight();
            isAligned = true;
        }
    }

    /**
     * Sets the header container's height to the row's measured height. If the container has no
     * layout params yet, new RelativeLayout params are created using the dip_spacing_1 width.
     * requestLayout causes another pass, and isAligned keeps that pass from repeating the work.
     */
    private void alignHeaderViewHeight() {
        ViewGroup.LayoutParams hdLp = mHeaderContainerView.getLayoutParams();
        if (hdLp == null) {
            hdLp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip_spacing_1), getMeasuredHeight());
        } else {
            hdLp.height = getMeasuredHeight();
        }

        mHeaderContainerView.setLayoutParams(hdLp);
        mHeaderContainerView.requestLayout();
    }
}
