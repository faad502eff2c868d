/*
 * Both getEvents overloads return a new, empty LinkedList for any range; the Timestamp overload
 * also gets a DatabaseUtil for the delegator first.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarValue extends BaseValue {

  public List getEvents(Timestamp start, Timestamp end) {

    	DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());

    	List events = new LinkedList();

      return events;

  }

  public List getEvents(Date start, Date end) {
  	List events = new LinkedList();
  	return events;
  }
}
