package com.fenvovex.gl;

import com.fenvovex.report.EntityListIteratorDataSource;
import com.fenvovex.rules.GeneralLedgerValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.ofbiz.entity.util.EntityListIterator;

public class GlTrialBalanceDataSource extends EntityListIteratorDataSource
{
	Map					accountMap		= new HashMap();
	/**
	 * Stays empty when built with the one-argument constructor, so every field then uses the
	 * default lookup.
	 */
	List<String> bypassedValues	= new LinkedList<String>();

	public GlTrialBalanceDataSource(EntityListIterator entityListIterator)
	{
		super(entityListIterator);
	}

	@SuppressWarnings("rawtypes")
	public GlTrialBalanceDataSource(EntityListIterator entityListIterator, List glMastList)
	{
		super(entityListIterator);

		// Only the first six entries of glMastList are read; a shorter list throws
		// IndexOutOfBoundsException and later entries are ignored.
		for(int i = 0; i < 6; i++)
		{
			GlAccountList accountList = (GlAccountList) glMastList.get(i);
			for(int j = 0; j < accountList.getGlAccountList().size(); j++)
			{
				GeneralLedgerValue glAccount = (GeneralLedgerValue) accountList.getGlAccountList().get(j);
				String glCode = glAccount.getString("glCode").trim();
				// Keys are trimmed so they match the trimmed glCode of each record; a duplicate
				// code keeps the account put last.
				accountMap.put(glCode, glAccount);
			}
		}

		// These are the only fields that should come from the accountMap.
		bypassedValues.add("type");
		bypassedValues.add("description");
		bypassedValues.add("beginningBalance");
		bypassedValues.add("endingBalance");
		bypassedValues.add("totalTransactions");
		bypassedValues.add("listSumCredits");
		bypassedValues.add("listSumDebits");
	  bypassedValues.add("listSumAmount");
	  bypassedValues.add("hasTransactions");
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		// A record without glCode throws NullPointerException on trim, even for fields not in
		// bypassedValues.
		String glCode = (String) this.getCurrentRecord().get("glCode");
		glCode = glCode.trim();
		
		// If this value is not one of the bypassed values, just use the default behavior.
		if (-1 == bypassedValues.indexOf(field.getName()))
		{
			return super.getFieldValue(field);
		}

		// for all the bypassed values, look up the value from the matching account in the accountMap.
		GeneralLedgerValue generalLedgerValue = (GeneralLedgerValue) accountMap.get(glCode);
		Object ret = null;
		if (null != generalLedgerValue) {
			ret = generalLedgerValue.get(field.getName());
		}
		// A glCode with no matching account yields null for every bypassed field.
		return ret;
	}
}
