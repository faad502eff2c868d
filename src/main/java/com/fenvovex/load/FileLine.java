/*
 * Holds one destination for a file load that is tagged with an identifier string, and adds two
 * flags to DestinationRecord: whether the record is written afterwards (default true) and whether
 * an existing record is updated (default false). Each constructor passes the table name, key
 * generation and method list to the superclass setters, then stores the identifier.
 */
package com.fenvovex.load;

import java.util.List;

public class FileLine extends DestinationRecord {
	private String identifier;
	private boolean writeRecordAfter = true;
	private boolean updateExisting = false;
	
	
	public FileLine(String identifier) {
		this.identifier = identifier;		
	}
	public FileLine(String tableName, String identifier) {
		super.setTableName(tableName);
		this.identifier = identifier;		
	}
	public FileLine(String tableName, String identifier,boolean generatePk) {
		super.setTableName(tableName);
		super.setGeneratePk(generatePk);
		this.identifier = identifier;		
	}
	public FileLine(String tableName, String identifier,boolean generatePk,boolean writeRecordAfter) {
		super.setTableName(tableName);
		super.setGeneratePk(generatePk);
		this.setWriteRecordAfter(writeRecordAfter);
		this.identifier = identifier;		
	}
	/**
	 * The methods list is handed to DestinationRecord as given. This is the only constructor that
	 * sets updateExisting; otherwise it is set only through its setter.
	 */
	public FileLine(String tableName, String pk,String identifier, List methods,boolean generatePk,boolean writeRecordAfter,boolean updateExisting) {
		super.setTableName(tableName);
		super.setGeneratePk(generatePk);
		this.setWriteRecordAfter(writeRecordAfter);
		super.setMethods(methods);
		this.identifier = identifier;
		this.updateExisting = updateExisting;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public boolean isWriteRecordAfter() {
		return writeRecordAfter;
	}
	public void setWriteRecordAfter(boolean writeRecordAfter) {
		this.writeRecordAfter = writeRecordAfter;
	}
	public boolean isUpdateExisting() {
		return this.updateExisting;
	}
	public void setUpdateExisting(boolean updateExisting) {
		this.updateExisting = updateExisting;
	}

}
