/*
 * A Page subclass that adds nothing beyond default construction.
 */
package com.fenvovex.page.sop;

import com.fenvovex.page.Page;

public class UiPage extends Page {
    
    /** Default constructor */
    public UiPage() {
        super();
    }
}
