/*
 * Holds a fixed table of 52 two letter postal codes with their upper case names. The table is
 * exposed as a code-to-name map and as a code list, both built once when the class loads, and both
 * keep the table's row order.
 */
package com.fenvovex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The US states (with the District of Columbia and Puerto Rico) by their two letter postal code,
 * in code order.
 */
public class State {

    /**
     * Each row is a code, then its name; the row order becomes the iteration order of both the map
     * and the code list.
     */
    private static final String[][] STATES = {
        {"AL", "ALABAMA"},
        {"AK", "ALASKA"},
        {"AZ", "ARIZONA"},
        {"AR", "ARKANSAS"},
        {"CA", "CALIFORNIA"},
        {"CO", "COLORADO"},
        {"CT", "CONNECTICUT"},
        {"DE", "DELAWARE"},
        {"DC", "DISTRICT OF COLUMBIA"},
        {"FL", "FLORIDA"},
        {"GA", "GEORGIA"},
        {"HI", "HAWAII"},
        {"ID", "IDAHO"},
        {"IL", "ILLINOIS"},
        {"IN", "INDIANA"},
        {"IA", "IOWA"},
        {"KS", "KANSAS"},
        {"KY", "KENTUCKY"},
        {"LA", "LOUISIANA"},
        {"ME", "MAINE"},
        {"MD", "MARYLAND"},
        {"MA", "MASSACHUSETTS"},
        {"MI", "MICHIGAN"},
        {"MN", "MINNESOTA"},
        {"MS", "MISSISSIPPI"},
        {"MO", "MISSOURI"},
        {"MT", "MONTANA"},
        {"NE", "NEBRASKA"},
        {"NV", "NEVADA"},
        {"NH", "NEW HAMPSHIRE"},
        {"NJ", "NEW JERSEY"},
        {"NM", "NEW MEXICO"},
        {"NY", "NEW YORK"},
        {"NC", "NORTH CAROLINA"},
        {"ND", "NORTH DAKOTA"},
        {"OH", "OHIO"},
        {"OK", "OKLAHOMA"},
        {"OR", "OREGON"},
        {"PA", "PENNSYLVANIA"},
        {"PR", "PUERTO RICO"},
        {"RI", "RHODE ISLAND"},
        {"SC", "SOUTH CAROLINA"},
        {"SD", "SOUTH DAKOTA"},
        {"TN", "TENNESSEE"},
        {"TX", "TEXAS"},
        {"UT", "UTAH"},
        {"VT", "VERMONT"},
        {"VA", "VIRGINIA"},
        {"WA", "WASHINGTON"},
        {"WV", "WEST VIRGINIA"},
        {"WI", "WISCONSIN"},
        {"WY", "WYOMING"},
    };

    private static final Map<String, String> stateMap;
    private static final List<String> stateCodes;

    static {
        // A LinkedHashMap keeps insertion order, so the map iterates in table order; all codes are
        // distinct, so map and list each end up with 52 entries.
        Map<String, String> m = new LinkedHashMap<String, String>();
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < STATES.length; i++) {
            m.put(STATES[i][0], STATES[i][1]);
            codes.add(STATES[i][0]);
        }
        stateMap = Collections.unmodifiableMap(m);
        stateCodes = Collections.unmodifiableList(codes);
    }

    public State() {
    }

    /**
     * The two letter codes, in order.
     */
    public List<String> getStates() {
        // Returns a new, modifiable copy on each call, so a caller may sort or trim it without
        // touching the shared list.
        return new ArrayList<String>(stateCodes);
    }

    /**
     * Code to state name.
     */
    public static Map<String, String> getStateMap() {
        // The shared unmodifiable map itself is returned, so put or remove on it throws
        // UnsupportedOperationException.
        return stateMap;
    }

    /**
     * The same codes as getStates, as a raw list, reachable without an instance.
     */
    public static List getStaticStates() {
        return new ArrayList<String>(stateCodes);
    }
}
