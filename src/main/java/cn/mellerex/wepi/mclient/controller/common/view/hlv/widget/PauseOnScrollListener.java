/*
 * Connects a horizontal list's scroll states to a BitmapUtils loader. It pauses the loader's tasks
 * during a drag or a fling, as the two flags allow, and resumes them once scrolling stops; only
 * state changes matter, and the visible range is ignored.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.widget;

import com.lidroid.xutils.BitmapUtils;

/**
 * 横向列表滚动时暂停图片加载，停下后恢复
 */
public class PauseOnScrollListener implements AbsHListView.OnScrollListener {

    private final BitmapUtils bitmapUtils;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    /**
     * @param pauseOnScroll 拖动时是否暂停
     * @param pauseOnFling  惯性滑动时是否暂停
     */
    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        this.bitmapUtils = bitmapUtils;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            // Idle always resumes, whatever the flags. With (true, false), a drag that turns into
            // a fling pauses at the drag, does nothing at the fling and resumes only here.
            bitmapUtils.resumeTasks();
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            if (pauseOnScroll) {
                bitmapUtils.pauseTasks();
            }
            break;
        case SCROLL_STATE_FLING:
            if (pauseOnFling) {
                bitmapUtils.pauseTasks();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
