/*
 * Turns HTTP request parameters into a filtered, sorted database query, returns one page of rows
 * as JSON with a total count, and can also load every row or render them as CSV text. Callers
 * register AND-ed query fields, named OR groups, base and one-shot conditions, and a dynamic view
 * entity or entity name, then call processRequest once per request. When newQuery is set,
 * processRequest rebuilds conditionList, counts the matching rows, opens an EntityListIterator
 * ordered by the resolved sort, takes one partial list and closes the cursor. The conditions,
 * order-by list, find options and view entities stay in instance state between calls. getFullList,
 * getListIterator, applyValuesToAllCurrent and getListAsCSV reuse that state, so they depend on an
 * earlier processRequest having built it.
 */
package com.fenvovex.list;

import com.fenvovex.page.Report;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.util.Cleanable;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.JSONUtil;
import com.fenvovex.util.LocalizationUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * CLASS NAME: ListManager<br>
 * DESCRIPTION: This class manages a query.  All that needs to be done to set this up is to
 * call addQueryField(s)(), setDynamicViewEntity() and call processRequest().
 * 	TO Optimize using this class:
 *   - when user enters the page and does not change the sort anything, explicitly set newQuery=true in the params.
 *     The processRequest call will clear out the query and perform it again.  This contrains the db query
 *     to a virgin one each time the query changes.
 */
public class ListManager implements Cleanable {


	/**
	 * Upper bound on the data rows getListAsCSV writes; the header line is not counted.
	 */
	public static final int MAX_LIST_SIZE = 800000;
	
	private GenericDelegator delegator = null;
	/**
	 * Open database cursor; processRequest closes it and sets it to null after each page, so the
	 * next call opens a fresh one.
	 */
	private EntityListIterator listIterator = null;
	/**
	 * Combined filter built only when a request carries newQuery; requests without it reuse the
	 * filter from the last rebuild.
	 */
	private EntityConditionList conditionList = null;
	private String defaultSortField, defaultSortDirection;
	/**
	 * jsonRecordName is the key under which processRequest stores the array of records.
	 */
	private String entityName, fieldName, jsonRecordName = "detailRecords";
	/**
	 * Sort from the previous processRequest; a differing field or direction marks the sort as
	 * changed and forces a new cursor.
	 */
	private String lastSortField, 
		lastSortDirection = "ASC";
	/**
	 * queryFields holds ConditionStringField entries AND-ed together; returnFields limits the JSON
	 * properties and supplies fallback CSV columns.
	 */
	private List queryFields = null,  returnFields;
	/**
	 * Columns passed to every find; null leaves the choice of columns to the delegator.
	 */
	private List fieldsToSelect = null;
	/**
	 * Default options: scroll-insensitive and read-only, not distinct; a scrollable cursor is what
	 * allows beforeFirst and offset paging later.
	 */
	private EntityFindOptions entityFindOptions = new EntityFindOptions(true, EntityFindOptions.TYPE_SCROLL_INSENSITIVE, EntityFindOptions.CONCUR_READ_ONLY, false);
	/**
	 * Total of matching rows, from the count query or, for distinct finds, from the size of the
	 * full list.
	 */
	private long count = 0;
	/**
	 * queryDve fetches the rows; countDve is its copy with a count alias added, used only to get
	 * the total.
	 */
	private DynamicViewEntity queryDve = null;
	private DynamicViewEntity countDve = null;
	/**
	 * Base conditions apply to every rebuilt query, additional conditions only to the next
	 * rebuild, and additional sort fields only when the request names no sort.
	 */
	private List baseConditionList = new LinkedList(),
		additionalConditionList = null,
		additionalSortFields = null;
	/**
	 * Each entry is a map with fieldName and optional headerKey, hardCodeKey and fieldType
	 * describing one CSV column.
	 */
	private List csvFields = new LinkedList();
	private List orderBy = new LinkedList();
	private Report reportInfo = null;
	/**
	 * Maps a group name to its ConditionStringField list; fields inside a group are OR-ed, and the
	 * groups are AND-ed together.
	 */
	private Map orLists = null;
	
	
	public FeedBack feedBack ;
	
	/**
	 * Only the delegator is set; query fields, sort defaults and the entity or view must be
	 * configured before processRequest.
	 */
	public ListManager(GenericDelegator delegator) { 
		this.delegator = delegator; 
		
	}
	
