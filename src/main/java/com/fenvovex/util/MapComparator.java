/*
 * Orders Map rows by one or more keys. With no field list set, compare(Object, Object) uses
 * compareKey together with whatever direction, null and trim settings the fields currently hold.
 * With a list of SortField entries, it compares key by key and returns the first nonzero result.
 * The per-field compare overloads write their settings into the shared fields before delegating to
 * the three-argument compare, so those settings stay in effect for later calls. Values are
 * compared by the runtime type of the first map's value.
 */
package com.fenvovex.util;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MapComparator implements Comparator {

    private String compareKey;
    /**
     * Defaults to false, so a comparator used only through setCompareKey sorts descending unless
     * setAssending(true) is called.
     */
    private boolean assending;
    private List<SortField> fields = null;
    private boolean nullTop = true;
    /**
     * When true, String values are trimmed first, so " abc" and "abc" compare equal.
     */
    private boolean trimStrings = false;

    public boolean isAssending() {
        return assending;
    }

    public void setAssending(boolean assending) {
        this.assending = assending;
    }

    public String getCompareKey() {
        return compareKey;

    }

    public void setCompareKey(String compareKey) {
        this.compareKey = compareKey; 
    } 

    public void setFieldList(List<SortField> fields) {
        this.fields = fields;
    }

    public int compare(Object o1, Object o2) {
        if (fields == null) {
            return compare(getCompareKey(), o1, o2);
        }
        // A later field is consulted only when all earlier fields tie.
        for (int i = 0; i < fields.size(); i++) {
            SortField sortField = fields.get(i);
            int dif = compare(sortField.getField(), o1, o2, sortField.isAscending(), sortField.isNullTop(), sortField.isTrimStrings());
            if (dif != 0) {
                return dif;
            }
        }
        return 0;
    }

    public int compare(String field, Object o1, Object o2, boolean order) {
        return compare(field, o1, o2, order, true);
    }

    public int compare(String field, Object o1, Object o2, boolean order, boolean nullTop) {
        setAssending(order);
        this.nullTop = nullTop;
        return compare(field, o1, o2);
    }

     public int compare(String field, Object o1, Object o2, boolean order, boolean nullTop, boolean trimStrings) {
        setAssending(order);
        this.nullTop = nullTop;
        this.trimStrings = trimStrings;
        return compare(field, o1, o2);
    }

    public int compare(String field, Object o1, Object o2) {
        Map map1 = (Map) o1;
        Map map2 = (Map) o2;

        // A null map is placed by nullTop alone and ignores the sort direction, unlike the null
        // values handled below.
        if (map1 == null && map2 != null) {
            if (this.nullTop) {
                return -1;
            }
            return 1;
        }
        if (map2 == null && map1 != null) {
            if (this.nullTop) {
                return 1;
            }
            return -1;
        }
        if (map1 == null && map2 == null) {
            return 0;
        }

        Object tmp1 = map1.get(field);
        Object tmp2 = map2.get(field);

        String value1 = null;
        String value2 = null;

        // Null values follow nullTop in ascending order and flip in descending order: with nullTop
        // true, a null gives -1 ascending (first) but 1 descending (last).
        if (tmp1 == null && tmp2 != null) {
            if (this.nullTop) {
                return isAssending() ? -1:1;
            }
            return isAssending() ? 1:-1;
        }
        if (tmp2 == null && tmp1 != null) {
            if (nullTop) {
                return isAssending() ? 1:-1;
            }
            return isAssending() ? -1:1;
        }
        if (tmp1 == null && tmp2 == null) {
            return 0;
        }

        int returnValue = 0;
        // Both values must share a type, because tmp2 is cast to the class found for tmp1.
        // Unlisted types print a message and leave returnValue at 0, so they compare as equal.
        if (tmp1 instanceof Double) {
            returnValue = ((Double) tmp1).compareTo((Double) tmp2);
        } else if (tmp1 instanceof String) {
            if (this.trimStrings) {
               returnValue = ((String) tmp1).trim().compareTo(((String) tmp2).trim());
            }
            else {
               returnValue = ((String) tmp1).compareTo((String) tmp2);
            }
        } else if (tmp1 instanceof Date) {
            returnValue = ((Date) tmp1).compareTo((Date) tmp2);
        } else if (tmp1 instanceof java.sql.Date) {
            returnValue = ((java.sql.Date) tmp1).compareTo((java.sql.Date) tmp2);
        } else if (tmp1 instanceof Integer) {
            returnValue = ((Integer) tmp1).compareTo((Integer) tmp2);
        } else if (tmp1 instanceof Long) {
            returnValue = ((Long) tmp1).compareTo((Long) tmp2);
        } else if (tmp1 instanceof Boolean) {
            returnValue = ((Boolean) tmp1).compareTo((Boolean) tmp2);
        } else {
            System.out.println("MAP COMPARATOR ERROR:... UNKNOW CLASS: " + tmp1.getClass().getName());
        }

        // Negates the result, e.g. "b" against "a" gives 1 ascending and -1 descending; the null
        // cases returned earlier and are not negated.
        if (!isAssending()) {
            returnValue = returnValue * -1;
        }
        return returnValue;
    }

    public boolean equals(Object o) {
        return false;
    }
}
