package com.fenvovex.shipping;

import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

/**
 * Strategy that turns order detail lines into a list of ShippingPackage objects.
 */
public interface PackagingCalculator {

        /**
         * Calculates the shipping packages that need to be created to address
         * the items listed in the given Order detail.
         */
	public List getShippingPackages (SalesOrderHeaderValue orderheader) throws org.ofbiz.entity.GenericEntityException ;
        /**
         * Same calculation as above, but over an explicit list of lines. The implementations shown
         * may change that list.
         */
        public List getShippingPackages (List<SalesOrderDetailValue> orderDetails) throws org.ofbiz.entity.GenericEntityException;
}
