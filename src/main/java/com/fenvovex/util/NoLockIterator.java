/*
 * Walks an entity's rows in fixed chunks. Whenever the current chunk is used up, next opens a new
 * list iterator with the stored where, having, field and order arguments, copies one chunk with
 * getPartialList, and closes the iterator at once. subList, currentIndex and listStartRecord carry
 * the position between calls. hasNext always returns true, so callers detect the end when next
 * returns null.
 */
package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

/* This class will iterate through a collection by pulling the rows in chunks of 1000 records at a time. that way a lock is never gotten on the entire file
 * but at the same time requires we only run this when no updates are being done to exclude the possibility of missing an update.
 *
 */
public class NoLockIterator implements Iterator {
    private List<BaseValue> subList = null;
    private int currentIndex  = 0;
    /**
     * Chunk size, and also the index at which next fetches again, so a chunk shorter than this is
     * never followed by another query.
     */
    private int listSize  = 1000;
    /**
     * Starts at 1: the first fetch asks for records 1 to 1000 and the next for 1001 to 2000.
     */
    private int listStartRecord = 1;

    private GenericDelegator delegator;
    private String entityName;
    private EntityCondition conditionsWhere = null;
    private EntityCondition conditionsHaving = null;
    private Collection fieldsToSelect = null;
    private List orderBy = null;
    /**
     * Requests a scroll-insensitive, read-only result set, so getPartialList can position directly
     * at a chunk's first record.
     */
    private EntityFindOptions entityFindOptions = new EntityFindOptions(true,
                                                                       ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                                       ResultSet.CONCUR_READ_ONLY,
                                                                       false);

    public NoLockIterator(GenericDelegator delegator, String entityName, EntityCondition conditionsWhere, EntityCondition conditionsHaving, Collection fieldsToSelect, List orderBy)
    {
        this.entityName = entityName;
        this.delegator = delegator;
        this.fieldsToSelect = fieldsToSelect;
        this.conditionsWhere = conditionsWhere;
        this.conditionsHaving = conditionsHaving;
        this.orderBy = orderBy;
    }
    public void remove() {
        //do nothing
    }

    public BaseValue next() {
        BaseValue bv = null;
        if (subList == null || currentIndex >= listSize) {
            EntityListIterator listIterator = null;
            try
            {
                listIterator = delegator.findListIteratorByCondition(entityName, conditionsWhere, conditionsHaving, fieldsToSelect, orderBy, entityFindOptions);
                subList = listIterator.getPartialList(listStartRecord, listSize);
                listStartRecord += listSize;
                currentIndex = 0;
            }
            catch (GenericEntityException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(listIterator != null)
                {
                    try{ listIterator.close();}catch(GenericEntityException e){e.printStackTrace();}
                }
            }
        }
        // Returns null once the chunk is exhausted, including a short final chunk.
        if(subList != null && subList.size() > currentIndex)
        {
            bv = subList.get(currentIndex++);
        }

        return bv;
    }

    public boolean hasNext() {
        return true;
    }
}
