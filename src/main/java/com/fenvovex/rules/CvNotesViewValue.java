package com.fenvovex.rules;

/**
 * A class that reflects the CvNotesView view entity. 
 *
 */
public class CvNotesViewValue extends CvNotesValue {

    /**
     * Adds nothing to CvNotesValue; the view's records reuse the same note logic.
     */
    public CvNotesViewValue() {

	}
}
