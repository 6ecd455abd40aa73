/*
 * Supplies wheel items as evenly spaced integers from minValue to maxValue, each passed through an
 * optional String.format pattern. The minute constructor fixes the range at 0 to 59 and rounds the
 * top value down to a multiple of the step.
 */
package cn.mellerex.wepi.mclient.si.view.widget.wheel;

import cn.mellerex.wepi.mclient.controller.common.view.time.WheelAdapter;

/**
 * 数字滚轮：minValue 到 maxValue 的整数，或按间隔排列的 0-59 分钟
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	// 相邻两项的差
	private int step = 1;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * 分钟滚轮，interval 不大于 0 时逐分钟
	 */
	public NumericWheelAdapter(String format, int interval) {
		this.minValue = 0;
		this.step = interval <= 0 ? 1 : interval;
		// This is the largest multiple of step not above 59: interval 15 gives 45, so the items
		// are 0, 15, 30 and 45.
		this.maxValue = (59 / step) * step;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index * step;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Integer division drops a partial last step: 0..59 with step 1 gives 60 items, and 0..45
		// with step 15 gives 4.
		return (maxValue - minValue) / step + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		// One extra character is counted for the minus sign: for the range -10..5 the larger
		// magnitude is 10, length 2, plus 1 gives 3.
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
