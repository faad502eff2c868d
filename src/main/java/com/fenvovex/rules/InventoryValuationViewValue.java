/*
 * Warehouse item row for an inventory valuation report. The caller sets the sort option, report
 * option, computed cost, extended value and lot FIFO list. The boolean getters turn those options
 * into flags. getCheckOutofOrder queries LotFifo to compare the item's quantity with its lots.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class InventoryValuationViewValue extends WarehouseItemValue
{
  private double calculatedCost=0;
  private double extendedValue=0;
  private List lotFifoList=new LinkedList();
  /**
   * The default of 1 makes getSort1WarehouseItem true until setSortOption changes it.
   */
  private int sortOption=1;
  private String reportOption="D";


  public void setSortOption(int sort)
  {
    this.sortOption=sort;
  }
  public void setReportOption(String report)
  {
    this.reportOption=report;
  }

  public boolean getSort1WarehouseItem()
  {
    boolean sort1WarehouseItem=false;
    // Only the exact value 1 sets this flag. getSort2Item and getSort7Bin test 2 and 7 in the same
    // way.
    if(sortOption==1)
    {
      sort1WarehouseItem=true;
    }
    else
    {
      sort1WarehouseItem=false;
    }
    return new Boolean(sort1WarehouseItem);
  }

  public boolean getSort2Item()
  {
    boolean sort2Item=false;
    if(sortOption==2)
    {
      sort2Item=true;
    }
    else
    {
      sort2Item=false;
    }   
    return new Boolean(sort2Item);
  }
 
  public boolean getSort7Bin()
  {
    boolean sort7Bin=false;
    if(sortOption==7)
    {
      sort7Bin=true;
    }
    else
    {
      sort7Bin=false;
    }
    return new Boolean(sort7Bin);
  }


  public boolean getDetailorSummary()
  {
    boolean detailorSummary=false;
    // Only "D", the default, counts as detail; any other report option reads as summary.
    if(reportOption.equals("D"))
    {
      detailorSummary=true;
    }
    else
    {
      detailorSummary=false;
    }
    return new Boolean(detailorSummary);

  }

  public void setCalculatedCost(double value)
  {
    this.calculatedCost=value;
  }
  
  public Double getCalculatedCost()
  {
    return new Double(calculatedCost);
  }

  public void setExtendedValue(double value)
  {
    this.extendedValue=value;
  }

  public Double getExtendedValue()
  {
    return new Double(extendedValue);
  }


  public void setLotFifoList(List l)
  {
     this.lotFifoList=l;
  }
 
  public List getLotFifoList()
  {
		return lotFifoList;
  }


  public Boolean getCheckOutofOrder() throws GenericEntityException
  {
       List lotOrderBy = new LinkedList();
       lotOrderBy.add("dateReceived");
       lotOrderBy.add("lotNumber");

       List fifoList = getDelegator().findByAnd("LotFifo", MapMaker.get("itemCode",getString("itemCode"),"warehouseCode",getString("warehouseCode")), lotOrderBy);
       LotFifoValue value;
       double totfifoqty=0;
       // Sort order has no effect on the total. Every lot for this item and warehouse is added.
       for(int i=0;i<fifoList.size();i++)
       {
          value=(LotFifoValue)fifoList.get(i);
          totfifoqty+=value.getAsDouble("quantity");
       }
      // Uses exact double equality. Quantity 10 with lots of 4 and 6 gives true, and any
      // difference gives false.
      if(getDouble("quantity").doubleValue()==totfifoqty) 
        return true;
      else
        return false;

  }


}
