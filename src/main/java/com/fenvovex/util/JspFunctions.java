/*
 * Static helper functions that JSP pages call to turn data into display text. They cover null-safe
 * trimming and case changes, escaping quotes for HTML attributes, JavaScript and XML, and
 * fixed-width padding and cutting. They also give bounds-checked access to lists, maps and stacks,
 * and build input size attributes from the entity model. Most fmt methods come in pairs: the
 * GenericValue form reads one field and passes it, with that value's delegator, to the D form,
 * which picks a locale format from LocalizationUtils. In most D forms null stays null and a value
 * of an unexpected type comes back through toString. The class holds no mutable state, so the
 * methods can be called in any order.
 */
package com.fenvovex.util;

import com.fenvovex.rules.AttributeTypeValue;
import com.fenvovex.rules.AttributeValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.web.DetailContent;
import com.fenvovex.web.VelocityProcessor;
import com.telesoft.util.TFormatter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.servlet.jsp.PageContext;

import org.apache.taglibs.velocity.JSPContext;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelReader;

/**
 * <p>Title: JspFunctions</p>
 * <p>Description: This class is used to write to the JSP. In a case where we need to format the output
 * because of a localization (i18n) issue, then the code needs to be added to the fmt* function(s) so that
 * the proper output is returned.</p> 
 */

public class JspFunctions {

    public static final Long QUANTITY = new Long("1");
    public static final Long PRICE = new Long("1");
    public static final Long COST = new Long("2");
    public static final Long CURRENCY = new Long("4");
    public static final Long DATE = new Long("5");
    public static final Long PERCENT = new Long("6");
    public static final Long STRING = new Long("3");
    public static final Long INTEGER = new Long("7");
    public static final Long PO = new Long("8");

    /**
     * Selectors for fmtIntegerD: PLAIN picks getIntegerFormatPlain and FANCY picks
     * getIntegerFormat. Any other int makes that method fall back to toString.
     */
    private static final int PLAIN = 1;
    private static final int FANCY = 2;

