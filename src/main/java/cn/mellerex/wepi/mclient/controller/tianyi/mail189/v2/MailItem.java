/*
 * Renders one row of the mail list from a stored Mail record. bind chooses between two looks. The
 * welcome entry, identified by the message id "mail_welcome", shows the logo and hides the middle
 * line. Ordinary mail shows an unread dot, an attachment icon when the count is above zero, and
 * the subject. In both cases the sender, date and abstract are then filled in, with parseFrom and
 * parseDate shaping the first two.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MailItem extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView fromView;
    private TextView dateView;
    private ImageView statuImage;
    private ImageView attachImage;
    private ImageView contentIcon;
    private RelativeLayout midLineRl;
    private Mail model;

    public MailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statuImage = (ImageView) findViewById(R.id.btn_maillist_statu);
        fromView = (TextView) findViewById(R.id.tv_maillist_from);
        dateView = (TextView) findViewById(R.id.tv_maillist_date);
        attachImage = (ImageView) findViewById(R.id.iv_maillist_annex);
        titleView = (TextView) findViewById(R.id.tv_maillist_title);
        contentView = (TextView) findViewById(R.id.tv_maillist_content);
        contentIcon = (ImageView) findViewById(R.id.tv_maillist_content_icon);
        // The content icon starts hidden, and bind never changes it.
        contentIcon.setVisibility(INVISIBLE);
        midLineRl = (RelativeLayout) findViewById(R.id.rl_maillist_mid);
    }

    public final void bind(Context context, Mail mail, int position, int count) {
        model = mail;
        // For the welcome row, the title and attachment icon are not set here, so they keep
        // whatever an earlier bind left.
        if (model.getMessageId().equals("mail_welcome")) {
            statuImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mail_wepi_logo));
            statuImage.setVisibility(VISIBLE);
            midLineRl.setVisibility(GONE);
        } else {
            // Only the UN_READE code gets the dot; INVISIBLE rather than GONE keeps the space the
            // icon takes up in the row.
            if (model.getStatu().equals(MailStatu.UN_READE.getCode())) { // 显示未读状态
                statuImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_point));
                statuImage.setVisibility(VISIBLE);
            } else {
                statuImage.setVisibility(INVISIBLE);
            }
            if (model.getAttachmentCount() > 0) {
                attachImage.setVisibility(VISIBLE);
            } else {
                attachImage.setVisibility(INVISIBLE);
            }
            // A subject that StringUtils.isEmpty rejects shows as "无主题".
            titleView.setText(StringUtils.isEmpty(model.getSubject()) ? "无主题" : model.getSubject());
            midLineRl.setVisibility(VISIBLE);
        }
        // A null sent date leaves the date view as it was; the stored value is turned into a Date
        // as epoch milliseconds.
        if (model.getSentDate() != null) {
            dateView.setText(parseDate(new Date(model.getSentDate())));
        }
        fromView.setText(parseFrom(model.getFromList()));
        contentView.setText(model.getMailabstract());
    }

    public final void unbind() {

    }

    // 设置发件人
    private String parseFrom(String from) {
        // Keeps the display name before "<" with "[" removed, e.g. "Name <user@host>" gives "Name
        // " with the space kept. If nothing comes before "<", the address part before "@" is used,
        // so "<user@host>" gives "user". Text without "<" comes back unchanged, and empty input
        // gives "".
        if (StringUtils.isEmpty(from)) {
            from = "";
        } else if (from.contains("<")) {
            String[] parts = from.split("<");
            if (StringUtils.isEmpty(parts[0])) {
                // 发件人显示时选取@前面作为名称
                from = parts[1].split("@")[0];
            } else {
                from = parts[0].replace("[", "");
            }
        }
        return from;
    }

    // 设置时间
    @SuppressLint("SimpleDateFormat")
    private String parseDate(Date postDate) {
        // Compares year and day of year with today and with one day back, so a post at 09:05 today
        // gives "今天  09:05" and one from yesterday "昨天  09:05". Calendar.add rolls the year, so on
        // 1 January "yesterday" is 31 December of the prior year. Older posts show only month and
        // day, e.g. "3月7日" for 7 March, because Calendar.MONTH counts from 0.
        String formate = "HH:mm";

        String date;

        SimpleDateFormat df = new SimpleDateFormat(formate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(postDate);
        if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {// 当天
            date = "今天" + "  " + df.format(cal2.getTime());
        } else if (yesterday.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {// 昨天
            date = "昨天" + "  " + df.format(cal2.getTime());
        } else {
            date = (cal2.get(Calendar.MONTH) + 1) + "月" + cal2.get(Calendar.DAY_OF_MONTH) + "日";
        }
        return date;
    }

    @Override
    public void onClick(View v) {
    }

}
