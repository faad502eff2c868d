package com.fenvovex.util.cal;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Ordered list of CalendarDay cells, filled in display order by CalendarMonth.
 */
public class CalendarWeek {
	// week is composed from arrays
	private ArrayList _week;
	
	CalendarWeek() {
		_week = new ArrayList();
		}
	
	CalendarWeek(int size) {
		_week = new ArrayList(size);
		}
	
	public void addDay(Calendar day, int currentMonth) {
		// new objects have to be constructed or objects will be rewriten
		_week.add(new CalendarDay(day, currentMonth));
		}
	
	public CalendarDay getDay(int i) {
		return (CalendarDay)((CalendarDay)_week.get(i));
		}

	public int getWeekLength() {
		return _week.size();
		}

	}
