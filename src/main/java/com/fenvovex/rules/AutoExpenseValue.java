/*
 * Holds a user-set expense distribution as nine numbered slots, glCode1 to glCode9, each with
 * matching divisionCode and distributionRate fields. getGlCodeList turns the slots into maps and
 * adds each GL account's description. getDistributionRateTotal sums the rates from that list.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 *  <p>Title: AutoExpenseValue</p>
 *
 *  <p>Description: User defineable distribution for expense.</p>
 */
public class AutoExpenseValue  extends BaseValue {

  public List getGlCodeList() throws GenericEntityException {
      List list = new LinkedList();
      // Runs for indexes 1 through 9. Every slot is added even when empty, so the list always has
      // nine entries.
      for (int i=1;i<10;i++) {
          Map map = new HashMap();
          String glCode = getString("glCode"+i);
          String description = null;
          GenericValue value;
          if (glCode != null) {
              value = getDelegator().findByPrimaryKey("GeneralLedger",MapMaker.get("glCode",glCode));
              // The description stays null when the slot has no glCode or no GeneralLedger record
              // matches it.
              if (value != null) description = value.getString("description");
          }
          map.put("glCode",glCode);
          map.put("description",description);
          map.put("divisionCode",getString("divisionCode"+i));
          map.put("distributionRate",getDouble("distributionRate"+i));
          list.add(map);
      }
      return list;
  }

  /**
   * A null rate becomes the string "null", which fails to parse and is skipped, as are non-numeric
   * values. For example, rates 60 and 40 with seven empty slots total 100.0.
   */
  public Double getDistributionRateTotal() throws GenericEntityException {
      Double distributionRateTotal = new Double(0);
      List glCodeList = getGlCodeList();
      for (int i=0;i<glCodeList.size();i++) {
          String tmp = ""+((Map)glCodeList.get(i)).get("distributionRate");
          try {
              distributionRateTotal += new Double(tmp).doubleValue();
          } catch (NumberFormatException e) {
              //do nothing
          } catch (NullPointerException n) {

          }
      }
      return distributionRateTotal;
  }

}
