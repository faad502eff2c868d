/*
 * Orders Maps of strings by the value stored under a chosen key. Null maps go last and null values
 * go first. Values that are whole numbers come before text and compare numerically, and other text
 * compares lexically. Descending order reverses every rule except the one for null maps.
 */
package com.fenvovex.util;

import java.util.Comparator;
import java.util.Map;

public class CodeComparator implements Comparator {
    private boolean assending = true;
    private String field = null;

    public CodeComparator(String field) {
        this.field = field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public boolean isAssending() {
        return assending;
    }

   /**
    * Compare two Maps by the value of the field; numbers sort before text.
    */
    @Override
    public int compare(Object o1, Object o2) {
        Map map1 = (Map) o1;
        Map map2 = (Map) o2;

        if (map1 == null && map2 != null) return 1;
        if (map2 == null && map1 != null) return -1;
        if (map1 == null && map2 == null) return 0;

        // A value under the key that is not a String fails here with ClassCastException.
        String tmp1 = (String) map1.get(field);
        String tmp2 = (String) map2.get(field);

        String name1 = (String) map1.get("name");
        String name2 = (String) map2.get("name");

        // Check for null strings
        if (tmp1 == null && tmp2 != null) return isAssending() ? -1 : 1;
        if (tmp2 == null && tmp1 != null) return isAssending() ? 1 : -1;
        if (tmp1 == null && tmp2 == null) return 0;


        int returnValue = 0;

        int int1 = 0;
        boolean isANumber1 = true;
        try {
            // Values are trimmed before parsing, so " 12" counts as the number 12, while anything
            // that is not a whole int, such as "1.5", is treated as text.
            int1 = Integer.parseInt(tmp1.trim());
        } catch ( NumberFormatException e ) {
            isANumber1 = false;
        }

        int int2 = 0;
        boolean isANumber2 = true;
        try {
            int2 = Integer.parseInt(tmp2.trim());
        } catch( NumberFormatException e ) {
            isANumber2 = false;
        }

        // Check to see if both are numbers
        if( isANumber1 && isANumber2 ) {
            // Numeric order, not text order: "9" against "10" gives 9-10 = -1 in ascending order,
            // whereas compareTo would put "10" first.
            return (isAssending() ? int1-int2 : int2-int1);
        }

        // If 1 is a number
        if( isANumber1 && !isANumber2 ) {
            return (isAssending() ? -1 : 1);
        }

        // If 2 is a number
        if( !isANumber1 && isANumber2 ) {
            return (isAssending() ? 1 : -1);
        }

        // Two non-numeric values compare by String.compareTo, so uppercase letters sort before
        // lowercase.
        returnValue = tmp1.compareTo(tmp2);

        if( !isAssending() ) returnValue *= -1;

        return returnValue;
    }
}
