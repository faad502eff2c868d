/*
 * Post-processes a custom tag's evaluated body, squeezing whitespace and optionally stripping "<!"
 * ... ">" sequences, then prints the result to the enclosing writer. The body is read once in
 * doAfterBody, run through a character loop driven by the previous kept character, and then
 * discarded with SKIP_BODY.
 */
package com.fenvovex.web;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class Suppress extends BodyTagSupport{

    PageContext pageContext;

    /**
     * When true, any "<!" through the next '>' is dropped; it is set by setRemoveComments and
     * reset to false by release.
     */
    private boolean removeComments=false;

    @Override
    public int doAfterBody()
    {

        BodyContent bc = getBodyContent();
        StringBuffer data = new StringBuffer("");
        JspWriter writer = bc.getEnclosingWriter();
        String content = "";
        int i=0;

        // A missing body or a null string becomes empty, so the loop appends nothing and an empty
        // string is printed.
        if (bc == null)
        {
            content = "";
        }
        else
        {
            content = bc.getString();
            if (content == null)
            {
                content = "";
            }
        }

        // Starting as a space means leading spaces and tabs are dropped, since a blank following a
        // blank is skipped.
        char lastChar = ' ';
        char t;

        while (i<content.length()) {
            //Make every carriage return a unix new line
            if(((t=content.charAt(i)) == '\r'))
                t='\n';

            //Skip everything from "<!" up to and including the next '>'
            if(removeComments && t=='<' && i+2<content.length() && content.charAt(i+1)=='!'){
                // Skips "<!", then scans to the next '>'; if none is found the rest of the content
                // is dropped; lastChar becomes a space so blanks after the comment are skipped.
                i+=2;
                for(;i<content.length();i++){
                    if((t=content.charAt(i))=='>'){
                        lastChar=' ';
                        break;
                    }
                }
                i++;
                continue;
            }

            //Eliminate double new lines and tabs

            if(lastChar=='\n'){
                // After a kept newline, further newlines, spaces and tabs are skipped; because
                // '\r' was mapped to '\n', "a\r\n  b" becomes "a\nb".
                if(t=='\n'){
                    i++;
                    continue;
                }
                else if(t==' '){
                    i++;
                    continue;
                }
                else if(t=='\t'){
                    i++;
                    continue;
                }
            }
            else if((lastChar==' ' || lastChar=='\t') && (t==' ' || t=='\t')){
                // Only the first blank of a run is kept: "a \t b" keeps 'a', the space and 'b',
                // giving "a b".
                i++;
                continue;
            }

            // lastChar tracks only characters actually kept, which is what the collapsing rules
            // above compare against.
            lastChar=t;
            data.append(t);
            i++;
        }

        try
        {
            writer.print(data.toString());
        }
        catch (Exception ex)
        {
        }

        // SKIP_BODY stops the body from being evaluated again after this single pass.
        return SKIP_BODY;
    }

    public boolean getRemoveComments() {
        return removeComments;
    }

    public void release()
    {
        removeComments = false;
    }

    @Override
    public void setPageContext(PageContext pageContext)
    {
        this.pageContext = pageContext;
    }
    

    public void setRemoveComments(boolean removeComments) {
        this.removeComments = removeComments;
    }

}
