/*
 * Pairs a file reference with the name shown for it as an attachment.
 */
package com.fenvovex.service;

public class EmailAttachment {
	
	private String file;
	
	// defaults to value of file, if not set
	private String fileName;
	
	public EmailAttachment(String file, String fileName){
		this.file = file;
		this.fileName = fileName;
	}	

	public EmailAttachment(String file){
		this.file = file;
		this.fileName = file;
	}	

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileName() {
		// A null display name, whether passed in or set later, falls back to the file value.
		return fileName == null ? file : fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	

}