	/**
	 * this is a poor excuse for a copy constructor
	 */
	public ListManager(ListManager listManSource) {
		delegator = listManSource.delegator;
		listIterator = null;
		defaultSortField = listManSource.defaultSortField;
		defaultSortDirection = listManSource.defaultSortDirection;
		entityName = listManSource.entityName;
		fieldName = listManSource.fieldName;
		// A null last sort makes the first processRequest on the copy treat the sort as changed.
		lastSortField = null;
		queryFields = listManSource.queryFields != null ? new LinkedList(listManSource.queryFields) : null;
		returnFields = listManSource.returnFields != null ? new LinkedList(listManSource.returnFields) : null;
		// Both view entities are duplicated with shallowCopy, so adding aliases to the copy's
		// count view goes through that copy.
		queryDve = listManSource.queryDve.shallowCopy();
		countDve = listManSource.countDve.shallowCopy();
		baseConditionList = listManSource.baseConditionList != null ? new LinkedList(listManSource.baseConditionList) : null;
		additionalConditionList = listManSource.additionalConditionList != null ? new LinkedList(listManSource.additionalConditionList) : null;
		additionalSortFields = listManSource.additionalSortFields != null ? new LinkedList(listManSource.additionalSortFields) : null;
		csvFields = listManSource.csvFields;
		orderBy = listManSource.orderBy;
		orLists = listManSource.orLists != null ? new HashMap(listManSource.orLists) : null;
	}
	
	/**
	 * Closes a cursor still open when the object is collected.
	 */
	protected void finalize() throws Throwable {
        System.out.println("Cleaning up in the List Manager");
        if(listIterator != null)
        	listIterator.close();
        
       super.finalize();
	}


	/**
	 * Creates the map and the named group on first use; the live list is returned, so anything
	 * added to it joins that OR group.
	 */
	public List getOrList(String name) {
		if(orLists == null)
			orLists = new HashMap();
		List l = (List)orLists.get(name);
		if(l == null) {
			l = new LinkedList();
			orLists.put(name, l);
		}
		return l;
	}
	
	/**
	 * Drops every OR group, so the next rebuilt query has only the AND part.
	 */
	public void resetOrList() {
		orLists = null;
	}
	
	public EntityConditionList getConditionList() {
		return conditionList;
	}
	
	/**
	 * A null argument keeps the current list; a non-null list is kept by reference, so later
	 * addBaseCondition calls also add to the caller's list.
	 */
	public void setBaseConditionList(List conditions) {
		if(conditions != null)
			baseConditionList = conditions;
	}
	
	public void addBaseCondition(EntityCondition entityCondition) {
		baseConditionList.add(entityCondition);
	}
	
	/**
	 * Additional conditions are consumed by the next newQuery rebuild and then set back to null.
	 */
	public void clearAdditionalCondition() { additionalConditionList = null; }
	public void setAdditionalCondition(List conditions) {
		if(conditions != null)
			additionalConditionList = conditions;
	}
	
	public void addAdditionalCondition(EntityCondition entityCondition) {
		if(additionalConditionList == null)
			additionalConditionList = new LinkedList();
		
		additionalConditionList.add(entityCondition);
	}
	
