/*
 * Salesman entity value with display helpers: code-and-name labels cut to fixed lengths for lists,
 * a comma-joined city/state/zip string, and a code-name option string that is also exported in the
 * JSON element list. A static lookup returns a salesman's stored default commission.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SalesmanValue extends BaseValue {

  public SalesmanValue() {
    super();
  }
 
  /**
   * Salesman code and name, cut to 20 characters.
   */
  @Override
  public String getLongSalesmanName() throws GenericEntityException {
    return JspFunctions.maxLength(get("salesmanCode")+" - "+get("name"),20);
  }

  /**
   * The same label as getLongSalesmanName but with 25 as the length limit;
   * Salesman.getSalesmanOptionMenu uses it.
   */
  public String getOptionListString() {
    return JspFunctions.maxLength(get("salesmanCode")+" - "+get("name"),25);
  }

  public String getCityStateZip() {
    String cityStateZip = "";
    
    String city = this.getString("city");
    String state = this.getString("state");
    String zip = this.getString("zip");
    
    // Blank parts are skipped but their separators are not, so a blank city with state TX and zip
    // 75001 gives ",TX,75001"; all three blank gives the empty string.
    if (city != null && city.trim().length() > 0) {
      cityStateZip = city;
    }
    if (state != null && state.trim().length() > 0) {
      cityStateZip = cityStateZip + "," + state;
    }
    if (zip != null && zip.trim().length() > 0) {
      cityStateZip = cityStateZip + "," + zip;
    }
    
    return cityStateZip;
  }
  public String getFullOptionListString() {
	  String name = getString("name");
	  if(name==null) name = "";
      String returnString = null;
      // The name is trimmed and dropped when blank. For example, code " A1 " with name " Smith "
      // gives "A1-Smith", and with no name just "A1".
      if ((name == null) || (name.trim().length() == 0)) {
          returnString = this.getString("salesmanCode").trim();
      } else {
        returnString = this.getString("salesmanCode").trim() + "-" + name.trim();
      }
      return returnString;
  }
  @Override
  public List getJSONElementList() throws GenericEntityException {
	  // Adds fullOptionListString to the base class's element list, so the JSON form carries this
	  // label.
	  List l=super.getJSONElementList();
	  l.add("fullOptionListString");
	  return l;
	  
  }
  
  public static double getDefaultCommission(String salesmanCode, GenericDelegator delegator) {
	  SalesmanValue salesman=null;
	    double commission = 0;
	    Map m=new HashMap();
	    m.put("salesmanCode", salesmanCode);
	    DatabaseUtil dbUtil=DatabaseUtil.getDatabaseUtil(delegator);
	    // Returns 0 when no Salesman row matches the code; otherwise it returns the commission
	    // field through getAsDouble, without the 0 to 100 clamp that Salesman.getCommission
	    // applies.
	    salesman=(SalesmanValue)dbUtil.getJustOne("Salesman", m);
	      if(salesman!=null) {
	        commission = salesman.getAsDouble("commission");
	      }
	    return commission;
  }
  

}
