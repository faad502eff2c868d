/*
 * Builds the item price class list report: recreateList turns a list of item records into one map
 * per item, querying the ItemPrice rows for the given price class code and storing each price
 * under keys the report reads, while setReportFile picks a summary or detail Jasper layout from
 * reportOption and declares the CSV/XLS columns. The seven priceClass slots and priceClassList are
 * shared state: recreateList clears the slots, setNextPriceClass fills the slot for a code's
 * position in priceClassList, and setUnusedPriceClasses passes the rest of the list as parameters.
 * priceClassList must be set before recreateList runs, and recreateList must run before
 * setReportFile for the report to read the rebuilt rows.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ItemPriceClassListReportPage extends Page {
	/**
	 * Slots behind the report parameters priceClass1 to priceClass7; an empty string marks a slot
	 * not yet filled in the current rebuild, which is how setNextPriceClass and
	 * setUnusedPriceClasses tell filled slots from open ones.
	 */
	public String priceClass1 = new String();
	public String priceClass2 = new String();
	public String priceClass3 = new String();
	public String priceClass4 = new String();
	public String priceClass5 = new String();
	public String priceClass6 = new String();
	public String priceClass7 = new String();
	
 	/**
 	 * S selects the summary layout in setReportFile; any other value gives the detail layout.
 	 */
 	public String reportOption="S";
 	
 	public String getReportOption() {
 		return this.reportOption;
 	}
 
 	public void setReportOption(String reportOption){
 		this.reportOption= reportOption;
 	}
 	
 
	/**
	 * Ordered price class codes; an entry's position (1 to 7) decides which priceClass slot and
	 * parameter it maps to, and entries are trimmed before they are compared or passed on.
	 */
	public List<String> priceClassList = new LinkedList<String>();

	public List getPriceClassList(){return priceClassList;}
	public void setPriceClassList(List list){priceClassList = list;}


	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
	}
	
	/**
	 * Called at the start of each rebuild so slots filled by an earlier run do not stop the new
	 * run from setting its parameters.
	 */
	public void clearPriceClasses(){
		priceClass1 = new String(); 
		priceClass2 = new String();
		priceClass3 = new String();
		priceClass4 = new String();
		priceClass5 = new String();
		priceClass6 = new String();
		priceClass7 = new String();
	}
	
	/**
	 * Returns the 1-based position of the first entry whose trimmed text equals priceClass
	 * exactly, or 0 when none does. The slot is filled only when it is empty and the position is 1
	 * to 7, so a repeated code or a position past 7 returns its number without setting anything.
	 * Example: list ["A ", "B"] and code "B" match at j=1, so priceClass2 and the parameter
	 * priceClass2 become "B" and 2 is returned.
	 */
	public int setNextPriceClass(String priceClass){
		boolean found = false;
		int j=0;
		while(!found && (j < priceClassList.size()) ){
			if( ((String)priceClassList.get(j)).trim().equals(priceClass) ){
				if( priceClass1.isEmpty() && (j+1)==1 ){
					System.out.println("PRICE CLASS1: ");
					priceClass1 = priceClass;
					this.addParameter("priceClass1", priceClass);
				}
				else if( priceClass2.isEmpty() && (j+1)==2){
					System.out.println("PRICE CLASS2: ");
					priceClass2 = priceClass;
					this.addParameter("priceClass2", priceClass);
				}
				else if( priceClass3.isEmpty() && (j+1)==3){
					System.out.println("PRICE CLASS3: ");
					priceClass3 = priceClass;
					this.addParameter("priceClass3", priceClass);
				}
				else if( priceClass4.isEmpty() && (j+1)==4){
					System.out.println("PRICE CLASS4: ");
					priceClass4= priceClass;
					this.addParameter("priceClass4", priceClass);
				}
				else if( priceClass5.isEmpty() && (j+1)==5){
					System.out.println("PRICE CLASS5: ");
					priceClass5 = priceClass;
					this.addParameter("priceClass5", priceClass);
				}
				else if( priceClass6.isEmpty() && (j+1)==6){
					System.out.println("PRICE CLASS6: ");
					priceClass6 = priceClass;
					this.addParameter("priceClass6", priceClass);
				}
				else if( priceClass7.isEmpty() && (j+1)==7){
					System.out.println("PRICE CLASS7: ");
					priceClass7 = priceClass;
					this.addParameter("priceClass7", priceClass);
				}
				found = true;
				return j+1;
			}
			j++;
		}
		return 0;
	}

	/**
	 * For each slot still empty after the rebuild, passes the trimmed list entry at that position
	 * as its parameter, so every listed class up to seven reaches the report even when no item had
	 * a price in it. The last line sets priceClassCount to the list size, replacing the value set
	 * for the second slot.
	 */
	public void setUnusedPriceClasses(){
		if( priceClass1.isEmpty() && priceClassList.size()>=1 ){addParameter("priceClass1", ((String)priceClassList.get(0)).trim());}
		if( priceClass2.isEmpty() && priceClassList.size()>=2 ){
			addParameter("priceClass2", ((String)priceClassList.get(1)).trim());
			addParameter("priceClassCount", new Double(2));
		}
		if( priceClass3.isEmpty() && priceClassList.size()>=3 ){addParameter("priceClass3", ((String)priceClassList.get(2)).trim());}
		if( priceClass4.isEmpty() && priceClassList.size()>=4 ){addParameter("priceClass4", ((String)priceClassList.get(3)).trim());}
		if( priceClass5.isEmpty() && priceClassList.size()>=5 ){addParameter("priceClass5", ((String)priceClassList.get(4)).trim());}
		if( priceClass6.isEmpty() && priceClassList.size()>=6 ){addParameter("priceClass6", ((String)priceClassList.get(5)).trim());}
		if( priceClass7.isEmpty() && priceClassList.size()>=7 ){addParameter("priceClass7", ((String)priceClassList.get(6)).trim());}
		addParameter("priceClassCount", new Double(priceClassList.size()));
	}
		
	public void setReportFile() {
		this.setLandscape(true);

		// Exact, case-sensitive match on S; any other value, including a lowercase s, selects the
		// detail report.
		if ( getReportOption().equals("S") )
		{
			this.setReportType("priceClassPricing");
			this.setReportFileName("priceClassPricing.jasper");
		}
		else //Detail 
		{
			this.setReportType("priceClassPricingDetail");
			this.setReportFileName("priceClassPricingDetail.jasper");
		}
		this.addParameter("header", "ITEM PRICE MASTER FILE LIST");
		this.addParameter("companyInfo", getCompanyInfo());
		// Timestamp of when the report file is set up, month first with a two-digit year.
		SimpleDateFormat dateformat= new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		this.addParameter("dateAndTime", dateformat.format(new Date()));
		// Copies the page values under querySet and sortOption into the report parameters querySet
		// and orderSet.
		this.addParameter("querySet", (String)this.get("querySet"));
		this.addParameter("orderSet", (String)this.get("sortOption"));
		
		// The export reads the same current list, so it holds the rebuilt rows only if
		// recreateList replaced the list before this call.
		this.setCsvXlsDataSource( getCurrentList() );
		// Each field names the row key it reads as its first argument; the three item columns lead
		// both layouts.
		List csvFields = new ArrayList();
		
		//Set Fields
		csvFields.add( this.setCsvField("itemCode", "itemNumber.short", null, JspFunctions.STRING) );
		csvFields.add( this.setCsvField("description1", "item.description1", null, JspFunctions.STRING) );
		csvFields.add( this.setCsvField("description2", "item.description2", null, JspFunctions.STRING) );

	
		if ( getReportOption().equals("S") )// Summary
		{
			csvFields.add( this.setCsvField("pricingUomCode", "pricingUomCode", null, JspFunctions.STRING) );
	
			// One price column per priceClassList entry, in list order, with the entry text as the
			// row key; this matches the per-code price keys that recreateList stores wherever the
			// code and the entry text are equal.
			for(int i=0; i < this.getPriceClassList().size(); i++){
				csvFields.add( this.setCsvField(this.getPriceClassList().get(i).toString(), null, this.getPriceClassList().get(i).toString(), JspFunctions.PRICE) );
			}
		}
		else //Detail
		{			
			csvFields.add( this.setCsvField("priceClassCode", "itemPrice.priceClassCode", null, JspFunctions.STRING) );
			csvFields.add( this.setCsvField("pricingUomCode", "pricingUomCode", null, JspFunctions.STRING) );			
			csvFields.add( this.setCsvField("unitPrice", "abbrev.unitPrice", null, JspFunctions.PRICE) );
			csvFields.add( this.setCsvField("discount", "discount", null, JspFunctions.PRICE) );
			csvFields.add( this.setCsvField("commission", "abbrev.commission", null, JspFunctions.PRICE) );
			csvFields.add( this.setCsvField("commissionFlag", "abbrev.commissionFlag", null, JspFunctions.STRING) );
			csvFields.add( this.setCsvField("costPlusFlag", "abbrev.costPlusFlag", null, JspFunctions.STRING) );	
			csvFields.add( this.setCsvField("dynamicStatic", "pc.dynamicStaticOptions", null, JspFunctions.STRING) );
		}

		System.out.println("List size: " + this.getCurrentList().size());
		//Add CSV fields to report
		this.setCsvFields(csvFields);
		System.out.println("Added CSV Fields");
	}


	/**
	 * Rebuilds the current list: for each record, fetches the ItemPrice rows matching
	 * priceClassCode and the record's itemCode, then builds one map holding the item code, both
	 * descriptions and, for each price row, the unit of measure, the price keyed by its class
	 * code, and unitPriceN/priceClassN keys, where N comes from setNextPriceClass. Every input
	 * record yields exactly one row, even with no price rows. Example: a class B price row, with B
	 * second in priceClassList, adds unitPrice2 and priceClass2; a class absent from the list
	 * gives N=0, so the keys are unitPrice0 and priceClass0.
	 */
	public void recreateList(List list, String priceClassCode) throws GenericEntityException{
		Map finalMap = new HashMap();
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		List conditions = new LinkedList();
		List finalList = new LinkedList();

		this.clearPriceClasses();

		//GET list from database
		for(int i=0;i<list.size();i++){
			BaseValue bv = (BaseValue)list.get(i);
			// A fresh condition list per item, so the previous item's itemCode condition is not
			// carried over.
			conditions = new LinkedList();

			dbUtil.addToConditionString("ItemPrice", "priceClassCode", priceClassCode, conditions, false, true);
			dbUtil.addToConditionString("ItemPrice", "itemCode", bv.getString("itemCode"), conditions, false, true);

			List tempList = this.getDelegator().findByAnd("ItemPrice", conditions);

			finalMap = new HashMap();
			finalMap.put("itemCode", bv.getString("itemCode"));
			finalMap.put("description1", bv.getString("description1"));
			finalMap.put("description2", bv.getString("description2"));

			for(int j=0;j<tempList.size();j++){

				ItemPriceValue itemPriceVal = (ItemPriceValue)tempList.get(j);

				// With several price rows, pricingUomCode keeps the value from the last row.
				finalMap.put("pricingUomCode", itemPriceVal.getString("pricingUomCode") );
				// getUnitPrice is stored under the class code here, while unitPriceN below stores
				// the unitPrice field as a string.
				finalMap.put(itemPriceVal.getString("priceClassCode").toString(), itemPriceVal.getUnitPrice() );
				
				int priceClassIndex = this.setNextPriceClass(itemPriceVal.getString("priceClassCode"));
				
				finalMap.put("unitPrice"+priceClassIndex, itemPriceVal.getString("unitPrice") );
				finalMap.put("priceClass"+priceClassIndex, itemPriceVal.getString("priceClassCode") );
			}

			finalList.add(finalMap);
		}
		// Runs after every row is built, so it fills only the slots that no price row claimed.
		this.setUnusedPriceClasses();
		//REPLACE existing list w/ new one
		this.setCurrentList(finalList);
	}

}
