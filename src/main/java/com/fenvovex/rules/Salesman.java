/*
 * Salesman business rules, working on one held Salesman row and on static lookups by salesmanCode
 * through a GenericDelegator. Instance methods that read or change the row need it set first,
 * through the GenericValue constructor or setSalesman; most of them throw IllegalStateException
 * when it is null. Commission levels are SalesmanCommission rows keyed by minProfit. Team members
 * are SalesmanTeam rows whose rates share a total of 100. Validation methods return a
 * FeedBackMessage describing the first problem, or null when the input is acceptable. The add
 * methods create or update a row and then store it, and the remove methods delete the first match.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * @Desc Handles all business Logic related to Salesman Entity
 * 
 */
public class Salesman extends Rule {
  /**
   * The row that instance methods read and modify; it stays null until the GenericValue
   * constructor or setSalesman supplies it.
   */
  private GenericValue salesman;
  public static final String FED_EX_KEY = "salesman.ship.via.fedex";
  public static final String UPS_KEY = "salesman.ship.via.ups";
  public static final String NONE_KEY = "salesman.ship.via.none";

  public Salesman() {
    super();
  }

  public Salesman(GenericDelegator delegator) {
    super(delegator);
  }

  public Salesman(GenericValue salesman) {
    // The delegator is taken from the row itself, so a null argument throws NullPointerException.
    super(salesman.getDelegator());
    this.salesman = salesman;
  }

  public GenericValue getSalesman() {
    return salesman;
  }

  public void setSalesman(GenericValue salesman) {
    this.salesman = salesman;
  }

  /**
   * Get the default commissions rate for this salesman.
   */
  public Double getCommission() {
    // With no salesman row the rate is 0, not an exception.
    if (salesman == null)
      return new Double("0");
    return getCommission(salesman.getDouble("commission"));
  }

  /**
   * Get the default commissions rate for any number, forces the number between 0 and 100 if it
   * isn't already.
   */
  public static Double getCommission(Double commission) {
    // Clamps into the range 0 to 100: null or negative becomes 0 and anything above 100 becomes
    // 100. For example, -5.0 gives 0.0, 150.0 gives 100.0 and 12.5 is returned unchanged.
    if ((commission == null) || commission.compareTo(new Double("0")) < 0) {
      commission = new Double("0");
    } else if (commission.compareTo(new Double("100")) > 0) {
      commission = new Double("100");
    }
    return commission;
  }

  /**
   * Get the default Monthly Quota rate for this salesman.
   */
  public Double getMonthlyQuota() {
    if (salesman == null)
      return new Double("0");
    return getMonthlyQuota(salesman.getDouble("monthlyQuota"));
  }

  /**
   * Get the default Monthly Quota rate for any number, forces the number between 0 and 100 if it
   * isn't already.
   */
  public static Double getMonthlyQuota(Double monthlyQuota) {
    // Uses the same 0 to 100 clamp as getCommission(Double), so a stored quota of 2500 comes back
    // as 100.
    if ((monthlyQuota == null) || monthlyQuota.compareTo(new Double("0")) < 0) {
      monthlyQuota = new Double("0");
    } else if (monthlyQuota.compareTo(new Double("100")) > 0) {
      monthlyQuota = new Double("100");
    }
    return monthlyQuota;
  }

  /**
   * Delete not possible if other tables are referencing this salesman
   */
  public FeedBackMessage isOkToDelete() throws GenericEntityException {
    if (this.salesman == null)
      throw new IllegalStateException("salesman is null: Salesman.isOkToDelete");

    // Re-reads the row by its code rather than using the held value, so the check runs against the
    // stored record.
    return isOkToDelete(salesman.getString("salesmanCode"), getDelegator());
  }

