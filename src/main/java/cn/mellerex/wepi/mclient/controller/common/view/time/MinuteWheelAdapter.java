/*
 * Wheel adapter whose items are the values of an int array formatted with a format string; for
 * example, {0, 15, 30, 45} with "%02d" shows 00, 15, 30, 45. The item count is the array length,
 * and an index outside it yields null.
 */
package cn.mellerex.wepi.mclient.controller.common.view.time;

public class MinuteWheelAdapter implements WheelAdapter {
    public final static int DEFAULT_MAX_VALUE = 9;

    private static final int DEFAULT_MIN_VALUE = 0;
    // Values
    private int minValue;
    private int maxValue;
    private String format;
    /**
     * Item index i shows minuthNumber[i], and IndexControlView's minute handlers rely on this
     * mapping.
     */
    private int[] minuthNumber;
    // Constructors
    /**
     * Default constructor
     */
    public MinuteWheelAdapter() {
    }

    /**
     * Constructor
     */
    public MinuteWheelAdapter( String format, final int[] minuthNumber) {
        this.format = format;
        this.minuthNumber = minuthNumber;
    }

    @Override
    public String getItem(int index) {
        String result = null;
        if (index >= 0 && index < getItemsCount()) {
            int value = minuthNumber[index];
            result = String.format(format, value);
        }
        return result;
    }

    @Override
    public int getItemsCount() {
        return minuthNumber.length;
    }

    @Override
    public int getMaximumLength() {
        // minValue and maxValue are never assigned, so both are 0 and this returns 1.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
