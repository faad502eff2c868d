/*
 * Stands in for OFBiz base utilities (org.ofbiz.base.util.UtilDateTime), written from the
 * application's calls.
 */
package org.ofbiz.base.util;

import java.sql.Timestamp;

public class UtilDateTime {

    public static Timestamp nowTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static java.util.Date nowDate() {
        return new java.util.Date();
    }
}
