/*
 * Converts an "s", "m:s" or "h:m:s" string into total seconds, using the colon count from
 * StringUtils.countChar to choose the format.
 */
package com.vallanor.duration;

import com.vallanor.util.StringUtils;

public class DurationParser {

    public long parseDuration(String duration) {
        long totalSeconds = 0;
        if (StringUtils.countChar(duration, ':') == 0) {
            // seconds only
            totalSeconds = Long.parseLong(duration);
        } else if (StringUtils.countChar(duration, ':') == 1) {
            String[] parts = duration.split(":");
            // For "3:25" this gives 3*60+25 = 205; fields are not range-checked, so "1:75" gives
            // 135.
            totalSeconds = (long) (Integer.parseInt(parts[0]) * 60) + Integer.parseInt(parts[1]);
        } else if (StringUtils.countChar(duration, ':') == 2) {
            String[] parts = duration.split(":");
            totalSeconds = (long) (Integer.parseInt(parts[0]) * 3600) + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        } else {
            // Three or more colons throw here; non-numeric fields throw NumberFormatException from
            // the parse calls.
            throw new RuntimeException("Failure parsing duration");
        }

        return totalSeconds;

    }


}
