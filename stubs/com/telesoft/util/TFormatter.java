/*
 * Stands in for com.telesoft.util.TFormatter from the Telesoft utility library, which is not
 * published anywhere. Only the member the application calls is provided.
 */
package com.telesoft.util;

public class TFormatter {

    /**
     * Replaces every occurrence of find in value with replacement, scanning left to right and
     * never rescanning replaced text. A null value is returned as null; a null or empty find
     * leaves the value unchanged.
     */
    public static String stringReplace(String value, String find, String replacement) {
        if (value == null || find == null || find.length() == 0) {
            return value;
        }
        if (replacement == null) {
            replacement = "";
        }
        StringBuffer sb = new StringBuffer(value.length());
        int start = 0;
        int pos = value.indexOf(find, start);
        while (pos >= 0) {
            sb.append(value, start, pos);
            sb.append(replacement);
            start = pos + find.length();
            pos = value.indexOf(find, start);
        }
        sb.append(value.substring(start));
        return sb.toString();
    }
}
