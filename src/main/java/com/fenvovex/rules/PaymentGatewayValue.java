/*
 * Represents a configured payment gateway and builds the matching gateway implementation from its
 * type. The related PaymentGatewayType supplies a description for display and a class name.
 * getPaymentGateway loads that class by reflection and passes this value to its constructor, and a
 * static helper turns every gateway into an option map for selection lists.
 */
package com.fenvovex.rules;

import com.fenvovex.payment.PaymentGateway;
import com.fenvovex.util.JspFunctions;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class PaymentGatewayValue extends BaseValue {

    /**
     * *
     * Gets the Description of the Type
     *
     */
    public String getPaymentGatewayTypeDescription() throws GenericEntityException {
        PaymentGatewayTypeValue paymentGatewayType = (PaymentGatewayTypeValue) this.getRelatedOneCache("PaymentGatewayType");
        if (paymentGatewayType != null) {
            return paymentGatewayType.getString("description");
        }
        return null;
    }

    @Override
    public List getJSONElementList() throws GenericEntityException {
        List l = super.getJSONElementList();
        l.add("paymentGatewayTypeDescription");
        return l;
    }

    /**
     * This method determines which type of Payment Gateway this object
     * represents and returns an instance of that PaymentGateway class.
     */
    public PaymentGateway getPaymentGateway() throws GenericEntityException {
        // Uses the uncached relation, unlike getPaymentGatewayTypeDescription. className must name
        // a PaymentGateway with a public constructor whose single parameter type is exactly this
        // object's runtime class. getConstructor matches parameter types exactly, so a constructor
        // that takes a superclass is not found.
        PaymentGatewayTypeValue paymentGatewayType = (PaymentGatewayTypeValue) this.getRelatedOne("PaymentGatewayType");
        String paymentGatewayClass = paymentGatewayType.getString("className");

        try {
            Class[] ca = new Class[1];
            Object object = this;

            ca[0] = object.getClass();
            Class cls = Class.forName(paymentGatewayClass); 
            Constructor constructor = cls.getConstructor(ca);
            
            Object[] o = new Object[1];
            o[0] = this;
            
            PaymentGateway paymentGateway = (PaymentGateway) constructor.newInstance(o);
            return paymentGateway;

        } catch (Exception e) {
            System.out.println("ERROR " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static List getPaymentGatewayOptionList(GenericDelegator delegator) throws GenericEntityException {
        List returnList = new ArrayList();
        List paymetgatewayList = delegator.findAll("PaymentGateway");
        // In each map, value and key are both the gateway id, and optionString is the trimmed
        // description.
        for (int i = 0; i < paymetgatewayList.size(); i++) {
            PaymentGatewayValue paymentGateway = (PaymentGatewayValue) paymetgatewayList.get(i);
            Map map = new HashMap(3);
            map.put("value", paymentGateway.getAsLong("paymentGatewayId"));
            map.put("key", paymentGateway.getAsLong("paymentGatewayId"));
            map.put("optionString", JspFunctions.trim(paymentGateway.getString("description")));
            returnList.add(map);
        }
        return returnList;
    }
}
