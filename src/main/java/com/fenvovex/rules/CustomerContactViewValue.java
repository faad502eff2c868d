/*
 * Customer value that finds the customer's contacts with a non-blank value in a chosen field,
 * optionally limited by contact types. It also carries a send-method string set by callers.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

public class CustomerContactViewValue extends CustomerValue {

    /**
     * Contact-type selection that getContacts passes to addToConditionString; empty by default.
     */
    public String contactTypeQuery = "";
    public String customerSendMethod = "";

    public void setContactTypes(String contactTypeStr)
    {
        contactTypeQuery = contactTypeStr;
    }

    public String getContactTypes()
    {
        return contactTypeQuery;
    }

    public List getFaxContacts()
    {
        List l = getContacts("fax");
        return l;
    }
    /**
     * Matches Contact rows on the customer's code and cvFlag "C" where the named field is neither
     * null nor empty. For example, getFaxContacts asks for contacts with a fax value.
     */
    public List getContacts(String contactField)
    {
        List conditions = new LinkedList();
        List emailContacts = null;
        DatabaseUtil dbUtil = getDatabaseUtil();
        try
        {
            conditions.add(new EntityExpr("cvCode",EntityComparisonOperator.EQUALS,getString("customerCode")));
            conditions.add(new EntityExpr("cvFlag",EntityComparisonOperator.EQUALS,"C"));
            conditions.add(new EntityExpr(contactField,EntityComparisonOperator.NOT_EQUAL,null));
            conditions.add(new EntityExpr(contactField,EntityComparisonOperator.NOT_EQUAL,""));
            // If there are some contact types that have been selected, add them to the query
            dbUtil.addToConditionString("Contact","contactType",contactTypeQuery,conditions,true,true);

            // All conditions, including any contact-type ones added above, are ANDed in one
            // findByAnd.
            emailContacts = getDelegator().findByAnd("Contact",conditions);
        }catch(GenericEntityException e)
        {
            System.out.println("ERROR " + e.getMessage());
            e.printStackTrace();

        }
        // Null when the query failed, since the exception is only printed; callers should expect
        // null as well as a list.
        return emailContacts;
    }

    public void setCustomerSendMethod(String method)
    {
        customerSendMethod = method;
    }

    public String getCustomerSendMethod()
    {
        return customerSendMethod;
    }
}
