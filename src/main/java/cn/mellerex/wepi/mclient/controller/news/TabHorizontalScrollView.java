/*
 * Scrolls a horizontal strip of tabs so that a chosen tab sits centred, then marks it selected and
 * recolours its title. setTabWidget must supply the LinearLayout of tabs before any other call.
 * smoothScrollTo(int) scrolls, then hands the index to setCurrentTab, which resets the previous
 * tab and highlights the new one.
 */
package cn.mellerex.wepi.mclient.controller.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.mclient.R;

/**
 * 自定义的水平滚动HorizontalScrollView.
 * 支持点击后达到左右居中的显示效果.
 */
public class TabHorizontalScrollView extends HorizontalScrollView {
    LinearLayout mTabWidget;
    /**
     * A value of -1 means no tab is selected yet, so setCurrentTab has no previous tab to reset.
     */
    private int mSelectedTab = -1;


	public TabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


    public void setCurrentTab(int index) {
        if (index < 0 || index >= mTabWidget.getChildCount() || index == mSelectedTab)
            return;

        if (mSelectedTab != -1) {
            mTabWidget.getChildAt(mSelectedTab).setSelected(false);
            ((TextView) mTabWidget.getChildAt(mSelectedTab).findViewById(cn.mellerex.wepi.R.id.title)).
            		setTextColor(this.getContext().getResources().getColor(R.color.wpainfo_gray3));
        }
        mSelectedTab = index;
        mTabWidget.getChildAt(mSelectedTab).setSelected(true);
        ((TextView) mTabWidget.getChildAt(mSelectedTab).findViewById(cn.mellerex.wepi.R.id.title)).
        		setTextColor(this.getContext().getResources().getColor(R.color.shallow_green_byte));
    }

    public void smoothScrollTo(int index) {
    	View tabView = mTabWidget.getChildAt(index);

    	// 使选中的标签在控件中左右居中
    	int left = tabView.getLeft() - (this.getWidth() - tabView.getWidth())/2;
    	
    	this.smoothScrollTo(left,  0);
    	setCurrentTab(index);
    }

    /**
     * @param tabWidget the tabWidget to set
     */
    public void setTabWidget(LinearLayout tabWidget) {
    	this.mTabWidget = tabWidget;
    }

    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
