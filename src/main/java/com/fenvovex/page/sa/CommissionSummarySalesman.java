/*
 * Collects one salesman's sales, cost, commission, profit and load-factor totals for three periods
 * (keys prefixed mtd, ytd and pyr) in a single map that a page can read by key. The constructor
 * seeds every total with zero. The invoice setters then copy one period's summed invoice figures
 * into the map, and the load-factored setters add the loaded cost and profit figures on top. The
 * salesman getters read a SalesmanValue that the caller must store under "salesman", because
 * nothing in this class puts that key.
 */
package com.fenvovex.page.sa;

import com.fenvovex.rules.InvoiceHeaderViewValue;
import com.fenvovex.rules.SalesmanValue;
import com.fenvovex.util.SunbeltMap;

import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class CommissionSummarySalesman extends SunbeltMap 
{
    public CommissionSummarySalesman()
    {
        // Every period total starts at 0.0 so a period with no invoice still reads as zero, and so
        // the subtotal tests in the load-factored setters see zero rather than a missing value.
        super();
        put( "mtdSumSubTotal", new Double(0d));
        put( "mtdSumSales", new Double(0d));
        put( "mtdSumMerchandiseCost", new Double(0d));
        put( "mtdSumCommissionAmount", new Double(0d));
        put( "mtdSumProfit", new Double(0d));
        put( "mtdSumProfitPercent", new Double(0d));

        put( "ytdSumSubTotal", new Double(0d));
        put( "ytdSumSales", new Double(0d));
        put( "ytdSumMerchandiseCost", new Double(0d));
        put( "ytdSumCommissionAmount", new Double(0d));
        put( "ytdSumProfit", new Double(0d));
        put( "ytdSumProfitPercent", new Double(0d));

        put( "pyrSumSubTotal", new Double(0d));
        put( "pyrSumSales", new Double(0d));
        put( "pyrSumMerchandiseCost", new Double(0d));
        put( "pyrSumCommissionAmount", new Double(0d));
        put( "pyrSumProfit", new Double(0d));
        put( "pyrSumProfitPercent", new Double(0d));
        
        // load factor summary values
        
        put("mtdSumLoadFactor", new Double(0d));
        put("mtdSumLoadAmount", new Double(0d));
        put("mtdSumLoadedCost", new Double(0d));
        put("mtdSumLoadedProfit", new Double(0d));
        put("mtdSumLoadedProfitPer", new Double(0d));
        
        put("ytdSumLoadFactor", new Double(0d));
        put("ytdSumLoadAmount", new Double(0d));
        put("ytdSumLoadedCost", new Double(0d));
        put("ytdSumLoadedProfit", new Double(0d));
        put("ytdSumLoadedProfitPer", new Double(0d));
        
        put("pyrSumLoadFactor", new Double(0d));
        put("pyrSumLoadAmount", new Double(0d));
        put("pyrSumLoadedCost", new Double(0d));
        put("pyrSumLoadedProfit", new Double(0d));
        put("pyrSumLoadedProfitPer", new Double(0d));
        
    }
    /**
     * This getter and every salesman getter below cast the value under "salesman" and call it
     * directly, so that key must hold a SalesmanValue before any of them runs.
     */
    public GenericDelegator getDelegator() {
			SalesmanValue s = (SalesmanValue) get("salesman");
			return s.getDelegator();
	}
    public Double getMonthlyQuotaPercent()
    {
    	double mq = getMonthlyQuota();
    	SalesmanValue s = (SalesmanValue) get("salesman");
    	// A zero monthly quota returns 0 instead of dividing, so a salesman without a quota never
    	// causes a divide-by-zero.
    	if ( mq != 0d)
    	{
    		// The MTD sales are divided by the quota and then by 100 before rounding, for example
    		// 5000 sales against a 10000 quota gives 5000 / 10000 / 100 = 0.005.
    		return new Double( s.round( getAsDouble("mtdSumSales")/ mq / 100d).doubleValue());
    	}
    	else
    	{
    		return new Double( 0d);
    	}
    }
    public Double getCommission()
    {
    	SalesmanValue s = (SalesmanValue) get("salesman");
    	return s.getAsDouble( "commission");
    }
    public Double getMonthlyQuota()
    {
    	SalesmanValue s = (SalesmanValue) get("salesman");
    	return s.getAsDouble( "monthlyQuota");
    }
    public String getTerritory()
    {
    	SalesmanValue s = (SalesmanValue) get("salesman");
    	return s.getString( "territory");
    }
    public String getName()
    {
    	SalesmanValue s = (SalesmanValue) get("salesman");
    	return s.getString( "name");
    }
    public String getSalesmanCode()
    {
    	SalesmanValue s = (SalesmanValue) get("salesman");
    	return s.getString( "salesmanCode");
    }
	public void setMtdInvoice(InvoiceHeaderViewValue mtdInvoice) {
		// A null invoice is ignored and leaves the zero defaults for this period in place.
		if ( mtdInvoice != null )
		{
			// Each of the three invoice setters overwrites this map-level salesmanCode, so the
			// last non-null invoice applied decides its value.
			put("salesmanCode", mtdInvoice.get("salesmanCode"));
			put( "mtdSumSubTotal", mtdInvoice.getAsDouble("sumSubTotal"));
			// Sales are net of discount, for example a 1200 subtotal with a 200 discount stores
			// 1000, while the subtotal key keeps the gross 1200.
			put( "mtdSumSales", new Double(mtdInvoice.getAsDouble("sumSubTotal")-
										   mtdInvoice.getAsDouble("sumDiscountAmount")));
			put( "mtdSumMerchandiseCost", mtdInvoice.getAsDouble("sumMerchandiseCost"));
			put( "mtdSumCommissionAmount", mtdInvoice.getAsDouble("sumCommissionAmount"));
			put( "mtdSumProfit", mtdInvoice.getSumProfit());
			put( "mtdSumProfitPercent", mtdInvoice.getSumProfitPercent());
		}
	}
	public void setYtdInvoice(InvoiceHeaderViewValue ytdInvoice) {
		// This works like the MTD setter, but fills the year-to-date keys.
		if ( ytdInvoice != null )
		{
			put("salesmanCode", ytdInvoice.get("salesmanCode"));
			put( "ytdSumSubTotal", ytdInvoice.getAsDouble("sumSubTotal"));
			put( "ytdSumSales", new Double(ytdInvoice.getAsDouble("sumSubTotal")-
										   ytdInvoice.getAsDouble("sumDiscountAmount")));
			put( "ytdSumMerchandiseCost", ytdInvoice.getAsDouble("sumMerchandiseCost"));
			put( "ytdSumCommissionAmount", ytdInvoice.getAsDouble("sumCommissionAmount"));
			put( "ytdSumProfit", ytdInvoice.getSumProfit());
			put( "ytdSumProfitPercent", ytdInvoice.getSumProfitPercent());
		}
	}
	public void setPyrInvoice(InvoiceHeaderViewValue pyrInvoice) {
		// This works like the MTD setter, but fills the prior-year keys.
		if ( pyrInvoice != null )
		{
			put("salesmanCode", pyrInvoice.get("salesmanCode"));
			put( "pyrSumSubTotal", pyrInvoice.getAsDouble("sumSubTotal"));
			put( "pyrSumSales", new Double(pyrInvoice.getAsDouble("sumSubTotal")-
					   pyrInvoice.getAsDouble("sumDiscountAmount")));
			put( "pyrSumMerchandiseCost", pyrInvoice.getAsDouble("sumMerchandiseCost"));
			put( "pyrSumCommissionAmount", pyrInvoice.getAsDouble("sumCommissionAmount"));
			put( "pyrSumProfit", pyrInvoice.getSumProfit());
			put( "pyrSumProfitPercent", pyrInvoice.getSumProfitPercent());
		}
	}
	/**
	 * @param mtdLoad
	 * 
	 * sets the salesman's MTD load factored information
	 */
	public void setMtdInvoiceLoadFactored(Map mtdLoad) {
		// Call this after setMtdInvoice, because the loaded profit percent divides by the subtotal
		// stored there; called first, the subtotal is still zero and the percent stays at 0.
		if (mtdLoad != null){
			put("mtdSumLoadFactor", mtdLoad.get("loadFactor"));
			put("mtdSumLoadAmount", mtdLoad.get("loadAmount"));
			put("mtdSumLoadedCost", mtdLoad.get("loadedCost"));
			put("mtdSumLoadedProfit", mtdLoad.get("loadedProfit"));
			
			// The load map's commission replaces the commission amount that setMtdInvoice copied
			// from the invoice.
			put("mtdSumCommissionAmount", mtdLoad.get("commission"));
			// The percent uses the gross subtotal, not net sales, for example a loaded profit of
			// 150 on a 1200 subtotal gives 150 / 1200 * 100 = 12.5. When the subtotal is nonzero,
			// loadedProfit must be a non-null Double for the cast to succeed.
			if (getAsDouble("mtdSumSubTotal") != 0d){
				put("mtdSumLoadedProfitPer", new Double(((Double) mtdLoad.get("loadedProfit")).doubleValue()/ getAsDouble("mtdSumSubTotal") * 100));
			}
		}
	}
	/**
	 * @param ytdLoad
	 * 
	 * sets the salesman's YTD load factor information
	 */
	public void setYtdInvoiceLoadFactored(Map ytdLoad) {
		// This follows the same rules as the MTD version: setYtdInvoice must run first, and the
		// commission is replaced.
		if (ytdLoad != null){
			put("ytdSumLoadFactor", ytdLoad.get("loadFactor"));
			put("ytdSumLoadAmount", ytdLoad.get("loadAmount"));
			put("ytdSumLoadedCost", ytdLoad.get("loadedCost"));
			put("ytdSumLoadedProfit", ytdLoad.get("loadedProfit"));
			
			put("ytdSumCommissionAmount", ytdLoad.get("commission"));
			if (getAsDouble("ytdSumSubTotal") != 0d){
				put("ytdSumLoadedProfitPer", new Double(((Double) ytdLoad.get("loadedProfit")).doubleValue()/ getAsDouble("ytdSumSubTotal") * 100));
			}
		}
	}
	/**
	 * @param pyrLoad
	 * 
	 * sets the salesman's PYR load factor information
	 */
	public void setPyrInvoiceLoadFactored(Map pyrLoad) {
		// This follows the same rules as the MTD version: setPyrInvoice must run first, and the
		// commission is replaced.
		if (pyrLoad != null){
			put("pyrSumLoadFactor", pyrLoad.get("loadFactor"));
			put("pyrSumLoadAmount", pyrLoad.get("loadAmount"));
			put("pyrSumLoadedCost", pyrLoad.get("loadedCost"));
			put("pyrSumLoadedProfit", pyrLoad.get("loadedProfit"));
			
			put("pyrSumCommissionAmount", pyrLoad.get("commission"));
			if (getAsDouble("pyrSumSubTotal") != 0d){
				put("pyrSumLoadedProfitPer", new Double(((Double) pyrLoad.get("loadedProfit")).doubleValue()/ getAsDouble("pyrSumSubTotal") * 100));
			}
		}
		
	}
}
