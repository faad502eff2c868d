/*
 * Prepares a bank statement report. The caller sets a bank code, a start date and an optional end
 * date. fetchOpeningBalance then adds the bank's earlier transactions to its opening balance as
 * the report's startingBalance parameter, and doQuery opens a scrollable iterator over the
 * transactions in range as the report's data source. getResetDataSource rewinds that same iterator
 * so the report can read it again. setDelegator fixes the report settings and resets the running
 * balance to zero.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.report.EntityListIteratorDataSource;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.BaseValue;

import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

public class BankStatementReportPage extends Page {

    /**
     * Running total that fetchOpeningBalance adds onto, so it must start from the 0.00 set by
     * setDelegator or from a value passed to setOpeningBalance.
     */
    private double startingBalance = 0.00;
    public String bankCode;
    public BankValue bank;
    public Date startDate;
    public Date endDate;



     /**
     * @return the bank
     */
   public BankValue getBank() {
        return bank;
    }

    /**
     * @param bank the bank to set
     */
    public void setBank(BankValue bank) {
        this.bank = bank;
    }
 /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @param endDateStr the endDate to set
     */
    public void setEndDate(String endDateStr) throws ParseException  {
        // A null or blank string clears the end date, which leaves doQuery's range open at the
        // top. Otherwise the text must parse as MM/dd/yyyy, and SimpleDateFormat's default lenient
        // parsing rolls an out-of-range month or day forward.
        java.sql.Date endDate = null;
        if (endDateStr != null && !endDateStr.trim().isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            endDate = new java.sql.Date(sdf.parse(endDateStr).getTime());
        }
        this.endDate = endDate;
    }
    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }
    /**
     * @param startDateStr the startDate to set
     */
    public void setStartDate(String startDateStr) throws ParseException  {
        // A null or blank string clears the start date, and both fetchOpeningBalance and doQuery
        // then do nothing; the same lenient MM/dd/yyyy parsing applies.
        java.sql.Date startDate = null;
        if (startDateStr != null && !startDateStr.trim().isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            startDate = new java.sql.Date(sdf.parse(startDateStr).getTime());
        }
        this.startDate = startDate;
    }

    /**
     * @return the bankCode
     */
    public String getBankCode() {
        return bankCode;
    }

    /**
     * @param toBankCode the bankCode to set
     */
    public void setBankCode(String toBankCode) {
        // Any lookup exception is swallowed, which leaves the previous bank in place, while the
        // code itself is stored either way.
        try{
            BankValue bank = (BankValue)getDatabaseUtil().getJustOne("Bank", "bankCode", toBankCode);
            this.setBank(bank);
        } catch (Exception e){}        
        this.bankCode = toBankCode;
    }

    public double getOpeningBalance(){
        return startingBalance;
    }

    public void setOpeningBalance(double openingBalance){
        this.startingBalance = openingBalance;
    }

      public void setDelegator(GenericDelegator newDelegator) {
        super.setDelegator(newDelegator);
        this.reportType = "bankStatement";
        this.outputType = "B";
        this.faxOk = "Y";
	this.startingBalance = 0.00;
    }

    public void fetchOpeningBalance() throws  org.ofbiz.entity.GenericEntityException {
        // Needs the start date, bank code and bank set first. Example: a bank openingBalance of
        // 1000.00 and earlier amounts summing to -250.00 give 750.00 when starting from zero.
        if (this.getStartDate() != null){
            List whereConditions = new LinkedList();
            // Strictly before the start date, because doQuery includes the start date itself, so
            // no transaction counts in both.
            whereConditions.add( new EntityExpr("date", EntityOperator.LESS_THAN, this.getStartDate()));
            this.getDatabaseUtil().addToConditionString("BankStatementView", "bankCode", this.getBankCode(), whereConditions, false, true);
            List fieldsToSelect = new LinkedList();
            fieldsToSelect.add("sumAmount");
            List groupBy = new LinkedList();
            // With an empty groupBy and a sum over amount aliased as sumAmount, the query yields
            // one total row rather than one row per transaction.
            DynamicViewEntity dve = this.getDatabaseUtil().getStarterDve("BankStatementView", "BankStatementView", "STV", groupBy);
                  dve.addAlias("STV", "sumAmount", "amount", "sumAmount", Boolean.FALSE, Boolean.FALSE, "sum");

                    EntityConditionList entityConditions = null;
		    if (whereConditions.size() > 0)
		    {
			    entityConditions = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
		    }
		    System.out.println( "CONDITIONS FOR APOHIS: " + whereConditions);
		    EntityListIterator listIterator = this.getDelegator().findListIteratorByCondition(dve, entityConditions, null,fieldsToSelect, null,null);
		    BaseValue value = null;
                  while ((value = (BaseValue)listIterator.next()) != null){
                      // A null sum, as when there are no earlier transactions, adds nothing, so
                      // only the bank's opening balance remains.
                      if (value.get("sumAmount") !=null)
                          this.startingBalance += value.getAsDouble("sumAmount");
                  }

		    listIterator.close();
                 System.out.println("STARTING BALANCE: " + this.startingBalance);
                    double openingBalance = this.getBank().getAsDouble("openingBalance");
                        System.out.println("OPENING BALANCE 1: " + openingBalance);
                    this.startingBalance += openingBalance;
                    System.out.println("STARTING BALANCE 1: " + this.startingBalance);
                    this.addParameter("startingBalance", this.startingBalance);

        }

    }

    public void doQuery()
            throws org.ofbiz.entity.GenericEntityException {
        if (this.getStartDate() != null) {
            List whereConditions = new LinkedList();
                // The range is inclusive at both ends; without an end date, every transaction from
                // the start date onward is included.
                whereConditions.add(new EntityExpr("date", EntityOperator.GREATER_THAN_EQUAL_TO, this.getStartDate()));
            if (this.getEndDate() != null) {
                whereConditions.add(new EntityExpr("date", EntityOperator.LESS_THAN_EQUAL_TO, this.getEndDate()));
            }
            this.getDatabaseUtil().addToConditionString("BankStatementView", "bankCode", this.getBankCode(), whereConditions, false, true);
            List fieldsToSelect = new LinkedList();
                fieldsToSelect.add("sumAmount");
            List orderBy = new LinkedList();
                orderBy.add("date");
                orderBy.add("transactionType");
            DynamicViewEntity dve = this.getDatabaseUtil().getStarterDve("BankStatementView", "BankStatementView", "STV");

            EntityConditionList entityConditions = null;
            if (whereConditions.size() > 0) {
                entityConditions = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
            }
            System.out.println("CONDITIONS FOR APOHIS: " + whereConditions);
            // The scroll-insensitive, read-only options give a scrollable cursor, which afterLast,
            // previous and beforeFirst below rely on. The iterator stays open because the data
            // source keeps reading it.
            EntityListIterator listIterator = this.getDelegator().findListIteratorByCondition(dve, entityConditions, null, null, orderBy, new EntityFindOptions(true, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, true));
              // Jumps past the end and steps back to the last row, whose index becomes listSize.
              // listSize stays 0 for an empty result and is only printed.
              listIterator.afterLast();
              int listSize = 0;
                if(listIterator.hasPrevious()){
                    listIterator.previous();
                    listSize = listIterator.currentIndex();
                }
                System.out.println("listSize: " + listSize );
              // Rewinds to before the first row, so the report starts at the first transaction.
              listIterator.beforeFirst();
              this.setDataSource(new EntityListIteratorDataSource(listIterator));
              this.setCurrentListIterator(listIterator);
        }
    }

   public JRRewindableDataSource getResetDataSource() throws JRException {
       // Requires doQuery to have set an EntityListIteratorDataSource, or the cast fails.
       // moveFirst rewinds the shared iterator, and the same object is returned.
       EntityListIteratorDataSource iterator = (EntityListIteratorDataSource)this.getDataSource();
          iterator.moveFirst();
          return this.getDataSource();
   }

}
