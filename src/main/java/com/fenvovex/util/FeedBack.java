package com.fenvovex.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FeedBack object is a Map of FeedBackMessages (that was normally thrown via a FeedBackException) keyed on a field "key"
 * This is used in the validation methods
 * eg:
 * FeedBackException fbe = new FeedBackException();
 * fbe.addKeyedMessage("USER_NAME", new FeedBackMessage("An information message"));
 * fbe.addKeyedMessage("PASSWORD", new FeedBackMessage("An error message"));
 * fbe.throwError();
 */

public class FeedBack {

    HashMap keyedMessages = new HashMap();
    ArrayList headerMessages = new ArrayList();
    PageContext pageContext = null;
    JSONObject jsonObject = new JSONObject();

    /**
     * This method resets all of the class's data attributes contents
     */
    public void reset() {
        keyedMessages = new HashMap();
        headerMessages = new ArrayList();
        jsonObject = new JSONObject();

    }

    /**
     * This method adds a keyed message FeedBackMessage object to the Hashmap keyedMessages.  The key should be the same as the
     * field id of the associated field on the form (i.e. testDate), and the value is an object of FeedBackMessage, which can be throwed via
     * @see FeedBackException.
     */
    public void addKeyedMessage(String hash, FeedBackMessage message) {
        keyedMessages.put(hash, message);
    }

    /**
     * This method adds a message as a header message which is usually used for some generic messages.
     */
    public void addHeaderMessage(FeedBackMessage message) {
        headerMessages.add(message);
    }

    /**
     * this method returns a keyed message object from FeedBack
     */
    public FeedBackMessage getKeyedMessage(String key) {
        return (FeedBackMessage) keyedMessages.get(key);
    }

    /**
     * this method returns a list of keyed message objects from FeedBack
     */
    public Map getKeyedMessages() {
        return keyedMessages;
    }

    /**
     * this method returns a list of header messages
     */
    public List getHeaderMessages() {
        return headerMessages;
    }

    /**
     * This method allows the storage of the web page context, for example on a JSP page, the pageContext
     */
    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    /**
     * determines whether there is any information type of messages
     */
    public boolean getHasInformation() {
        return getHasData(FeedBackMessage.INFORMATION, "all");
    }

    /**
     * determines whether there is any error type of messages
     */
    public boolean getHasErrors() {
        return getHasData(FeedBackMessage.ERROR, "all");
    }


    /**
     * determines whether there is any error type of messages in keyed messages
     */
    public boolean getHasErrorsInKeyedMessage() {
        return getHasData(FeedBackMessage.ERROR, "keyed");
    }

    /**
     * determines whether there is any error type of messages in genereic header messages
     */
    public boolean getHasErrorsInHeaderMessage() {
        return getHasData(FeedBackMessage.ERROR, "header");
    }

    /**
     * determines whether there is any message of the specified type
     */
    public boolean getHasData(int errorType, String msgType) {
        if (!msgType.equals("keyed")) {
            // look in the header messages
            for (int i = 0; i < headerMessages.size(); i++) {
                FeedBackMessage m = (FeedBackMessage) headerMessages.get(i);
                if (m.getMessageType() == errorType) return true;
            }
        }
        if (!msgType.equals("header")) {
            // look in the keyed messages
            Collection c = keyedMessages.values();
            Iterator it = c.iterator();
            while (it.hasNext()) { // loop through keyed messages
                FeedBackMessage m = (FeedBackMessage) it.next();
                if (m.getMessageType() == errorType) return true;
            }// while it has next
        }
        return false;
    }

    /**
     * this method determines if a specific field has any error message, if yes, return false; otherwise return true
     */
    public boolean getOk(String field) {
        FeedBackMessage mes = (FeedBackMessage) keyedMessages.get(field);
        if (mes == null) return true; // no message found
        if (mes.getMessageType() == FeedBackMessage.ERROR) {//mes is not null check message type
            return false;
        }
        return true;
    }

    /**
     * this method determines whether there is an error in the keyedmessage and headermessages;
     * Note: if return is false, that means there is an error
     */
    public boolean getSuccess() {
        return !getHasErrors();
    }

