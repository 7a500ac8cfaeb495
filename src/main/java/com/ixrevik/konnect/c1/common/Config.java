package com.ixrevik.konnect.c1.common;

import java.util.HashMap;
import java.util.Map;

public class Config {

    /**
     * Base URL for session details pages.
     */
    public static final String SESSION_DETAIL_WEB_URL_PREFIX = "https://www.google.com/events/io/schedule/session/";

    /**
     * Tag category keys and their display precedence.
     */
    public interface Tags {

        // Tag categories
        public static final String CATEGORY_TOPIC = "TOPIC";
        public static final String CATEGORY_THEME = "THEME";
        public static final String CATEGORY_TYPE = "TYPE";
        public static final String SESSIONS = "TYPE_SESSIONS";

        /**
         * Same value as CATEGORY_TYPE, so sessions are grouped by their TYPE tags.
         */
        public static final String SESSION_GROUPING_TAG_CATEGORY = "TYPE";

        // Numeric preferences for tag display
        public static final Map<String, Integer> CATEGORY_DISPLAY_ORDERS = new HashMap<String, Integer>();

        /**
         * Listed in display-order sequence: THEME 0, TOPIC 1, TYPE 2.
         */
        public static final String[] EXPLORE_CATEGORIES = { CATEGORY_THEME, CATEGORY_TOPIC, CATEGORY_TYPE };
    }

    /**
     * Conference days, each as {start, end} in milliseconds.
     */
    public static final long[][] CONFERENCE_DAYS = new long[][] {
    };


    /**
     * The start (inclusive) time of the first day
     */
    public static final long CONFERENCE_START_MILLIS = CONFERENCE_DAYS[0][0];

    /**
     * The end (inclusive) time of the last day
     */
    public static final long CONFERENCE_END_MILLIS = CONFERENCE_DAYS[CONFERENCE_DAYS.length-1][1];

    public static final String DOGFOOD_BUILD_WARNING_TITLE = "DOGFOOD BUILD";
    public static final String DOGFOOD_BUILD_WARNING_TEXT = "Shhh! This is a pre-release build of the I/O app. Don't show it around.";

    static {
        // THEME has the highest precedence over all other categories, so it
        // gets the lowest display order number:
        Tags.CATEGORY_DISPLAY_ORDERS.put(Tags.CATEGORY_THEME, 0);

        // A lower number is displayed first, so TOPIC comes after THEME and before TYPE.
        Tags.CATEGORY_DISPLAY_ORDERS.put(Tags.CATEGORY_TOPIC, 1);

        Tags.CATEGORY_DISPLAY_ORDERS.put(Tags.CATEGORY_TYPE, 2);
    }
}
