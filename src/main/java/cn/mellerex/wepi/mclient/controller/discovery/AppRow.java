/*
 * A row view that inflates a header with a title and details text, a divider and a horizontal
 * list, styles them from XML attributes, and forwards item and details clicks to an outside
 * listener. The three-argument constructor reads the attributes first, then inflates the layout
 * and applies them, then wires the click handlers, so every child view exists before settings or
 * listeners use it. Callers supply the list's adapter through setAdapter and the listener through
 * setAppRowActionListener.
 */
package cn.mellerex.wepi.mclient.controller.discovery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AdapterView;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.HListView;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.PauseOnScrollListener;
import cn.mellerex.wepi.mclient.controller.discovery.adapter.AppRowActionListener;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

public class AppRow extends LinearLayout {

    /**
     * Marks an attribute as not set: applySettings only applies sizes and heights greater than
     * this value, so -1 keeps whatever the inflated layout already defines.
     */
    public static final int DEF_EMPTY_ATTR = -1;

    private static final int DEF_TEXT_COLOR = 0xFF000000;

    public static final int DEF_TEXT_SIZE = 18;

    private static final int DEF_DIVIDER_SIZE = 2;

    private static final int DEF_HLV_HEIGHT = 96;

    private static final int DEF_TITLE_HEIGHT = 32;

    private TextView titleView;
    private int hlvHeight;
    private int iconHeight;
    private int itemDividerSize;
    private int titleHeight;

    private String categoryName;

    private HListView hrzListView;

    private int headerHeight;

    private RelativeLayout headerView;

    private TextView detailsView;

    private int titleTextSize;
    private int detailsTextSize;

    private int detailsHeight;

    private int dividerColor;

    private int dividerSize;

    private View dividerView;

    private View internalView;
    private CharSequence titleText;
    private CharSequence detailsText;
    private String mCategory;

    private int hlvMarginLeft;

    private int hlvMarginRight;

    private AppRowActionListener mAppRowActionListener;

    private boolean mIsShownHeader;

    private boolean mIsShownDetails;

    public AppRow(Context context) {
        super(context);
    }

