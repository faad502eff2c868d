/*
 * Holds serializable page-layout flags for the header, left bar and footer, with only the header
 * shown by default. Each toggle getter returns the opposite of its display flag, and
 * getLeftBarWidth turns the left-bar flag into a width string.
 */
package com.fenvovex.web;

import java.io.Serializable;

public class LayoutControl implements Serializable {

    private boolean displayHeader = true;
    private boolean displayLeftBar = false;
    private boolean displayFooter = false;

    public LayoutControl() { 
    }

    public boolean getDisplayHeader() { 
        return this.displayHeader;
    }

    public void setDisplayHeader(boolean displayHeader) { 
        this.displayHeader = displayHeader;
    }

    public boolean getToggleHeader() { 
        if (this.getDisplayHeader()) { 
	    return false;
	} else { 
	    return true;
	}
    }

    public boolean getDisplayLeftBar() { 
        return this.displayLeftBar;
    }

    public void setDisplayLeftBar(boolean displayLeftBar) { 
        this.displayLeftBar = displayLeftBar;
    }

    public boolean getToggleLeftBar() { 
        if (this.getDisplayLeftBar()) { 
	    return false;
	} else { 
	    return true;
	}
    }

    /**
     * Returns "140" when the left bar is shown and "0" when it is hidden.
     */
    public String getLeftBarWidth() { 
        if (this.getDisplayLeftBar()) { 
	    return "140";
	} else { 
	    return "0";
	}
    }

    public boolean getDisplayFooter() { 
        return this.displayFooter;
    }

    public void setDisplayFooter(boolean displayFooter) { 
        this.displayFooter = displayFooter;
    }

    public boolean getToggleFooter() { 
        if (this.getDisplayFooter()) { 
	    return false;
	} else { 
	    return true;
	}
    }

}
