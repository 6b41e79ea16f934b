/*
 * Compares the ContentValues that ContentValuesUtil builds from parsed fastjson objects with rows
 * made by row(), key by key and value by value. A value of the wrong type fails even when its text
 * matches. One section object carries both a section and its parent (the sectionB fields), and one
 * FAQ object feeds both the FAQ and the operation rows.
 */
package net.garrimex.db.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Database rows built from the help server's FAQ JSON. */
@RunWith(RobolectricTestRunner.class)
public class ContentValuesUtilTest {
    private final JSONObject section = JSON.parseObject("{\"sectionId\":\"s2\",\"sectionName\":\"Payment\",\"orderNo\":\"3\","
            + "\"sectionBId\":\"s1\",\"sectionBName\":\"Account\",\"sectionBOrderNo\":\"1\"}");
    private final JSONObject faq = JSON.parseObject("{\"kmMainid\":\"m7\",\"faqId\":\"F7\",\"kmContentId\":\"c7\","
            + "\"question\":\"Refund?\",\"content\":\"<p>Ask <b>support</b> &amp; wait</p>\",\"imgUrl\":\"http://127.0.0.1/i.png\","
            + "\"lastUpdateDate\":\"2020-01-02\"}");

    @Test
    public void faqRowsFromJson() {
        // With false the row describes the section itself: orderNo "3" becomes the Integer 3 and
        // has_sub_section is "NO".
        assertEquals(row("section_id", "s2", "section_title", "Payment", "section_order", 3, "has_sub_section", "NO",
                "faq_file_name", Const.FAQ_FILE), ContentValuesUtil.getSectionValue(section, false));
        // With true it describes the parent from the sectionB fields, marked "YES".
        assertEquals(row("section_id", "s1", "section_title", "Account", "section_order", 1, "has_sub_section", "YES",
                "faq_file_name", Const.FAQ_FILE), ContentValuesUtil.getSectionValue(section, true));
        // The sub-section row links parent s1 to child s2.
        assertEquals(row("section_id", "s1", "sub_section_id", "s2", "sub_section_title", "Payment", "sub_section_order", 3),
                ContentValuesUtil.getSubSectionValue(section));
        assertEquals(row("faq_main_id", "m7", "faq_display_id", "F7", "faq_content_id", "c7", "section_id", "s2",
                "faq_title", "Refund?", "faq_content", "<p>Ask <b>support</b> &amp; wait</p>", "faq_content_no_html", "Ask support & wait"),
                ContentValuesUtil.getFaqContentValues("s2", faq));
    }

    @Test
    public void operationAndBotRows() {
        // Here section_order stays the String "3", unlike in getSectionValue.
        assertEquals(row("section_id", "s2", "section_title", "Payment", "section_order", "3", "operate_file_name", Const.OP_FILE),
                ContentValuesUtil.getOperateSectionValue(section));
        // The operation row keeps imgUrl and lastUpdateDate, which the FAQ row leaves out.
        assertEquals(row("section_id", "s2", "faq_main_id", "m7", "faq_title", "Refund?", "faq_content", "<p>Ask <b>support</b> &amp; wait</p>",
                "img_url", "http://127.0.0.1/i.png", "last_update_date", "2020-01-02"), ContentValuesUtil.getOperateFaqValue("s2", faq));

        UserProfile.USER_ID = "u1";
        Const.APP_ID = "app";
        // These statics are read into the bot row, so they are set before the call.
        API.HOST_URL = "https://127.0.0.1";
        assertEquals(row("uid", "u1", "app_id", "app", "app_server", "https://127.0.0.1", "time_stamp", 42L, "raw_response", "{}"),
                ContentValuesUtil.getElvaBotContentValues(42L, "{}"));
    }

    /**
     * Keys and values alternate. Integer and Long go in with their own type and anything else is
     * cast to String, since ContentValues.equals tells 3 from "3".
     */
    private static ContentValues row(Object... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                row.put((String) pairs[i], (Integer) value);
            } else if (value instanceof Long) {
                row.put((String) pairs[i], (Long) value);
            } else {
                row.put((String) pairs[i], (String) value);
            }
        }
        return row;
    }
}
