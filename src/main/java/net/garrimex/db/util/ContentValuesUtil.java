/*
 * Static helpers turn fastjson JSONObject records and bot responses into fresh ContentValues keyed
 * by database column names, ready for a DB write. Section, sub-section and FAQ rows are linked
 * through the section_id column, which the caller supplies for FAQ rows. The only shared state is
 * static values read from Const, API and UserProfile at call time. When a JSON key is absent,
 * getString returns null and null is stored, except where an order field is parsed to int.
 */
package net.garrimex.db.util;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.utils.Styles;

/**
 * <p/>
 * Builds ContentValues for DB writes.
 */
public class ContentValuesUtil {
    /**
     * Picks either the main-section or the sub-section fields by isB; for example, isB true stores
     * sectionBId, sectionBName, the parsed sectionBOrderNo and has_sub_section YES. Only the
     * selected order string is parsed, so a null or non-numeric one throws NumberFormatException.
     */
    public static ContentValues getSectionValue(JSONObject section, boolean isB) {
        ContentValues cv = new ContentValues();

        String sectionId = section.getString("sectionId"),
                sectionName = section.getString("sectionName"),
                orderNo = section.getString("orderNo"),

                // Sub-Section
                sectionBId = section.getString("sectionBId"),
                sectionBName = section.getString("sectionBName"),
                sectionBOrderNo = section.getString("sectionBOrderNo");

        // Generate ContentValues
        cv.put("section_id", isB ? sectionBId : sectionId);
        cv.put("section_title", isB ? sectionBName : sectionName);
        cv.put("section_order", isB ? Integer.parseInt(sectionBOrderNo) : Integer.parseInt(orderNo));
        cv.put("has_sub_section", isB ? "YES" : "NO");
        cv.put("faq_file_name", Const.FAQ_FILE);//FAQ

        return cv;
    }

    /**
     * Builds a child row: section_id holds the parent's sectionBId, while the section's own id,
     * name and parsed order go into the sub_section columns.
     */
    public static ContentValues getSubSectionValue(JSONObject section) {
        ContentValues cv = new ContentValues();

        String sectionId = section.getString("sectionId"),
                sectionName = section.getString("sectionName"),
                orderNo = section.getString("orderNo"),

                // Sub-Section
                sectionBId = section.getString("sectionBId");

        // Generate ContentValues
        // Main-Section
        cv.put("section_id", sectionBId);//ParentId

        // Sub-Section
        cv.put("sub_section_id", sectionId);
        cv.put("sub_section_title", sectionName);
        cv.put("sub_section_order", Integer.parseInt(orderNo));

        return cv;
    }

    public static ContentValues getFaqContentValues(String sectionId, JSONObject faq) {
        ContentValues cv = new ContentValues();

        cv.put("faq_main_id", faq.getString("kmMainid"));
        cv.put("faq_display_id", faq.getString("faqId"));//faqId
        cv.put("faq_content_id", faq.getString("kmContentId"));
        cv.put("section_id", sectionId);
        cv.put("faq_title", faq.getString("question"));
        cv.put("faq_content", faq.getString("content"));
        // Keeps the raw content and the Styles-processed form side by side.
        cv.put("faq_content_no_html", Styles.getNoTemplateFaqContent(faq.getString("content")));

        return cv;
    }

    public static ContentValues getElvaBotContentValues(long now, String response) {
        ContentValues cv = new ContentValues();
        // User, app and host are static values read when this runs, so the row records whatever
        // they hold at that moment.
        cv.put("uid", UserProfile.USER_ID);
        cv.put("app_id", Const.APP_ID);
        cv.put("app_server", API.HOST_URL);
        cv.put("time_stamp", now);
        cv.put("raw_response", response);

        return cv;
    }

    public static ContentValues getOperateSectionValue(JSONObject section) {
        ContentValues cv = new ContentValues();
        cv.put("section_id", section.getString("sectionId"));
        cv.put("section_title", section.getString("sectionName"));
        // Unlike getSectionValue, the order is stored as the JSON string without parsing.
        cv.put("section_order", section.getString("orderNo"));
        cv.put("operate_file_name", Const.OP_FILE);

        return cv;
    }

    public static ContentValues getOperateFaqValue(String sectionId, JSONObject faq) {
        ContentValues cv = new ContentValues();
        cv.put("section_id", sectionId);
        cv.put("faq_main_id", faq.getString("kmMainid"));
        cv.put("faq_title", faq.getString("question"));
        cv.put("faq_content", faq.getString("content"));
        cv.put("img_url", faq.getString("imgUrl"));
        cv.put("last_update_date", faq.getString("lastUpdateDate"));

        return cv;
    }
}
