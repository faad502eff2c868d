/*
 * Adds report values to an invoice header row: commission profit that falls back to plain profit,
 * salesman display names, and profit figures for grouped and summed report lines. Group and sum
 * figures read precomputed columns such as groupsubTotal and sumSubTotal from the row itself, so
 * the query behind the row must supply them. getGroupProfit reads company settings through
 * getUseWhichCostForSummary on every call. The group discount and commission percents are kept in
 * fields the caller sets; they are not read from the row.
 */
package com.fenvovex.rules;

import com.fenvovex.util.JspFunctions;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class InvoiceHeaderViewValue extends InvoiceHeaderValue {

	/**
	 * Returns "S" only when the company commission method is P and its commission cost method is
	 * not blank. Every other case returns "M", including any exception while reading company
	 * settings. getGroupProfit uses "M" to pick groupMerchandiseCost and anything else to pick
	 * groupStandardCost.
	 */
	public String getUseWhichCostForSummary() {
		try {
			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
			String commissionMethod = companyInfo.getCommissionMethod();
			if (!commissionMethod.trim().equalsIgnoreCase("P")) {
				return "M";
			} else {
				String commissionCostMethod = companyInfo.getCommissionCostMethod();
				if (commissionCostMethod.trim().equals("") || commissionCostMethod.trim().equals(" ")) {
					return "M";
				} else {
					return "S";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "M";
		}
	}    

    /**
     * If the commission lookup throws GenericEntityException, the inherited plain profit is
     * returned instead.
     */
    public Double getCommissionProfit() {
        try {
        	return getInvCommissionProfit();
        } catch (GenericEntityException ex) {
            return super.getProfit();
        }

    }

    public Double getCommissionProfitPer() {
    	try {
    		return getInvCommissionProfitPercent();
    	} catch (GenericEntityException ex) {
    		return super.getProfitPer();
    	}
    }

    @Override
    public String getSalesmanName() {
        Map condition = new HashMap();
        try {
            // If reading salesmanCode throws, the error is printed and the lookup below runs with
            // an empty condition map.
            condition.put("salesmanCode", getString("salesmanCode"));
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue salesman = (BaseValue)getDatabaseUtil().getJustOne("Salesman", condition);
        if (salesman == null) {
            return "Salesman not found";
        }
        return salesman.getString("name");
    }
    
     private Double groupDiscountPercent = new Double(0.0);
    public Double getGroupDiscountPercent() {
    	return groupDiscountPercent;
    }
    public void setGroupDiscountPercent(Object discountPercent) {
    	// Any non-null argument that is not a Double throws ClassCastException here.
    	groupDiscountPercent = (Double) discountPercent;
    }
    
    private Double groupCommissionPercent = new Double(0.0);
    public Double getGroupCommissionPercent() {
    	return groupCommissionPercent;
    }
    public void setGroupCommissionPercent(Object commissionPercent) {
    	groupCommissionPercent = (Double) commissionPercent;
    }
    
    
    public Double getGroupProfit() {
        // Example with cost choice M: groupsubTotal 500, groupDiscountAmount 50 and
        // groupMerchandiseCost 300 give 500 - 50 - 300 = 150, unrounded.
        double groupSubTotal = getAsDouble("groupsubTotal");
        double discountTotal = getAsDouble("groupDiscountAmount");
        groupSubTotal = subDoubles(groupSubTotal,discountTotal);
        double groupMerchandiseCost = 0.0;
        if (getUseWhichCostForSummary().equals("M")) {
        	groupMerchandiseCost = getAsDouble("groupMerchandiseCost");
        } else {
        	groupMerchandiseCost = getAsDouble("groupStandardCost");
        }
    	return groupSubTotal-groupMerchandiseCost;
    }
    
    public Double getGroupProfitPercent() {
        double groupSubTotal = getAsDouble("groupsubTotal");
        double discountTotal = getAsDouble("groupDiscountAmount");
        // With the same numbers this gives 150 / 450 * 100 = 33.33..., and the result is not
        // rounded, unlike the sum figures.
        return getGroupProfit()/subDoubles(groupSubTotal , discountTotal)*100.00;
    }    
    
    public Double getSumProfit() {
        // Always uses sumMerchandiseCost, whatever getUseWhichCostForSummary returns. Example:
        // 1000 - 100 - 600 = 300.
        double sumSales = new Double(getAsDouble("sumSubTotal") - getAsDouble("sumDiscountAmount"));
        double sumMerchandiseCost = getAsDouble("sumMerchandiseCost");
    	return round(sumSales - sumMerchandiseCost);
    }
    
    public Double getSumProfitPercent() {
        double sumSales = new Double(getAsDouble("sumSubTotal") - getAsDouble("sumDiscountAmount"));
        // Zero or negative net sales return 0 without dividing. With the example above, 300 / 900
        // * 100 gives 33.33 before rounding.
        if (sumSales > 0){
        return round((getSumProfit().doubleValue() / sumSales)*100.00);
        } else {
        	return new Double(0.00);
        }
        
    }
    
    public Long getTheCount() {
    	long count = 0;
    	return new Long(count);
    }
 
	public String getOrderEntrySalesmanLongName() throws GenericEntityException {
		return this.getLongSalesmanName();
	}
	
	public String getCustomerSalesmanOneLongName() {
		return getCustomerSalesmanLongName("salesman1");
	}
	
	public String getCustomerSalesmanTwoLongName() {
		return getCustomerSalesmanLongName("salesman2");		
	}
	
	private String getCustomerSalesmanLongName(String salesmanField) {
		// The header's own field wins. Only when it is null is the same-named field read from the
		// cached related Customer, and a failed or missing relation leaves an empty code.
		String salesmanCode = this.getString(salesmanField);
		if (salesmanCode == null) {
			CustomerValue customVal = null;
			try {
				customVal = (CustomerValue) this.getRelatedOneCache("Customer");
			} catch (GenericEntityException e) {
				System.out.println("can not get the customer value in getCustomerSalesmanOneLongName()");
			}
			if (customVal != null) {
				salesmanCode = customVal.getString(salesmanField);
			} else {
				salesmanCode = "";
			}
		}
		// A blank code gives "Salesman Not Found". Otherwise the result is "code - name", passed
		// through JspFunctions.maxLength with a limit of 20.
		if (salesmanCode == null || salesmanCode.equals("")) {
			return "Salesman Not Found";
		} else {
			String salesmanName = this.getSalesmanName(salesmanCode);
			return JspFunctions.maxLength(salesmanCode + " - " + salesmanName , 20);
		}
	}
	
 	/**
 	 * Same Salesman lookup as getSalesmanName(), but for a given code instead of this row's
 	 * salesmanCode.
 	 */
 	private String getSalesmanName(String salesmanCode) {
		Map condition = new HashMap();
		condition.put("salesmanCode", salesmanCode);
		BaseValue salesman = (BaseValue)getDatabaseUtil().getJustOne("Salesman", condition);
		if (salesman == null) {
			return "Salesman not found";
		}
		return salesman.getString("name");		
	}

}
