/*
 * Computes money amounts for an order line: the extended price of this line, and the summed
 * merchandise net of the sales order detail rows that share its division and order codes.
 */
package com.fenvovex.rules;

import com.fenvovex.util.SimpleChecks;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.util.EntityListIterator;

public class OrderDveValue extends BaseValue
{
	/******
		Extended price of this line: unitPrice times quantity times
		pricing conversion. For order types C, D and $ the shipped
		quantity is used instead of the quantity due.
	******/
	public Double getExtendedPrice()
	{
		// Any Throwable is printed and yields 0.0 instead of an exception.
		try
		{
			double conversion = getAsDouble("pricingConversion");
			double unitPrice = SimpleChecks.invCostFix(getAsDouble("unitPrice"), this.getDelegator());
			double quantityDue = SimpleChecks.invQtyFix(getAsDouble("quantityDue"), this.getDelegator());
			// matches requires the whole string to match, so only the single-character types C, D
			// or $ switch to quantityShipped. For example, if the adjusted price is 2.5, the
			// adjusted shipped quantity is 4 and the conversion is 1, the result is 10.0.
			if (getString("orderType").matches("[CD$]")) {
				quantityDue = SimpleChecks.invQtyFix(getAsDouble("quantityShipped"), this.getDelegator());
			}
			return new Double(unitPrice * (quantityDue * conversion));
		}
		catch (Throwable t)
		{
			System.out.println("ERROR " + t.getMessage());
			t.printStackTrace();
			return new Double(0.0);
		}
	}

public Double getSelectedTotalMerchandiseAmount() throws GenericEntityException
	{
		Double mdseAmount = new Double(0.0);
		List conditions = new LinkedList();
		getDatabaseUtil().addToConditionString("SalesOrderDetail", "divisionCode", getString("divisionCode"), conditions, false, true);
		getDatabaseUtil().addToConditionString("SalesOrderDetail", "orderCode", getString("orderCode"), conditions, false, true);
		EntityConditionList entityConditions = null;
		// When no conditions were added, the condition stays null and is passed to the query that
		// way.
		if(conditions.size() > 0)
		{
			entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
		}
		EntityListIterator orderIterator = this.getDelegator().findListIteratorByCondition("SalesOrderDetail",
			entityConditions, null, null);
		OrderOrInvoiceDetailValue detail = null;
		while ((detail = (SalesOrderDetailValue) orderIterator.next()) != null)
		{
			mdseAmount += ((SalesOrderDetailValue) detail).getInvMerchandiseNet();
		}
		// Closing releases the database cursor held by the iterator.
		orderIterator.close();
		return mdseAmount;
	}

	
}