    public String getAsExtXml() {
        StringBuffer buf = new StringBuffer();
        String success = "true";
        if (getHasErrors()) success = "false";
        buf.append("<response success='");
        buf.append(success);
        buf.append("'>");
        buf.append(getExtErrorXml());
        buf.append("</response>");
        return buf.toString();
    }

    /**
     * this method returns all error messages as an xml formatted string to be used in ext
     */
    public String getExtErrorXml() {
        if (getSuccess()) return "";
        StringBuffer buf = new StringBuffer();

        Set s = keyedMessages.entrySet();
        Iterator it = s.iterator();

        buf.append("<errors>");
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            FeedBackMessage message = (FeedBackMessage) me.getValue();
            String field = (String) me.getKey();
            buf.append("<field>");
            buf.append("<id>");
            buf.append(field);
            buf.append("</id>");
            buf.append("<msg><![CDATA[");
            buf.append(message.getMessageKey());
            buf.append("]]></msg>");
            buf.append("</field>");

        }
        buf.append("</errors>");
        return buf.toString();
    }

    public JSONObject getAsExtJSONForFormField() {
        JSONObject jsonResponse = this.jsonObject;
        JSONObject jsonMsgFieldObj = new JSONObject();
        JSONObject jsonMsgGenericObj = new JSONObject();
        JSONArray jA_msg = new JSONArray();
        JSONArray jA_GenericError = new JSONArray();
        JSONObject jsonMsgObj = null;
        JSONArray jA_genericInfo = new JSONArray();
        // determines if success is true/false
        boolean ifSuccess = true;
        if (getHasErrors())
            ifSuccess = false;

        // find keyed messages
        Set s = keyedMessages.entrySet();
        Iterator it = s.iterator();

        // holds the field messages keyed on the field id
        jsonMsgObj = new JSONObject();

        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            FeedBackMessage messageObj = (FeedBackMessage) me.getValue();
            String field = (String) me.getKey();
            String message = messageObj.getMessageKey();

            try {
                jsonMsgObj.put(field, message);
            } catch (JSONException je) {
                System.out.println("Can't put field id or error msg into json object");
            }
        }

        // find generic messages
        for (int i = 0; i < headerMessages.size(); i++) {
            FeedBackMessage messageObj = (FeedBackMessage) headerMessages.get(i);
            int msgType = messageObj.getMessageType();
            String message = messageObj.getMessageKey();
            if (msgType == FeedBackMessage.INFORMATION) {
                jA_genericInfo.put(message);
            } else if (msgType == FeedBackMessage.ERROR) {
                jA_GenericError.put(message);
            }
        }

        // compose the overall JSON object: jsonResponse
        try {
            jsonResponse.put("success", ifSuccess);
        } catch (JSONException je) {
            System.out.println("Can't put successs into json object");
        }

        try {
            jsonResponse.put("errors", jsonMsgObj);
        } catch (JSONException je) {
            System.out.println("Can't put errors msgs into json object");
        }

        try {
            jsonResponse.put("genericInfos", jA_genericInfo);
        } catch (JSONException je) {
            System.out.println("Can't put genericInfo msgs into json object");
        }

        try {
            jsonResponse.put("genericErrors", jA_GenericError);
        } catch (JSONException je) {
            System.out.println("Can't put genericError msgs into json object");
        }

        // for debugging here
        System.out.println("the composed JSON object for form field error feedback is:" + jsonResponse.toString());

        return jsonResponse;
    }

    /**
     * this method returns all error messages as a json object to be used in ext
     */
    public JSONObject getExtErrorJSON() {
        JSONObject jsonResponse = this.jsonObject;
        JSONArray jA_msg = new JSONArray();
        JSONArray jA_GenericError = new JSONArray();
        JSONArray jA_genericInfo = new JSONArray();
        JSONObject jsonMsgObj = null;

        // find keyed messages
        Set s = keyedMessages.entrySet();
        Iterator it = s.iterator();

        //holds the json objects in an array to
        //send back to the client
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            FeedBackMessage messageObj = (FeedBackMessage) me.getValue();
            String field = (String) me.getKey();
            String message = messageObj.getMessageKey();

            Object arg0 = messageObj.getArgZero();
            Object arg1 = messageObj.getArgOne();
            Object arg2 = messageObj.getArgTwo();
            Object arg3 = messageObj.getArgThree();

            jsonMsgObj = new JSONObject();


            try {
                jsonMsgObj.put("id", field);
                jsonMsgObj.put("msg", message);
                jsonMsgObj.put("arg0", arg0);
                jsonMsgObj.put("arg1", arg1);
                jsonMsgObj.put("arg2", arg2);
                jsonMsgObj.put("arg3", arg3);
            } catch (JSONException je) {
                System.out.println("Can't put field id or error msg into json object");
            }

            jA_msg.put(jsonMsgObj);
            jsonMsgObj = null;
        }

        // find generic messages
        for (int i = 0; i < headerMessages.size(); i++) {
            FeedBackMessage messageObj = (FeedBackMessage) headerMessages.get(i);
            int msgType = messageObj.getMessageType();
            String message = messageObj.getMessageKey();
            if (msgType == FeedBackMessage.INFORMATION) {
                jA_genericInfo.put(message);
            } else if (msgType == FeedBackMessage.ERROR) {
                jA_GenericError.put(message);
            }
        }

        // compose the overall JSON object: jsonResponse
        try {
            jsonResponse.put("success", true);
        } catch (JSONException je) {
            System.out.println("Can't put successs into json object");
        }

        try {
            jsonResponse.put("errors", jA_msg);
        } catch (JSONException je) {
            System.out.println("Can't put errors into json object");
        }

        try {
            jsonResponse.put("genericErrors", jA_GenericError);
        } catch (JSONException je) {
            System.out.println("Can't put generic errors into json object");
        }

        try {
            jsonResponse.put("genericInfos", jA_genericInfo);
        } catch (JSONException je) {
            System.out.println("Can't put generic info msgs into json object");
        }

        return jsonResponse;
    }

    /**
     * this method returns all messages as a concated string to be output to the terminal
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < headerMessages.size(); i++) {
            FeedBackMessage m = (FeedBackMessage) headerMessages.get(i);
            buf.append("\n" + m.getMessageKey());
        }
        Collection c = keyedMessages.values();
        Iterator it = c.iterator();
        while (it.hasNext()) { // loop through keyed messages
            FeedBackMessage m = (FeedBackMessage) it.next();
            buf.append("\n" + m.getMessageKey());
        }// while it has next
        return buf.toString();
    }

    /**
     * this method will add a message in the HttpServletResponse header, to be used in an AJAX based web application like GWT
     */
    public void addHttpResponseHeaderMessage(HttpServletResponse response, String headerKey, String headerValue) {
        response.addHeader(headerKey, headerValue);
    }

    /**
     * this method will send an error message along with the http response to be used in an ajax web app like GWT
     * a null statusCode sends the default status code
     */
    public void sendErrorMessageInHttpResponse(HttpServletResponse response, Integer statusCode, String errorMessage) {
        if (statusCode == null) {
            sendErrorMessageInHttpResponse(response, errorMessage);
        } else {
            try {
                response.sendError(statusCode, errorMessage);
            } catch (IOException ioe) {
                System.out.println(("httpResponse sendError failed, errorCode =" + statusCode + " errorMessage is: " + errorMessage));
            }
        }
    }

    /**
     * used by the above method
     */
    public void sendErrorMessageInHttpResponse(HttpServletResponse response, String errorMessage) {
        int statusCode = 417;
        try {
            System.out.println("response.sendError will send errorMessage: " + errorMessage);
            response.sendError(statusCode, errorMessage);
        } catch (IOException ioe) {
            System.out.println(("httpResponse sendError failed, errorCode =" + statusCode + " errorMessage is: " + errorMessage));
        }
    }

    public void addErrorMessageInResponseJSON(String errorMsg) {
        JSONObject json = this.jsonObject;
        try {
            json.put("success", true);
            json.put("errorMsg", errorMsg);
        } catch (JSONException je) {
            System.out.println("Can't put keys into json object");
        }
    }

    /**
     * get JSON Message
     */
    public JSONObject getJSONMessage() {
        if (this.jsonObject.length() == 0) {
            try {
                jsonObject.put("success", true);
            } catch (JSONException je) {
                System.out.println("Can't put keys into json object");
            }
        }
        return this.jsonObject;
    }

    /**
     * get length of JSON Message
     */
    public int getJSONMessageLength() {
        return this.jsonObject.length();
    }

    public void clearErrorMessageJSON() {
        this.jsonObject = new JSONObject();
    }


}