	/**
	 * The count view gets an extra alias, recordCount, that applies the count function to the
	 * first field of the first entity, so the count query returns a single row holding the total.
	 */
	public void setDynamicViewEntity(DynamicViewEntity dve) {
		queryDve = dve;
		countDve = dve.shallowCopy();
		
		countDve.addAlias(countDve.firstEntityAlias, "recordCount", countDve.firstFieldName, "recordCount", Boolean.FALSE, Boolean.FALSE, "count");
	}
	
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	public String getEntityName() {
		return entityName;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	private GenericDelegator getDelegator() { return delegator; }
	
	/**
	 * This class is used to store the field name for a query.
	 */
	
	private class ConditionStringField {
		
		String entityName = null;
		String fieldName = null;
		String parameterName = null;
		boolean addPercent = true;
		boolean doUpshift = true;
		boolean isParameter = true; //by default, assume it is a parameter
		
		/**
		 * Without an explicit parameter name, the request parameter has the same name as the
		 * field.
		 */
		public ConditionStringField(String entityName, String fieldName, boolean addPercent, boolean doUpShift) {
			this.entityName = entityName;
			this.fieldName = fieldName;
			this.parameterName = fieldName;
			this.addPercent = addPercent;
			this.doUpshift = doUpShift;
			this.isParameter = true; 
		}
		
		public ConditionStringField(String entityName, String fieldName, String parameterName, 
				boolean addPercent, boolean doUpShift) {
			this.entityName = entityName;
			this.fieldName = fieldName;
			this.parameterName = parameterName;
			this.addPercent = addPercent;
			this.doUpshift = doUpShift;
			this.isParameter = true; 
		}
		
		public ConditionStringField(String entityName, String fieldName, String parameterName, 
				boolean addPercent, boolean doUpShift, boolean isParameter) {
			this.entityName = entityName;
			this.fieldName = fieldName;
			this.parameterName = parameterName;
			this.addPercent = addPercent;
			this.doUpshift = doUpShift;
			this.isParameter = isParameter;
		}
		
		public String toString() {
			return getEntityName() + " " + getFieldName() + " " + getParameterName();
		}
		
		/**
		 * @return entityName
		 */
		public String getEntityName() {
			return entityName;
		}
		/**
		 * @return fieldName
		 */
		public String getFieldName() {
			return fieldName;
		}

		/**
		 * @return addPercent
		 */
		public boolean isAddPercent() {
			return addPercent;
		}

		/**
		 * @return doUpshift
		 */
		public boolean isDoUpshift() {
			return doUpshift;
		}

		/**
		 * A blank parameter name falls back to the field name; for example, parameterName "  "
		 * with fieldName "itemId" reads request parameter "itemId".
		 */
		public String getParameterName() {
			if(parameterName == null || parameterName.trim().length() == 0)
				return fieldName;
			else
				return parameterName;
		}

		public void setParameterName(String parameterName) {
			this.parameterName = parameterName;
		}
		
	}

	/**
	 * When no fields are registered, returns a new empty list that is not stored, so adding to it
	 * registers nothing.
	 */
	private List getQueryFields() {
		if(queryFields == null) 
			return new LinkedList();
		else
			return queryFields;
	}

	public void resetQueryFields() { queryFields = null; }
	
	public void addReturnField(String returnField) {
		if(returnFields == null)
		  returnFields = new LinkedList();
		
		returnFields.add(returnField);
	}
	
	/**
	 * Adds a filter to the named OR group, creating the group on first use; with isParameter
	 * false, parameterName is used as a literal value.
	 */
	public void addQueryFieldToOrList(String listName, String entityName, String fieldName, String parameterName,
			boolean addPercent, boolean doUpperShift, boolean isParameter) {
		List orList = getOrList(listName);
		orList.add(new ConditionStringField(entityName, fieldName, parameterName, addPercent, doUpperShift, isParameter));
	}
	
	public void addQueryFieldToOrList(String listName, String entityName, String fieldName, boolean addPercent, boolean doUpperShift) {
		List orList = getOrList(listName);
		orList.add(new ConditionStringField(entityName, fieldName, addPercent, doUpperShift));
	}
	
	public void addQueryFieldToOrList(String listName, String entityName, String fieldName, String parameterName,
			boolean addPercent, boolean doUpperShift) {
		List orList = getOrList(listName);
		orList.add(new ConditionStringField(entityName, fieldName, parameterName, addPercent, doUpperShift));
	}
		
	/**
	 * Uses the field name as the parameter name, with percent and upshift both enabled.
	 */
	public void addQueryFieldToOrList(String listName, String entityName, String fieldName) {
		List orList = getOrList(listName);
		orList.add(new ConditionStringField(entityName, fieldName, true, true));
	}
	
	/**
	 * Adds a filter that is AND-ed with the base conditions on the next rebuild.
	 */
	public void addQueryField(String entityName, String fieldName, String parameter,
			boolean addPercent, boolean doUpperShift, boolean isParameter) {
		if(queryFields == null) 
			queryFields = new LinkedList();
		
		queryFields.add(new ConditionStringField(entityName, fieldName, parameter, addPercent, doUpperShift, isParameter));
	}
	
	public void addQueryField(String entityName, String fieldName, boolean addPercent, boolean doUpperShift) {
		if(queryFields == null) 
			queryFields = new LinkedList();
		
		queryFields.add(new ConditionStringField(entityName, fieldName, addPercent, doUpperShift));
	}
	
	/**
	 * Reads the value from the given request parameter, with percent and upshift enabled.
	 */
	public void addQueryField(String entityName, String fieldName, String parameterName) {
		if(queryFields == null) 
			queryFields = new LinkedList();
		
		queryFields.add(new ConditionStringField(entityName, fieldName, parameterName, true, true));
	}
	
	public void addQueryField(String entityName, String fieldName) {
		addQueryField(entityName, fieldName, true, true);
	}
	
	/**
	 * Names are compared ignoring case, so adding "ItemId" after "itemId" changes nothing.
	 */
	public void addFieldsToSelect(String fieldName){
		if(fieldsToSelect == null)
			fieldsToSelect = new ArrayList();
		
		for(int i=0; i<fieldsToSelect.size(); i++) {
			String selectedField = (String)fieldsToSelect.get(i);
			if(selectedField.equalsIgnoreCase(fieldName)){
				return;
			}
		}
		fieldsToSelect.add(fieldName);
	}
	
	public void setFieldsToSelect(List fields) {
		fieldsToSelect = fields;
	}
	
	/**
	 * Compares names ignoring case and reports whether a match was found; returns false when no
	 * select list exists.
	 */
	public boolean removeFieldToSelect(String fieldName){
		if(fieldsToSelect == null)
			return false;
		
		boolean ifFound = false;
		for(int i=0; i<fieldsToSelect.size(); i++) {
			String selectedField = (String)fieldsToSelect.get(i);
			if(selectedField.equalsIgnoreCase(fieldName)){
				fieldsToSelect.remove(i);
				ifFound = true;
			}
		}
		
		return ifFound;
	}
	
	public List getFieldsToSelect() {
		return fieldsToSelect;
	}
	
	public void setLastSortDirection(String lastSortDirection) {
		this.lastSortDirection = lastSortDirection;
	}
	
	/**
	 * Returns a single space when unset; callers check the trimmed length to treat that as blank.
	 */
	public String getLastSortDirection() {  
		if(lastSortDirection == null)
			return " "; 
		else
			return lastSortDirection;
	}
	
	public void setLastSortField(String lastSortField) {
		this.lastSortField = lastSortField;
	}
	
	public String getLastSortField() {
		if(lastSortField == null)
			return " "; 
		else
			return lastSortField;
	}

	public void setDefaultSortField(String defaultSortField) {
		this.defaultSortField = defaultSortField;
	}
	
	public String getDefaultSortField() {
		if(defaultSortField == null)
			return " "; 
		else
			return defaultSortField;
	}
	
	public void clearDefaultSortField() {
		defaultSortField = null;
	}

	public void setDefaultSortDirection(String defaultSortDirection) {
		this.defaultSortDirection = defaultSortDirection;
	}
	
	/**
	 * Falls back to "ASC", so the last-direction fallback in processRequest is reached only when
	 * the default direction is set to a blank string.
	 */
	public String getDefaultSortDirection() {
		if(defaultSortDirection == null)
			return "ASC"; 
		else
			return defaultSortDirection;
	}
	
	/**
	 * Appends rather than replaces; entries join the order-by after the primary sort, and only
	 * when the request has no sort parameter.
	 */
	public void setAdditionalSortFields(String sortFieldAndDirection) {
		if(additionalSortFields == null)
			additionalSortFields = new ArrayList();
		additionalSortFields.add(sortFieldAndDirection);
	}
	
	public List getAdditionalSortFields() {
		return additionalSortFields;
	}
	
	public void clearAdditionalSortFields() {
		if(additionalSortFields != null)
			additionalSortFields.clear();
	}

	public FeedBack getFeedBack() {
		return feedBack;
	}

	public void setFeedBack(FeedBack feedBack) {
		this.feedBack = feedBack;
	}

	//only set this if you want to change the default behavior of DB listIterator returned by this manager
	public void setEntityFindOptions(EntityFindOptions entityFindOptions) {
		this.entityFindOptions = entityFindOptions;
	}
	
	/**
	 * With distinct set, processRequest skips the count query and counts by loading the full
	 * result with getFullList.
	 */
	public void setEntityFindOptions(boolean ifDistinct){
		EntityFindOptions entityFindOptions = null;
		entityFindOptions = new EntityFindOptions(true, EntityFindOptions.TYPE_SCROLL_INSENSITIVE, EntityFindOptions.CONCUR_READ_ONLY, ifDistinct);
		setEntityFindOptions(entityFindOptions);
	}
	
	public JSONObject processRequest(HttpServletRequest request) throws GenericEntityException, JSONException 
	{
		// The feedback object is reset on every call; DatabaseUtil records condition-building
		// errors into it.
		FeedBack feedback = getFeedBack();
		if(feedback == null) {
			feedback = new FeedBack();
			setFeedBack(feedback);
		} else
			feedback.reset();
		
		
		// Sort values that fail validation are discarded; for example, "name;x" fails
		// isSortFieldName and the default field is used instead.
		String sortField = request.getParameter("sort"), sortDirection = request.getParameter("dir");
		if(sortField != null && !isSortFieldName(sortField.trim()))
			sortField = null;
		if(sortDirection != null && !isSortDirection(sortDirection.trim()))
			sortDirection = null;
		// Sort precedence is the request value, then the default, then the last sort used.
		if(sortField == null || sortField.trim().length() == 0) {
			sortField = getDefaultSortField();
			if(sortField == null || sortField.trim().length() == 0)
				sortField = getLastSortField();
		}
		if(sortDirection == null || sortDirection.trim().length() == 0) {
			sortDirection = getDefaultSortDirection();
			if(sortDirection == null || sortDirection.trim().length() == 0)
				sortDirection = getLastSortDirection();
		}
		
		// On the first call the last sort field reads as " ", so any real sort field counts as a
		// change.
		boolean sortChanged = false;
		if(! (sortField.equals(getLastSortField()) && sortDirection.equals(getLastSortDirection())) ) {
			sortChanged = true;
		}
		setLastSortDirection(sortDirection);
		setLastSortField(sortField);

		// Any newQuery value except blank or "false" (any case) rebuilds the filter; "true" or "1"
		// both rebuild.
		boolean clear = true;
		String tmpStr = request.getParameter("newQuery");
		if(tmpStr == null  || tmpStr.trim().length() == 0 || tmpStr.equalsIgnoreCase("false"))
			clear = false;
		
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		dbUtil.setFeedBack(feedBack);
		
		System.out.println("CLEAR? " + clear);
		// The old cursor is closed so the new one runs with the rebuilt conditions.
		if(clear) {
			if(listIterator != null) {
				listIterator.close();
				listIterator = null;
			}
			// Conditions are built into a copy so the base list is not extended on every rebuild.
			List tmpList = new LinkedList(baseConditionList);
			
			//if extra conditions are set, add them
			if(additionalConditionList != null) {
				tmpList.addAll(additionalConditionList);
				additionalConditionList = null;
			}
			
			// Each AND field hands its value to DatabaseUtil, which decides what, if anything, to
			// append to tmpList.
			Iterator<ConditionStringField> it = getQueryFields().iterator();
			ConditionStringField csf;
			while(it.hasNext() ) {
				csf = it.next();
				if(csf.isParameter)
					dbUtil.addToConditionString(csf.getEntityName(), csf.getFieldName()
													, request.getParameter(csf.getParameterName())
													, tmpList, csf.isAddPercent(), csf.isDoUpshift());
				else
					dbUtil.addToConditionString(csf.getEntityName(), csf.getFieldName()
							, csf.getParameterName()
							, tmpList, csf.isAddPercent(), csf.isDoUpshift());
				
			}
			// Records whether the AND part has any conditions, before tmpList is reused for the OR
			// groups.
			boolean containsValues = tmpList.size() > 0;
			conditionList = new EntityConditionList(tmpList, EntityJoinOperator.AND);
			tmpList = new LinkedList();
			List tmpOrLists = new LinkedList();
			System.out.println("OR LISTS: "  + orLists);
			// Each group is built into its own list; a group that produces no conditions is
			// dropped instead of adding an empty OR.
			if(orLists != null) {
				for(Iterator<List> orList = orLists.values().iterator(); orList.hasNext(); ){
					tmpList = new LinkedList();
					for(it = orList.next().iterator(); it.hasNext();) {
						csf = it.next();
						if(csf.isParameter) {
							dbUtil.addToConditionString(csf.getEntityName(), csf.getFieldName()
									, request.getParameter(csf.getParameterName())
									, tmpList, csf.isAddPercent(), csf.isDoUpshift());
							
						} else {
							dbUtil.addToConditionString(csf.getEntityName(), csf.getFieldName()
									, csf.getParameterName()
									, tmpList, csf.isAddPercent(), csf.isDoUpshift());
						}
					}
					if(tmpList.size() > 0)
						tmpOrLists.add(new EntityConditionList(tmpList, EntityJoinOperator.OR));
				}
			}
			// Example: two non-empty OR groups and a non-empty AND part give AND(OR1, OR2,
			// andPart). With an empty AND part, the result is just AND(OR1, OR2).
			if(tmpOrLists.size() > 0) {
				if(containsValues)
					tmpOrLists.add(conditionList);
				conditionList = new EntityConditionList(tmpOrLists, EntityJoinOperator.AND);
			}
		}

		System.out.println("CONDITION LIST is: " + conditionList);
		// On errors the method returns null before any query runs, although conditionList has
		// already been replaced; callers must handle null.
		if(feedback.getHasErrors()) {
			System.out.println("\n!!!!feedback has error!, errors: " + feedback.getExtErrorJSON());
			return null;
		}
		
		// processRequest nulls the cursor at the end of every call, so this block runs on every
		// request.
		if(listIterator == null || sortChanged) {
			ConditionStringField csf = null;
			
			String entityName = getEntityName(), 
				fieldName = getFieldName();
			// Entity and field names fall back to those of the first AND query field; they feed
			// the fallback count view and the entity-name query.
			if(getQueryFields() != null && getQueryFields().size() > 0 ) {
				csf = (ConditionStringField)getQueryFields().get(0);
				if(csf != null) {
					if(entityName == null || entityName.trim().length() == 0)
						entityName = csf.getEntityName();
					if(fieldName == null || fieldName.trim().length() == 0)
						fieldName = csf.getFieldName();
						
				}
			}
			
			//First, get the count of all the rows back - this is done each time a new query
			// is invoked, because only one page can be returned at a tiem.
			//no counting is needed with distinc at this point since the distinct is feed in the entityFindOption instead of the dve
			if(listIterator == null && !entityFindOptions.getDistinct()) {
				System.out.println("BUILD NEW listIterator ENTITY NAME: " + entityName);
				System.out.println("FIELD NAME: " + fieldName);

				DynamicViewEntity dve = null;
				// Without a count view, a minimal view aliased "X" is built that counts fieldName.
				// The first row of the result carries the total under recordCount.
				if(countDve == null) {
					dve = dbUtil.getStarterDve("CountEntity", entityName, "X");
					dve.addAlias("X", "recordCount", fieldName, "recordCount", Boolean.FALSE, Boolean.FALSE, "count");
				} else
					dve = countDve;
				
				List fieldsToSelect = new LinkedList();
				fieldsToSelect.add("recordCount");
				Map m = new HashMap();
				m.put("dve", dve);
				m.put("conditions", conditionList);
				m.put("fieldsToSelect", fieldsToSelect);
				List countList = dbUtil.getList(m);
				
				BaseValue bv = (BaseValue)countList.get(0);
				count = bv.getAsLong("recordCount");
				countList = null;
				System.out.println("TOTAL COUNT from the countList: " + count);
			}
			
			//IF THE SORT IS CHANGED, DROP THE OLD LIST ITERATOR AND REBUILD THE NEW LIST ITERATOR
			if(sortChanged && listIterator != null) {
				listIterator.close();
				listIterator = null;
			}

			// The order-by is stored in instance state so getFullList, getListIterator and
			// getListAsCSV sort the same way.
			List orderBy = new LinkedList();
			orderBy.add(sortField + " " + sortDirection);
			String sortFieldRequested = request.getParameter("sort");
			
			if((sortFieldRequested == null || sortFieldRequested.trim().isEmpty()) &&
				additionalSortFields != null)
				orderBy.addAll(additionalSortFields);
			System.out.println("THE default sortFiel: " + sortField + " sortDirection: " + sortDirection + " The sort param from request: " + sortFieldRequested);
			setOrderBy(orderBy);
			System.out.println("GETTING THE LIST FROM DB, order By " + orderBy);
			
			// A view entity takes precedence over the plain entity name.
			if(queryDve != null) {
				System.out.println("FINAL CONDITION LIST (DVE): " + conditionList + " fieldsToSelect: " + fieldsToSelect);
				listIterator = delegator.findListIteratorByCondition(queryDve, conditionList, null, fieldsToSelect, orderBy, entityFindOptions); 
			} else {
				System.out.println("FINAL CONDITION LIST (ENTITY): " + conditionList + " fieldsToSelect: " + fieldsToSelect);
				listIterator = delegator.findListIteratorByCondition(entityName, conditionList, null, fieldsToSelect, orderBy, entityFindOptions); 
			}
			
			
			// For distinct finds, the total comes from a second query that loads every row under
			// the same conditions and order.
			if(entityFindOptions.getDistinct()){
				List l = getFullList();
				count = l.size();
				l = null;
				System.out.println("TOTAL COUNT: " + count);
			}
		}		
		
		// start defaults to 0 and limit to the total count; a non-numeric value is only logged and
		// the default is kept.
		String limit= request.getParameter("limit"), start = request.getParameter("start");
		int intStart = 0, intLimit = Integer.parseInt(Long.toString(count));
		
		try {
			intStart = Integer.parseInt(start);
		} catch (NumberFormatException nee) {
			System.out.println("Parameter: start is NOT a number: " + start);
		}
		
		try {
			intLimit = Integer.parseInt(limit);
		} catch (NumberFormatException nee) {
			System.out.println("Parameter: limit is NOT a number: " + limit);
		}

		
		System.out.println("GETTING SUB RESULT LIST FROM LIST MANAGER...");
		if(intStart == 0)
			listIterator.beforeFirst();
		// getPartialList is 1-based, so start=20 and limit=10 return rows 21 through 30.
		List values = listIterator.getPartialList(intStart+1, intLimit);
		// The cursor is closed after each page, so no open connection is held between requests.
		listIterator.close();
		listIterator = null; // next call requires a new connection
	
		System.out.println("Value SIZE: " + values.size() + " start: " + intStart + " limit: " + intLimit);
		JSONObject json = new JSONObject();
		// Without return fields every property is serialized; otherwise only the listed ones are.
		if(returnFields == null ||  returnFields.size() ==0) {
			json.put(jsonRecordName, JSONUtil.getJSONArray(values));
		} else {
			json.put(jsonRecordName, JSONUtil.getJSONArray(values, returnFields));
		}
		json.put("totalCount", new Long(count));
		
		return json;
		
	}

	/**
	 * Allows letters, digits, '_' and '.', plus one leading '+' or '-'. For example, "-item.name"
	 * passes, while "name desc" fails on the space. An empty string passes and then falls back to
	 * the default.
	 */
	private static boolean isSortFieldName(String name) {
		for(int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if(i == 0 && (c == '-' || c == '+'))
				continue;
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == '.'))
				return false;
		}
		return true;
	}

	/**
	 * Accepts empty, "ASC" or "DESC" in any case.
	 */
	private static boolean isSortDirection(String direction) {
		return direction.length() == 0 || direction.equalsIgnoreCase("ASC") || direction.equalsIgnoreCase("DESC");
	}

	/**
	 * Opens its own cursor with the stored conditions, order and options, reads it to the end,
	 * closes it, and leaves the listIterator field untouched.
	 */
	public List getFullList() throws GenericEntityException{
		List l = new LinkedList();
		EntityListIterator it = null;
		if(queryDve != null) {
			System.out.println("FINAL CONDITION LIST (DVE): " + conditionList);
			it = delegator.findListIteratorByCondition(queryDve, conditionList, null, fieldsToSelect, orderBy, entityFindOptions); 
		} else {
			System.out.println("FINAL CONDITION LIST (ENTITY): " + conditionList);
			it = delegator.findListIteratorByCondition(entityName, conditionList, null, fieldsToSelect, orderBy, entityFindOptions); 
		}
		
		Object value = null;
		while((value = it.next()) != null) {
			l.add(value);
		}
		it.close();
		return l;	
	}
	/**
	 * Opens a cursor from the stored state only if none is open; failures are printed and null can
	 * be returned. The caller owns the returned cursor, and clean closes it.
	 */
	public EntityListIterator getListIterator() {
		if(listIterator==null){
			try {
				System.out.println("GETTING THE LIST FROM DB, order By " + orderBy);
				if(queryDve != null) {
					System.out.println("FINAL CONDITION LIST (DVE): " + conditionList + " fieldsToSelect: " + fieldsToSelect);
					listIterator = delegator.findListIteratorByCondition(queryDve, conditionList, null, fieldsToSelect, orderBy, entityFindOptions); 
				} else {
					System.out.println("FINAL CONDITION LIST (ENTITY): " + conditionList + " fieldsToSelect: " + fieldsToSelect);
					listIterator = delegator.findListIteratorByCondition(entityName, conditionList, null, fieldsToSelect, orderBy, entityFindOptions); 
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return listIterator;
	}
	/**
	 * Walks the currently open cursor from the start, putting each map's "value" under its "key"
	 * into every row and storing each row on its own. For Item rows, each cloneRelated map that
	 * names a relatedEntity calls cloneRelatedValues with its cloneFromId. Because processRequest
	 * closes its cursor, one must be opened first, for example with getListIterator.
	 */
	public void applyValuesToAllCurrent(List values, List cloneRelated) throws GenericEntityException{
		System.out.println("Params to apply " + values);
		listIterator.beforeFirst();
		GenericValue value = (GenericValue)listIterator.next();
		while(value != null){
			System.out.println("\n\nBefore save " + value);

			for(int i =0; i<values.size(); i++){
				Map passedField = (Map)values.get(i);
				if(passedField.get("key") != null)
					value.put(passedField.get("key"), passedField.get("value"));	
			}
			value.store();
			System.out.println("\n\nAfter save " + value);
			if(cloneRelated != null && value.getEntityName().equals("Item")){
				for(int j=0; j<cloneRelated.size(); j++){
					Map passedField = (Map)cloneRelated.get(j);
					if(passedField.get("relatedEntity") != null){
						ItemValue itemV = (ItemValue)value;
						itemV.cloneRelatedValues((String)passedField.get("relatedEntity"), (String)passedField.get("cloneFromId"));
					}
				}
			}
			
			value = (GenericValue)listIterator.next();
			
		}
	}

	/**
	 * Closes the cursor but leaves the field set; close failures are printed and swallowed.
	 */
	@Override
	public void clean() {
		System.out.println("ABOUT TO CLEAN THE LIST ITERATOR");
		try {
			if (listIterator != null) {
				System.out.println("LIST ITERATOR IS NOT NULL... CLOSING");
				listIterator.close();
			} else {
				System.out.println("NO LIST ITERATOR");
			}
			System.out.println("Cleaned by closing cursor");
		} catch(GenericEntityException gee) {
			gee.printStackTrace();
			System.out.println("Clean failed due to exception - but this isnt drastic so let things go on");
		}
	}
	/**
	 * Optional keys that are null are left out of the map.
	 */
	public Map getCsvFieldMap(String fieldName, String headerKey, String hardCodeKey, Long fieldType){
		Map m = new HashMap();
		m.put("fieldName", fieldName);
		if(headerKey != null)
			m.put("headerKey", headerKey);
		if(hardCodeKey != null)
			m.put("hardCodeKey", hardCodeKey);
		if(fieldType != null)
			m.put("fieldType", fieldType);
		
		return m;
	}
	public List getCsvFields(){
		return csvFields;
	}
	
	public void setCsvFields(List csvFields){
		this.csvFields = csvFields;
	}
	public void addCsvFieldMap(String fieldName, String headerKey, String hardCodeKey, Long fieldType){
		addCsvField(getCsvFieldMap(fieldName, headerKey, hardCodeKey, fieldType));
	}
	public void addCsvField(Map csvField){
		if(csvFields == null)
			csvFields = new LinkedList();
		
		csvFields.add(csvField);
	}
	public List getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(List orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * @return the jsonRecordName
	 */
	public String getJsonRecordName() {
		return jsonRecordName;
	}

	public List getReturnFields() {
		return returnFields;
	}
	
	/**
	 * Required that csvFields to have the field map
	 * fieldName, headerKey, hardCodeKey, fieldType
	 * @return String of CSV content
	 */
	public String getListAsCSV(){
		String csv = "";
		if(getCsvFields() == null || getCsvFields().isEmpty()){
			for(int i=0; i< getReturnFields().size(); i++){
				String returnFld = (String)getReturnFields().get(i);
				csvFields.add(getCsvFieldMap(returnFld, returnFld, returnFld, null));
			}
		}
		StringWriter bw = new StringWriter();
		Map rec= null;
		EntityListIterator eli = null;
		try {
			eli = listIterator = delegator.findListIteratorByCondition(queryDve, conditionList, null, fieldsToSelect, getOrderBy(), entityFindOptions);
			String headerLine = "";
			List<String> headlineLst = new LinkedList<String>();
			// A hard-coded header overrides the localized headerKey message; for example,
			// headerKey "lbl.name" with hardCodeKey "Name" gives the header "Name".
			for(int j=0; j<csvFields.size(); j++) {
				Map fieldMap = (Map)csvFields.get(j);
				String headerKey = "", hardCodeKey ="", keyValue="";
				if(fieldMap != null){
					headerKey = (String)fieldMap.get("headerKey");
					hardCodeKey = (String)fieldMap.get("hardCodeKey");
					if(headerKey != null)
						keyValue = LocalizationUtils.getLocalizationUtils(getDelegator()).getMessage(headerKey);
					if(hardCodeKey != null)
						keyValue = hardCodeKey;
				}
				headlineLst.add(keyValue);
			}
			String header;
			// Every header cell, the last included, is followed by a comma; data lines follow the
			// same pattern.
			for(int i=0;i<headlineLst.size();i++){
				header = headlineLst.get(i);
				headerLine += header +",";
				System.out.println("table header " + i + " is:" + headlineLst.get(i));
			}
			bw.write(headerLine+"\n");
			Object o;
			int reccount = 0;
			// The row count is checked after next(), so the loop stops once MAX_LIST_SIZE data
			// rows have been written.
			while((o = eli.next()) != null && reccount++ < MAX_LIST_SIZE){
				rec = (Map)o;
				if(rec != null) {
					String line = "";
					for(int col = 0; col< csvFields.size(); col++) {
						Map field = (Map)csvFields.get(col);
						Object val = rec.get((String)field.get("fieldName"));
						String value = (val != null ? val.toString().trim() : "");
						if(value == null)
						{
							line += ",";
							System.out.println("\nThis field value is null, change it to empty and output to line as: "+line);
						}
						else if(value.indexOf('"')>=0)//if the value contains " double quote signs in it, carry out the CSV standard to escape it
						{
							StringBuffer valueStrBuf = new StringBuffer(value.replace("\"", "\"\""));
							line += '"'+valueStrBuf.toString()+'"'+",";
							System.out.println("\nThis field has a quotes \" in its data, change it to: "+valueStrBuf.toString());
						}
						else if(value.indexOf(',')>=0)//if the value has comma in it, surround it with a pair of double quote signs
						{
							line += '"'+value+'"'+",";
						}
						else line += value+",";
					}
	                bw.write(line + "\n");
				} 
			}
		} catch(Exception e1) {
			e1.printStackTrace();
		} finally {
			csv = bw.toString();
			try{
				if(bw != null) bw.close();
			} catch(Exception ignore){}
			try {
				if(eli != null) eli.close();
			} catch(Exception ignore){}
			
		}
		
		return csv;
	}
	
}
