/*
 * Checks the labels CombinationTimeWheelAdapter gives to day strings. With the MMdd mark, the item
 * matching the given today date reads 今天 and the other items drop the year and leading zeros. With
 * the yyyy mark, items come back exactly as given.
 */
package cn.mellerex.wepi.mclient.controller.common.view.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CombinationTimeWheelAdapterTest {

    private final String[] days = {
        "2015年03月04日     周三", "2015年03月05日     周四", "2015年12月16日     周三"
    };

    @Test
    public void daysAreShortenedAndTodayIsNamed() {
        CombinationTimeWheelAdapter adapter =
                new CombinationTimeWheelAdapter(days, "2015年03月04日", "MMdd");
        assertEquals("今天", adapter.getItem(0));
        // the middle item gets the narrower gap
        assertEquals("3月5日   周四", adapter.getItem(1));
        assertEquals("12月16日     周三", adapter.getItem(2));
        // Index 3 lies past the three days and is expected to give null.
        assertEquals(null, adapter.getItem(3));
    }

    @Test
    public void yearMarkShowsItemsAsGiven() {
        CombinationTimeWheelAdapter adapter = new CombinationTimeWheelAdapter(days, "x", "yyyy");
        assertEquals(days[2], adapter.getItem(2));
    }
}
