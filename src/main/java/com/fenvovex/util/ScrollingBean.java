package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Bean that helps with the maintenance of a scroll box.
 *
 * <p>This bean maintains a the scroll position on a scrolling list and hands out ranges
 * of objects to use.
 */
public class ScrollingBean  {

    private String sortField = null;
    private boolean assending = true;
    private boolean sorted = false;
    public Comparator comparator = null;
    public boolean infinityMode = false;
    private int _range = 20;
	private int _oldRange = 20;
	private int _lastRange = 20;
    private int _start = 1;
    private int _max = 0;
    private List list;
    private boolean subAssending = false;
    private String subSortField = null;

    private boolean offerCheckBoxes = false;
    private boolean allChecked = false;
    private List<String> checkBoxList = new ArrayList<String>();
    private String currentCode = "";
    private String constructField = "";
    private String constructedInfo ="";

    // For construction
    public static final int IN = 0;
    public static final int RANGE = 1;

    // The max length that is built by code
    public static final int lengthTooLong = 100000;

    /**
     * Clears all check box selections.
     */
    public void setInitializeCheckBox (String bogus) {
      // blow out everything
      allChecked = false;
      checkBoxList = new ArrayList<String>();
    }

    public boolean getCurrentChecked () {
      if (currentCode != null && currentCode.length () > 0) {
        return checkBoxList.contains (currentCode);
	  }

      return false;
    }

    public String getSelectedText () {
      return buildConstructField (IN);
	}

    public String getRangeText () {
      return buildConstructField (RANGE);
	}

    public String getCurrentCode () {
      return currentCode;
	}

    public int getCheckedCount () {
      return checkBoxList.size ();
	}

    public void setConstructField (String val) {
      constructField = val;
    }

	public String getConstructField () {
      return constructField;
	}

    public String getConstructedInfo () {
      return constructedInfo;
	}

    public String setBuildConstructField (String type){
      return buildConstructField (new Integer (type));
	}

    public String setBuildConstructField (Integer type){
      return buildConstructField (type.intValue ());
	}

    /**
     * Algorithm:  For each value in the list construct a piped list, don't bomb out of memory
     * limit, bad things happen if the list gets too long for memory
     * We don't need to have the zero based index.
     */
    public String buildConstructField (int type) {
      // Rebuilt on every call; getConstructedInfo returns whatever the last build left here.
      constructedInfo = "";

      int count = 0;

      // combine them based on the limit
      for (String code : checkBoxList) {
        // Count is 1-based, so the first entry is 1 and the second is 2.
        count++;

          if (type == RANGE) {
            // stop after 2 entries
            constructedInfo += code.trim ();
            // After the first code a ':' is added; the second code completes "first:second" and
            // returns at once, without the substring step below.
            if (count == 1) {
              constructedInfo += ":";
			}else if (count==2){
              return constructedInfo.trim ();
			}
		  }else if (type == IN) {
            // Codes stop being added once the text would pass lengthTooLong characters; entries
            // already added are kept.
            if (constructedInfo.length () + code.trim ().length () > lengthTooLong) {
              break;
			}

            // Each code gets a leading '|', so "A", "B" builds "|A|B".
            constructedInfo += "|" + code.trim ();
		  }

	  }

      // Removes the first character: the leading '|' for IN, so "|A|B" becomes "A|B". With a
      // single RANGE entry the string is "A:" and the first character of the code is removed
      // instead, giving ":" for a one-letter code.
      if (constructedInfo != null && constructedInfo.length () > 0 ) {
        constructedInfo = constructedInfo.substring (1, constructedInfo.length ());
	  }

      return constructedInfo;
	}

	public void setCurrentCode (String val) {
      currentCode = val;
	}

    public boolean getOfferSelect () {
      if (getCheckedCount () > 0) {
        return true;
	  }

      return false;
	}

    public boolean getOfferRange () {
      if (getCheckedCount () == 2) {
        return true;
	  }

      return false;
	}

    public boolean getOfferCheckBoxes () {
  	  return offerCheckBoxes;
	}

