package com.fenvovex.util;

/**
 * Feedback Message Object
 */

public class FeedBackMessage {

    public static int INFORMATION = 0;
    public static int ERROR = 1;
    public static int SUCCESS = 2;
    public static int FAILURE = 3;


    private Exception exception = null;
    private String messageKey = null;
    private Object[] args = {null, null, null, null};
    private int messageType = INFORMATION;

    /**
     * Construct FeedBackMessage holding only an exception
     */
    public FeedBackMessage(Exception exception) {
        this.exception = exception;
    }

    /**
     * Construct FeedBackMessage object
     */
    public FeedBackMessage(Exception exception, String messageKey, int messageType) {
        this.messageType = messageType;
        this.exception = exception;
        this.messageKey = messageKey;
    }

    /**
     * Construct FeedBackMessage object, without arguments, message type specified
     */
    public FeedBackMessage(String messageKey, int messageType) {
        setMessageParameters(messageKey, messageType, null, null, null, null);
    }

    /**
     * Construct FeedBackMessage object, without arguments
     */
    public FeedBackMessage(String messageKey) {
        setMessageParameters(messageKey, INFORMATION, null, null, null, null);
    }

    /**
     * Construct FeedBackMessage object, with one argument, message type specified
     */
    public FeedBackMessage(String messageKey, int messageType, Object arg0) {
        setMessageParameters(messageKey, messageType, arg0, null, null, null);

    }

    /**
     * Construct FeedBackMessage object, with one argument
     */
    public FeedBackMessage(String messageKey, Object arg0) {
        setMessageParameters(messageKey, INFORMATION, arg0, null, null, null);
    }

    /**
     * Construct FeedBackMessage object, with two arguments, message type specified
     */
    public FeedBackMessage(String messageKey, int messageType, Object arg0, Object arg1) {
        setMessageParameters(messageKey, messageType, arg0, arg1, null, null);
    }

    /**
     * Construct FeedBackMessage object, with two arguments
     */
    public FeedBackMessage(String messageKey, Object arg0, Object arg1) {
        setMessageParameters(messageKey, INFORMATION, arg0, arg1, null, null);
    }

    /**
     * Construct FeedBackMessage object, with three arguments, message type specified
     */
    public FeedBackMessage(String messageKey, int messageType, Object arg0, Object arg1, Object arg2) {
        setMessageParameters(messageKey, messageType, arg0, arg1, arg2, null);
    }

    /**
     * Construct FeedBackMessage object, with three arguments
     */
    public FeedBackMessage(String messageKey, Object arg0, Object arg1, Object arg2) {
        setMessageParameters(messageKey, INFORMATION, arg0, arg1, arg2, null);
    }

    /**
     * Construct FeedBackMessage object, with four arguments, message type specified
     */
    public FeedBackMessage(String messageKey, int messageType, Object arg0, Object arg1, Object arg2, Object arg3) {
        setMessageParameters(messageKey, messageType, arg0, arg1, arg2, arg3);
    }

    /**
     * Construct FeedBackMessage object, with four arguments
     */
    public FeedBackMessage(String messageKey, Object arg0, Object arg1, Object arg2, Object arg3) {
        setMessageParameters(messageKey, INFORMATION, arg0, arg1, arg2, arg3);
    }

    /**
     * Set the message parameters
     */
    private void setMessageParameters(String messageKey, int messageType, Object arg0, Object arg1, Object arg2, Object arg3) {
        this.messageType = messageType;
        this.messageKey = messageKey;
        args[0] = arg0;
        args[1] = arg1;
        args[2] = arg2;
        args[3] = arg3;
    }

    /**
     * Sets the message type
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Gets the message type
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * Sets the message key as a String
     */
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * Gets the String message
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Sets the exception attribute
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Gets the exception attribute
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Returns true if this message is an error message
     */
    public boolean getIsError() {
        return messageType == ERROR;
    }

    /**
     * Get argument zero
     */
    public Object getArgZero() {
        return args[0];
    }

    /**
     * Get argument one
     */
    public Object getArgOne() {
        return args[1];
    }

    /**
     * Get argument two
     */
    public Object getArgTwo() {
        return args[2];
    }

    /**
     * Get argument three
     */
    public Object getArgThree() {
        return args[3];
    }

}
