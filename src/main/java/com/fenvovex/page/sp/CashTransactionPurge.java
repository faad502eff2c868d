/*
 * Deletes every given row whose sales order header, matched by divisionCode and orderCode, cannot
 * be found, counts the deletions, and holds a two-state page mode.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class CashTransactionPurge
	extends Page
{
	public static final int DETAIL_MODE = 1, RESULTS_MODE = 2;
	
	private int mode = DETAIL_MODE;
		
	public boolean getDetailMode()
	{
		if ( getMode() == DETAIL_MODE )
			return true;
		
		return false;
	}
	
	public boolean getResultsMode()
	{
		if ( getMode() == RESULTS_MODE )
			return true;
		
		return false;
	}
		
	public int getMode()
	{
		return mode;
	}
	
	public void setMode( int mode )
	{
		this.mode = mode;
	}

	/**
	 * Reset at the start of each purge and readable afterwards through getTotalPurged.
	 */
	private int totalPurged = 0;
	
	public int purgeCashTransactionList( List list )
	{
		totalPurged = 0;
		// Rows are deleted from the database but stay in the given list.
		for ( int count = 0; count < list.size(); count++ )
		{
			BaseValue value = (BaseValue)list.get( count );
	
			try
			{
				Map conditions = new HashMap();
				conditions.put( "divisionCode", value.getString( "divisionCode" ) );
				conditions.put( "orderCode", value.getString( "orderCode" ) );
				
				BaseValue order = (BaseValue)getDatabaseUtil().getJustOne( "SalesOrderHeader", conditions );
				
				// remove transactions whose sales order no longer exists
				if ( order == null )
				{
					value.remove();
					totalPurged++;
				}
			}
			catch( GenericEntityException gee )
			{
				// A failed lookup or delete is printed and the loop continues; the counter rises
				// only after a successful remove.
				System.out.println("ERROR IN DELETING VALUE" + gee.getMessage());
			}
		}	
		
		return totalPurged;
	}

	public int getTotalPurged()
	{
		return totalPurged;
	}
}
