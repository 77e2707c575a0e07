package com.vallanor.android.dc.adapter;

import com.vallanor.android.billing.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the date from the first number in the guid. When that date differs from the
 * date in the title, the title is rebuilt from it.
 */
public class AlexJonesFeedItem extends DroidCatcherFeedItem {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    public Date getPubDate() {
        // The guid date wins over the stored publish date whenever one can be parsed.
        return parseDateFromGuid() == null ? super.getPubDate() : parseDateFromGuid();
    }

    @Override
    public String getTitle() {

        // With guid "20170315 ..." and title "Alex Jones - 2017-Mar-14", the title becomes
        // "Alex Jones - 2017-Mar-15, Wednesday". Month and day names use the default locale.
        if (hasMismatchedDate() && parseDateFromGuid() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd, EEEE");
            return "Alex Jones - " + sdf.format(parseDateFromGuid());
        } else {
            return super.getTitle();
        }
    }

    private Date parseDateFromGuid() {
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(getGuid());

        if (!m.find()) {
            return null;
        }
        String dateNumbers = m.group();

        Date date = null;

        try {
            date = dateFormat.parse(dateNumbers);
        } catch (ParseException e) {
            DebugLog.error("DroidCatcher", "Error parsing date", e);
        }

        return  date;
    }

    private boolean hasMismatchedDate() {

        boolean hasMismatch = false;

        Date numberDate = parseDateFromGuid();

        if (numberDate != null) {
            // The comparison is on the full yyyyMMdd string, so any day difference counts as a
            // mismatch, not just the month.
            String title = super.getTitle().replace("Alex Jones - ", "");

            Date dateFromString;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");

            try {
                dateFromString = sdf.parse(title);
            } catch (ParseException e) {
                // A title not in yyyy-MMM-dd form is never treated as mismatched.
                return hasMismatch;
            }

            String numberMonth = dateFormat.format(numberDate);
            String stringMonth = dateFormat.format(dateFromString);

            hasMismatch = !numberMonth.equals(stringMonth);
        }

        return hasMismatch;
    }


}
