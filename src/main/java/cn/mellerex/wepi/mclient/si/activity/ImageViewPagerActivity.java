/*
 * Full-screen image viewer with paging, zoom and rotate buttons. The launching intent supplies
 * either a local file path, decoded once into a single bitmap, or an array of image URLs plus a
 * start position. In URL mode one view and one indicator radio button are built per URL up front,
 * and each page's image is fetched only when that page is shown. The pager adapter hands out the
 * prebuilt views from the shared list, the page listener keeps currentItem, the indicator and the
 * previous page's reset in step, and the three buttons act on the view at currentItem. onDestroy
 * releases the list, the URLs and the bitmap.
 */
package cn.mellerex.wepi.mclient.si.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.TransformerImageView;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerActivity extends Activity implements
        android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {
    private RadioGroup advert_radio;
    private ViewPager mViewPager;
    private Bitmap bm;
    /**
     * Index of the page the zoom and rotate buttons act on; updated on each page selection.
     */
    private int currentItem = 0;
    private String[] urls;
    /**
     * Start page taken from the intent; also the first page whose image is loaded.
     */
    private int mPosition = 0;
    private int oldPosition = 0;
    private pageAdapter mAdapter;
    private RelativeLayout mParentView;
    /**
     * One view per page, built in initView and read by the adapter by index.
     */
    private List<TransformerImageView> views;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpage_image);
        Intent intent = getIntent();
        // A non-empty file path takes precedence: once a bitmap is decoded the screen runs in
        // single-image mode even if URLs are also given.
        if (!StringUtils.isNull(intent.getStringExtra("fileUrl"))) {
            String filepath = intent.getStringExtra("fileUrl");
            bm = FileUtils.getDiskBitmap(filepath);
        }
        if (!StringUtils.isNull(intent.getStringArrayExtra("urls"))) {
            urls = intent.getStringArrayExtra("urls");
        }
        // A missing extra yields 0, so the check only skips an assignment that would give the same
        // value.
        if (intent.getIntExtra("position", 0) != 0) {
            mPosition = intent.getIntExtra("position", 0);
            MyLog.debug(this.getClass(), "mPosition=" + mPosition);
        }
        initView();
    }

    @SuppressLint("WrongCall")
    private void initView() {
        advert_radio = (RadioGroup) findViewById(R.id.advert_radio);
        mParentView = (RelativeLayout) findViewById(R.id.parent_view);
        findViewById(R.id.product_reduce_btn).setOnClickListener(this);
        findViewById(R.id.product_rotate_btn).setOnClickListener(this);
        findViewById(R.id.product_magnify_btn).setOnClickListener(this);


        mViewPager = (ViewPager) findViewById(R.id.vp);
        views = new ArrayList<TransformerImageView>();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        // Indicator dots are 20 by 10 dp converted to pixels with rounding; at density 2.0 that is
        // (int)40.5 = 40 by (int)20.5 = 20 pixels.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                (int) (20f * density + 0.5f), (int) (10f * density + 0.5f));

        // With no bitmap the screen is in URL mode, and the URL array's length sets how many pages
        // and dots are built.
        if (StringUtils.isNull(bm)) {

            int size = urls.length;

            for (int i = 0; i < size; i++) {
                TransformerImageView di = new TransformerImageView(
                        getApplicationContext(), 1);
                di.setTouch();
                views.add(di);

                RadioButton rb = new RadioButton(this);
                rb.setGravity(Gravity.CENTER);
                rb.setLayoutParams(mLayoutParams);
                rb.setButtonDrawable(R.drawable.btn_radio_item);
                // Each button's id equals its page index, which lets check(position) select the
                // matching dot.
                rb.setId(i);
                // The dots only show position; tapping them does nothing.
                rb.setClickable(false);
                advert_radio.addView(rb);
            }
        } else {
            // Single-image mode: the bitmap is set directly, so the progress bar is hidden at once
            // and the indicator row is removed from layout.
            TransformerImageView di = new TransformerImageView(
                    getApplicationContext(), 1);
            di.setImageBitmap(bm);
            di.setTouch();
            di.hideProgressBar();
            views.add(di);
            advert_radio.setVisibility(View.GONE);
        }

        // For a start page of 0 the pager's current item does not change, so no page-selected
        // event fires and the first dot is checked here; for other start pages setCurrentItem
        // fires the listener, which checks the dot.
        if (mPosition == 0) {
            if (!views.isEmpty()) {
                advert_radio.check(0);
            }
        }

        if (!StringUtils.isNull(views)) {




            mViewPager.setAdapter(new pageAdapter(this));
            mViewPager.setOnPageChangeListener(new MyPageChangeListener());
            // The listener is attached first so that a nonzero start position reaches
            // onPageSelected.
            mViewPager.setCurrentItem(mPosition);

            // Loads the start page directly, since page zero gets no selection event.
            loadImage(mPosition);
        }
    }

    /**
     * Fetches one page's image from its URL into that page's inner image view, showing a
     * placeholder drawable meanwhile; in single-image mode there is nothing to fetch.
     */
    private void loadImage(final int position) {
        if (StringUtils.isNull(bm)) {

            MyLog.debug(this.getClass(), "views:" + views.size() + " urls:" + urls.length);
            final TransformerImageView tv = views.get(position);
            ImageCacheUtil.loadImage(tv.getImageView(), R.drawable.bg_list_on, urls[position]);
        }
    }

    /**
     * Drops references and recycles the bitmap so its pixel memory is freed; runs after
     * super.onDestroy, when the screen is no longer shown.
     */
    public void destroy() {

        if (!StringUtils.isNull(this.views) && !this.views.isEmpty()) {
            this.views.clear();
            this.views = null;
        }
        if (!StringUtils.isNull(urls)) {
            urls = null;
        }
        if (!StringUtils.isNull(bm)) {
            if (!bm.isRecycled()) {
                bm.recycle();
                bm = null;
            }
        }


        if (mViewPager != null) {
            mViewPager.removeAllViewsInLayout();
        }
        mParentView.removeAllViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {


        final int id = v.getId();

        switch (id) {
            case R.id.product_rotate_btn:

                if (views != null && views.size() > 0) {
                    TransformerImageView mDragImageView = ImageViewPagerActivity.this
                            .getTransformerImageView();
                    mDragImageView.rotateClockwise();
                }
                break;
            case R.id.product_reduce_btn:

                if (views != null && views.size() > 0) {
                    TransformerImageView mDragImageView = ImageViewPagerActivity.this
                            .getTransformerImageView();
                    mDragImageView.zoomOut();
                }
                break;
            case R.id.product_magnify_btn:

                if (views != null && views.size() > 0) {
                    TransformerImageView mDragImageView = ImageViewPagerActivity.this
                            .getTransformerImageView();
                    mDragImageView.zoomIn();
                }

                break;

        }
    }

    /**
     * Returns the view at currentItem, or null when there are no views; each button handler checks
     * the list first, so none of them receives null.
     */
    public TransformerImageView getTransformerImageView() {
        return (views != null && views.size() > 0) ? views.get(currentItem)
                : null;
    }

    /**
     * Serves pages straight from the views list instead of creating them, so a page removed from
     * the pager keeps its view object and can be added again.
     */
    private class pageAdapter extends PagerAdapter {

        private Context mContext = null;

        public pageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {

            return views.size();
        }

        @SuppressLint("WrongCall")
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // Returning the view itself as the page key is what lets isViewFromObject use a plain
            // identity check.
            TransformerImageView transformerImageView = views.get(arg1);
            ((ViewPager) arg0).addView(transformerImageView);
            return transformerImageView;

        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No pager state is saved, so nothing is restored after recreation.
         */
        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }


    /**
     * Keeps its own oldPosition, separate from the activity's field of the same name, starting at
     * page 0.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;

        public void onPageScrollStateChanged(int arg0) {


        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int position) {

            if (views != null && views.size() > 0) {
                // Resets the view of the page being left; the position recorded below is the one
                // reset on the next selection.
                TransformerImageView oldView = views.get(oldPosition);
                oldView.reset();
            }
            advert_radio.check(position);
            currentItem = position;
            oldPosition = position;

            // Each selection loads that page's image through the cache utility; loadImage skips
            // this in single-image mode.
            loadImage(position);

        }
    }


    /**
     * Does the same bookkeeping as the page listener, using the activity's own oldPosition, but
     * loads no image.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (views != null && views.size() > 0) {
            TransformerImageView oldView = views.get(oldPosition);
            oldView.reset();
        }
        currentItem = position;
        advert_radio.check(position);
        oldPosition = position;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
