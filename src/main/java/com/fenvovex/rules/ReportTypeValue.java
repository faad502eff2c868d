package com.fenvovex.rules;

import java.util.Date;

public class ReportTypeValue extends BaseValue {

    public ReportTypeValue() {
        super();
    }// end constructor

    // /////////////////////////////////////////////////////////////////////
    // Display Helpers
    // /////////////////////////////////////////////////////////////////////

    public boolean getIsMultiPage() {
        String multiPage = getString("multiPage");
        if (multiPage == null || !multiPage.equalsIgnoreCase("Y")) {
            return false;
        }

        return true;
    }// end getIsMultiPage

    public java.lang.Object getCalcExpireTime() {
        // Measured from now rather than a creation time, unlike ReportInfoValue.getCalcExpireTime.
        return new Date(new Date().getTime() + getExpireMilliseconds());

    }// end getCalcExpireTime

    // use this method to retrieve the generic default for obeying the
    // obeyMaxSize
    public boolean getDoObeyMaxSize() {
        return (getObeyMaxSize().equals("Y"));
    }// getDoObeyMaxSize

    public boolean getIsOsPrint() {

        String tmp = getString("osPrint");

        if (tmp == null)
            return false;
        if (tmp.equalsIgnoreCase("Y"))
            return true;
        return false;
    }

    /**
     * Reading this has a side effect: an unset obeyMaxSize is written as "Y" and stored, so the
     * default becomes persistent.
     */
    public String getObeyMaxSize() {
        // if obeyMaxSize not set, set and store it to the database
        if (this.getString("obeyMaxSize") == null) {
            this.set("obeyMaxSize", "Y");
            try {
                this.store();
            } catch (Exception e) {
            } // store failures are ignored
        }
        return this.getString("obeyMaxSize");
    }

    public boolean getPurgeFieldsSet() {
        return purgeFieldsSet();
    }// end getPurgeFieldsSet

    public boolean purgeFieldsSet() {
        return (get("purgeInterval") != null && get("purgeFrequency") != null);
    }

    public boolean doAddReferences() {
        return (get("addReferences") != null && get("addReferences").equals("Y"));
    }

    // /////////////////////////////////////////////////////////////////////
    // Internals
    // /////////////////////////////////////////////////////////////////////

    public long getExpireMilliseconds() {
        // Default of one week, kept when the interval or frequency is missing or the frequency is
        // unrecognised.
        long addTime = 604800000; // a week
        try {
            // missing values fall through to the one-week default
            long purgeInterval = getLong("purgeInterval");

            if (getString("purgeFrequency").equals("SECONDLY")) {
                addTime = purgeInterval * 1000;// 1000 ms in a second
            } else if (getString("purgeFrequency").equals("MINUTELY")) {
                addTime = purgeInterval * 60000;// 60 seconds in a minute
            } else if (getString("purgeFrequency").equals("HOURLY"))
                addTime = purgeInterval * 3600000; // 60 minutes in an hour
            else if (getString("purgeFrequency").equals("DAILY"))
                addTime = purgeInterval * 86400000; // 24 hours in a day
            else if (getString("purgeFrequency").equals("WEEKLY"))
                addTime = purgeInterval * 604800000; // 7 days in a week
            else if (getString("purgeFrequency").equals("MONTHLY"))
                addTime = purgeInterval * (long) 2592000000L; // 30 days in a
                                                              // month
            else if (getString("purgeFrequency").equals("YEARLY"))
                addTime = purgeInterval * (long) 31536000000L; // 365 days in a
                                                               // year
        } catch (Exception e) {
        }

        return addTime;
    }// end getExpireMilliseconds

    public String getDefaultSubjectLine() {
        String subject = getString("subject");

        // A blank or whitespace-only subject falls back to the description.
        if (subject != null && subject.trim().length() > 0) {
            return subject;
        }

        return getString("description");
    }// end getDefaultSubjectLine

}// end class ReportTypeValue
