/*
 * Holds the numeric codes that describe how an event repeats, in four independent groups whose
 * values overlap, so a code means something only together with the field it is read from.
 */
package com.fenvovex.rules;

public class  EventValue extends BaseValue {
    /**
     * First group: the repeat mode, where zero means the event does not repeat.
     */
    public static final short NO_REPEAT          = 0;  //No repeat days
    public static final short REPEAT_EVERY       = 1;
    public static final short REPEAT_ON          = 2;

    /**
     * Second group, 0 to 8: the EVERY codes 0 to 3 and the ordinal codes FIRST to LAST, 4 to 8,
     * share one range.
     */
    public static final short EVERY              = 0;
    public static final short EVERY_OTHER        = 1;
    public static final short EVERY_THIRD        = 2;
    public static final short EVERY_FOURTH       = 3;
    public static final short FIRST              = 4;
    public static final short SECOND             = 5;
    public static final short THIRD              = 6;
    public static final short FOURTH             = 7;
    public static final short LAST               = 8;

    /**
     * Third group, 0 to 14: calendar units 0 to 3, weekday combinations 4 to 7, then single
     * weekdays from 8 (SUN) to 14 (SAT).
     */
    public static final short DAY                = 0;
    public static final short WEEK               = 1;
    public static final short MONTH              = 2;
    public static final short YEAR               = 3;
    public static final short MON_WED_FRI        = 4;
    public static final short TUE_THU            = 5;
    public static final short MON_THRU_FRI       = 6;
    public static final short SAT_SUN            = 7;
    public static final short SUN                = 8;
    public static final short MON                = 9;
    public static final short TUE                = 10;
    public static final short WED                = 11;
    public static final short THU                = 12;
    public static final short FRI                = 13;
    public static final short SAT                = 14;

    /**
     * Fourth group, 0 to 5: month spacings.
     */
    public static final short EVERY_MONTH        = 0;
    public static final short EVERY_OTHER_MONTH  = 1;
    public static final short EVERY_THREE_MONTHS = 2;
    public static final short EVERY_FOUR_MONTHS  = 3;
    public static final short EVERY_SIX_MONTHS   = 4;
    public static final short EVERY_YEAR         = 5;
}