    public void setOfferCheckBoxes (String val) {
      setOfferCheckBoxes (new Boolean (val).booleanValue ());
	}
	public void setOfferCheckBoxes (boolean val) {
  	  offerCheckBoxes = val;
	}

    public boolean getAllChecked () {
  	  return allChecked;
	}

	/**
 	 * Set the range parameter to decide the portion of the list to include.
 	 * @param range The range of records to fetch in one list.
 	 */
	public void setRange (int range) {
		_range = range;
    }


	/**
	 * Sets or clears the checked state of every entry in the list.
	 */
	public void setAllChecked (boolean val) {
	  // blow out the list
	  checkBoxList = new ArrayList<String>();
	  allChecked = val;

	  if (val) {
		// With val true, list must be set; every entry must be a BaseValue, and its constructField
		// value is stored as its code.
		for (Object ob : list) {
		  BaseValue bv = (BaseValue) ob;
		  checkBoxList.add (bv.getString (constructField));
		}

	  }
	}

    public void setToggleCheckBox (String code) {
      if (checkBoxList.contains (code)) {
  	    checkBoxList.remove (code);

        allChecked = false;
	  }else{
        checkBoxList.add (code);

        // allChecked only turns true when the number of checked codes matches the list size;
        // duplicate codes are not checked for.
        if (getListSize() == checkBoxList.size ()) {
          allChecked = true;
		}
	  }
	}

    public void setList(List list){
        this.list = list;
    }

    public List getList(){
        return list;
    }

	public int getListSize(){
        if(list == null)
            return 0;
        return list.size();
    }

    /**
     * Can look at this because sometimes an sub includes all on this
     * page.
     */
    public boolean getInfinityMode () {
      return infinityMode;
	}

    public void setInfinityMode(boolean infinityMode) {
      this.infinityMode = infinityMode;
	}

	public Comparator getComparator() {
		return comparator;
	}

	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

    /**
     * Returns the scroll end as a zero based index.
     */
    public Integer getNewScrollEnd(){
      // A scroll end of 0 means an empty list, so 0 is returned rather than -1.
      if (getScrollEnd () == 0) {
        return new Integer (0);
	  }else{
        return new Integer (getScrollEnd ()-1);
	  }
	}

    public Integer getNewScrollStart () {
      return new Integer (getScrollStart ());
	}

	public boolean isSorted() {
		return sorted;
	}

