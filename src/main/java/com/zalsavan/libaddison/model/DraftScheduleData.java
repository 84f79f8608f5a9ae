/*
 * Holds one draft schedule entry's raw start, end and type strings. It converts the datetime
 * strings to Joda DateTime on first request and caches the results in transient fields, which
 * serialization skips.
 */
package com.zalsavan.libaddison.model;

import org.joda.time.DateTime;

public class DraftScheduleData {
    public String start_datetime;
    public String end_datetime;
    public String type;

    private transient DateTime startDateTime;
    private transient DateTime endDateTime;

    public DateTime getStartDateTime() {
        if (startDateTime == null) {
            startDateTime = Game.convertToDateTime(start_datetime);
        }
        return startDateTime;
    }

    public DateTime getEndDateTime() {
        if (endDateTime == null) {
            endDateTime = Game.convertToDateTime(end_datetime);
        }
        return endDateTime;
    }

    /**
     * The key is the prefix, the start year and the unpadded month, so a start in the third month
     * gives "prefix-<year>-3". Entries starting in the same month share a key.
     */
    public String asKey(String prefix) {
        DateTime startDateTime = getStartDateTime();
        return String.format("%s-%s-%s",
                prefix,
                startDateTime.getYear(),
                startDateTime.getMonthOfYear());
    }
}
