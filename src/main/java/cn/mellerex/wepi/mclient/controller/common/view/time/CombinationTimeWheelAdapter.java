/*
 * Supplies the text for the year or day wheel from a string array. With mark "yyyy", each entry is
 * shown as stored. With any other mark, entries are read as "yyyy年MM月dd日     周X" strings: today's
 * entry becomes "今天", and other dates lose the year and their leading zeros. IndexControlView
 * swaps in a new array through setArry on each scroll.
 */
package cn.mellerex.wepi.mclient.controller.common.view.time;

public class CombinationTimeWheelAdapter implements WheelAdapter {
    // 前滚轮
    private String mark = "yyyy";
    public final static int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;
    // Values
    private int minValue;
    private int maxValue;
    /**
     * Texts shown on the wheel; the item count is this array's length.
     */
    private String[] arry;
    /**
     * Today as yyyy年MM月dd日; it is compared with the first 11 chars of each date entry to choose
     * the 今天 label.
     */
    private String currTime;

    // Constructors
    public CombinationTimeWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public CombinationTimeWheelAdapter(final String[] arry, final String currTime, final String mark) {
        this.arry = arry;
        this.currTime = currTime;
        this.mark = mark;
    }

    /**
     * Replaces the data in place, so a wheel keeps using the same adapter object; the caller then
     * re-centres the wheel.
     */
    public void setArry(final String[] arry, final String currTime, final String mark) {
        this.arry = arry;
        this.currTime = currTime;
        this.mark = mark;
    }

    @Override
    public String getItem(int index) {
        String timeStr = null;
        // An index outside the array yields null rather than an exception.
        if (index >= 0 && index < getItemsCount()) {
            if ("yyyy".equals(mark)) {
                timeStr = arry[index];
            } else {
                // The first 11 chars are exactly yyyy年MM月dd日 (4+1+2+1+2+1), the same layout as
                // currTime.
                String tempCurrTime = arry[index].substring(0, 11).trim();
                if (tempCurrTime.equals(currTime)) {
                    timeStr = "今天";
                } else {
                    // Chars 5-7 hold the month digits and 月, and a leading zero is dropped.
                    // Example: "2024年03月05日     周X" gives "3月"; the day step then appends "5日
                    // 周X", yielding "3月5日     周X".
                    if (arry[index].substring(5, 6).equals("0")) {
                        timeStr = arry[index].substring(6, 8);
                    } else {
                        timeStr = arry[index].substring(5, 8);
                    }
                    if (arry[index].substring(8, 9).equals("0")) {
                        timeStr += arry[index].substring(9);
                    } else {
                        timeStr += arry[index].substring(8);
                    }
                    // The middle entry (index 4 of 9) is the selected one, so its five-space gap
                    // before 周 is shortened to three.
                    if (index == (arry.length / 2)) {
                        timeStr = timeStr.replaceAll("     周", "   周");
                    }
                }
            }
        }
        return timeStr;
    }

    @Override
    public int getItemsCount() {
        return arry.length;
    }

    @Override
    public int getMaximumLength() {
        // The result comes from the numeric bounds alone, so with both at 0 it is 1; a negative
        // minValue adds one char for the minus sign.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