	public boolean getSorted() {
		return isSorted();
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	public boolean isAssending() {
		return assending;
	}

	public void setAssending(boolean assending) {
		this.assending = assending;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		// Choosing the field already in use flips the direction; a new field keeps the current
		// direction.
		if (this.sortField!=null){
		    if (this.sortField.equals(sortField)){
		        if (isAssending()){
		            setAssending(false);
		        }else{
		            setAssending(true);
		        }
		    }
		}

		this.sortField = sortField;
	}

	/**
	 * Sets the scroll length (total length to iterate
	 * over) to the value given.
	 * @param value The length to iterate.
	 */
	public void setScrollLength (String value) {
		setScrollLength (Integer.parseInt (value));
    }

	/**
	 * Sets the scroll length (total length to iterate
	 * over) to the value given.
	 * @param value The length to iterate.
	 */
	public void setScrollLength (int value) {
	    // A new total length moves the view back to the first page; setting the same length leaves
	    // the position alone.
	    if (value != _max) {
	        _start = 1;
		}
		_max = value;
    }

	/**
	 * This method sets the range -- the number of items to display
	 * one time for this ScrollingBean.
	 * It takes a string representation of an integer and
	 * returns nothing.
	 * @param value The range to set.
	 */
	public void setScrollRange(String value) {
		setScrollRange(Integer.parseInt (value));
	}

	/**
	 * This method sets the range -- the number of items to display
	 * one time for this ScrollingBean.
	 * A value of -1 switches to infinity mode.
	 * @param value The range to set.
	 */
	public void setScrollRange (int value) {
    	// Remembers the range in use before this call, so setScrollReset can restore it.
    	if ( _lastRange != _range ) {
        	_lastRange = _range;
		}

        _range = value;

	    // -1 shows everything: the range becomes the current scroll length. Set the length first,
	    // or the range uses an out-of-date value.
	    if ( value == -1 ) {
			// Do some hacky stuff to support infinity button
            infinityMode = true;
	   	    _oldRange = _range;
		    _range = _max;
		}
	}

	/**
	 * This method will signal the ScrollingBean to set
	 * the scroll position
	 * to the "beginning" of the elements being viewed
	 * ie. the start of the list.
	 * @param bogus unused parameter
	 */
	public void setScrollBegin(boolean bogus) {
	    _start = 1;
	}

	/**
	 * scroll reset allows you to reset the range back to the original
	 * value before it was changed.
	 * @param bogus only resets the range when true
	 */
	public void setScrollReset (boolean bogus) {
		infinityMode = false;

		// Only a true argument restores the range, and the position goes back to the start only
		// when the range differs; infinity mode is always cleared.
		if ( bogus ) {
        	if ( _range != _lastRange ) {

	    		_start = 1;
            	_range = _lastRange;
			}
        }
	}

	/**
	 * This method will signal the ScrollingBean to set
	 * the scroll position
	 * to the "end" of the elements being viewed
	 * ie. the end of the list we are currently cycling through
	 * @param bogus unused parameter
	 */
	public void setScrollFinish (boolean bogus) {
		// Starts the last page at _max-_range+1, 1-based. With _max 45 and _range 20, _start is 26
		// and items 26..45 are shown.
		if (_max-_range < 0) _start = 1;
        	else _start = _max-_range+1;
    }

	/**
	 * This method will tell the scrollbar to increment
	 * the current pagination working range
	 * @param bogus unused parameter
	 */
	public void setScrollNext (boolean bogus) {
		// Moves forward only while the next page still starts inside the list. With _start 41,
		// _range 20 and _max 45 it stays at 41.
		if (_start+_range <= _max) {
			_start += _range;
        }
    }

	/**
	 * This method will tell the scrollbar to decrement
	 * the current pagination working range
	 * @param bogus unused parameter
	 */
	public void setScrollPrevious (boolean bogus) {
		// Going back past the first item clamps to 1, so the first page is always a full page.
		if (_start-_range > 0) {
			_start -= _range;
        	} else {
			_start = 1;
        	}
    	}

	/**
	 * provides length of scroll range
	 */
	 public int getScrollLength () {
		return _max;
    	 }

	/**
	 * retieve the range set for the scroll count
	 */
	public int getScrollRange () {
		return _range;
	}
	/**
	 * This method returns the logical position of the ScrollingBeans
	 * to designate the scroll bar position and range.
	 * @return The starting position of the scroll bar.
     * */
	public int getScrollStart () {
		// _start is 1-based; callers receive a 0-based index.
		return _start - 1;
    }

	/**
	 * This method is just a convenience method to return the
	 * current end position of the scroll bar
	 *
	 * @return The ending position of the scroll bar.
	 */
	public int getScrollEnd () {
		// The last page is cut short at _max. With _start 41, _range 20 and _max 45 the result is
		// 45, not 60.
		if (_start+_range > _max) {
			if ( _max == 0 ) {
                		return 0;
			}else{
                		return _max;
			}
		}else{
			return _start + _range-1;
	    	}
	}

    /**
     * This determines if we have scrolled to a resting place and the user
     * could clear out the tree.
     */
    public boolean canReset () {
      // True only after the range was changed and is now above the default page size of 20.
      return (_lastRange != _range && _range > 20);
	}

	/**
 	 * This method will only work if you have set the initial say a collection has been
	 * set into the list and if your iterator object that you are implementing this thing over
	 * has a valid getter for the first item in the input string.
 	 */
	public void sort(){
        // The comparator is cast to MapComparator here and in subGroupSort, so any other
        // Comparator set through setComparator throws ClassCastException.
        if(comparator ==  null){
            comparator = new MapComparator();
        }

        ((MapComparator)comparator).setCompareKey(getSortField());
        ((MapComparator)comparator).setAssending(assending);
    		Collections.sort(getList(), comparator);
	}

	private List groupList;
    public List setGroupList(List groupList){
        this.groupList = groupList;
        return groupList;
    }
    public List getGroupList(){
        return groupList;
    }

    /**
     * Requires a list already sorted by sortField and a groupList already set; groupList is
     * cleared and refilled.
     */
    public void groupSort(){
        List l = getList();
    	groupList.clear();

        int index = 0, groupCount = 0;
		for(int count = 0; count < l.size(); count++) {
            BaseValue record1 = null, record2 = null;
            Object valueObj1 = null;
            Object valueObj2 = null;

            // Each record is compared with the next one; the last record is compared with the one
            // before it, and a single record with itself.
            if(count == l.size() - 1) {
                record1 = (BaseValue)l.get(count);
                if (l.size () == 1) { // Special case: one element in the list
                    record2 = (BaseValue)l.get(count);
                }else {
                    record2 = (BaseValue)l.get(count - 1);
                }
            } else {
                record1 = (BaseValue)l.get(count);
                if (l.size () == 1) {  // Special Case
                    record2 = (BaseValue)l.get(count);
                }else {
                    record2 = (BaseValue)l.get(count + 1);
                }
            }

            groupCount++;
            index++;

            try{
              valueObj1 = record1.getOriginalDbValue(getSortField());
              valueObj2 = record2.getOriginalDbValue(getSortField());

              String value1 = "";
              String value2 = "";

              if (valueObj1 != null) {
                value1 = valueObj1.toString();
              }

              if (valueObj2 != null) {
                value2 = valueObj2.toString();
              }

                // A group ends when the value changes or at the last record. listIndex is one past
                // the group's last element (1-based end), and groupCount is its size.
                if(!value1.equals(value2) || count == l.size()-1) {
                    HashMap Item = new HashMap(3);
                    Item.put("groupField", record1.getOriginalDbValue(getSortField()));
                    Item.put("groupCount", groupCount);
                    Item.put("listIndex", index);

                    groupList.add(Item);
                    groupCount = 0;
                }
            }catch(java.lang.NullPointerException e){
               System.out.println ("Null pointer exception");
            }
        }
    }

    /**
     * Sorts each group in place. The groupList entries from groupSort give the range
     * [listIndex-groupCount, listIndex).
     */
    public void subGroupSort(){
        List groupList = getGroupList();

        for(int count = 0; count < groupList.size(); count++){
            HashMap group = (HashMap)groupList.get(count);
            int startIndex = ((Integer)group.get("listIndex")).intValue();
            int groupCount = ((Integer)group.get("groupCount")).intValue();

            if(comparator ==  null){
                comparator = new MapComparator();
            }
            ((MapComparator)comparator).setCompareKey(getSubSortField());
            ((MapComparator)comparator).setAssending(isSubAssending());

            Collections.sort(list.subList(startIndex - groupCount, startIndex), comparator);
        }


    }

    public void setSubSortField(String subSortField){
		if (this.subSortField!=null){
		    if (this.subSortField.equals(subSortField)){
		        if (isSubAssending()){
		            setSubAssending(false);
		        }else{
		            setSubAssending(true);
		        }
		    }
		}

		this.subSortField = subSortField;
    }

    public String getSubSortField(){
           return subSortField;
    }

    public boolean isSubAssending(){
        return subAssending;
    }

    public void setSubAssending(boolean assending){
        this.subAssending = assending;
    }

    public void setNonDrasticReset (String nothing) {
      nonDrasticReset ();
	}

    /**
     * We have not changed the underlying list that we are browsing
     * but we have added and subtracted items to it.
     */
    public void nonDrasticReset () {
      // The list contents changed, so the length is taken again from the list size. Unlike
      // setScrollLength, this keeps the current position.
      _max = getListSize();

      if (getInfinityMode ()) {
        _range = _max;
	  }

      // special case if this guy becomes empty/non-null out the start thing
      if (_max == 0) {
        _start = 1;
	  }
      
      // we felt the bottom
      if (_start > _max) {
		//We can't see anything
        _start = (_max - _range);
        if(_start < 1) {
          _start = 1;
		}
      }

      // Re-sorts on every reset, so a sort field and a list must be set.
      sort ();
	}

}
