package com.fenvovex.htmlparser;

import org.htmlparser.beans.StringBean;
import org.htmlparser.util.ParserException;

/**
 * A StringBean that reads its HTML from a string instead of a URL.
 */
public class StringBeanFromString extends StringBean {

    /**
     * Sets the HTML to extract the text from; the text is extracted again on the next getStrings.
     */
    public void setInputHTML(String html) throws ParserException {
        mParser.setInputHTML(html == null ? "" : html);
        mStrings = null;
    }

    public String getStrings() {
        if (null == mStrings) {
            mCollapseState = 0;
            mBuffer = new StringBuffer(4096);
            try {
                mParser.reset();
                mParser.visitAllNodesWith(this);
                updateStrings(mBuffer.toString());
            } catch (ParserException pe) {
                updateStrings(pe.toString());
            } finally {
                mBuffer = new StringBuffer(4096);
            }
        }
        return mStrings;
    }
}
