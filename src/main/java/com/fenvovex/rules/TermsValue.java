package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

/**
 * TermsValue is a wrapper class for the TERMS table.  The primary key is "termsCode".
 */
public class TermsValue extends BaseValue {
	public static final String FIXED_DATE = "F";
	public static final String NUMBER_OF_DAYS = "N";

	public TermsValue() {
		super();
	}

	/**
	 * Discount date: fixed-date terms move to a month offset from the invoice month and pin the
	 * day; net-days terms add daysAllowed to the invoice date.
	 */
	public Date getDiscountDate(Date invoiceDate) {
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		String discountMethod = getString("method");
		Date discountDate = null;

		// Load the invoice date
		GregorianCalendar invoiceCal = new GregorianCalendar();
		invoiceCal.setTime(invoiceDate);
		
		// Initialize the discount date
		GregorianCalendar discountCal = new GregorianCalendar();
		discountCal.setTime(invoiceDate);
				
		int invoiceDay = invoiceCal.get(Calendar.DAY_OF_MONTH);
		
		// The method must be exactly "F" or "N" in uppercase; a null method throws a
		// NullPointerException, and any other value throws IllegalStateException.
		if (discountMethod.equals(FIXED_DATE)) {
			/*
			 * Use day of month as the guide. Use invoice date until there is a
			 * change in the month. Then use the discount date determined by the
			 * daysAllowed value, add in the discountMonth months.
			 */
			// Set the discount month
			int daysAllowed = (int) getAsLong("daysAllowed");
			int discountMonth = (int) getAsLong("discountMonth");
			// An invoice after the cutoff day rolls one more month; for example cutoff 25, invoice
			// on the 28th and discountMonth 1 gives a date two months on.
			if (invoiceDay > daysAllowed) {
				discountMonth++;
			}
			discountCal.add(Calendar.MONTH, discountMonth);
			
			// Set the discount day
			int day = (int) getAsLong("daysFromInvoice");
			// Caps the day at the target month's length, so day 31 in February gives the 28th or
			// 29th.
			discountCal.set(Calendar.DAY_OF_MONTH, getDayOfMonth(day, discountCal));
			
			discountDate = databaseUtil.clearTime(discountCal.getTime());
		} else if (discountMethod.equals(NUMBER_OF_DAYS)) {
			// Set the discount day
			discountCal.add(Calendar.DAY_OF_MONTH, (int) getAsLong("daysAllowed"));
			discountDate = databaseUtil.clearTime(discountCal.getTime());
		} else {
			throw new IllegalStateException("BAD TERMS METHOD: " + get("termsCode") + " " + get("method"));
		}

		return discountDate;
	}

	public Date getDueDate(Date invoiceDate) {
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		String discountMethod = getString("method");
		Date dueDate = null;

		// Load the invoice date
		GregorianCalendar invoiceCal = new GregorianCalendar();
		invoiceCal.setTime(invoiceDate);
		
		// Initialize the due date
		GregorianCalendar dueCal = new GregorianCalendar();
		dueCal.setTime(invoiceDate);
		
		int invoiceDay = invoiceCal.get(Calendar.DAY_OF_MONTH);
		
		if (discountMethod.equals(FIXED_DATE)) {
			/*
			 * Use day of month as the guide. Use invoice date until there is a
			 * change in the month. Then use the due date determined by the
			 * dueDay value, add in the dueMonth months.
			 */
			// Set the due month
			int daysAllowed = (int) getAsLong("daysAllowed");
			int dueDay = (int) getAsLong("dueDay");
			int dueMonth = (int) getAsLong("dueMonth");
			// Uses the same cutoff rule as the discount date, so an invoice after daysAllowed
			// rolls the due date one extra month.
			if (invoiceDay > daysAllowed) {
				dueMonth++;
			}
			dueCal.add(Calendar.MONTH, dueMonth);
			
			// Set the due day
			int day = (int) getAsLong("dueDay");
			dueCal.set(Calendar.DAY_OF_MONTH, getDayOfMonth(day, dueCal));
			
			dueDate = databaseUtil.clearTime(dueCal.getTime());
		} else if (discountMethod.equals(NUMBER_OF_DAYS)) {
			// Set the due day
			dueCal.add(Calendar.DAY_OF_MONTH, (int) getAsLong("daysFromInvoice"));
			dueDate = databaseUtil.clearTime(dueCal.getTime());
		} else {
			throw new IllegalStateException("BAD TERMS METHOD: " + get("termsCode") + " " + get("method"));
		}
		return dueDate;
	}
	
    /**
     * The rate is taken as a percentage with no rounding; for example rate 2 on 150.0 gives 3.0.
     */
    public Double getDiscountAmount(Double grossAmount) {
        if (grossAmount==null) return null;
        
        Double discount = new Double(0.0);
        double rate = getAsDouble("rate");
        discount = new Double((rate*grossAmount.doubleValue())/100.0);
        
        return discount;
    }
    
	private int getDayOfMonth(int day, GregorianCalendar cal) {
		// getActualMaximum reads the month the calendar currently holds, so the month must be
		// moved before calling this.
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (day > maxDay) {
			return maxDay;
		}
		else {
			return day;
		}
	}
	
	public Boolean getIsFixedDateDiscountMethod() {
		// Compares exactly, so only an uppercase "F" counts as fixed here, unlike Terms.getMethod.
		return FIXED_DATE.equals(getString("method"));
	}
	
    public Long getDueDays()	{
    	if(!getIsFixedDateDiscountMethod()) {
    		return getLong("daysFromInvoice");
    	} else {
    		return null;
    	}    	
    }
    
    public Long getDiscountDays() {
    	if(!getIsFixedDateDiscountMethod()) {
    		return getLong("daysAllowed");
    	} else {
    		return null;
    	}
    }
    
    public Long getInvoicedDate() {
    	if(getIsFixedDateDiscountMethod()) {
    		return getLong("daysAllowed");
    	} else {
    		return null;
    	}    	
    }
    
    public Long getDiscountDate() {
    	if(getIsFixedDateDiscountMethod()) {
    		return getLong("daysFromInvoice");
    	} else {
    		return null;
    	}    	
    }
    
    public Long getDueDate() {
    	if(getIsFixedDateDiscountMethod()) {
    		return getLong("dueDay");
    	} else {
    		return null;
    	}    	
    }
    
    public boolean webOrdersMustPayInFull() {
    	// Net-days terms with no days to pay, zero or less, require payment in full.
    	if((!getIsFixedDateDiscountMethod() &&
				 getAsLong("daysFromInvoice") <= 0)) {
			return true;
		}
    	
    	return false;
    }

    public String getTermsDisplay()	{
    	return getString("termsCode") + "-" + getString("description");
    }

	@Override
	public List getJSONElementList() throws GenericEntityException {
		List l = super.getJSONElementList();
		// Adds the derived getTermsDisplay value to the JSON output.
		l.add("termsDisplay");
		return l;
	}
}
