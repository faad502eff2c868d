/*
 * Holds running file and non-blank line counts for one file extension, both starting at zero and
 * raised through the plus-one and plus-amount methods.
 */
package com.fenvovex.util;

public class LineCountTypeTotals {
	private String type;
	private long lines;
	private long files;
	
	public LineCountTypeTotals(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
		
	public long getFiles() {
		return files;
	}
	public void setFiles(long files) {
		this.files = files;
	}
	public void setFilesPlusOne() {
		setFiles(getFiles() + 1L);
	}
	public long getLines() {
		return lines;
	}
	public void setLines(long lines) {
		this.lines = lines;
	}
	public void setLinesPlusOne() {
		setLines(getLines() + 1L);		
	}
	public void setLinesPlus(long addToLines) {
		setLines(getLines() + addToLines);
	}	
}
