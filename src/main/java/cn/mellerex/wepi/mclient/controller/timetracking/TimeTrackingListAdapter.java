/*
 * Feeds a list of memos to a list view, one row per memo, showing its time range, title, reminder
 * icon and source. The caller must supply the memos through setList and the reference date through
 * setCurrentDate before rows are drawn, because getView reads both. Row views are recycled through
 * a Holder kept in each view's tag. The time range is formatted relative to the reference date by
 * the same branch rules the memo detail screen uses.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 时光管理适配器，
 */
public class TimeTrackingListAdapter extends BaseAdapter {

    private static final String TAG            = "TimeTrackingListAdapter";

    private Context             context;

    private List<Memo> memos;
    /**
     * The reference date is split on "-" and compared field by field with the unpadded "yyyy-M-d"
     * start and end strings, so it must use that same form to match. It must be set before the
     * first getView.
     */
    private String              currentDate;

    private SimpleDateFormat    sdf;
    private SimpleDateFormat    sdf1;
    private SimpleDateFormat    sdf2;
    private SimpleDateFormat    sdf3;
    private SimpleDateFormat    sdf4;

    public TimeTrackingListAdapter(Context context) {
        this.context = context;
        sdf = new SimpleDateFormat("yyyy-M-d");
        sdf1 = new SimpleDateFormat("yyyy-M-d HH:mm");
        sdf2 = new SimpleDateFormat("M-d HH:mm");
        sdf3 = new SimpleDateFormat("dd HH:mm");
        sdf4 = new SimpleDateFormat("HH:mm");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder = null;

        // A null entry yields a null row view.
        Memo memo = memos.get(position);
        if (memo == null) {
            return null;
        }

        if (convertView == null) {
            mHolder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timetracking, null);
            mHolder.vTime = (TextView) convertView.findViewById(R.id.time_tv);
            mHolder.vTitle = (TextView) convertView.findViewById(R.id.title_tv);
            mHolder.vCount = (TextView) convertView.findViewById(R.id.count_tv);
            mHolder.vTime_icon = (Button) convertView.findViewById(R.id.time_icon);
            mHolder.vIsRemindIcon = (ImageView) convertView.findViewById(R.id.is_remind_icon);
            mHolder.vComeOn = (TextView) convertView.findViewById(R.id.comeon_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        String startTime = sdf.format(memo.getStartTime());
        String[] startTimes = startTime.split("-");
        String endTime = sdf.format(memo.getEndTime());
        String[] endTimes = endTime.split("-");
        // For the start, a full match with currentDate gives "HH:mm". Same year and month, or same
        // year with both month and day different, gives "M-d HH:mm", and anything else gives
        // "yyyy-M-d HH:mm". The end uses the same tests but shows "M-d HH:mm" even on a full
        // match.
        String startDate;
        String endDate;
        String[] currentDates = this.currentDate.split("-");

        // 年月日相等，不显示年月日
        if (startTimes[0].equals(currentDates[0]) && startTimes[1].equals(currentDates[1]) && startTimes[2].equals(currentDates[2])) {
            startDate = sdf4.format(memo.getStartTime());
            // 年月相等，不显示年
        } else if (startTimes[0].equals(currentDates[0]) && startTimes[1].equals(currentDates[1]) && !startTimes[2].equals(currentDates[2])) {
            startDate = sdf2.format(memo.getStartTime());
        } else if (startTimes[0].equals(currentDates[0]) && !startTimes[1].equals(currentDates[1]) && !startTimes[2].equals(currentDates[2])) {
            startDate = sdf2.format(memo.getStartTime());
        } else {
            startDate = sdf1.format(memo.getStartTime());
        }
        if (endTimes[0].equals(currentDates[0]) && endTimes[1].equals(currentDates[1]) && endTimes[2].equals(currentDates[2])) {
            endDate = sdf2.format(memo.getEndTime());
            // 年月相等，不显示年
        } else if (endTimes[0].equals(currentDates[0]) && endTimes[1].equals(currentDates[1]) && !endTimes[2].equals(currentDates[2])) {
            endDate = sdf2.format(memo.getEndTime());
        } else if (endTimes[0].equals(currentDates[0]) && !endTimes[1].equals(currentDates[1]) && !endTimes[2].equals(currentDates[2])) {
            endDate = sdf2.format(memo.getEndTime());
        } else {
            endDate = sdf1.format(memo.getEndTime());
        }
        // 当开始时间和结束时间相等时
        if (startTime.equals(endTime)) {
            // A start and end on the same calendar day force the end to "HH:mm", so a one-day memo
            // reads start, memo_to, then just the end time.
            endDate = sdf4.format(memo.getEndTime());
        }

        mHolder.vTime.setText(startDate + " " + context.getString(R.string.memo_to) + " " + endDate);
        mHolder.vTitle.setText(memo.getTitle());
        // Shows the filled icon when the memo has a reminder and the empty one otherwise. Both
        // branches set it because rows are recycled.
        if(memo.getIsRemind()){
            mHolder.vIsRemindIcon.setBackgroundResource(R.drawable.icon_timetracking_timepoint_y);
        }
        else{
            mHolder.vIsRemindIcon.setBackgroundResource(R.drawable.icon_timetracking_timepoint_n);
        }
        // A source that StringUtils.isNull reports as empty, or the value "0", is shown as the
        // default source 备忘. Any other value is shown as it is.
        if(StringUtils.isNull(memo.getComeon()) || "0".equals(memo.getComeon())){
            mHolder.vComeOn.setText("来自："+"备忘");
        }
        else{
            mHolder.vComeOn.setText("来自："+memo.getComeon());
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return memos != null ? memos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return memos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow list order rather than the memo.
        return position;
    }

    /**
     * A null list is replaced by an empty one, so getCount reports zero rows. A non-null list is
     * stored by reference, so the caller and the adapter share it.
     */
    public void setList(List<Memo> memos) {
        if (memos == null) {
            this.memos = new ArrayList<Memo>();
            return;
        }
        this.memos = memos;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    class Holder {
        Button vTime_icon;
        TextView vTime;
        /** 备忘标题 */
        TextView vTitle;
        /** 备忘内容 */
        TextView vCount;
        ImageView vUserIcon;
        /** 根据有没有提醒显示图片 */
        ImageView vIsRemindIcon;
        /** 备忘来源 */
        TextView vComeOn;
    }
}
