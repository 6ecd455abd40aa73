/*
 * Unit tests of Parser.parserApp on a JSON app description. One test checks that an extend link
 * declared on a dependent control is moved onto the control it names, under the dependent's name
 * and only within the same function. The other checks that null, empty and whitespace-only input
 * all give null.
 */
package cn.mellerex.wepi.si.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.ControlInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ParserTest {

    // "reason" is shown when "kind" has the value 2; "other" lives in another function
    private static final String APP = "{\"id\":\"S3100\",\"name\":\"kq\",\"functions\":["
            + "{\"id\":\"S3100001\",\"controls\":["
            + "{\"type\":\"DropList\",\"name\":\"kind\",\"notNull\":\"TRUE\","
            + "\"data\":[{\"key\":\"1\",\"value\":\"a\"},{\"key\":\"2\",\"value\":\"b\"}]},"
            + "{\"type\":\"EditText\",\"name\":\"reason\","
            + "\"extend\":[{\"name\":\"kind\",\"filterValues\":[\"2\"],\"visible\":true}]}]},"
            + "{\"id\":\"S3100002\",\"controls\":[{\"type\":\"EditText\",\"name\":\"other\","
            + "\"extend\":[{\"name\":\"kind\",\"filterValues\":[\"1\"],\"visible\":false}]}]}]}";

    @Test
    public void extendItemIsMovedToTheControlItDependsOn() {
        AppInfo app = Parser.parserApp(APP);
        List<ControlInfo> controls = app.getFunctions().get(0).getControls();
        ControlInfo kind = controls.get(0);
        ControlInfo reason = controls.get(1);

        assertEquals("S3100", app.getId());
        assertTrue(kind.isNotNull());
        // The DropList data is parsed into a list, here of two key/value entries.
        assertEquals(2, ((List<?>) kind.getData()).size());
        // one link, renamed to the dependent control; links never cross functions
        assertEquals(1, kind.getExtendControlArray().size());
        ESExtendItem item = kind.getExtendControlArray().get(0);
        assertEquals("reason", item.getName());
        assertEquals(Arrays.asList("2"), item.getFilterValues());
        assertTrue(item.getVisible());
        // The link is removed from the control that declared it, so reason keeps none and finds
        // nothing under kind.
        assertTrue(reason.getExtendControlArray().isEmpty());
        assertNull(reason.existExtendControlName("kind"));
        // getFunctionInfo looks a function up by its id; here it is the second one.
        assertEquals(app.getFunctions().get(1), app.getFunctionInfo("S3100002"));
    }

    @Test
    public void blankInputGivesNull() {
        assertNull(Parser.parserApp(null));
        assertNull(Parser.parserApp(""));
        assertNull(Parser.parserApp("  \n\t"));
    }
}
