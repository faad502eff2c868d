/*
 * Holds one sort key: a field name, an order of ASCENDING or DESCENDING, a null-placement setting
 * and a trimStrings flag. Every constructor delegates to init, which sets all four fields and
 * throws IllegalStateException for any order other than the two constants.
 */
package com.fenvovex.util;

public class SortField {

    public static final short DESCENDING = 0;
    public static final short ASCENDING = 1;

    public static final short NULL_TOP_OF_SORT = 0;
    public static final short NULL_BOTTOM_OF_SORT = 1;

    public boolean trimStrings = false;
    
    public String field;
    public int order;

    /**
     * Only NULL_TOP_OF_SORT makes isNullTop true, and init does not check nullTop, so any other
     * short value (for example 5) behaves like NULL_BOTTOM_OF_SORT.
     */
    public short nullTop = NULL_TOP_OF_SORT;

    public SortField(String field, short order) {
        init(field, order, NULL_TOP_OF_SORT, false);
    }

    public SortField(String field, short order, boolean trimStrings) {
        init(field, order, NULL_TOP_OF_SORT, trimStrings);
    }

    public SortField(String field, short order, short nullTop) {
        init(field, order, nullTop, false);
    }

    public void init(String field, short order, short nullTop, boolean trimStrings) {
        this.trimStrings = trimStrings;
        this.nullTop = nullTop;
        this.field = field;
        if (order == ASCENDING || order == DESCENDING) {
            this.order = order;
        }
        else {
            throw new IllegalStateException("Bad Sort Order");
        }
    }

    public boolean isTrimStrings() {
        return trimStrings;
    }
    
    public boolean isAscending() {
        return (order == SortField.ASCENDING);
    }

    public boolean isDescending() {
        return (order == SortField.DESCENDING);
    }

    public String getField() {
        return field;
    }

    public boolean isNullTop() {
        return (nullTop == SortField.NULL_TOP_OF_SORT);
    }

}
