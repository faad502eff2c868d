/*
 * Pulls display values out of an item's description text for store pages, returning the HTML
 * non-breaking space entity when the item, the field or a matching token is missing.
 */
package com.fenvovex.page.store;

import com.fenvovex.rules.ItemValue;

import java.util.StringTokenizer;

public class MorganChaneyItem {
    
    
    public static String getSize(ItemValue item) {
        if(item == null) return "&nbsp;";
        String s = item.getString("description1");
        if(s == null) return "&nbsp;";
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens()) {
            s = st.nextToken();
            // Returns the first space-separated token of two to four numbers joined by x or X,
            // such as 12x8.5 or 2X3X4.
            if(s.matches("[0-9.]+[Xx][0-9.]+[Xx][0-9.]+[Xx][0-9.]+")
            ||  s.matches("[0-9.]+[Xx][0-9.]+[Xx][0-9.]+")
            ||  s.matches("[0-9.]+[Xx][0-9.]+") )
                return s;
        }
        return "&nbsp;";
    }
    
    
    public static String getCaseSize(ItemValue item) {
        if(item == null) return "&nbsp;";
        String s = item.getString("description2");
        if(s == null) return "&nbsp;";
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens()) {
            s = st.nextToken();
            // Takes the first all-digit token, so "Case 24 ct" yields 24.
            if(s.matches("[0-9]+"))
                return s;
        }
        return "&nbsp;";
    }
      
}
