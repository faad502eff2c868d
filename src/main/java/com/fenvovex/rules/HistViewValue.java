package com.fenvovex.rules;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The history reports rules.
 */
public class HistViewValue extends ItemHistoryValue 
{
	/**
	 * These fields are public and start empty; nothing in this class reads them.
	 */
	public String cutOffMonth = "";
	public String cutOffYear = "";
	public HistViewValue() {
		
	}
	
	/**
	 * Gets the detailSales
	 * @return Returns a Double
	 */
	public Double getDetailSales() {
		double detailSales = this.getAsDouble("detailSales");
		return new Double(detailSales);
	}

	/**
	 * Gets the detailCosts
	 * @return Returns a Double
	 */
	public Double getDetailCosts() {
		double detailCost = this.getAsDouble("detailCost");
		return new Double(detailCost);
	}

	/**
	 * Gets the detailUnits
	 * @return Returns a Double
	 */
	public Double getDetailUnits() {
		double detailUnits = this.getAsDouble("detailUnits");
		return new Double(detailUnits);
	}
	
	/**
	 * Computes the detailProfit
	 * @return Returns a Double
	 */
	public Double getDetailProfit() {
		double detailProfit = 0.0;
		detailProfit = (this.getAsDouble("detailSales") - this.getAsDouble("detailCost"));
		return new Double(detailProfit);
	}
	
	/**
	 * Gets the Period Price
	 * @return Returns a Double
	 */
	public Double getDetailPrice(){
		double detailPrice = 0.0;
		// No zero check here, unlike getGroupPriceReport: with detailUnits at 0 this yields
		// Infinity or NaN under double division rather than throwing.
		detailPrice = (this.getAsDouble("detailSales") / this.getAsDouble("detailUnits"));
		return new Double(detailPrice);
	}
	
	/**
	 * Computes the detailProfitPercent
	 * @return Returns a Double
	 */
	public Double getDetailProfitPercent() {
		double detailProfit = 0.0;
		double detailProfitPercent = 0.0;
		detailProfit = (this.getAsDouble("detailSales") - this.getAsDouble("detailCost"));
		// A zero sales amount leaves the percent at 0 instead of dividing by zero. Example: sales
		// 200, cost 150 gives 50 / 200 * 100 = 25.
		if (this.getAsDouble("detailSales") != 0.0) {
			detailProfitPercent = (detailProfit / this.getAsDouble("detailSales")) * 100.0;
		}
		return new Double(detailProfitPercent);
	}
	
	/**
	 * Computes the quantity sold
	 * @return Returns a Double
	 */
	public Double getQuantitySoldReport() {
		double quantitySold = 0.0;
		quantitySold = this.getAsDouble("detailUnits");
		return new Double(quantitySold);
	}
	
	/**
	 * Computes the groupPrice
	 * @return Returns a Double
	 */
	public Double getGroupPriceReport() {
		double groupPrice = 0.0;
		double quantity = 0.0;
		// Zero units return a price of 0 rather than Infinity or NaN.
		if (this.getAsDouble("detailUnits") != 0.0) {
			groupPrice = (this.getAsDouble("detailSales") / this.getAsDouble("detailUnits"));
		}
		return new Double(groupPrice);
	}
	
	/**
	 * Compute the salesAmount 
	 * @return Returns a Double
	 */
	public Double getSalesAmountReport() {
		double salesAmount = 0.0;
		salesAmount = this.getAsDouble("detailSales");
		return new Double(salesAmount);
	}

	/**
	 * Compute the Cost 
	 * @return Returns a Double
	 */
	public Double getCostReport() {
		double cost = 0.0;
		cost = this.getAsDouble("detailCost");
		return new Double(cost);
	}
	
	/**
	 * Computes the Group Profit 
	 * @return Returns a Double
	 */
	public Double getGroupProfitReport() {
		double groupProfit = 0.0;
		groupProfit = (this.getAsDouble("detailSales") - this.getAsDouble("detailCost"));
		return new Double(groupProfit);
	}

	/**
	 * Computes the Group Profit Percent
	 * @return Returns a Double
	 */
	public Double getGroupProfitRateReport() {
		double groupProfitRate=0.0;
		double groupProfit=0.0;
		
		groupProfit = (this.getAsDouble("detailSales") - this.getAsDouble("detailCost"));
		// Same rule as getDetailProfitPercent: zero sales gives a rate of 0.
		if (this.getAsDouble("detailSales") != 0.0) {
			groupProfitRate = ((groupProfit / this.getAsDouble("detailSales")) * 100.0);
		}
		return new Double(groupProfitRate);
	}

	
	/**
	 * This method finds the month-to-date units for an item/warehouse
	 * combination.
	 */	
	public Long getMtdUnitsReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		long result = 0;

