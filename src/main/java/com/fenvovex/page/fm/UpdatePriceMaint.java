/*
 * Reads the current value's discountMarkupInfo string by character position. Position 0 gives
 * discount or markup, 1 the cost type and 2 the markup type. Positions 3 to 9 each hold a flag for
 * one weekday, Monday to Sunday, and "X" marks that day. Every getter reads the field again
 * through getDiscountMarkupInfo, so currentValue must be set before any of them is called.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;

public class UpdatePriceMaint extends Maint {
    public String getDiscountMarkupInfo() {
        String dmInfo = "";
        // A null field is replaced by a string of spaces long enough to cover all ten positions,
        // so each positional getter still finds a character instead of falling back to "".
        dmInfo = currentValue.getString("discountMarkupInfo", false);
        if (dmInfo == null) {
            dmInfo = "            ";
        }
        return dmInfo;
    }

    /**
     * With the all-space default this returns " ", not ""; "" comes back only when the stored
     * string is empty.
     */
    public String getDiscountOrMarkup() {
        String discountOrMarkup = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if (discountMarkupInfo.length() > 0) {
            discountOrMarkup = discountMarkupInfo.substring(0, 1);
        }
        return discountOrMarkup;
    }

    public String getTypeOfCost() {
        String typeOfCost = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if (discountMarkupInfo.length() > 1) {
            typeOfCost = discountMarkupInfo.substring(1, 2);
        }
        return typeOfCost;
    }

    public String getTypeOfMarkup() {
        String typeOfMarkup = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if (discountMarkupInfo.length() > 2) {
            typeOfMarkup = discountMarkupInfo.substring(2, 3);
        }
        return typeOfMarkup;
    }

    /**
     * Each day flag is "Y" when its character is "X" and "" otherwise, never "N". For example,
     * with "MRP X" Monday (index 3) is "", and Tuesday (index 4) is "Y" from getContactDayTue.
     */
    public String getContactDayMon() {
        String contactDayMon = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 3) && (discountMarkupInfo.substring(3, 4).equals("X"))) {
            contactDayMon = "Y";
        }
        return contactDayMon;
    }

    public String getContactDayTue() {
        String contactDayTue = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 4) && (discountMarkupInfo.substring(4, 5).equals("X"))) {
            contactDayTue = "Y";
        }
        return contactDayTue;
    }

    public String getContactDayWed() {
        String contactDayWed = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 5) && (discountMarkupInfo.substring(5, 6).equals("X"))) {
            contactDayWed = "Y";
        }
        return contactDayWed;
    }

    public String getContactDayThu() {
        String contactDayThu = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 6) && (discountMarkupInfo.substring(6, 7).equals("X"))) {
            contactDayThu = "Y";
        }
        return contactDayThu;
    }

    public String getContactDayFri() {
        String contactDayFri = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 7) && (discountMarkupInfo.substring(7, 8).equals("X"))) {
            contactDayFri = "Y";
        }
        return contactDayFri;
    }

    public String getContactDaySat() {
        String contactDaySat = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 8) && (discountMarkupInfo.substring(8, 9).equals("X"))) {
            contactDaySat = "Y";
        }
        return contactDaySat;
    }

    public String getContactDaySun() {
        String contactDaySun = "";
        String discountMarkupInfo = getDiscountMarkupInfo();
        if ((discountMarkupInfo.length() > 9) && (discountMarkupInfo.substring(9, 10).equals("X"))) {
            contactDaySun = "Y";
        }
        return contactDaySun;
    }
}
