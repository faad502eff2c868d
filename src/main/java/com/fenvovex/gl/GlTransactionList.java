/*
 * Groups several transactions for batch handling. The list-level selected flag is pushed to every
 * member. Printed state and the unprinted count come only from members that are GlWorkTransaction;
 * other members are skipped by catching ClassCastException. Header values come from the first
 * member. calculateListTotals adds up each member's cached sums, so each member needs
 * calculateTotals first.
 */
package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.SunbeltMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

public class GlTransactionList extends SunbeltMap {

	private List<GlTransactionBase> glTransactionList = new LinkedList<GlTransactionBase>();
	private boolean selected = false;
	private boolean posted = false;
	private boolean showDetail = false;
	
	private double listSumCredits;
	private double listSumDebits;
	private double listSumAmount;
	
	
	public List<GlTransactionBase> getGlTransactionList() {
		return glTransactionList;
	}

	/**
	 * The count check skips the loop when nothing is unprinted. Only GlWorkTransaction members can
	 * appear in the result.
	 */
	public List getUnprintedGlTransactionList() {

		List unprintedList = new LinkedList();
		if (getUnprintedTransactionCount() > 0) {
			for (int i = 0; i < getGlTransactionCount(); i++) {
				try {
					GlWorkTransaction glW = (GlWorkTransaction) getGlTransactionList().get(i);

					if (!glW.getIsPrinted()){
						unprintedList.add(glW);
					}
				} catch (ClassCastException cee) {
				}
			}
		}
		
		return unprintedList;
	}
	
	public void setGlTransactionList(List<GlTransactionBase> glTransactionList) {
		this.glTransactionList = glTransactionList;
	}

	public boolean isPosted() {
		return posted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPosted(boolean posted) {
		this.posted = posted;
	}

	/**
	 * Sets this list's flag and then the same flag on every member.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;

		for (int i = 0; i < getGlTransactionList().size(); i++) {
	
			setParticularSelected(i, selected);
		}
	}

	public boolean isShowDetail() {
		return showDetail;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	/**
	 * Returns false at the first unprinted GlWorkTransaction member. An empty list, or one with no
	 * such member, returns true.
	 */
	public boolean isPrinted() {

		for (int i = 0; i < getGlTransactionList().size(); i++) {
			try {
				GlWorkTransaction glW = (GlWorkTransaction)getGlTransactionList().get(i);
				if (glW.getIsPrinted()) {
					;
				} else {
					return false;
				}
			} catch (ClassCastException cee) {
			}
		}

		return true;
	}

	/**
	 * For each unprinted member, marks it printed and then runs "glWorkService.saveTransaction"
	 * with it under "glWorkTransaction". A GenericServiceException is caught and ignored, so that
	 * member stays marked printed in memory.
	 */
	public void setPrinted(GenericDispatcher dispatcher) {

		for (int i = 0; i < getGlTransactionList().size(); i++) {
			try {
				GlWorkTransaction glW = (GlWorkTransaction)getGlTransactionList().get(i);

				if (!glW.getIsPrinted()) {
					glW.setIsPrinted();
					Map m = new HashMap();
					m.put("glWorkTransaction",glW);
					dispatcher.runSync("glWorkService.saveTransaction", m);			
				}		
			} catch (GenericServiceException gse) {	}
		}
	}

	/**
	 * To access first GlTransaction journal code in sequence
	 * @return journal code of the first GlTransaction object in the glTransactionlist
	 */
	public String getJournalCode() {

		// Reads only the first member; the other members are never consulted. An empty list yields
		// " ERROR", with a leading space.
		return (glTransactionList.size() > 0) ? glTransactionList.get(0).getJournalCode(): " ERROR";  
	}

	/**
	 * To access first GlTransaction fiscal year in sequence
	 * @return fiscal year of the first GlTransaction object in the glTransactionlist
	 */
	public String getFiscalYear() {

		return (glTransactionList.size() > 0) ? glTransactionList.get(0).getFiscalYear() : " ERROR";  
	}

	/**
	 * To access first GlTransaction accounting period in sequence
	 * @return accounting period of the first GlTransaction object in the glTransactionlist
	 */
	public String getAccountingPeriod() {

		return (glTransactionList.size() > 0) ? glTransactionList.get(0).getAccountingPeriod(): " ERROR";  
	}


	public int getGlTransactionCount() {
		return glTransactionList.size();
	}

	public double getListSumCredits() {
		return listSumCredits;
	}
	
	public double getListSumDebits() {
		return listSumDebits;
	}

	public double getListSumAmount() {
		return listSumAmount;
	}

	public boolean getIsSelected() {
		return isSelected();
	}

	public boolean getIsPosted() {
		return isPosted();
	}

	public boolean getIsShowDetail() {
		return isShowDetail();
	}

	public boolean getIsPrinted() {
		return isPrinted();
	}

	public boolean getIsBalanced() {
		// The exact comparison relies on calculateListTotals having rounded listSumAmount.
		return (listSumAmount == 0) ? true : false;
	}

	public int getUnprintedTransactionCount() {

		int numUnpritnedSJNs = 0;
		for (int i = 0; i < getGlTransactionList().size(); i++) {
			try {
				GlWorkTransaction glW = (GlWorkTransaction) getGlTransactionList().get(i);

				if (!glW.getIsPrinted()) {
					numUnpritnedSJNs++;
				}
			} catch (ClassCastException cee) {
			}
		}

		return numUnpritnedSJNs;
	}

	/**
	 * The index goes straight to List.get, so an out-of-range value throws
	 * IndexOutOfBoundsException.
	 */
	public void setParticularSelected(int transactionNumber, boolean selected) {

		((GlTransactionBase)getGlTransactionList().get(transactionNumber)).setSelected(selected);
	}
	
	public boolean getIsParticularSelected(int transactionNumber, boolean selected) {

		return ((GlTransactionBase)getGlTransactionList().get(transactionNumber)).getIsSelected();
	}
	
	/**
	 * Counts selected member transactions, not their lines.
	 */
	public int getSelectedGlWorkCount() {

		int selectedCount = 0;

		for (int i = 0; i < getGlTransactionCount() ; i++) {
			GlTransactionBase glTrans = (GlTransactionBase)getGlTransactionList().get(i);
			if (glTrans.getIsSelected()) {
				selectedCount++;
			}
		}

		return selectedCount;
	}
	

	/**
	 * Member A (debits 50, credits 50, amount 0) plus member B (debits 20, credits 10, amount 10)
	 * gives debits 70, credits 60 and amount 10, which is not balanced.
	 */
	public void calculateListTotals() {
		listSumDebits = 0.0;
		listSumCredits = 0.0;
		listSumAmount = 0.0;

		// The delegator comes from the first member, so an empty list throws
		// IndexOutOfBoundsException here.
		GenericDelegator delegator = getGlTransactionList().get(0).getDelegator();
		
		for (int i = 0; i < getGlTransactionCount(); i++) {
			GlTransactionBase glTrans = (GlTransactionBase)getGlTransactionList().get(i);
			listSumCredits += glTrans.getSumCredits();
			listSumDebits += glTrans.getSumDebits();
			listSumAmount += glTrans.getSumAmount();
		}
		
		CompanyInfo coInfo = CompanyInfo.getCompanyInfo(delegator);
		// Final rounding removes floating-point drift from adding member sums.
		listSumDebits = coInfo.round(2,listSumDebits);
		listSumCredits = coInfo.round(2,listSumCredits);
		listSumAmount = coInfo.round(2,listSumAmount);	
	}

}
