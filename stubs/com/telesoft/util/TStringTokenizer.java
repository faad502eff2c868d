/*
 * Stands in for com.telesoft.util.TStringTokenizer from the Telesoft utility library, which is
 * not published anywhere. Only the member the application calls is provided.
 */
package com.telesoft.util;

import java.util.ArrayList;
import java.util.List;

public class TStringTokenizer {

    /**
     * Splits value at every occurrence of delimiter (taken literally, not as a pattern). Empty
     * pieces are kept, so "10:" gives ["10", ""] and ":20" gives ["", "20"]; a value without the
     * delimiter gives a one-element list, and null gives an empty list.
     */
    public static List getList(String value, String delimiter) {
        List list = new ArrayList();
        if (value == null) {
            return list;
        }
        if (delimiter == null || delimiter.length() == 0) {
            list.add(value);
            return list;
        }
        int start = 0;
        int pos = value.indexOf(delimiter, start);
        while (pos >= 0) {
            list.add(value.substring(start, pos));
            start = pos + delimiter.length();
            pos = value.indexOf(delimiter, start);
        }
        list.add(value.substring(start));
        return list;
    }
}
