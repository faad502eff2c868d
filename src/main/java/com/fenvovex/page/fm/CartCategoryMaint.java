/*
 * Maintains CartCategory rows and keeps its own list, conditions, current value, mode and
 * comparator in fields that override the inherited accessors. refreshList queries with the current
 * conditions, getCurrentList loads the whole table on first use, and clearing the current value
 * returns the page to query mode.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class CartCategoryMaint extends Maint
{
    
 
     private List currentList;
     private List currentConditions;
     private GenericValue currentValue;
     private int mode = QUERY_MODE; //   0==new mode;  1==update mode;  2==query mode
     
     public static final int NEW_MODE = 0;
     public static final int UPDATE_MODE = 1;
     public static final int QUERY_MODE = 2;
     
     /**
      * Declared here, so the queries in this class use "CartCategory" whatever table name the
      * superclass holds.
      */
     public String tableName = "CartCategory";
    
     public Comparator comparator = null;
     @Override
     public Comparator getComparator() { return comparator; }
     @Override
     public void setComparator(Comparator comparator) { this.comparator = comparator; }
    
	@Override
	public void refreshList()
        throws GenericEntityException        
        {
           List l = this.getCurrentConditions();
           // Null conditions are replaced by an empty list, so the query still runs.
           if (l == null) { l = new ArrayList();}
           GenericDelegator delegator = getDelegator();
           setCurrentList( delegator.findByAnd( tableName, l ));
       }
     
      @Override
      public int getUpdateMode() { return UPDATE_MODE;}
      @Override
      public int getNewMode() { return NEW_MODE;}
      @Override
      public int getQueryMode() { return QUERY_MODE;}
      @Override
      public void setMode(int mode) {this.mode = mode;}
	@Override
	public int getMode() { return mode;}
	
      @Override
      public GenericValue getCurrentValue() { return currentValue;}
	@Override
	public void setCurrentValue(GenericValue value) {this.currentValue = value;}
      @Override
      public void clearCurrentValue() {
            currentValue = null;
            this.setMode(QUERY_MODE);
      }
	
      @Override
      public List getCurrentConditions() { return currentConditions; }
        @Override
        public void setCurrentConditions(List currentConditions) { this.currentConditions = currentConditions;}
              
        @Override
        public List getCurrentList()
        {
            // Loads the whole table only while the list is null. A failed query is printed and
            // leaves null, so the next call tries again.
            if (currentList == null)
            {        
                GenericDelegator delegator = getDelegator();
                try{
                    currentList = delegator.findAll(tableName);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return currentList;
        }
        @Override
        public void setCurrentList(List currentList) {this.currentList = currentList;}
}
