/*
 * Page whose current list is filled with every Customer row as soon as a delegator is supplied.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class ThemePickPage extends Page {
    public ThemePickPage() {
        System.out.println("NEW THEME PICK PAGE");
    }

    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        System.out.println("SETTING DELEGATOR");
        List l = new LinkedList();

        // If the lookup throws, the exception is printed and the empty LinkedList becomes the
        // current list.
        try {
            l = (List) delegator.findAll("Customer");
        } catch (Exception e){e.printStackTrace();}
        
        setCurrentList( l );
    }

}
