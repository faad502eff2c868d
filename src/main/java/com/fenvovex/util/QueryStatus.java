/*
 * Holds the outcome of a list query: a row cap that defaults to 50000, and an error flag with its
 * message, which can be turned into an error FeedBackMessage.
 */
package com.fenvovex.util;

public class QueryStatus {

	private int listSizeLimit = 50000;
	private boolean errorFlag = false;
	private String errorMessage = "";
	
	/**
	 * Setting a new limit first resets the error state, so a reused status starts with no error.
	 */
	public void setListSizeLimit(int value) {
		reset();
		listSizeLimit = value;
	}
	
	public int getListSizeLimit() {
		return listSizeLimit;
	}
	
	public void setErrorFlag(boolean value) {
		errorFlag = value;
	}
	
	public boolean getErrorFlag() {
		return errorFlag;
	}
	
	public void setErrorMessage(String value) {
		errorMessage = value;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public FeedBackMessage getFeedBackErrorMessage() {
		return new FeedBackMessage(errorMessage, FeedBackMessage.ERROR, new Integer(listSizeLimit));
	}
	
	public void reset() {
		listSizeLimit = 50000;
		errorFlag = false;
		errorMessage = "";
	}
	
	
}
