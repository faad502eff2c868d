/*
 * Records one run of a service, with status codes, completion and a readable duration.
 * completePass and completeFail set runStatus, then call complete, which clears running, stamps
 * endTime with the current time and stores the row. getIsComplete and
 * getFormattedExecutionDuration read that state back.
 */
package com.fenvovex.rules;

import java.sql.Timestamp;
import java.util.Date;

import org.ofbiz.entity.GenericEntityException;

public class ServiceRunValue extends BaseValue {

    public static final String COMPLETE_SUCCESS = "S";
    public static final String INPROGRESS = "P";
    public static final String COMPLETE_FAIL = "F";
    
    public ServiceRunValue() { }

    public void completePass() throws GenericEntityException {
        set("runStatus", COMPLETE_SUCCESS);
        complete();
    }
    
    public void completeFail() throws GenericEntityException {
        set("runStatus", COMPLETE_FAIL);
        complete();
    }
    
    /**
     * Only "F" reads as "Failed". Every other value, including in-progress "P" and a blank status,
     * reads as "Completed".
     */
    public String getRunStatus(){
        String ret = "";
        if(getStringBlankIfNull("runStatus").equals(COMPLETE_FAIL))
        	ret = "Failed";
        else ret = "Completed";
		return ret;
	}

    public void complete() throws GenericEntityException {
        set("running", "N");
        set("endTime", new Timestamp((new Date()).getTime()));
        System.out.println("BEFORE: " + get("startTime") + " " + get("endTime"));
        store();
        System.out.println("After: " + get("startTime") + " " + get("endTime"));
    }
    /**
     * Refreshes first, so the answer reflects the stored row and not just this object's fields.
     */
    public boolean getIsComplete() throws GenericEntityException {
        refresh();
        return (getStringBlankIfNull("running").equals("N") ? true : false);
    }


	/**
	 * While running, or when endTime is missing, the current time serves as the end. Zero days,
	 * hours and minutes are omitted, but seconds always appear. Example: 90061 seconds gives "1
	 * Days 1 hrs 1 mins 1 secs " with a trailing space.
	 */
	public String getFormattedExecutionDuration() {
		Timestamp startTime = getTimestamp("startTime");
		Timestamp endTime = null;

		if (getString("running").equals("Y")) {
			endTime = new Timestamp((new Date()).getTime());
		} else {
			endTime = getTimestamp("endTime");

			if (endTime == null) {
				endTime = new Timestamp((new Date()).getTime());
			}
		}

		long totalTime = endTime.getTime() - startTime.getTime();
		// Milliseconds are converted to whole seconds; the fraction is dropped.
		long diff = (endTime.getTime() - startTime.getTime())/1000;

		String totalDur = "";

		long day = 0;
		long hr = 0;
		long min = 0;
		long sec = 0;

		day = diff / (60*60*24);

		if (day > 0)	{
			totalDur += day+" Days ";
			diff -= (day*60*60*24);
		}


		hr = diff / (60*60);

		if (hr > 0) {
			totalDur += hr+" hrs ";
			diff -= (hr*60*60);
		}

		min = (diff / 60)  % 60;

		if (min > 0) {
			totalDur += min+" mins ";
			diff -= (min*60);
		}

		sec = diff % 60;

		totalDur += sec+" secs ";

		return totalDur;


	}
	

}
