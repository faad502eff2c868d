/*
 * Represents one HTTP header as a map with "header" and "value" keys, filled through the two
 * setters.
 */
package com.fenvovex.web;

import java.util.HashMap;

public class PageHeaderPair extends HashMap {

    public void setHeader(String header) {

        this.put("header",header);
    }

    public void setValue(String value) {
        this.put("value",value);
    }
}
