/*
 * Derives an invoice line's profit, margin, unit price, unit cost and discount from its stored
 * extended amounts and quantities. Gross and net merchandise values come from the inherited
 * getLineValue. The ship-to address comes from the cached related InvoiceHeader. Serial
 * information comes from SerialNumberHistory rows keyed by item display code, division and invoice
 * code, and getDetailFlag combines that lookup with the line type and description length.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;
import com.fenvovex.util.JspFunctions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/** 
 * represents an invoice detail.
*/
public class InvoiceDetailValue extends OrderOrInvoiceDetailValue
{
  @Override
  public Double getProfit()
  {
    double cost = getAsDouble("extendedCost");
    double price = getAsDouble("extendedPrice");

    return new Double(price - cost);
  }

  @Override
  public double getProfitPercent() {
    double price = getAsDouble("extendedPrice");
    double profit = getProfit().doubleValue();

    if (price != 0.0D) {
      // Margin as a share of price. Price 200 and cost 150 give profit 50, or 25.0. A zero price
      // returns 0.0.
      return profit / price * 100.0D;
    }

    return 0.0D;
  }

  public double getItemPrice()
  {
    try {


      double extendedPrice = getAsDouble("extendedPrice");
      double quantityShipped = getAsDouble("quantityShipped");

      // The miscChargeCost field is used here as a divisor for the per-unit price.
      double pricingConversionFactor = getAsDouble("miscChargeCost");

      if ((quantityShipped == 0.0D) || (pricingConversionFactor == 0.0D)) {
        double quantityBackOrdered = getAsDouble("quantityBackOrdered");

        // With no shipped quantity or no factor: misc lines always return miscChargeAmount. Other
        // lines return it only when nothing shipped and something is backordered, and return 0
        // otherwise.
        if ((!getIsMiscLine()) && ((quantityShipped != 0.0D) || (quantityBackOrdered == 0.0D))) {
          return 0;
        }
        return getAsDouble("miscChargeAmount");
      }
      // For example, 120 / 6 / 2 gives 10. Any exception is printed and yields 0.0.
      return extendedPrice / quantityShipped / pricingConversionFactor;
    }
    catch (Exception e)
    {
      System.out.println("ERROR: " + e.getMessage());
      e.printStackTrace();
    }

    return 0.0D;
  }

  @Override
  public Double getUnitPrice() {
    return getItemPrice();
  }

  public Double getInvMerchandiseGross() throws GenericEntityException {
    return getLineValue(1, 2);
  }

  public Double getInvMerchandiseNet() throws GenericEntityException {
    // HistoryDveValue.getSelectedTotalMerchandiseAmount sums this value over an invoice's detail
    // rows.
    return getLineValue(1, 1);
  }

  public double getUnitCost() {
    double quantity = getAsDouble("quantityShipped");
    double extCost = getAsDouble("extendedCost");
    // With nothing shipped, the whole extended cost is returned rather than divided.
    if (quantity == 0.0D)
      return extCost;
    return extCost / quantity;
  }

  public double getDiscount()
  {
    double discount = new Double(0.0D).doubleValue();

    // If extendedPrice is the price after discount, this recovers the amount taken off. Price 90
    // at 10% gives 90 * 10 / 90 = 10, matching a price of 100 before discount. At 100% the double
    // division gives Infinity or NaN instead of throwing.
    discount = getAsDouble("extendedPrice") * getAsDouble("discountPercent") / (100.0D - getAsDouble("discountPercent"));

    return discount;
  }

  public Address getShipToAddress() throws GenericEntityException {
    InvoiceHeaderValue invoiceHeader = (InvoiceHeaderValue)getRelatedOneCache("InvoiceHeader");
    Address address = invoiceHeader.getShipToAddress();
    return address;
  }

  public Boolean getSerialNumber() throws Exception{
    boolean flag=false;
    Map m = new HashMap();
    m.put("itemCode",this.getString("itemCodeDisplay"));
    m.put("divisionCode", this.getString("divisionCode"));
    m.put("reference", this.getString("invoiceCode"));
    GenericDelegator delegator=this.getDelegator();
    // Matches any line of this invoice, since lineNumber is not part of the key.
    java.util.List l = delegator.findByAnd("SerialNumberHistory", m);
    if(l.size()>0){
       flag=true;
    }
    else
      flag=false;
    return flag;
  }

  public String getSerial() throws Exception{
    String serial="";
    Map m = new HashMap();
    m.put("itemCode",this.getString("itemCodeDisplay"));
    m.put("divisionCode", this.getString("divisionCode"));
    m.put("reference", this.getString("invoiceCode"));
    // Adding lineNumber narrows the match to this line. Each serial passes through spaceFill with
    // width 20 and is appended in query order.
    m.put("lineNumber", this.getLong("lineNumber"));
    GenericDelegator delegator=this.getDelegator();
    java.util.List l = delegator.findByAnd("SerialNumberHistory", m);
    if(l.size()>0){
        for(int count=0; count<l.size();count++){
          BaseValue value=(BaseValue)l.get(count);
          serial=serial+JspFunctions.spaceFill(value.getString("serialNumber"),20);
	}
    }
    return serial;
  }

  public static List getSerialList(Long lineNumber,String itemCode,String divisionCode,String invoiceCode,GenericDelegator delegator) throws GenericEntityException{
    String serial="";
    Map m = new HashMap();
    m.put("lineNumber",lineNumber);
    m.put("itemCode",itemCode);
    m.put("divisionCode", divisionCode);
    m.put("reference", invoiceCode);
    java.util.List l = delegator.findByAnd("SerialNumberHistory", m);
    // When nothing is found, a new empty LinkedList is returned instead of the query's list.
    if(l.size()>0){
      return l;    
    }
    return new LinkedList(l);
  }
 
  public Boolean getDetailFlag() throws Exception{
    String des=this.getString("itemDescription");
    String type=this.getString("lineType");
    boolean serial=this.getSerialNumber();
    // lineType must be exactly one of N, D, d or S. The description must also exceed 30 characters
    // or serial history must exist, so a 35-character description on an "N" line gives true. The
    // serial query runs even when the type fails.
    if((type!=null) && (des!=null) && (type.matches("[NDdS]")) && ((des.length()>30) || serial)){
      return true;
    }
    return false;
  }

}
