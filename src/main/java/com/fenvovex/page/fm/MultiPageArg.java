package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

/**
 * Maintenance page for the arguments attached to one MultiPage record; validArgs lists every
 * argument name allowed.
 */
public class MultiPageArg extends Maint
{
    public String multiPageCode=null;

    static public List<String> validArgs = Arrays.asList(
    		"BIN_SORT",
            "DISPLAYORDER_SORT",
            "DIV",
            "DUPLEX",
    		"EMAIL_COPY",
            "FAX_COPY",
            "FORCE_PRINTER",
            "HARD_COPY",
            "ITEM_SORT",
            "LABEL_TEMPLATE",
    		"LINE_COUNT",
            "LOGO",
            "PAGE_ORIENTATION",
            "PLUS_ONE_DATASOURCE",
            "PRINT_BIN",
    		"PRINT_BOM",
            "PRINT_DROPSHIP",
            "PRINT_GREYSCALE",
    		"PRINT_PRICING",
            "PRINT_PHONEFAX_ON_NEXT_LINE",
            "PRINT_SOLDTO_PHONEFAX",
            "PRINT_SHIPTO_PHONEFAX",
            "PRINT_SOLDTO_FAX",
            "PRINT_SHIPTO_FAX",
            "PRINT_SOLDTO_PHONE",
            "PRINT_SHIPTO_PHONE",
    		"REPEAT_DUP_DOC",
    		"REPORT_DEF",
    		"REPORT_GROUP",
            "RETAIL_INVOICE",
            "SEND_COVER_DFLT",
            "WEBSITE"
            ); // must have the method "get<value>Value" in MultiPageArgValue for every entry in this array list

   /* ************** COMMENTS *******************************************************
    BIN_SORT                 = "B"
    DISPLAYORDER_SORT        = "D"  // requires ITEM_SORT passed in also
    DIV                      = company code of division
    DUPLEX                   = true | false
    EMAIL_COPY               = true | false
    FORCE_PRINTER            = override manual printing on red book when using this template for manual printing
    HARD_COPY                = true | false
    ITEM_SORT                = "I" || "A" | "D"  // requires DISPLAYORDER_SORT to be passed in also but can be just "I(tem)"
    LABEL_TEMPLATE           = only for mailing labels. The document code to use as the label template
    LINE_COUNT               = "nn" /  max 3 char.  For Deprecated DotMatrix printing to control line count
    LOGO                     = true | false
    PAGE_ORIENTATION         = L  (MUST have a leading slash AND UPPER CASE OR WILL CAUSE QUANTITY ISSUES WITH SHIP CONFIRM)
    PLUS_ONE_DATASOURCE      = true.  Requires a rewrite of Jasper report template to prepend DS0 to all fields
    PRINT_BIN                = argValue is the print bin
    PRINT_BOM                = label printing with CustomerPart
    PRINT_DROPSHIP           = true.  (ignored if not a shipper)
    PRINT_GREYSCALE          = true
    PRINT_PRICING            = true ** this is not implemented
    PRINT_PHONEFAX_ON_NEXT_LINE = true.  The phone fax line will come immediately after the address line otherwise it will move down
    PRINT_SOLDTO_PHONEFAX    = true
    PRINT_SOLDTO_FAX         = true
    PRINT_SOLDTO_PHONE       = true
    PRINT_SHIPTO_PHONEFAX    = true
    PRINT_SHIPTO_FAX         = true
    PRINT_SHIPTO_PHONE       = true
    REPEAT_DUP_DOC           = "N" | "Y" | "E"  For Duplicate Documents, repeat/suppress* all multipage docs | each multipage doc has own copy count. N(o) ie default | Y(es) | E(specially in cash sales or invoices E means credit auth only)
    REPORT_DEF               = value is the name of the jasper file for non-standard layout. don't forget to include .jasper  tax credit memo is TaxCreditMemo.jasper
    REPORT_GROUP             = true - value is not used
    RETAIL_INVOICE           = for invoice printing, not used in cash sales
    SEND_COVER_DFLT          = "Y" | "N" default is invoice send cover.  cash sales prints cover Y always, (invoices and cash sales) . ShipperPrint is managed
                               by settings on Email and Fax record
    WEBSITE                  = print argument expected to be used with FORCE_PRINTER
    *** arguments WEBSITE, DIVISION and REPORT_GROUP use AND logic.  All criteria must match
    *** default forcePrinter is printer code of current session.  Set this where overriding the session printer code to an alt printer

******************* /COMMENTS ******************************************************/
    public void setMultiPageCode(String value){
        multiPageCode=value;
    }

    /**
     * Returns null when no code is set or the lookup fails. Reads go through the entity cache, so
     * recent edits may not show yet.
     */
    public MultiPageValue getMultiPage()
    {
        if ( multiPageCode != null && multiPageCode.length() > 0)
        {
            Map m = new HashMap();
            m.put("multiPageCode",multiPageCode);
            try{
                return (MultiPageValue)this.getDelegator().findByPrimaryKeyCache("MultiPage",this.getDatabaseUtil().convertConditionValues("MultiPage",m));
            } catch (GenericEntityException ex) {
                return null;
            }
        }
        else
            return null;
    }

    public String getMultiPageCode(){
        return multiPageCode;
    }

    public void setCurrentList(List l){
        // Sorts the passed list in place by argument name before storing it.
        MapComparator comp = new MapComparator(); //Comparator to order the arguments
        List sortFields = new LinkedList();
        sortFields.add(new SortField("argument",(short) 1));
        comp.setFieldList(sortFields);
        Collections.sort(l,comp);
        super.setCurrentList(l);
    }
}
