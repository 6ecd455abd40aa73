/*
 * Static helpers for arrays and collections. They test membership with null handling, search for
 * an index from a start position, join items with a one-character separator, and pick distinct
 * random indexes with a partial shuffle.
 */
package cn.mellerex.wepi.mclient.utils;

import java.util.Collection;
import java.util.Random;

/**
 * 数组工具类
 */
public class ArrayUtils {

    public static <T> boolean contains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            // A null element matches only a null value; any other element decides through its own
            // equals.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从startIndex开始查找value的下标，找不到返回-1
     */
    public static int indexOf(int[] array, int value, int startIndex) {
        if (array == null) {
            return -1;
        }
        // A negative start is treated as 0, and a start at or past the end returns -1.
        for (int i = Math.max(startIndex, 0); i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 用分隔符连接，如 ["a","b"] 和 ',' 得到 "a,b"
     */
    public static String join(Collection<?> items, char separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                // A separator is written only once something is already in the builder, so an item
                // whose text is empty at the very start gets no separator after it. A null item
                // appends as the text null.
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * 从 [0, total) 中随机取count个不重复的下标，count不小于total时返回全部下标（顺序打乱）
     */
    public static int[] genRdmSeq(int total, int count) {
        int[] all = new int[Math.max(total, 0)];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        // count is clamped to [0, total]: total 5 with count 8 gives 5 indexes, and a negative
        // total or count gives an empty array.
        int size = Math.min(Math.max(count, 0), all.length);
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            // This is a partial Fisher–Yates shuffle. Each step swaps a random element from the
            // unshuffled tail i..end into slot i, so the first size slots form a uniform pick
            // without repeats.
            int j = i + random.nextInt(all.length - i);
            int tmp = all[i];
            all[i] = all[j];
            all[j] = tmp;
        }
        int[] result = new int[size];
        System.arraycopy(all, 0, result, 0, size);
        return result;
    }
}
