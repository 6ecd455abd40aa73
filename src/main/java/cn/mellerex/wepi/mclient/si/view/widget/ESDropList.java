/*
 * A one-line drop-down control: a text view and an arrow button sit in a RelativeLayout. Tapping
 * either one opens a SpinerPopWindow that lists the items, or calls OnDropListNullClickListener
 * when the list is null or empty. A choice made in the pop-up comes back through onItemClick,
 * which shows the item's text and records its index for getValue. It reports to ESDropListListener
 * only when the item's key differs from the last one reported. Construction and setDataList both
 * select item 0 at once, so a non-empty list shows its first entry before any tap.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.entity.NormalSpinerItemData;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.si.view.widget.spiner.AbstractSpinerAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.spiner.SpinerPopWindow;
import cn.mellerex.wepi.mclient.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ESDropList extends RelativeLayout implements View.OnClickListener,
        AbstractSpinerAdapter.OnSpinerClickListener {

    private Context              context;
    /**
     * -1 means nothing is selected; getValue then returns an empty string.
     */
    private int                  currSelectedIndex          = -1;
    private SpinerPopWindow      spinerPopWindow;
    private ESImageButton        esImgBtnDropdown;
    private ESTextView           esTvText;
    private OnDropListNullClickListener dropListNullClickListener;
    /**
     * Fixed ids let the text view be placed LEFT_OF the button and let onClick tell the two
     * children apart; being compile-time constants, they can serve as case labels.
     */
    private static final int     imageBtnDropdownId         = 0x01000001;
    private static final int     evTextId                   = 0x01000002;

    private List<? extends NormalSpinerItemData> keyValueList               = new ArrayList<NormalSpinerItemData>();
    /**
     * The last item reported to the listener, compared by key so that picking the same key again
     * raises no event; setDataList does not clear it.
     */
    private NormalSpinerItemData lastSelectedData           = null;
    private ESDropListListener   esDropListListener         = null;

    /** 快速连点的时间间隔判断 */
    private long                 lastClickTime              = 0;

    /**
     * 快速点击控制
     *
     * @return
     */
    private boolean isQuickClick() {
        // lastClickTime starts at 0, so the first tap is never counted as quick; only accepted
        // taps update it.
        return System.currentTimeMillis() - lastClickTime < Config.TIME_QUICK_CLICK;
    }

    public interface ESDropListListener {
        void onSelectedItemChanged(int position, NormalSpinerItemData selectedItem);
    }

    public void setDropListNullClickListener(OnDropListNullClickListener dropListNullClickListener){
        this.dropListNullClickListener = dropListNullClickListener;
    }

    public ESDropList(Context context) {
        super(context);
        // This constructor keeps the empty list, so taps go to the null-click listener until
        // setDataList is called.
        init(context);
    }

    public ESDropList(Context context, List<? extends NormalSpinerItemData> keyValueList) {
        super(context);
        this.keyValueList = keyValueList;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.px2dip(context,context.getResources().getDimension(
                R.dimen.si_dip_spacing_6));
        setPadding(0, padding, 0, padding);

        esImgBtnDropdown = new ESImageButton(context);
        esImgBtnDropdown.setId(imageBtnDropdownId);
        esImgBtnDropdown.setBackgroundResource(R.drawable.arrow_si_pulldown);
        RelativeLayout.LayoutParams levp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The arrow is pinned to the right edge, and the text fills the space to its left.
        levp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        levp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(esImgBtnDropdown, levp1);
        esImgBtnDropdown.setOnClickListener(this);

        esTvText = new ESTextView(context);
        esTvText.setId(evTextId);
        Math.round(ESViewManager.HEIGHT_SCALE * 40);
        esTvText.setTextSize(DensityUtil.px2sp(
                context.getResources().getDimension(R.dimen.si_sp_size_2), context));
        esTvText.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams levp2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        levp2.addRule(RelativeLayout.LEFT_OF, imageBtnDropdownId);
        levp2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        addView(esTvText, levp2);
        esTvText.setOnClickListener(this);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);

        spinerPopWindow = new SpinerPopWindow(context);
        // The raw List cast lets the wildcard-typed list be passed to refreshData.
        spinerPopWindow.refreshData((List) keyValueList, 0);
        spinerPopWindow.setSpinerClickListener(this);

        // This selection runs before any ESDropListListener can be set, so lastSelectedData stays
        // null and a later pick of item 0 is still reported.
        onItemClick(0);
    }

    public void setDataList(List<? extends NormalSpinerItemData> keyValueList) {
        this.keyValueList = keyValueList;
        spinerPopWindow.refreshData((List) keyValueList, 0);
        // Index and text are cleared first, so an empty new list leaves nothing selected and
        // getValue returns an empty string.
        currSelectedIndex = -1;
        esTvText.setText("");
        onItemClick(0);
    }

    public List<? extends NormalSpinerItemData> getDataList() {
        return this.keyValueList;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public void setText(String text) {
        if (esTvText != null) {
            esTvText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case imageBtnDropdownId:
            case evTextId:
                // Taps within Config.TIME_QUICK_CLICK of the last accepted tap are dropped, with a
                // toast only when Config.DEBUG is set.
                if (isQuickClick()) {
                    if(Config.DEBUG) {
                        WepiToastUtil.showShort(context, "亲，您点得太快了哦");
                    }
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // With a null or empty list the pop-up never opens, and if no null-click listener
                // is set the tap does nothing.
                if (keyValueList == null || keyValueList.size() == 0){
                    if (dropListNullClickListener != null) {
                        dropListNullClickListener.onClick();
                    }
                } else {
                    showSpinWindow();
                }
        }
    }

    private void showSpinWindow() {
        spinerPopWindow.show();
    }

    @Override
    public void onItemClick(int pos) {
        // Positions out of range, including any position in an empty or null list, are ignored.
        if (keyValueList != null && pos >= 0 && pos < keyValueList.size() && keyValueList.size() != 0) {
            currSelectedIndex = pos;
            NormalSpinerItemData value = keyValueList.get(pos);
            esTvText.setText(value.getText());
            // Keys are compared with equals, so each item's key must be non-null; lastSelectedData
            // moves on only while a listener is set.
            if((lastSelectedData == null || !value.getKey().equals(lastSelectedData.getKey()))
                    && esDropListListener != null){
                lastSelectedData = value;
                esDropListListener.onSelectedItemChanged(pos,value);
            }
        }
    }

    public void setHint(String label) {
        if (esTvText != null) {
            esTvText.setHint(label);
            esTvText.setHintTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));
        }
    }

    /**
     * Returns the selected item's key rather than its displayed text.
     */
    public String getValue() {
        String value = "";
        if (currSelectedIndex >= 0 && currSelectedIndex < keyValueList.size()) {
            NormalSpinerItemData data = keyValueList.get(currSelectedIndex);
            value = data.getKey();
        }
        return value;
    }

    /**
     * @param esDropListListener
     *            the eSDropListListener to set
     */
    public void setDropListListener(ESDropListListener esDropListListener) {
        this.esDropListListener = esDropListListener;
    }

    public interface OnDropListNullClickListener {
        void onClick();
    }

}
