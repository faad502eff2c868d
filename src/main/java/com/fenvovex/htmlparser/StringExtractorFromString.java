/*
 * Holds one HTML string and extracts its text by passing it, with the caller's links flag, to a
 * new StringBeanFromString on each call.
 */
package com.fenvovex.htmlparser;

import org.htmlparser.util.ParserException;

public class StringExtractorFromString {

	private String resource;

    public StringExtractorFromString (String resource)
    {
       this.resource = resource;
    }

    public String extractStrings (boolean links) throws ParserException
    {
       StringBeanFromString sb;
       sb = new StringBeanFromString ();
       sb.setLinks (links);
       sb.setInputHTML(resource);
       return (sb.getStrings ());
    }	
}
