/*
 * Shows the screen for buying Wi-Fi duration cards. `initView` inflates the layout, looks up the
 * hint title and the month and year card views, and routes clicks on both cards through one shared
 * listener. It then writes today's date into the hint title and draws the date in a highlighted
 * text style.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.utils.DateUtils;

/**
 * 购买微wifi时长
 */
public class BuyDurationCardActivity extends BaseActivity {

    private ViewGroup mCardSelectionView;
    private TextView mhintTitleView;
    private TextView mPayMonthCardView;
    private TextView mPayYearCardView;

    @Override
    public void initView() {
        // The layout must be inflated before `initUI` calls `findViewById`, or every lookup would
        // return null.
        setContentView(R.layout.activity_wifi_buy_duration_card);

        parseLaunchArgs();

        initUI();
        // `initData` must run after `initUI`, because it writes to `mhintTitleView`, which
        // `initUI` assigns.
        initData();
    }

    private void parseLaunchArgs() {

    }

    private void initUI() {
        mCardSelectionView = (ViewGroup) findViewById(R.id.wifi_duration_card_selection);
        mhintTitleView = (TextView) findViewById(R.id.wifi_renew_hint_title);
        mPayMonthCardView = (TextView) findViewById(R.id.wifi_pay_month_card);
        mPayYearCardView = (TextView) findViewById(R.id.wifi_pay_year_card);

        attachBuyCardSelectionAction();
    }

    private void attachBuyCardSelectionAction() {
        // Both card views share this one listener, so `handleBuyAction` has to use the clicked
        // view `v` to tell a month purchase from a year purchase.
        final View.OnClickListener handleBuyAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBuyAction(v);
            }
        };

        mPayMonthCardView.setOnClickListener(handleBuyAction);
        mPayYearCardView.setOnClickListener(handleBuyAction);
    }

    private void handleBuyAction(View v) {
    }

    private void initData() {
        remarkColorfulCurrentDate();
    }

    private void remarkColorfulCurrentDate() {
        String curDate = DateUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd");
        String hintTitleText = getString(R.string.wifi_buy_duration_card_hint, curDate);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(hintTitleText);
        // The string resource must contain the date argument. For example, if the date starts at
        // index 6, the span covers 6 to 6+10=16, since a `yyyy/MM/dd` date is 10 characters.
        int remarkStart = hintTitleText.indexOf(curDate);
        int remarkEnd = remarkStart + curDate.length();
        // With `SPAN_INCLUSIVE_EXCLUSIVE`, text inserted at the start of the date gets the style,
        // while text appended after it does not.
        ssb.setSpan(new TextAppearanceSpan(this, R.style.wifi_text_clickable_remark), remarkStart,
                remarkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mhintTitleView.setText(ssb, TextView.BufferType.SPANNABLE);
    }
}
