/*
 * Lets a request pick one sales order out of the current list and store it in the session.
 * processRequest first lets the superclass handle the request. When both the orderCode and
 * divisionCode parameters are non-blank, it scans the list for the first order matching both codes
 * and saves it as the "order" session attribute.
 */
package com.fenvovex.web;

import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WebLoginValue;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericEntityException;

public class OrderListManager extends WebListManager {


    public OrderListManager() {
        super();
    }

    /**
     * Sets the login and list type on a fresh manager, so later list handling in the superclass
     * works with that user and type.
     */
    public OrderListManager(WebLoginValue webLogin,int listType) {
        super();
        this.setWebLogin(webLogin);
        this.setListType(listType);
    }

    public void processRequest(HttpSession session,HttpServletRequest request) throws GenericEntityException {
        super.processRequest(request);

        String orderCode = request.getParameter("orderCode");
        String divisionCode = request.getParameter("divisionCode");

        if (orderCode!=null && orderCode.trim().length()>0 && divisionCode!=null && divisionCode.trim().length()>0) {
            List list = getList();
            Iterator it = list.iterator();

            while (it.hasNext()) {
                SalesOrderHeaderValue order = (SalesOrderHeaderValue) it.next();
                String tmpOrderCode = order.getString("orderCode");
                String tmpDivisionCode = order.getString("divisionCode");

                // Matching is exact and case-sensitive; if no order matches, the session attribute
                // is left unchanged.
                if (tmpOrderCode!=null && tmpOrderCode.equals(orderCode) && tmpDivisionCode!=null && tmpDivisionCode.equals(divisionCode)) {
                    session.setAttribute("order",order);
                    return;
                }

            }
        }



    }

}
