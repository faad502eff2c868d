/*
 * Holds one month of an item's sales history, copied from an ItemHistoryValue or started empty for
 * a given month and year, and derives profit, profit percent and a short month label for display.
 */
package com.fenvovex.page;

import com.fenvovex.rules.ItemHistoryValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ItemHistoryWork {
	
	
	private int year;
	private int month;
	private double quantitySold = 0.0;
	private double quantityReturned = 0.0;
	private double endOfMonthBalance = 0.0;
	private double cost = 0.0;
	private double salesAmount = 0.0;
	/**
	 * Not set by either constructor; stays null until setItemHistory.
	 */
	private ItemHistoryValue itemHistory = null;
	
	/**
	 * Copies year and month as truncated ints and the quantity, balance, sales and cost figures as
	 * doubles; the source value itself is not kept.
	 */
	public ItemHistoryWork(ItemHistoryValue itemHistoryValue) {
		year = (int) itemHistoryValue.getAsLong("year");
		month = (int) itemHistoryValue.getAsLong("month");
		quantitySold = itemHistoryValue.getAsDouble("quantitySold");
		quantityReturned = itemHistoryValue.getAsDouble("quantityReturned");
		endOfMonthBalance = itemHistoryValue.getAsDouble("endOfMonthBalance");
		salesAmount = itemHistoryValue.getAsDouble("salesAmount");
		cost = itemHistoryValue.getAsDouble("cost");
	}
	
	public Double getProfit() {
		return new Double(salesAmount - cost);
	}
	
	/**
	 * Profit as a percentage of sales: sales 200 and cost 150 give 50/200*100 = 25.0; zero sales
	 * returns 0.0 instead of dividing by zero.
	 */
	public Double getProfitPercent() {
		double profit = getProfit();
		double grossSales = salesAmount;
		return  grossSales == 0.0 ? 0.0 : (profit/grossSales) * 100.0;
	}
	
	/**
	 * Starts a month with every amount at 0.0.
	 */
	public ItemHistoryWork(int month, int year) {
		this.month = month;
		this.year = year;
	}
	
	public double getSalesAmount() {
		return salesAmount;
	}
	public void setSalesAmount(double salesAmount) {
		this.salesAmount = salesAmount;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public double getQuantitySold() {
		return quantitySold;
	}
	public void setQuantitySold(double quantitySold) {
		this.quantitySold = quantitySold;
	}
	public double getQuantityReturned() {
		return quantityReturned;
	}
	public void setQuantityReturned(double quantityReturned) {
		this.quantityReturned = quantityReturned;
	}
	public double getEndOfMonthBalance() {
		return endOfMonthBalance;
	}
	public void setEndOfMonthBalance(double endOfMonthBalance) {
		this.endOfMonthBalance = endOfMonthBalance;
	}
	
	public ItemHistoryValue getItemHistory() {
		return itemHistory;
	}

	public void setItemHistory(ItemHistoryValue itemHistory) {
		this.itemHistory = itemHistory;
	}

	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	
	/**
	 * Month is 1-based here, so 3 becomes Calendar index 2. The day is pinned to 1 so that a
	 * current day such as the 31st cannot roll a shorter month forward. The label is the
	 * abbreviated month and a two-digit year.
	 */
	public String getMonthYear() {
		SimpleDateFormat fmt = new SimpleDateFormat("MMM yy");
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		Date d = c.getTime();
		return fmt.format(d);
	}
}