    public AppRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(11)
    public AppRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseCfgAttrs(context, attrs, defStyle);
        appendContentView();
        bindInternalEvents();
    }

    private void parseCfgAttrs(Context context, AttributeSet attrs, int defStyle) {
        // Dimensions are read in pixels, and missing values fall back along a chain: title height
        // falls back to title text size, details height to details text size, and header height to
        // title height. For example, with only appRowTitleTextSize set to 16px, the title height,
        // details text size, details height and header height all become 16px. If that attribute
        // is also absent, all of them stay -1 and are skipped.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppRow);

        titleTextSize = array.getDimensionPixelSize(R.styleable.AppRow_appRowTitleTextSize, DEF_EMPTY_ATTR);
        titleHeight = array.getDimensionPixelSize(R.styleable.AppRow_appRowTitleHeight, titleTextSize);
        // 未设置时沿用标题的大小
        detailsTextSize = array.getDimensionPixelSize(R.styleable.AppRow_appRowDetailsTextSize, titleTextSize);
        detailsHeight = array.getDimensionPixelSize(R.styleable.AppRow_appRowDetailsHeight, detailsTextSize);
        dividerColor = array.getColor(R.styleable.AppRow_appRowDividerColor, DEF_EMPTY_ATTR);
        dividerSize = array.getDimensionPixelSize(R.styleable.AppRow_appRowDividerSize, DEF_EMPTY_ATTR);
        itemDividerSize = array.getDimensionPixelSize(R.styleable.AppRow_appRowItemDividerSize, DEF_EMPTY_ATTR);
        hlvHeight = array.getDimensionPixelSize(R.styleable.AppRow_appRowHlvHeight, DEF_EMPTY_ATTR);
        headerHeight = array.getDimensionPixelSize(R.styleable.AppRow_appRowHeaderHeight, titleHeight);
        titleText = array.getString(R.styleable.AppRow_appRowTitle);
        detailsText = array.getString(R.styleable.AppRow_appRowDetails);
        mCategory = array.getString(R.styleable.AppRow_appRowCategory);

        // Header and details are shown unless the attributes explicitly turn them off.
        mIsShownHeader = array.getBoolean(R.styleable.AppRow_appRowShowHeader, true);
        mIsShownDetails = array.getBoolean(R.styleable.AppRow_appRowShowDetails, true);

        hlvMarginLeft = array.getDimensionPixelSize(R.styleable.AppRow_appRowHlvMarginLeft, DEF_EMPTY_ATTR);
        hlvMarginRight = array.getDimensionPixelSize(R.styleable.AppRow_appRowHlvMarginRight, DEF_EMPTY_ATTR);
        // The TypedArray goes back to the system pool here and must not be read after this call.
        array.recycle();
    }

    private void appendContentView() {
        // Returns early once the inflated tree has been added, so a second call never adds a
        // duplicate layout.
        if (getChildCount() > 0) {
            return;
        }
        // Inflating with a null parent drops the root's layout_ attributes; addView below then
        // gives it default LinearLayout params.
        internalView = View.inflate(getContext(), R.layout.common_app_row, null);
        headerView = (RelativeLayout) internalView.findViewById(R.id.common_app_row_header_view);
        titleView = (TextView) internalView.findViewById(R.id.common_app_row_title);
        detailsView = (TextView) internalView.findViewById(R.id.common_app_row_details);

        dividerView = internalView.findViewById(R.id.common_app_row_divider);

        hrzListView = (HListView) internalView.findViewById(R.id.common_app_row_hlv);
        // Items are not selectable, and the horizontal fading edge is turned off with a length of
        // 0.
        hrzListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        hrzListView.setHorizontalFadingEdgeEnabled(false);
        hrzListView.setFadingEdgeLength(0);

        // Must run after all the findViewById lookups above, because it uses every child
        // reference.
        applySettings();

        addView(internalView);
    }

    private void applySettings() {
        if (titleTextSize > DEF_EMPTY_ATTR) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        if (detailsTextSize > DEF_EMPTY_ATTR) {
            detailsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailsTextSize);
        }

        if (detailsHeight > DEF_EMPTY_ATTR) {
            detailsView.setHeight(detailsHeight);
        }

        if (titleHeight > DEF_EMPTY_ATTR) {
            titleView.setHeight(titleHeight);
        }

        if (dividerColor > DEF_EMPTY_ATTR) {
            dividerView.setBackgroundColor(dividerColor);
        }

        if (dividerSize > DEF_EMPTY_ATTR) {
            dividerView.setMinimumHeight(dividerSize);
        }

        // The list's own params are changed in place for the height; if margins are set, they are
        // copied into new LinearLayout params that keep that height, and the final setLayoutParams
        // applies whichever object lp refers to.
        ViewGroup.LayoutParams lp = hrzListView.getLayoutParams();
        if (hlvHeight > DEF_EMPTY_ATTR) {
            lp.height = hlvHeight;
        }

        if (headerHeight > DEF_EMPTY_ATTR) {
            headerView.setMinimumHeight(headerHeight);
        }

        if (titleText != null) {
            titleView.setText(titleText);
        }

        if (detailsText != null) {
            detailsView.setText(detailsText);
        }

        if (mIsShownHeader) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }

        if (mIsShownDetails) {
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setVisibility(View.GONE);
        }

        // Unlike the settings above, item divider width and margins need strictly positive values,
        // so 0 counts as not set.
        if (itemDividerSize > 0) {
            hrzListView.setDividerWidth(itemDividerSize);
        }

        // Example: left margin 8px and right margin unset (-1) give leftMargin 8 and rightMargin
        // 0.
        if (hlvMarginLeft > 0 || hlvMarginRight > 0) {
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(lp);
            mlp.leftMargin = hlvMarginLeft > 0 ? hlvMarginLeft : 0;
            mlp.rightMargin = hlvMarginRight > 0 ? hlvMarginRight : 0;
            lp = mlp;
        }
        hrzListView.setLayoutParams(lp);
    }

    private void bindInternalEvents() {
        // The listener is read when the click happens, so one set after construction still
        // receives clicks; with no listener, clicks are ignored.
        hrzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAppRowActionListener != null) {
                    mAppRowActionListener.onAppItemClick(parent, view, position, id);
                }
            }
        });

        // Passes the title from the attributes, or a fixed fallback label if there is none,
        // together with mCategory read at click time, so a later setCategoryName call takes
        // effect.
        detailsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (mAppRowActionListener != null) {
                    mAppRowActionListener.onDetailsClick(clickedView,
                            titleText != null ? titleText.toString() : "应用分类",
                            mCategory);
                }
            }
        });

    }

    /**
     * Each call also sets a new scroll listener built from the shared XBitmapUtilsHolder instance.
     */
    public void setAdapter(ListAdapter adapter) {
        hrzListView.setAdapter(adapter);
        hrzListView.setOnScrollListener(new PauseOnScrollListener(XBitmapUtilsHolder.getInstance(), false, true));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAppRowActionListener(AppRowActionListener appRowActionListener) {
        this.mAppRowActionListener = appRowActionListener;
    }

    /**
     * Writes mCategory, the value sent with details clicks, replacing any appRowCategory attribute
     * value.
     */
    public void setCategoryName(String categoryName) {
        this.mCategory = categoryName;
    }
}
