/*
 * Builds views of the session objects held by the inherited manager. Each session object is cast
 * to SessionInfo and copied into a map of its fields, and these maps feed the full list, the
 * per-user list, the unique-user count and the grouped summary. summarizeList and setUserSession
 * store their results in fields that the getters return later, so they must run before those lists
 * are read; mode only records one of the four page constants.
 */
package com.fenvovex.util;

import com.telesoft.web.SessionObject;
import com.telesoft.web.SessionObjectManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Sessions extends SessionObjectManager {

	private String summaryField = "loginName";
	private List summaryList = new LinkedList ();
	private List userSessionList = new LinkedList ();
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int SUMMARIZE_MODE = 3;
	public static final int DETAIL_MODE = 4;

	private int mode = INITIAL_PAGE;

	/**
	 * Returns null when the map from getServerAdmin has no entry for the id.
	 */
	public SessionObject getSession (String sessionId) {
		Map sessions = getServerAdmin ();
		return (SessionObject)sessions.get (sessionId);
	}

	/**
	 * Replaces userSessionList with maps for the sessions whose login name equals user; these maps
	 * leave out the list size and heartbeat that getSessionObjectsAsList adds.
	 */
	public void setUserSession (String user) {
		List sessionList = new LinkedList ();
		SessionObject[] sess = getSessionObjects ();
		if (sess != null)
		for (int i=0; i < sess.length; i++ )
		{
			SessionInfo sinfo = (SessionInfo)sess [i];
			if ( sinfo.getLoginName ().equals (user)) {
				Map m = new HashMap ();
				m.put ("sinfo", sinfo);
				m.put ("loginName", sinfo.getLoginName ());
				m.put ("startTime", sinfo.getStartTime ());
				m.put ("lastActivity", sinfo.getLastActivity ());
				m.put ("ipAddress", sinfo.getIpAddress ());
				m.put ("lastURI", sinfo.getLastURI ());
				m.put ("id", sinfo.getSession ().getId ());
				sessionList.add (m);
			}
		}

		setUserSessionList (sessionList);
	}

	/**
	 * Every session object must be a SessionInfo, or the cast throws ClassCastException.
	 */
	public List getSessionObjectsAsList () {
		List sessionList = new LinkedList ();
		SessionObject[] sess = getSessionObjects ();
		if (sess != null)
		for (int i=0; i < sess.length; i++ )
		{
			Map m = new HashMap ();
			SessionInfo sinfo = (SessionInfo)sess [i];
			m.put ("sinfo", sinfo);
			m.put ("sessionListSize", new Long (sinfo.getSessionListSize()));
			m.put ("lastHeartBeat", sinfo.getLastHeartBeat());
			m.put ("loginName", sinfo.getLoginName ());
			m.put ("startTime", sinfo.getStartTime ());
			m.put ("lastActivity", sinfo.getLastActivity ());
			m.put ("ipAddress", sinfo.getIpAddress ());
			m.put ("lastURI", sinfo.getLastURI ());
			m.put ("id", sinfo.getSession ().getId ());
			sessionList.add (m);
		}

		return sessionList;
	}

	public String getSummaryField () {
		return summaryField;
	}

	public void setSummaryField (String summarizeBy) {
		this.summaryField = summarizeBy;
	}

	/**
	 * summaryField must be a key filled by getSessionObjectsAsList whose value is a String,
	 * because it is sorted on and cast. Sorting puts equal values next to each other, so each run
	 * becomes one map with the value, the first session's id and the run length; rows with a null
	 * value are skipped. For login names a, a, b, the first a starts at count 0 and the equality
	 * branch raises it to 1 and then 2; b closes that map and starts one at 1, giving a: 2, b: 1.
	 */
	public void summarizeList () throws Exception {
		Map summaryMap = new HashMap ();
		List l = new LinkedList ();
		String summaryField = getSummaryField ();

		List currentList = getSessionObjectsAsList ();

		MapComparator comparator = new MapComparator ();
		List sortFields = new LinkedList ();
		sortFields.add (new SortField ((String)summaryField, (short)1));
		comparator.setFieldList (sortFields);
		Collections.sort (currentList, comparator);

		String prevSummaryField = null;
		// set this outside the loop
		for (int i=0; i < currentList.size (); i++) {
			Map m = (Map)currentList.get (i);
			String currentSummaryField = (String)m.get (summaryField);

			if (currentSummaryField != null) {
				if (prevSummaryField == null)
				{
					prevSummaryField = currentSummaryField;
					summaryMap.put ("summaryField", currentSummaryField);
					summaryMap.put ("id", ((SessionInfo)m.get ("sinfo")).getSession ().getId ());
					summaryMap.put ("count", new Long (0L));
				}

				if (prevSummaryField.equals (currentSummaryField)) {
					Long count = (Long)summaryMap.get ("count");
					count = count+1L;
					summaryMap.put ("count", count);
				}
				else {
					l.add (summaryMap);
					prevSummaryField = currentSummaryField;
					summaryMap = new HashMap ();
					summaryMap.put ("summaryField", currentSummaryField);
					summaryMap.put ("id", ((SessionInfo)m.get ("sinfo")).getSession ().getId ());
					summaryMap.put ("count", new Long (1));
				}
			}
		}

		// Adds the last open group, which the loop never adds itself.
		l.add (summaryMap);
		setSummaryList (l);
	}

	public List getSummaryList () {
		return summaryList;
	}

	public void setSummaryList (List summaryList) {
		this.summaryList = summaryList;
	}

	public int getMode () {
		return mode;
	}

	public void setMode (int mode) {
		this.mode = mode;
	}

	public List getUserSessionList () {
		return userSessionList;
	}

	public void setUserSessionList (List userSessionList) {
		this.userSessionList = userSessionList;
	}

	public int getTotalSessions () {
		SessionObject[] sess = getSessionObjects ();
		if (sess != null)
			return sess.length;
		else
			return 0;
	}

	/**
	 * Counts distinct login names; sessions with a null login name count together as one.
	 */
	public int getUniqueUsers () {
		List currentList = getSessionObjectsAsList ();
		HashSet userset = new HashSet ();
		for (int i=0; i < currentList.size (); i++) {
			Map m = (Map)currentList.get (i);
			String user = (String)m.get ("loginName");
			userset.add (user);
		}
		return userset.size ();
	}

	/**
	 * Heap bytes in use now: the memory allocated to the JVM minus the free part of it.
	 */
	public long getMemoryUsed () {
		return Runtime.getRuntime().totalMemory () - Runtime.getRuntime().freeMemory ();
	}

	public long getMaxHeapSize () {
		return Runtime.getRuntime().maxMemory ();
	}

	/**
	 * Clears the session's panels before passing its id to the String overload.
	 */
	public void setRemovedObject (SessionInfo sessionInfo) {
		sessionInfo.cleanAllPanels ();
		setRemovedObject (sessionInfo.getSessionId ());
	}


}
