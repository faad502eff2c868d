/*
 * Posts the report type first, which sets the type that the later add, row and argument actions
 * work on within the session. Rows are addressed by their position in the listed layouts. That
 * order follows the sequence number, not the order in which layouts were added. Stored layouts are
 * read back through the delegator as MultiPageValue rows matched by report type and description.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.MultiPageValue;

/**
 * fm/multipage.jsp (MultiPage, MultiPageArg): two invoice layouts added in sequence order, one made
 * the e-mail copy and no hard copy, an argument set on it; an argument name not in validArgs is
 * refused; a layout of one division (DIV) listed, changed and deleted under that division.
 */
public class MultiPageScreenTest {

    private static final String URL = "/fm/multipage.jsp";

    private static MultiPageValue layout(String description) throws Exception {
        List l = TestSupport.delegator().findByAnd("MultiPage", UtilMisc.toMap("reportType", "invoicePrint", "description", description));
        // Returns null when no layout matches, which the delete checks rely on. If several layouts
        // match, only the first is used.
        return l.isEmpty() ? null : (MultiPageValue) l.get(0);
    }

    @Test
    public void invoiceLayoutsAndArguments() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=type&reportType=invoicePrint");
        b.post(URL, "action=add&description=H7+Office&sequenceNumber=2");
        String page = b.post(URL, "action=add&description=H7+Customer&sequenceNumber=1");
        assertTrue(page, page.contains("Layout H7 Customer added."));
        // H7 Customer was added second but with sequence 1, so it is listed before H7 Office,
        // which has sequence 2.
        assertTrue(page, page.indexOf("H7 Customer") < page.indexOf("H7 Office"));

        // Row 1 is H7 Office in the list order above. After the email action it is the e-mail
        // copy, and after the hard action its hard copy is off, as the checks below show.
        b.get(URL + "?action=email&row=1");
        page = b.get(URL + "?action=hard&row=1");
        MultiPageValue office = layout("H7 Office");
        assertTrue(office.getIsEmailCopy());
        assertTrue(!office.getIsHardCopy());
        assertTrue(!layout("H7 Customer").getIsEmailCopy());

        // Opens the arguments of row 1, so the addArg posts apply to H7 Office.
        b.get(URL + "?action=args&row=1");
        page = b.post(URL, "action=addArg&argument=NO_SUCH_ARG&value=1");
        assertTrue(page, page.contains("The argument is not valid: NO_SUCH_ARG"));
        page = b.post(URL, "action=addArg&argument=LINE_COUNT&value=40");
        assertTrue(page, page.contains("LINE_COUNT set."));
        // Setting LINE_COUNT to 40 is read back as the layout's detail line count.
        assertEquals(Integer.valueOf(40), layout("H7 Office").getDetailLineCount());
        assertNull(layout("H7 Office").getArg("NO_SUCH_ARG"));

        // Row 0 is H7 Customer, the layout removed here.
        page = b.get(URL + "?action=delete&row=0");
        assertTrue(page, page.contains("Layout deleted."));
        assertNull(layout("H7 Customer"));
    }

    @Test
    public void aDivisionLayoutIsListedChangedAndDeletedUnderItsDivision() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // Adds a receipt layout with no sequence number and sets its DIV argument to B7. It then
        // lists the report type for division B7, where the layout must appear with the B7 value on
        // the form.
        b.post(URL, "action=type&reportType=cashSalesReceipt");
        b.post(URL, "action=add&description=H7+Branch+receipt");
        b.get(URL + "?action=args&row=0");
        b.post(URL, "action=addArg&argument=DIV&value=B7");
        String page = b.post(URL, "action=type&reportType=cashSalesReceipt&divisionCode=B7");
        assertTrue(page, page.contains("H7 Branch receipt") && page.contains("value=\"B7\""));
        // While the division is selected, row 0 is still the division's layout, so the hard and
        // delete actions act on it.
        b.get(URL + "?action=hard&row=0");
        List l = TestSupport.delegator().findByAnd("MultiPage", UtilMisc.toMap("description", "H7 Branch receipt"));
        assertTrue(!((MultiPageValue) l.get(0)).getIsHardCopy());
        page = b.get(URL + "?action=delete&row=0");
        assertTrue(page, page.contains("Layout deleted.") && !page.contains("H7 Branch receipt"));
    }
}