    /**
     * Null yields an empty string; otherwise the toString text is trimmed before escaping, so
     * leading and trailing spaces never reach the field. Example: the text ' say "hi" ' becomes
     * say &quot;hi&quot;.
     */
    public static String cleanInputString(Object o) {
        /*
         cleans up an inputs string for quotes because the the 
         standard jstl c:out doesn't work for editable fields
         o.toString may have doubleQuotes or 
         cause funny quotes to display borwsers

         so we update the string buffer a char at a time inserting the &quot; appropriately
         */
        if (o == null) {
            return "";
        }

        String s = o.toString();

        s = s.trim();

        // Only double quotes become &quot;. Single quotes and other characters are copied as they
        // are, after trimming.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\"') {
                buf.append("&quot;");
            } else {
                buf.append(c);
            }


        }
        return buf.toString();
    }

    /**
     * Counts characters after trimming, so "  ab " gives 2. A null object and a null toString
     * result both give 0.
     */
    public static int trimmedStringLength(Object o) {
        if (o == null) {
            return 0;
        }
        String s = o.toString();
        if (s == null) {
            return 0;
        }
        return s.trim().length();
    }

    /**
     * Null-safe trim that keeps null as null, unlike trimBlankIfNull, which turns it into an empty
     * string.
     */
    public static String trim(String str) {
        if (str != null) {
            return str.trim();
        } else {
            return null;
        }
    }
    /**
     * Converts through toString and delegates to the String overload, so a null object and a null
     * toString result both end as an empty string.
     */
    public static String trimBlankIfNull(Object str) {
        if (str != null) {
            return trimBlankIfNull(str.toString());
        } else {
            return "";
        }
    }
    public static String trimBlankIfNull(String str) {
        if (str != null) {
            return str.trim();
        } else {
            return "";
        }
    }

    /**
     * Trims, then puts a backslash before each double quote so the text can sit inside a
     * double-quoted script string. Single quotes and existing backslashes are left alone. Example:
     * say "x" becomes say \"x\". Null stays null.
     */
    public static String trimAndWrapDoubleQuote(String str){
        str = trim(str);
        char ch = '\"';
        String chStr = "" + ch;
        // The copy loop runs only when a double quote is present; otherwise the trimmed string is
        // returned as it is.
        if (str != null && str.contains(chStr)) {
            
            StringBuffer buffer = new StringBuffer(str);
            StringBuffer output = new StringBuffer();
            for (int i = 0; i < buffer.length(); i++) {
                char c = buffer.charAt(i);
                if (c == ('\"')) {
                    output.append('\\');
                }
                output.append(buffer.charAt(i));
            }
            str = output.toString();
        }
        return str;
    }
    /**
     * Same as trimAndWrapDoubleQuote but also backslash-escapes single quotes, for text placed in
     * either kind of quoted script string. Example: it's "ok" becomes it\'s \"ok\".
     */
    public static String trimAndWrapQuote(String str) {
        //handle text that contains quotes.

        str = trim(str);
        char ch = '\"';
        String chStr = "" + ch;
        String qStr = "'";
        if (str != null && (str.contains(chStr) || str.contains(qStr))) {
            StringBuffer buffer = new StringBuffer(str);
            StringBuffer output = new StringBuffer();
            for (int i = 0; i < buffer.length(); i++) {
                char c = buffer.charAt(i);
                if (c == ('\"')) {
                    output.append('\\');
                } else if (c == ('\'')) {
                    output.append('\\');
                }
                output.append(buffer.charAt(i));
            }
            str = output.toString();
        }
        return str;
    }
    /**
     * Replaces quotes with HTML entities rather than backslashes, after trimming: a double quote
     * becomes &quot; and a single quote becomes &#39;. Null stays null, and text without quotes is
     * only trimmed.
     */
    public static String trimAndReplaceQuote(String str) {
        //handle text that contains quotes.

        str = trim(str);
        char ch = '\"';
        String chStr = "" + ch;
        String qStr = "'";
        if (str != null && (str.contains(chStr) || str.contains(qStr))) {
            StringBuffer buffer = new StringBuffer(str);
            StringBuffer output = new StringBuffer();
            for (int i = 0; i < buffer.length(); i++) {
                char c = buffer.charAt(i);
                if (c == ('\"')) {
                    output.append("&quot;");
                } else if (c == ('\'')) {
                    output.append("&#39;");
                } else {
                    output.append(buffer.charAt(i));
                }
            }
            str = output.toString();
        }
        return str;
    }
    /**
     * Returns the object itself when present, so a non-null value keeps its type; only null
     * becomes an empty string.
     */
    public static Object blankIfNull(Object o) {
        if (o == null) {
            return "";
        } else {
            return o;
        }
    }
    /**
     * Upper-cases first and trims after; null stays null.
     */
    public static String upshiftTrim(String str) {
        if (str != null) {
            return str.toUpperCase().trim();
        } else {
            return null;
        }
    }
    public static String downshiftTrim(String str) {
        if (str != null) {
            return str.toLowerCase().trim();
        } else {
            return null;
        }
    }

    /**
     * Walks backwards from index end until it reaches a space and returns that index; if the
     * character at end is already a space, end comes back unchanged. The caller must pass an end
     * inside the string with a space at or before it, or charAt throws
     * StringIndexOutOfBoundsException. Example: for "ab cd" and end 4 the result is 2. Null text
     * gives 0.
     */
    public static int smartFindWordBreak(String text, int end) {
        if (text != null) {
            char endChar = text.charAt(end);
            while (endChar != ' ') {
                end--;
                endChar = text.charAt(end);
            }

            return end;
        } else {
            return 0;
        }
    }

    /**
     * Collects the indexes of spaces from start up to but not including end, after clamping both
     * to the last valid index. Example: for "a b c" with start 0 and end 4 the list is [1, 3]; the
     * character at end is read but never tested. Text must be non-empty, because clamping on an
     * empty string gives index -1. Null text gives an empty list.
     */
    public static List smartFindWordBreaksBetween(String text, int start, int end) {
        List wordBreaks = new ArrayList();
        if (text != null) {
            if (start >= text.length()) {
                start = text.length() - 1;
            }
            if (end >= text.length()) {
                end = text.length() - 1;
            }

            int i = start;
            char betweenChar = text.charAt(i);
            while (i < end) {
                //record the position of each space

                if (betweenChar == ' ') {
                    wordBreaks.add(Integer.valueOf(i));
                }

                i++;
                betweenChar = text.charAt(i);
            }

         
        }
        return wordBreaks;
 }

    /**
     * String.matches needs the whole string to match the pattern, not just a part of it. Either
     * argument null gives false.
     */
    public static boolean matches(String str,String regExp) {
        if (str != null && regExp !=null) {
            return str.matches(regExp);
        } else {
            return false;
        }
    }

    /**
     * Upper-cases only the first character and keeps the rest as it is. A null or all-blank input
     * gives null rather than an empty string.
     */
    public static String upshiftFirstCharTrim(String str) {
        if (str != null) {
            str = str.trim();
            if (str.length() > 0) {
                return str.substring(0, 1).toUpperCase() + str.substring(1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Like upshiftFirstCharTrim but lower-cases the remainder, so mcDONALD becomes Mcdonald.
     */
    public static String upshiftFirstCharLowerRemaining(String str) {
        if (str != null) {
            str = str.trim();
            if (str.length() > 0) {
                return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Title-cases each space-separated word through upshiftFirstCharLowerRemaining and joins them
     * with single spaces; for example JOHN SMITH becomes John Smith. Null or blank input gives
     * null.
     */
    public static String beautifyUpperName(String name)
    {
      if (name != null) {
        name = name.trim();
        if (name.length() > 0) {
          String retStr = "";
          String[] words = name.split(" ");
          for (int i=0; i < words.length; i++) {
            String word = words[i];
            // Each word is prefixed with a space, and the final trim drops the leading one.
            retStr += " " + upshiftFirstCharLowerRemaining(word);
          }
          return retStr.trim();  
        } else {
            return  null;
        }
      } else {
          return null;
      }
    }

    /**
     * Lower-cases the first character after trimming; blank or null input gives null.
     */
    public static String downshiftFirstCharTrim(String str) {
        //downshift first character

        if (str != null) {
            str = str.trim();
            if (str.length() > 0) {
                return str.substring(0, 1).toLowerCase() + str.substring(1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Left-pads with zeros up to length; text already longer is returned untouched, never cut.
     * Examples: zeroFill(42, 5) gives 00042, and a null object with length 3 gives 000.
     */
    public static String zeroFill(Object o, int length) {
        String str = null;
        if (o == null) {
            str = "";
        } else {
            str = o.toString();
        }
        if (str.length() > length) {
            return str;
        }

        for (int i = str.length(); i < length; i++) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Appends ch length times regardless of the current length, so charFill("ab", "-", 3) gives
     * ab---. This adds a count of characters rather than padding up to a width.
     */
    public static String charFill(String str, String ch, int length) {
        for (int i = 0; i < length; i++) {
            str += ch;
        }
        return str;
    }

    /**
     * Pads without ever truncating.
     */
    public static String spaceFill(String str, int length) {
        return spaceFill(str, length, false);
    }

    /**
     * Cuts to at most length characters; shorter strings and null pass through.
     */
    public static String trimToSize(String str, int length) {
        if (str == null) {
            return null;
        }
        if (str.length() > length) {
            return str.substring(0, length);
        }
        return str;
    }

    /**
     * Right-pads with spaces up to length, treating null as empty, so spaceFill(null, 3) gives
     * three spaces. An over-long string is cut to length only when trimToSize is true; for example
     * ("abcdef", 4, true) gives abcd.
     */
    public static String spaceFill(String str, int length, boolean trimToSize) {
        if (str == null) {
            str = "";
        }

        if (str.length() > length) {

            if (trimToSize) {
                return str.substring(0, length);
            } else {
                return str;
            }
        }

        StringBuffer buf = new StringBuffer(str);
        while (buf.length() < length) {
            buf.append(" ");
        }
        return buf.toString();
    }

    /**
     * The "undefined" size tells the full overload to take the width from the entity model, and
     * "0" tells it to reuse that width as maxlength.
     */
    public static String inputLength(String tableName, String columnName, GenericDelegator delegator) {
        return inputLength(tableName, columnName, "undefined", "0", delegator);
    }

    /**
     * Builds the size and maxlength attribute text for an input field. An explicit textFieldSize
     * wins; otherwise the width comes from the entity model through the delegator. The size
     * attribute is the width plus 2, and maxlength is the width unless maxLength is non-null and
     * not "0". Example: textFieldSize "20" with maxLength "0" gives size="22" maxlength="20", and
     * with maxLength "30" it gives size="22" maxlength="30".
     */
    public static String inputLength(String tableName, String columnName, String textFieldSize, String maxLength, GenericDelegator delegator) {

        int i = 0;
        if (!textFieldSize.equals("undefined")) {
            try {
                i = Integer.parseInt(textFieldSize);
            } catch (NumberFormatException nfe) {
                System.out.println("lookup tag input textfield size can't be parsed as Integer, size = " + textFieldSize);
                i = 10;
            }
        } else {

            try {
                // Any NullPointerException raised in this model lookup, such as for an unknown
                // table or column, is rethrown below as IllegalStateException naming the pair.
                ModelReader mr = delegator.getModelReader();
                ModelEntity me = mr.getModelEntity(tableName);
                ModelField mf = me.getField(columnName);

                //looks like date columns are string 255 which gives us 257 length
                if (mf.getType().equals("date")) {
                    // Date columns get width 10, which gives size="12" maxlength="10".
                    i = 10;
                } else {
                    ModelFieldType mft = delegator.getEntityFieldType(me,
                            mf.getType());

                    //source is string length returns 5k for "text" type fields, so we have to set
                    //the i = 5000
                    i = mft.stringLength();
                    // Types reporting 5000 or more take their width instead from the type name
                    // with every "char" removed. If what remains is not a plain integer, the width
                    // stays 5000.
                    if (i >= 5000) {
                        try {
                            i = Integer.parseInt(mft.getType().replaceAll("char", ""));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            i = 5000;
                        }

                    }
                }


            } catch (NullPointerException nullPoint) {
                throw new IllegalStateException("BAD TABLE/FIELD PAIR: " + tableName + " " + columnName);

            } catch (StringIndexOutOfBoundsException badIndex) {
                throw new IllegalStateException("BAD TABLE/FIELD PAIR: " + tableName + " " + columnName);
            } catch (Exception e) {
                // Any other failure is only logged. i keeps the last value it got, 0 if none, and
                // the attribute text is still built from it, giving size="2" maxlength="0" when
                // nothing was set.
                System.out.println("ERROR " + e.getMessage());
                e.printStackTrace();
            }

        }

        StringBuffer buf = new StringBuffer();
        buf.append("size=\"");
        buf.append(i + 2);
        buf.append("\" maxlength=\"");
        if (maxLength != null && !maxLength.equals("0")) {
            buf.append(maxLength);
        } else {
            buf.append(i);
        }
        buf.append("\"");
        return buf.toString();
    }

    /**
     * Sorts the caller's list in place with the given comparator; nothing is returned, so the page
     * sees the reordered list itself.
     */
    public static void sort(List l, Comparator c) {
        Collections.sort(l, c);
    }

    /**
     * Null counts as 0. Only List and Map are accepted; any other type raises
     * IllegalStateException naming its class.
     */
    public static long size(Object l) {
        if (l == null) {
            return 0;
        }
        if (l instanceof List) {
            return ((List) l).size();
        } else if (l instanceof Map) {
            return ((Map) l).size();
        }
        throw new IllegalStateException("d:size only works with Map and List not: " + l.getClass().getName());
    }

    /**
     * Returns null for a null or empty stack instead of letting Stack.pop throw
     * EmptyStackException.
     */
    public static Object pop(Stack stack) {
        if (stack == null) {
            return null;
        }
        if (stack.empty()) {
            return null;
        }
        return stack.pop();
    }

    /**
     * A null list, a negative index, or an index at or past size all give null rather than
     * IndexOutOfBoundsException.
     */
    public static Object listGet(List list, int index) {
        if (list == null) {
            return null;
        }
        if (index < 0) {
            return null;
        }

        if (index > list.size() - 1) {
            return null;
        }

        return list.get(index);
    }

    /**
     * Converts through toString so any object can be checked.
     */
    public static String nullIfNotNumber(Object o) {
        if (o == null) {
            return null;
        }
        return nullIfNotNumber(o.toString());
    }

    /**
     * Returns the original text, not a parsed number, when it parses as a Double. Double.valueOf
     * also accepts forms such as NaN, Infinity and surrounding whitespace, so those pass too.
     */
    public static String nullIfNotNumber(String number) {
        if (number == null) {
            return null;
        }
        Double d = null;

        try {
            d = Double.valueOf(number);
            return number;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Detects the MSIE token anywhere in the user agent; null gives false.
     */
    public static boolean isInternetExplorer(String userAgent) {
        if (userAgent == null) {
            return false;
        }
        if (userAgent.indexOf("MSIE") > -1) {
            return true;
        }
        return false;
    }

    /**
     * Drops the first path segment by cutting at the second slash; the search starts at index 1 to
     * skip the leading one. Example: /app/page.jsp gives /page.jsp, while /app with no further
     * slash comes back unchanged.
     */
    public static String removeContext(String uri) {
        if (uri == null) {
            return uri;
        }
        int pos = uri.indexOf('/', 1);
        if (pos == -1) {
            return uri;
        } else {
            return uri.substring(pos);
        }
    }

    /**
     * Maps a flag to the same two CSS class names that getTabButtonClass returns.
     */
    public static String getTabButtonSelected(boolean selected) {
        return (selected) ? "tabButtonSelected" : "tabButton";
    }

    /**
     * Selected only when current equals key exactly; a null current always gives the plain class.
     */
    public static String getTabButtonClass(String current, String key) {
        if (current == null) {
            return "tabButton";
        } else if (current.equals(key)) {
            return "tabButtonSelected";
        } else {
            return "tabButton";
        }
    }

    /**
     * Null-safe indexOf: either argument null gives -1, the same as not found.
     */
    public static int indexOf(String fullString, String subString) {
        if (fullString != null && subString != null) {
            return fullString.indexOf(subString);
        } else {
            return -1;
        }
    }

    /**
     * Null-safe startsWith: either argument null gives false.
     */
    public static boolean startsWith(String fullString, String subString) {
        if (fullString != null && subString != null) {
            return fullString.startsWith(subString);
        } else {
            return false;
        }
    }

    /**
     * Null-safe field read: a null value or a null field name gives null without calling get.
     */
    public static Object genericValueGet(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }

        if (field == null) {
            return null;
        }
        return gv.get(field);

    }
    /**
     * Copies the key set into a new LinkedList, so the page gets an indexable list that later key
     * set changes do not affect. The map must be non-null.
     */
    public static List getMapKeys(Map map){
        List l = new LinkedList(map.keySet());
        return l;
    }
    /**
     * Null-safe map lookup keyed by a String.
     */
    public static Object mapGet(Map map, String field) {
        if (map == null) {
            return null;
        }

        if (field == null) {
            return null;
        }
        return map.get(field);

    }

    /**
     * An endPos of -1 means to the end of the string. When endPos is at or past the length, the
     * whole string comes back unchanged, startPos included. Example: ("hello", 1, 3) gives el, and
     * ("hello", 1, 9) gives hello.
     */
    public static String substring(String str, int startPos, int endPos) {
        if (str == null) {
            return null;
        }
        if (endPos == -1) {
            return str.substring(startPos);
        } else if (str.length() > endPos) {
            return str.substring(startPos, endPos);
        }
        return str;
    }

    /**
     * Removes carriage returns and line feeds, so lines join with nothing between them, and
     * backslash-escapes double quotes so the result fits in one double-quoted script string. str
     * must be non-null.
     */
    public static String makeOneLine(String str) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\n' || c == '\r') {
                //just drop it...
            } else if (c == '\"') {
                buf.append("\\\"");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Parses through Double so decimal text is accepted, then the cast truncates toward zero:
     * "3.9" gives 3 and "-3.9" gives -3. Values beyond the int range clamp to Integer.MIN_VALUE or
     * MAX_VALUE, and unparsable input or null gives null.
     */
    public static Integer getAsIntegerNullIfNot(Object o) {
        if (o == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(o.toString());
            int i = (int) d;
            return new Integer(i);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same parsing as getAsIntegerNullIfNot, but null and unparsable input both become 0, so a
     * result of 0 does not show whether the input was valid.
     */
    public static Integer getAsInteger(Object o) {
        if (o == null) {
            return new Integer(0);
        }
        try {
            double d = Double.parseDouble(o.toString());
            int i = (int) d;
            return new Integer(i);
        } catch (Exception e) {
            return new Integer(0);
        }

    }

    /**
     * A Double is returned as the same object. Anything else is parsed from its toString, with
     * null and unparsable input giving 0.0.
     */
    public static Double getAsDouble(Object o) {
        if (o == null) {
            return new Double(0.0d);
        }
        if (o instanceof Double) {
            return (Double) o;
        }
        try {
            Double d = Double.parseDouble(o.toString());
            return d;
        } catch (Exception e) {
            return new Double(0.0d);
        }
        
    }
    /**
     * Takes plain text with no entity at hand, so a null delegator is passed on.
     */
    public static String fmtPoNumber(String value) {
        return fmtPoNumberD(value, null);
    }
    public static String fmtPoNumber(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtPoNumberD(o, gv.getDelegator());
    }

    /**
     * Cuts everything from the last dot, then left-pads with zeros to six characters; longer
     * numbers are kept whole. Example: 123.0 becomes 123 and then 000123, while 1234567 stays
     * 1234567.
     */
    public static String fmtPoNumberD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        String strVal = value.toString();
        if (strVal.contains(".")) {
            strVal = strVal.substring(0, strVal.lastIndexOf("."));
        }

        while (strVal.length() < 6) {
            strVal = "0" + strVal;
        }

        return strVal;
    }

    /**
     * Order numbers use the same six-character zero padding as PO numbers.
     */
    public static String fmtBomOrderNumberD(Object value, GenericDelegator delegator) {
        return fmtPoNumberD(value, delegator);
    }

    public static String fmtInvQty(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtInvQtyD(o, gv.getDelegator());
    }

    /**
     * Unlike most fmt methods here, this one also tries non-Double values. Double and Integer are
     * formatted directly, other values such as Long or numeric text are parsed into a Double
     * first, and only unparsable text comes back through toString.
     */
    public static String fmtInvQtyD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryQuantityFormat();
                

        if (value instanceof Double || value instanceof Integer) {
            return fmt.format(value);
        } else {
            try {
                Double d = Double.parseDouble(value.toString());
                String tmp= fmt.format(d);
                return tmp;
            } catch (Exception e) {
                return value.toString();
            }
        }
    }

    public static String fmtInvPrice(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtInvPriceD(o, gv.getDelegator());
    }

    /**
     * Only a Double is formatted; any other type, including Integer or numeric text, comes back
     * through toString unformatted. The cost, weight, percent and unit cost variants follow the
     * same rule with their own formats.
     */
    public static String fmtInvPriceD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryPriceFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    public static String fmtInvCost(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtInvCostD(o, gv.getDelegator());
    }

    public static String fmtInvCostD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryCostFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    public static String fmtCurrency(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtCurrencyD(o, gv.getDelegator());
    }

    /**
     * The Double is first rounded by fmtDoubleRound using the company rounding for this delegator,
     * then formatted with the currency format. If that rounding throws NumberFormatException, the
     * amount shown is 0.
     */
    public static String fmtCurrencyD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getCurrencyFormat();
            
            return fmt.format(fmtDoubleRound((Double) value, delegator));
        } else {
            return value.toString();
        }
    }

    public static String fmtWeight(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtWeightD(o, gv.getDelegator());
    }

    public static String fmtWeightD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getWeightFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    public static String fmtItemShippingWeight(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtItemShippingWeightD(o, gv.getDelegator());
    }

    public static String fmtItemShippingWeightD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getItemShippingWeightFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    public static String fmtInteger(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtIntegerD(o, gv.getDelegator());
    }
    public static String fmtIntegerPlain(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtIntegerPlainD(o, gv.getDelegator());
    }
    public static String fmtIntegerPlainD(Object value, GenericDelegator delegator) {
        return fmtIntegerD(value, PLAIN, delegator);
    }
    public static String fmtIntegerD(Object value, GenericDelegator delegator) {
        return fmtIntegerD(value, FANCY, delegator);
    }

    /**
     * Integer, Long and Double are formatted with the plain or grouped integer format chosen by
     * type. Other value types, and a type other than PLAIN or FANCY, fall through to toString.
     */
    public static String fmtIntegerD(Object value, int type, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Double) {
            if (type == FANCY) {
                NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getIntegerFormat();
                return fmt.format(value);
            } else if (type == PLAIN) {
                NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getIntegerFormatPlain();
                return fmt.format(value);
            }
        }
        //what else might we print for an integer? just return the toString value anyway
        return value.toString();
    }

    public static String fmtPercent(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtPercentD(o, gv.getDelegator());
    }

    public static String fmtPercentD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    public static String fmtDiscountPercent(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtDiscountPercentD(o, gv.getDelegator());
    }

    public static String fmtDiscountPercentD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getDiscountPercentFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    /**
     * Only an Integer is formatted, using the static twoDigitWithZero format from
     * LocalizationUtils; other values come back through toString.
     */
    public static String fmtAccountingPeriodD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            LocalizationUtils.getLocalizationUtils(delegator);
            NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }
    
    public static String fmtCommissionPercent(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtCommissionPercentD(o, gv.getDelegator());
    }

    public static String fmtCommissionPercentD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getCommissionPercentFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    /**
     * decimals is passed to getFlexableNumberFormat for this delegator; only a Double is
     * formatted.
     */
    public static String fmtNumberD(Object value, int decimals, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getFlexableNumberFormat(decimals);
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    public static String fmtDate8Chars(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtDate8CharsD(o, gv.getDelegator());
    }

    /**
     * The instanceof Date test also covers java.sql.Date and Timestamp, since both extend
     * java.util.Date. Any other value, such as a date already held as text, comes back through
     * toString.
     */
    public static String fmtDate8CharsD(Object date, GenericDelegator delegator) {
        if (date == null) {
            return (String) null;
        }
        if (date instanceof Date || date instanceof java.sql.Date) {
            DateFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getDateFormat8Chars();
            return fmt.format(date);
        } else {
            return date.toString();
        }
    }

    public static String fmtDateAndTimeToMinute(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtDateAndTimeToMinuteD(o, gv.getDelegator());
    }

    public static String fmtDateAndTimeToMinuteD(Object date, GenericDelegator delegator) {
        if (date == null) {
            return (String) null;
        }
        if (date instanceof Date || date instanceof java.sql.Date) {
            DateFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getDateAndTimeToSecondFormat();
            return fmt.format(date);
        } else {
            return date.toString();
        }
    }

    public static String fmtDateAndTimeToSecond(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtDateAndTimeToSecondD(o, gv.getDelegator());
    }

    public static String fmtDateAndTimeToSecondD(Object date, GenericDelegator delegator) {
        if (date == null) {
            return (String) null;
        }
        if (date instanceof Date || date instanceof java.sql.Date) {
            DateFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getDateAndTimeToSecondFormat();
            return fmt.format(date);
        } else {
            return date.toString();
        }
    }

    public static String fmtDate(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtDateD(o, gv.getDelegator());
    }

    public static String fmtDateD(Object date, GenericDelegator delegator) {
        if (date == null) {
            return (String) null;
        }
        if (date instanceof Date || date instanceof java.sql.Date) {
            DateFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getDateFormat();
            return fmt.format(date);
        } else {
            return date.toString();
        }
    }
    /**
     * Normalizes month/year text to a two-digit month and a four-digit year, with the prefix 20
     * added to two-digit years: 3/25 gives 03/2025, and 12/2030 stays 12/2030. Null, text without
     * a slash, or text that splits into anything other than two parts gives an empty string.
     */
    public static String fmtExpireDateMonthYearD(String date, GenericDelegator delegator) {
        String returnDateString = "";
        String delim ="/";
        if(date !=null && date.contains(delim)){
            String[] words = date.split(delim);
            if(words.length==2){
                String mo = words[0];
                String yr = words[1];
                if(mo.length()==1){
                    mo="0" + mo;
                }
                if(yr.length()==2){
                    yr = "20" + yr;
                }
                returnDateString = mo + delim + yr;
            }
        }
        return returnDateString;

    }

    public static String fmtTime(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtTimeD(o, gv.getDelegator());
    }

    public static String fmtTimeD(Object date, GenericDelegator delegator) {
        if (date == null) {
            return (String) null;
        }
        if (date instanceof Date || date instanceof java.sql.Date) {
            DateFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getTimeFormat();
            return fmt.format(date);
        } else {
            return date.toString();
        }
    }

    public static String fmtTimeMilitary(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtTimeMilitaryD(o, gv.getDelegator());
    }

    public static String fmtTimeMilitaryD(Object date, GenericDelegator delegator) {
        if (date == null) {
            return (String) null;
        }
        if (date instanceof Date || date instanceof java.sql.Date) {
            DateFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getTimeFormatMilitary();
            return fmt.format(date);
        } else {
            return date.toString();
        }
    }

    /**
     * Trims, then keeps the string only when it is strictly shorter than maxLength; otherwise it
     * is cut to maxLength minus one characters. Example: with maxLength 4, abc stays abc, and abcd
     * or abcdef becomes abc.
     */
    public static String maxLength(String startString, int maxLength) {
        if (startString == null) {
            return startString;
        }

        startString = startString.trim();
        if (startString.length() < maxLength) {
            return startString;
        } else {
            return startString.substring(0, maxLength - 1);
        }
    }

    /**
     * Returns null rather than throwing when startPos is past the last character; a negative
     * startPos still throws from substring.
     */
    public static String smartSubString(String str, int startPos) {
        if (str == null) {
            return str;
        }

        int len = str.length();
        if (startPos > len - 1) {
            return null;
        }

        return str.substring(startPos);
    }

    /**
     * Returns null when startPos is past the last character. An endPos beyond the last index takes
     * the rest of the string; otherwise endPos is exclusive. Both results are trimmed. Example:
     * for hello, (0, 4) gives hell and (0, 9) gives hello.
     */
    public static String smartSubString(String str, int startPos, int endPos) {
        if (str == null) {
            return str;
        }

        int len = str.length();
        if (startPos > len - 1) {
            return null;
        }

        if (endPos > len - 1) {
            str = str.substring(startPos);
            if (str != null) {
                str = str.trim();
            }
            return str;
        } else {
               str = str.substring(startPos, endPos);
            if (str != null) {
                str = str.trim();
            }
            return str;
        }
    }

    /**
     * Uses the list name as the field name too.
     */
    public static String optionListExpand(String listName, GenericValue value) {
        return optionListExpand(listName, listName, value);
    }

    /**
     * Looks up a localized label whose key is the list name, a dot, and the trimmed field value;
     * for example list status with value A gives the key status.A. Any null argument or a null
     * field value gives null.
     */
    public static String optionListExpand(String listName, String fieldName, GenericValue value) {
        if (listName == null || fieldName == null || value == null) {
            return null;
        }

        Object fieldValue = value.get(fieldName);

        if (fieldValue == null) {
            return null;
        }

        String key = listName + "." + fieldValue.toString().trim();
        LocalizationUtils localUtil = LocalizationUtils.getLocalizationUtils(value.getDelegator());
        return localUtil.getMessage(key);
    }

    /**
     * Every # is encoded as %23 before trimming, so a#b gives a%23b.
     */
    public static String hrefConvert(String value) {
        //handle prob where # char doesn't work correctly in browsers when embedded in href
        value = TFormatter.stringReplace(value, "#", "%23");

        if (value != null) {
            return value.trim();
        } else {
            return value;
        }
    }

    /**
     * Escapes text for a JavaScript string literal; null gives an empty string.
     */
    public static String jsconvert(String value) {
        /*
         used for writing string in javascript, replaces left
         slash with double slash
         Javascript runs when a     ' is found  .  double slash means to 
         take the slash literaly and not run the javascript after it.
         */
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Only the CRLF pair becomes the escape text backslash-r backslash-n; a
        // lone line feed or carriage return is left in place.
        value = TFormatter.stringReplace(value, "\\", "\\\\");
        value = TFormatter.stringReplace(value, "\r\n", "\\r\\n");
        value = TFormatter.stringReplace(value, "?", "\\?");
        value = TFormatter.stringReplace(value, "#", "\\#");
        value = TFormatter.stringReplace(value, "\"", "\\\"");
        value = TFormatter.stringReplace(value, "\'", "\\'");
        return value.trim();
    }

    /**
     * Drops the fraction by truncation through intValue: 3.7 gives 3 and -3.7 gives -3. Null gives
     * an empty string.
     */
    public static String fmtDoubleString(Double value) {
        if (value == null) {
            return "";
        }
        return fmtDoubleString(value.doubleValue());
    }

    public static String fmtDoubleString(double value) {
        return String.valueOf(
                new Double(value).intValue());
    }

    /**
     * Uses Double.toString, so 3.0 gives 3.0, and large or tiny values may use exponent notation,
     * such as 1.0E7.
     */
    public static String fmtDoubleToString(Double value) {
        if (value == null) {
            return "";
        }
        return fmtDoubleToString(value.doubleValue());
    }

    public static String fmtDoubleToString(double value) {
        return Double.toString(value);
    }

    /**
     * A null value gives 0.0; for a non-null argument the instanceof test always holds, since the
     * parameter is a Double.
     */
    public static Double fmtDoubleRound(Double value, GenericDelegator delegator) {
        if (value != null && value instanceof Double) {
            return fmtDoubleRound(value.doubleValue(), delegator);
        } else {
            return new Double(0.0d);
        }
    }

    /**
     * Rounding is done by CompanyInfo for this delegator; a NumberFormatException there leaves the
     * result at 0.0.
     */
    public static Double fmtDoubleRound(double value, GenericDelegator delegator) {
        Double newValue = new Double(0.0d);
        try {
            newValue = CompanyInfo.getCompanyInfo(delegator).round(value);
        } catch (NumberFormatException e) {
            //just keep it at 0d
        }      
        return newValue;
    }

    /**
     * Every ampersand becomes &amp;, including one that already starts an entity, so &lt; becomes
     * &amp;lt;. Other XML special characters are untouched, and value must be non-null.
     */
    public static String xmlConvert(String value) {
        // replaces & characters for XML printing
        value = value.replaceAll("&", "&amp;");
        return value;
    }

    /**
     * Only null or empty text gives the non-breaking space entity; whitespace-only text is
     * returned unchanged.
     */
    public static String htmlSpaceIfBlank(String str) {
        if (str != null && str.length() > 0) {
            return str;
        } else {
            return "&nbsp;";
        }
    }

    public static String fmtUnitCost(GenericValue gv, String field) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(field);

        return fmtUnitCostD(o, gv.getDelegator());

    }

    public static String fmtUnitCostD(Object value, GenericDelegator delegator) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getUnitCostFormat();
            return fmt.format(value);
        } else {
            return value.toString();
        }
    }

    /**
     * Wraps value in a CDATA section inside an element named tag. Value is inserted as it is, so
     * it must not contain ]]>, which would end the section early.
     */
    public static String cdata(String tag, String value) {
        StringBuffer buffer = new StringBuffer("<");
        buffer.append(tag);
        buffer.append(">");
        buffer.append("<![CDATA[");
        buffer.append(value);
        buffer.append("]]>");
        buffer.append("</");
        buffer.append(tag);
        buffer.append(">");
        return buffer.toString();
    }

    /**
     * Same CDATA wrapping without an enclosing element.
     */
    public static String cdata(String value) {
        StringBuffer buffer = new StringBuffer("<![CDATA[");
        buffer.append(value);
        buffer.append("]]>");
        return buffer.toString();
    }

    /**
     * Lets a page print text conditionally in one expression; false gives an empty string.
     */
    public static String printIf(boolean doPrint, String stringToPrint) {
        if (doPrint) {
            return stringToPrint;
        } else {
            return "";
        }

    }

    /**
     * Finds the single Attribute row matching this attribute type id and reference id through
     * DatabaseUtil.getJustOne. Returns its attributeValueId as text, or an empty string when no
     * row matches.
     */
    public static String getAttribute(AttributeTypeValue attributeType, Long referenceId) {
        Map m = new HashMap();
        m.put("attributeTypeId", attributeType.getLong("attributeTypeId"));
        m.put("referenceId", referenceId);


        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(attributeType.getDelegator());

        AttributeValue attribute = (AttributeValue) databaseUtil.getJustOne("Attribute", m);

        if (attribute != null) {
            Long tmp = attribute.getLong("attributeValueId");
            return tmp.toString();
        } else {
            return "";
        }
    }


    /**
     * Lets a page call DetailContent.getAttributeValue directly; entity errors propagate as
     * GenericEntityException.
     */
    public static String getAttributeValue(DetailContent detailContent, AttributeTypeValue attributeType) throws GenericEntityException {
        return detailContent.getAttributeValue(attributeType);
    }
    /**
     * Keeps only characters for which Character.isLetter or isDigit holds, which includes
     * non-ASCII letters and digits: AB-12 c gives AB12c. Null gives an empty string.
     */
    public static String getJustNumbersAndLetters(String str) {
        if (str == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isLetter(ch) || Character.isDigit(ch)) {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Keeps only digits, so 12-34 ab gives 1234. Null gives an empty string.
     */
    public static String getJustNumbers(String str) {
        if (str == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Like getJustNumbersAndLetters but also keeps the dollar sign: A-1$ 2 gives A1$2.
     */
    public static String getInvoiceCodeChars(String str) {
        if (str == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isLetter(ch) || Character.isDigit(ch) || ch == '$') {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Wraps the JSP PageContext in a JSPContext so the Velocity processor evaluates the template
     * text against page data; an IOException from evaluation propagates to the caller.
     */
    public static String velocityEvaluate(VelocityProcessor vel, PageContext context, String in) throws IOException {
        return vel.evaluate(new JSPContext(context), in);
    }
}
