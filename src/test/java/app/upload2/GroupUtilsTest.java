/*
 * Checks two GroupUtils helpers. formatDayEnd turns a start in epoch seconds and a day count into
 * end-of-day text. itemsToJson and itemToJson build the JSON array for task items.
 */
package app.upload2;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.group.model.GTItemsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** The group task screens' date end and the item JSON they post. */
@RunWith(RobolectricTestRunner.class)
public class GroupUtilsTest {

    @Test
    public void taskEndIsTheLastSecondOfItsLastDay() {
        Calendar start = Calendar.getInstance();
        // The Calendar uses the default zone, and the expected text assumes formatDayEnd formats
        // in the same zone. With an 08:30 start, one day ends at 23:59:59 that same day and three
        // days end two days later.
        start.set(2024, Calendar.MARCH, 10, 8, 30, 0);
        long startSeconds = start.getTimeInMillis() / 1000;
        assertEquals("2024-03-10 23:59:59", GroupUtils.formatDayEnd(startSeconds, 1));
        assertEquals("2024-03-12 23:59:59", GroupUtils.formatDayEnd(startSeconds, 3));
    }

    @Test
    public void itemsBecomeAJsonArrayWithEscapedTexts() {
        GTItemsModel first = new GTItemsModel();
        first.setName("Read \"Dune\"");
        first.setDescribe("line1\nline2");
        first.setDuration(7);
        first.setMaxNum(3);
        GTItemsModel second = new GTItemsModel();
        second.setName("Run");
        second.setDescribe("5 km");
        second.setDuration(1);
        second.setMaxNum(10);

        JSONArray array = JSON.parseArray(GroupUtils.itemsToJson(Arrays.asList(first, second)));
        assertEquals(2, array.size());
        JSONObject item = array.getJSONObject(0);
        assertEquals("Read \"Dune\"", item.getString("name"));
        // The describe value is posted under the key intro, and its quotes and newlines must
        // survive a parse round trip.
        assertEquals("line1\nline2", item.getString("intro"));
        assertEquals(7, item.getIntValue("duration"));
        assertEquals(3, item.getIntValue("max_num"));
        assertEquals("[]", GroupUtils.itemsToJson(Arrays.asList()));
        assertEquals("Run", JSON.parseArray(GroupUtils.itemToJson(second)).getJSONObject(0).getString("name"));
    }
}
