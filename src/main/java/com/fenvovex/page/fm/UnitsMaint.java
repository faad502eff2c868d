/*
 * Keeps a map and a position index next to the inherited current list. The position can only be
 * moved to an index inside that list.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitsMaint extends Maint {
    private Map currentMap = new HashMap();
    private int currentCount = 0;
    public Map getCurrentMap() {
        return currentMap;
    }
    public void setCurrentMap(Map currentMap) {
        this.currentMap = currentMap;
    }

    /**
     * Counts at or above the list size are ignored silently; with 3 rows, 3 leaves currentCount
     * unchanged. Negative counts pass the check. A null list throws NullPointerException.
     */
    public void setCurrentCount(int count) {
        if (count < getCurrentList().size()) {
            currentCount = count;
        }
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public List getCurrentList() {
        return currentList;
    }
}