  /**
   * Delete not possible if other tables are referencing this salesman
   */
  public static FeedBackMessage isOkToDelete(String salesmanCode, GenericDelegator delegator)
      throws GenericEntityException {
    Map flds = new HashMap();
    flds.put("salesmanCode", salesmanCode);
    GenericValue salesman = delegator.findByPrimaryKey("Salesman", flds);
    List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(salesman);
    // Any dependent table that DatabaseUtil reports blocks deletion; a null return means deletion
    // may proceed.
    if (dependentTables.size() > 0) {
      return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, salesmanCode);
    }
    return null;
  }


  public static GenericValue getSalesman(String salesmanCode, GenericDelegator delegator)
      throws GenericEntityException {
    Map flds = new HashMap();
    flds.put("salesmanCode", salesmanCode);
    return delegator.findByPrimaryKey("Salesman", flds);
  }

  /**
   * Validates a code for a new salesman: a blank code gives an error, an existing row with that
   * code gives a duplicate error, and otherwise the result is null. It does not use the held
   * salesman.
   */
  public FeedBackMessage getCodeOk(String newCode) throws GenericEntityException {
    if ((newCode == null) || (newCode.length() == 0)) {
      return new FeedBackMessage("salesman.error.blank.salesmanCode", FeedBackMessage.ERROR);
    } else {
      GenericValue salesman = this.getSalesman(newCode, this.getDelegator());
      if (salesman != null)
        return new FeedBackMessage("salesman.error.duplicateCode", FeedBackMessage.ERROR, newCode);
    }

    return null;
  }


  /**
   * Builds one map per related SalesmanTeam row, ordered by salesmanCode, with memberCode,
   * memberName and memberRate keys for display.
   */
  public List getTeamDetail() throws GenericEntityException {
    if (salesman == null)
      throw new IllegalStateException("SALESMAN RULE ERROR: SALESMAN IS NULL");

    String sName;
    GenericValue member = null;
    GenericValue tmpSalesman = null;
    Map map;

    List returnList = new ArrayList();

    List orderBy = new ArrayList();
    orderBy.add("salesmanCode");

    List l = salesman.getRelated("SalesmanTeam", orderBy);

    for (int i = 0; i < l.size(); i++) {
      // The name falls back to NOT FOUND when the member's own Salesman row cannot be found.
      sName = "NOT FOUND";
      tmpSalesman = null;
      member = (GenericValue) l.get(i);
      if (member != null) {
        tmpSalesman = member.getRelatedOne("Salesman");
        if (tmpSalesman != null) {
          sName = (String) tmpSalesman.getString("name");
        }
      }

      map = new HashMap();
      map.put("memberCode", member.getString("salesmanCode"));
      map.put("memberName", sName);
      map.put("memberRate", (Double) member.getDouble("rate"));
      returnList.add(map);
    }
    return returnList;
  }

  public static List getSalesmanList(GenericDelegator delegator) throws GenericEntityException {
    List orderBy = new ArrayList(1);
    orderBy.add("salesmanCode");
    // Served from the delegator's entity cache rather than by a fresh query on every call.
    List smList = delegator.findAllCache("Salesman", orderBy);
    return smList;
  }

  /**
   * Builds one map per related SalesmanCommission level, ordered by salesmanCode and then
   * minProfit, so the thresholds come out in ascending order. minProfit is returned as a string.
   */
  public List getCommissionDetail() throws GenericEntityException {

    if (salesman == null)
      throw new IllegalStateException("SALESMAN RULE ERROR: SALESMAN IS NULL");

    String sName;
    GenericValue level = null;
    GenericValue tmpSalesman = null;
    Map map;

    List returnList = new ArrayList();

    List orderBy = new ArrayList();
    orderBy.add("salesmanCode");
    orderBy.add("minProfit");

    List l = salesman.getRelated("SalesmanCommission", orderBy);

    for (int i = 0; i < l.size(); i++) {
      sName = "NOT FOUND";
      tmpSalesman = null;
      level = (GenericValue) l.get(i);
      map = new HashMap();
      map.put("commissionMethod", level.getString("method"));
      map.put("commissionProfit", level.getString("minProfit"));
      map.put("commissionRate", (Double) level.getDouble("rate"));
      returnList.add(map);
    }
    return returnList;
  }


  /**
   * Checks the form strings before they are parsed for real: profit and rate must parse as Double
   * and the method must be non-empty. The first failing check returns its message, and the parsed
   * values are discarded.
   */
  public FeedBackMessage isOkToAddLevel(String commissionProfit, String commissionRate,
          String commissionMethod) throws GenericEntityException {
    if (this.salesman == null)
      throw new IllegalStateException("salesman is null: Salesman.isOkToAddLevel");

    // valid profit number
    if (commissionProfit == null) {
      return new FeedBackMessage("salesman.addLevel.invalid.commissionProfit",
              FeedBackMessage.ERROR, commissionProfit);
    } else {
      Double newValue = null;
      try {
        // Only the format is checked here. "abc" hits NumberFormatException and returns the profit
        // error, while "-5" passes here and is rejected later by addCommissionLevel(Double).
        newValue = new Double(commissionProfit);
      } catch (NumberFormatException e) {
        return new FeedBackMessage("salesman.addLevel.invalid.commissionProfit",
                FeedBackMessage.ERROR, commissionProfit);
      }

    }

    // valid rate number
    if (commissionRate == null) {
      return new FeedBackMessage("salesman.addLevel.invalid.commissionRate",
              FeedBackMessage.ERROR, commissionRate);
    } else {
      Double newValue = null;
      try {
        newValue = new Double(commissionRate);
      } catch (NumberFormatException e) {
        return new FeedBackMessage("salesman.addLevel.invalid.commissionRate",
                FeedBackMessage.ERROR, commissionRate);
      }
    }

    // valid method string
    if ((commissionMethod == null) || (commissionMethod.length() == 0)) {
      return new FeedBackMessage("salesman.addLevel.invalid.commissionMethod",
              FeedBackMessage.ERROR, commissionMethod);
    }

    return null;
  }


  /**
   * teamMember must be non-null, and memberRate must parse and must not exceed the share left by
   * the other members.
   */
  public FeedBackMessage isOkToAddMember(String teamMember, String memberRate)
          throws GenericEntityException {
    if (this.salesman == null)
      throw new IllegalStateException("salesman is null: Salesman.isOkToAddLevel");

    // valid team member
    if (teamMember == null) {
      return new FeedBackMessage("salesman.addMember.invalid.teamMember", FeedBackMessage.ERROR,
              teamMember);
    }

    // valid rate number
    if (memberRate == null) {
      return new FeedBackMessage("salesman.addMember.invalid.memberRate", FeedBackMessage.ERROR,
              memberRate);
    } else {
      Double newValue = null;
      try {
        newValue = new Double(memberRate);
      } catch (NumberFormatException e) {
        return new FeedBackMessage("salesman.addMember.invalid.memberRate", FeedBackMessage.ERROR,
                memberRate);
      }

      // suggestMemberRate leaves this member's own current rate out of the total, so re-entering
      // an existing member with a new rate is judged fairly.
      Double suggestedRate = this.suggestMemberRate(teamMember);

      // For example, with other members at 30 and 45 the suggested rate is 25: a rate of 25 passes
      // and 25.5 is rejected. Both Doubles are unboxed for the comparison.
      if (suggestedRate < newValue)
        return new FeedBackMessage("salesman.addMember.exceeds.memberRate", FeedBackMessage.ERROR,
                memberRate);
    }


    return null;
  }

  /**
   * A bad number yields the badnumber message instead of an exception, but an
   * IllegalStateException from the Double overload still propagates.
   */
  public FeedBackMessage addCommissionLevel(String minProfitStr, String rateStr, String method)
          throws GenericEntityException {
    try {
      Double minProfit = new Double(minProfitStr);
      Double rate = new Double(rateStr);

      this.addCommissionLevel(minProfit, rate, method);
    } catch (NumberFormatException e1) {
      return new FeedBackMessage("salesman.addLevel.badnumber", FeedBackMessage.ERROR);
    }
    return null;
  }

  /**
   * Upserts the level keyed by this salesman's code and minProfit: it creates a row when none
   * matches, otherwise overwrites rate and method on the first match, and stores in both cases.
   */
  public void addCommissionLevel(Double minProfit, Double rate, String method)
          throws GenericEntityException {

    if (salesman == null) {
      throw new IllegalStateException("addCommissionLevel: Tried to add " + minProfit
              + " level from Salesman but Salesman is not set");
    }

    // Zero is accepted; only negative thresholds throw.
    if (minProfit.compareTo(new Double("0")) < 0) {
      throw new IllegalStateException("addCommissionLevel: Tried to add min profit level (must be > 0): "
          + minProfit);
    }

    GenericValue level = null;
    String salesmanCode = (String) salesman.get("salesmanCode");
    Map tmpMap = new HashMap();
    tmpMap.put("salesmanCode", salesmanCode);
    tmpMap.put("minProfit", minProfit);
    // tmpMap serves first as the lookup condition and then, once rate and method are added, as the
    // field map for create.
    List levels = salesman.getRelatedByAnd("SalesmanCommission", tmpMap);
    if (levels.size() == 0) {
      tmpMap.put("rate", rate);
      tmpMap.put("method", method);
      level = getDelegator().create("SalesmanCommission", tmpMap);
    } else {
      level = (GenericValue) levels.get(0);
      level.set("minProfit", minProfit);
      level.set("rate", rate);
      level.set("method", method);
    }
    // store() writes the field changes made in the update branch.
    level.store();
  }

  /**
   * Parses the rate string; a non-numeric value returns the badnumber message rather than
   * throwing.
   */
  public FeedBackMessage addTeamMember(String memberCode, String memberRateStr)
          throws GenericEntityException {
    try {
      Double memberRate = new Double(memberRateStr);
      this.addTeamMember(memberCode, memberRate);
    } catch (NumberFormatException e1) {
      return new FeedBackMessage("salesman.addMember.badnumber", FeedBackMessage.ERROR);
    }
    return null;
  }

  /**
   * Upserts the SalesmanTeam row with teamCode set to this salesman and salesmanCode set to the
   * member. The total-of-100 cap is checked only by isOkToAddMember, so callers need to run that
   * check first.
   */
  public void addTeamMember(String memberCode, Double memberRate) throws GenericEntityException {

    if (salesman == null) {
      throw new IllegalStateException("addTeamMember: Tried to add " + memberCode
              + " member from Salesman but Salesman is not set");
    }

    if ((memberCode == null) || (memberCode.length() == 0)) {
      throw new IllegalStateException("addTeamMember: Tried to add member code invalid: "
          + memberCode);
    }

    GenericValue team = null;
    String teamCode = (String) salesman.get("salesmanCode");
    Map tmpMap = new HashMap();
    tmpMap.put("salesmanCode", memberCode);
    tmpMap.put("teamCode", teamCode);
    List teams = salesman.getRelatedByAnd("SalesmanTeam", tmpMap);
    if (teams.size() == 0) {
      tmpMap.put("rate", memberRate);
      team = getDelegator().create("SalesmanTeam", tmpMap);
    } else {
      team = (GenericValue) teams.get(0);
      team.set("salesmanCode", memberCode);
      team.set("rate", memberRate);
    }
    team.store();
  }


  public void removeCommissionLevel(String toRemove) throws GenericEntityException {
    // new Double throws NumberFormatException to the caller for a non-numeric string.
    this.removeCommissionLevel(new Double(toRemove));
  }

  /**
   * Remove the commission level matching toRemove or throw an illegal state exception if we don't
   * find it.
   */
  public void removeCommissionLevel(Double toRemove) throws GenericEntityException {
    if (salesman == null) {
      throw new IllegalStateException("removeLevel: Tried to remove " + toRemove
              + " level from Salesman but Salesman is not set");
    }

    if (toRemove.compareTo(new Double("0")) < 0) {
      throw new IllegalStateException("removeLevel: Tried to remove level out of allowed range (>0): "
          + toRemove);
    }

    GenericValue level = null;
    String salesmanCode = (String) salesman.get("salesmanCode");
    Map tmpMap = new HashMap();
    tmpMap.put("salesmanCode", salesmanCode);
    tmpMap.put("minProfit", toRemove);
    List levels = salesman.getRelatedByAnd("SalesmanCommission", tmpMap);
    // Only the first exact match on code and minProfit is removed. A threshold string taken from
    // getCommissionDetail parses back to a matching value; no match throws.
    if (levels.size() > 0) {
      level = (GenericValue) levels.get(0);
      level.remove();
    } else {
      throw new IllegalStateException("removeLevel: Tried to remove level not found: "
          + toRemove.toString());
    }
  }

  /**
   * Remove the team member toRemove from salesman or throw an illegal state exception if we don't
   * find it.
   */
  public void removeTeamMember(String toRemove) throws GenericEntityException {
    if (salesman == null) {
      throw new IllegalStateException("removeLevel: Tried to remove " + toRemove
              + " level from Salesman but Salesman is not set");
    }

    if ((toRemove == null) || (toRemove.length() == 0)) {
      throw new IllegalStateException("removeLevel: Tried to remove team member, not found: "
          + toRemove);
    }

    List orderBy = new ArrayList();
    Map flds = new HashMap();
    orderBy.add("teamCode");
    flds.put("salesmanCode", toRemove);

    // Picks the related team rows whose salesmanCode is the member to remove; only the first of
    // them is deleted.
    List teams = salesman.getRelated("SalesmanTeam", flds, orderBy);
    if (teams.size() > 0) {
      GenericValue team = (GenericValue) teams.get(0);
      team.remove();
    } else {
      throw new IllegalStateException("removeLevel: Tried to remove team member not found: "
          + toRemove);
    }

  }

  /**
   * Returns 100 minus the summed rates of every related team row except salesmanCode's own, so the
   * result is the largest rate that member can take. For example, others at 40 and 35 give 25, and
   * the result goes negative if the existing rates already total more than 100.
   */
  public Double suggestMemberRate(String salesmanCode) throws GenericEntityException {
    if (salesman == null) {
      throw new IllegalStateException("suggestMemberRate: Null Salesman.");
    }

    if ((salesmanCode != null) && (salesmanCode.length() == 0))
      ;

    GenericValue member = null;
    String tmpStr = null;
    Double memberRate = null;
    Double totalRate = new Double("0");

    List orderBy = new ArrayList();
    orderBy.add("teamCode");
    List teams = salesman.getRelated("SalesmanTeam", orderBy);

    // 100 minus the rates of all other team members
    for (int i = 0; i < teams.size(); i++) {
      member = (GenericValue) teams.get(i);
      // salesmanCode must be non-null here, since equalsIgnoreCase is called on it. The match
      // ignores case.
      if (!salesmanCode.equalsIgnoreCase(member.getString("salesmanCode"))) {
        memberRate = null;
        // The rate is read as a string and parsed, so a null or blank rate adds nothing to the
        // total.
        tmpStr = member.getString("rate");
        if ((tmpStr != null) && (tmpStr.length() > 0))
          memberRate = new Double(tmpStr);

        if (memberRate != null) {
          totalRate = new Double(totalRate.doubleValue() + memberRate.doubleValue());
        }
      }
    }
    return new Double(new Double("100").doubleValue() - totalRate.doubleValue());
  }
  /**
   * Turns the cached salesman list into option maps: value holds the row, key the trimmed code,
   * and optionString the 25-character label. The cast needs the delegator to return SalesmanValue
   * instances, or it throws ClassCastException.
   */
  public static List getSalesmanOptionMenu(GenericDelegator delegator) throws GenericEntityException {
	  List l=getSalesmanList(delegator);
	  List returnList = new ArrayList(l.size());
	    for(int i=0;i<l.size();i++) {
	      SalesmanValue salesman=(SalesmanValue)l.get(i);
	      HashMap map = new HashMap(3);
	      map.put("value", salesman);
	      map.put("key", JspFunctions.trim((String)salesman.get("salesmanCode")));
	      map.put("optionString", salesman.getOptionListString());
	      returnList.add(map);
	    }
	    return returnList;
  }
}
