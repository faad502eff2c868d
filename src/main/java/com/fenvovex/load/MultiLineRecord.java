/*
 * Describes one line type of a multi-line file: its identifier, whether such a line starts a new
 * record, and where the identifier sits in a raw line.
 */
package com.fenvovex.load;

public class MultiLineRecord {
    private String identifier;
    private boolean newRecordLine = false;
    /**
     * Used directly as a 0-based substring start; -1 means unset and must be replaced through the
     * four-argument constructor or the setter before getIdentifier(String) is used.
     */
    private int identifierPosition = -1;
    private int identifierLength = 1;

    public MultiLineRecord(String identifier, boolean newRecordLine) {
        this.identifier = identifier;
        this.newRecordLine = newRecordLine;        
    }

    public MultiLineRecord(String identifier, int position, int length, boolean newRecordLine) {
        this.identifier = identifier;
        this.newRecordLine = newRecordLine;        
        this.identifierPosition = position;
        this.identifierLength = length;

    }

    /**
     * With position 0 and length 2, "01ABC" gives "01"; null, empty or lines no longer than the
     * length give an empty string.
     */
    public String getIdentifier(String recordLine) {
        if (recordLine != null && !recordLine.isEmpty() && recordLine.length() > identifierLength)
        return recordLine.substring(identifierPosition, identifierPosition+identifierLength);
        else
            return "";
    }
    
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isNewRecordLine() {
        return newRecordLine;
    }

    public void setNewRecordLine(boolean newRecordLine) {
        this.newRecordLine = newRecordLine;
    }

    public int getIdentifierPosition() {
        return identifierPosition;
    }

    public void setIdentifierPosition(int identifierPosition) {
        this.identifierPosition = identifierPosition;
    }

    public int getIdentifierLength() {
        return identifierLength;
    }

    public void setIdentifierLength(int identifierLength) {
        this.identifierLength = identifierLength;
    }    
}