		// Read the warehouse item record to get the month to date units.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		// WarehouseItem is keyed by item code and warehouse code taken from this row. A missing
		// record leaves the result at 0 rather than failing.
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getLong("monthToDateSalesUnits");
		}

		return new Long(result);
    }
    
	/**
	 * This method finds the year-to-date units for an item/warehouse
	 * combination.
	 */	
	public Long getYtdUnitsReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		long result = 0;

		// Read the warehouse item record to get the year to date units.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		 BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		 if (value != null) {
		 	result = value.getLong("yearToDateSalesUnits");
		 }

		return new Long(result);
    }

	/**
	 * This method finds the month-to-date sales for an item/warehouse
	 * combination.
	 */	
	public Double getMtdSalesReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;

		// Read the warehouse item record to get the month to date sales.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getAsDouble("monthToDateGrossSales");
		}

		return new Double(result);
    }

	/**
	 * This method finds the month-to-date cost for an item/warehouse
	 * combination.
	 */	
	public Double getMtdCostReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;

		// Read the warehouse item record to get the month to date cost.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getAsDouble("monthToDateCost");
		}

		return new Double(result);
    }

	/**
	 * This method finds the month-to-date Price for an item/warehouse
	 * combination.
	 */	
	public Double getMtdPriceReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double sales = 0;
		double quantity = 0;
		double mtdPrice = 0;		
		double result = 0;

		// Read the warehouse item record to get the month to date sales and units.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			mtdPrice = value.getAsDouble("monthToDateGrossSales");
			// The units are read as a Long and turned into a double through its string form; a
			// null field makes toString throw a NullPointerException.
			String q = value.getLong("monthToDateSalesUnits").toString();
			quantity = Double.parseDouble(q);
			// Zero units to date leave the month-to-date price at 0.
			if(quantity != 0) {
				result = mtdPrice/quantity;
			}
		}

		return new Double(result);
    }

	/**
	 * This method finds the month-to-date Profit for an item/warehouse
	 * combination.
	 */	
	public Double getMtdProfitReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		
		// Read the warehouse item record to get the month to date sales and cost.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getAsDouble("monthToDateGrossSales") - value.getAsDouble("monthToDateCost");
		}

		return new Double(result);
    }

	/**
	 * This method finds the month-to-date Profit Rate for an item/warehouse
	 * combination.
	 */	
	public Double getMtdProfitRateReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		double sales = 0;
		double mtdProfit = 0;		

		// Read the warehouse item record to get the month to date sales and cost.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			sales = value.getAsDouble("monthToDateGrossSales");
			mtdProfit = sales - value.getAsDouble("monthToDateCost");
			// Zero month-to-date sales leave the rate at 0. Example: sales 1000, cost 700 gives
			// 300 / 1000 * 100 = 30.
			if (sales != 0) {
				result = (mtdProfit/sales)*100.0;
			}
		}

		return new Double(result);
    }

	/**
	 * This method finds the Prior Year units for an item/warehouse
	 * combination.
	 */	
	public Long getPriorYearUnitsReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		long result = 0;

		// Read the warehouse item record to get the prior year units.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getLong("priorYearSalesUnits");
		}

		return new Long(result);
    }

	/**
	 * This method finds the Prior Year sales for an item/warehouse
	 * combination.
	 */	
	public Double getPriorYearSalesReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;

		// Read the warehouse item record to get the prior year sales.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getAsDouble("priorYearGrossSales");
		}

		return new Double(result);
    }

	/**
	 * This method finds the Prior Year cost for an item/warehouse
	 * combination.
	 */	
	public Double getPriorYearCostReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;

		// Read the warehouse item record to get the prior year cost.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getAsDouble("priorYearCost");
		}

		return new Double(result);
    }

	/**
	 * This method finds the Prior Year Price for an item/warehouse
	 * combination.
	 */	
	public Double getPriorPriceReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double quantity = 0;
		double mtdPrice = 0;		
		double result = 0;

		// Read the warehouse item record to get the prior year sales and units.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			mtdPrice = value.getAsDouble("priorYearGrossSales");
			// Same string-based conversion as the month-to-date price; despite its name, mtdPrice
			// holds prior-year gross sales here.
			String q = value.getLong("priorYearSalesUnits").toString();
			quantity = Double.parseDouble(q);
			if(quantity != 0) {
				result = mtdPrice/quantity;
			}
		}

		return new Double(result);
    }

	/**
	 * This method finds the Prior Year Profit for an item/warehouse
	 * combination.
	 */	
	public Double getPriorProfitReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		
		// Read the warehouse item record to get the prior year sales and cost.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			result = value.getAsDouble("priorYearGrossSales") - value.getAsDouble("priorYearCost");
		}

		return new Double(result);
    }

	/**
	 * This method finds the Prior Year Profit Rate for an item/warehouse
	 * combination.
	 */	
	public Double getPriorProfitRateReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		double sales = 0;
		double mtdProfit = 0;		

		// Read the warehouse item record to get the prior year sales and cost.
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		map.put("warehouseCode", warehouseCode);
		BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
		if (value != null) {
			sales = value.getAsDouble("priorYearGrossSales");
			mtdProfit = sales - value.getAsDouble("priorYearCost");
			// Zero prior-year sales leave the rate at 0; mtdProfit holds the prior-year profit.
			if (sales != 0) {
				result = (mtdProfit/sales)*100.0;
			}
		}

		return new Double(result);
    }

	/**
	 * This method finds the projected quantity for an item/warehouse
	 * combination.
	 */	
	public Double getProjectedQuantityReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		
		double result = 0;
		
		long projectedQuantity = 0;
		long ytdQtyLong = 0;
		long mtdQtyLong = 0;
		
		double ytdQty = 0;
		double mtdQty = 0;
		
		String ytdQtyString = "";
		String mtdQtyString = "";
		double yearQuantity = 0, mtdQuantity = 0;

        // Calendar.MONTH is zero-based, so the +1 gives 1 for January through 12 for December. The
        // pre-decrement below then turns it into the count of completed months, e.g. in April
        // currentMonth becomes 3.
        int currentMonth = getCompanyInfo().getBusinessCal().get(Calendar.MONTH)+1;
        
		// Only completed months count, so there is no projection before the third month.
		if (--currentMonth <= 1) {
			result = 0.0;
        }
		else {	
			// Both calls below read the same WarehouseItem record on their own, so this projection
			// makes two lookups; a missing record makes both return 0 and the projection 0.
			ytdQtyLong = getYtdUnitsReport();
			mtdQtyLong = getMtdUnitsReport();

			ytdQtyString = Long.toString(ytdQtyLong);
			mtdQtyString = Long.toString(mtdQtyLong);

			ytdQty = Double.valueOf(ytdQtyString);
			mtdQty = Double.valueOf(mtdQtyString);	
			
			// The current month's partial units are taken out of year-to-date and the remainder is
			// annualized. Example: in April, ytd 450 and mtd 90 give (450 - 90) / 3 * 12 = 1440.
			result = (((ytdQty-mtdQty)/currentMonth)*12.0);
		}

		return new Double(result);
    }

	/**
	 * This method finds the projected Price for an item/warehouse
	 * combination.
	 */	
	public Double getProjectedPriceReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double projectedSales = 0;
		long projectedQuantity = 0;		
		double result = 0;
		double quantity = 0;		
		
        int currentMonth = getCompanyInfo().getBusinessCal().get(Calendar.MONTH)+1;
        
		// Same completed-month rule as getProjectedQuantityReport: no projection before the third
		// month.
		if (--currentMonth <= 1) {
			result = 0.0;
        }
		else {		
					   
			// Read the warehouse item record to get the projected price.
			HashMap map = new HashMap();
			map.put("itemCode", itemCode);
			map.put("warehouseCode", warehouseCode);
			 BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
			 if (value != null) {
			 	// Same completed-month annualization as the quantity projection, e.g. ytd sales
			 	// 9000 and mtd 1500 in April give (9000 - 1500) / 3 * 12 = 30000.
			 	projectedSales = (
			 	value.getAsDouble("yearToDateGrossSales") -	
			 	value.getAsDouble("monthToDateGrossSales"))/currentMonth*12.0;
			 	
			 	// This is long arithmetic, so the division by currentMonth truncates before the
			 	// *12. Example: (100 - 0) / 3 = 33, then * 12 = 396, not 400. The sales figure
			 	// above stays in double, so the price ratio mixes the two roundings.
			 	projectedQuantity = ((value.getLong("yearToDateSalesUnits") -
			 	                     value.getLong("monthToDateSalesUnits"))/currentMonth)*12;
			 	
			 	String q = Long.toString(projectedQuantity);
			 	quantity = Double.parseDouble(q);	                     
				// A projected quantity of 0, including when the record is missing, leaves the
				// price at 0 instead of dividing by zero.
				if (quantity != 0.0) {
					result = projectedSales/quantity;
				}								
			 }
		}
		
		return new Double(result);
    }

	/**
	 * This method finds the projected sales for an item/warehouse
	 * combination.
	 */	
	public Double getProjectedSalesReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		        
        int currentMonth = getCompanyInfo().getBusinessCal().get(Calendar.MONTH)+1;
        
		if (--currentMonth <= 1) {
			result = 0.0;
        }
		else {				
			// Read the warehouse item record to get the projected sales.
			HashMap map = new HashMap();
			map.put("itemCode", itemCode);
			map.put("warehouseCode", warehouseCode);
			BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
			if (value != null) {
				result = (value.getAsDouble("yearToDateGrossSales") -	
						 	value.getAsDouble("monthToDateGrossSales"))/currentMonth*12.0;
			 	
			}
		}

		return new Double(result);
    }

	/**
	 * This method finds the projected cost for an item/warehouse
	 * combination.
	 */	
	public Double getProjectedCostReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		        
        int currentMonth = getCompanyInfo().getBusinessCal().get(Calendar.MONTH)+1;
        
		if (--currentMonth <= 1) {
			result = 0.0;
        }
		else {				
			// Read the warehouse item record to get the projected cost.
			HashMap map = new HashMap();
			map.put("itemCode", itemCode);
			map.put("warehouseCode", warehouseCode);
			BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
			if (value != null) {
				result = (value.getAsDouble("yearToDateCost") -	
						value.getAsDouble("monthToDateCost"))/currentMonth*12.0;
			}
		}

		return new Double(result);
    }

	/**
	 * This method finds the projected profit for an item/warehouse
	 * combination.
	 */	
	public Double getProjectedProfitReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		double groupProfit = 0;
		double mtdProfit = 0;
		double sales = 0;
		double cost = 0;		
        
        int currentMonth = getCompanyInfo().getBusinessCal().get(Calendar.MONTH)+1;
        if (--currentMonth <= 1) {
			result = 0.0;
        }
		else {			
			// groupProfit is computed from the detail fields but never enters the result; the
			// result comes only from the warehouse record.
			groupProfit = (getAsDouble("detailSales") - this.getAsDouble("detailCost"));
			// Read the warehouse item record to get the projected sales and cost.
			HashMap map = new HashMap();
			map.put("itemCode", itemCode);
			map.put("warehouseCode", warehouseCode);
			BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
			if (value != null) {
				sales = (value.getAsDouble("yearToDateGrossSales") -	
				   	   value.getAsDouble("monthToDateGrossSales"))/currentMonth*12.0;
				cost = (value.getAsDouble("yearToDateCost") -	
					   value.getAsDouble("monthToDateCost"))/currentMonth*12.0;
			}
			// When no WarehouseItem record exists, sales and cost stay 0 and the projected profit
			// is 0.
			result = sales - cost;
		}

		return new Double(result);
    }

	/**
	 * This method finds the projected Profit Rate for an item/warehouse
	 * combination.
	 */	
	public Double getProjectedProfitRateReport() throws Exception {
		String itemCode = getString("itemCode");
		String warehouseCode = getString("warehouseCode");
		double result = 0;
		
		double groupProfit = 0;
		double projectedSales = 0;
		double mtdProfit = 0;
		double projectedProfit = 0;
		double cost = 0;		
		
        int currentMonth = getCompanyInfo().getBusinessCal().get(Calendar.MONTH)+1;
        
		if (--currentMonth <= 1) {
			result = 0.0;
        }
		else {
			groupProfit = (getAsDouble("detailSales") - this.getAsDouble("detailCost"));
			// Read the warehouse item record to get the projected sales and cost.
			HashMap map = new HashMap();
			map.put("itemCode", itemCode);
			map.put("warehouseCode", warehouseCode);
			BaseValue value = (BaseValue) (getDelegator().findByPrimaryKey("WarehouseItem", map));
			if (value != null) {
				projectedSales = (value.getAsDouble("yearToDateGrossSales") -	
									value.getAsDouble("monthToDateGrossSales"))/currentMonth*12.0;
				cost = (value.getAsDouble("yearToDateCost") -	
							value.getAsDouble("monthToDateCost"))/currentMonth*12.0;
				projectedProfit = projectedSales - cost;
				// Guards against dividing by zero when projected sales is 0; the rate then stays
				// 0. Example: projected sales 30000 and cost 24000 give 6000 / 30000 * 100 = 20.
				if (projectedSales != 0) {			
					result = (projectedProfit/projectedSales)*100;					
				}
			}
		}

		return new Double(result);
    }
    
}
