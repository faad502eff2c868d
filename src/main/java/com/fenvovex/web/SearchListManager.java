/*
 * Exposes WebListManager's list accessors unchanged: getList and setList are overridden only to
 * delegate to the superclass.
 */
package com.fenvovex.web;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class SearchListManager extends WebListManager {

    @Override
    public List getList() throws GenericEntityException {
        return super.getList();
    }

    @Override
    public void setList(List list) {
        super.setList(list);
    }
}
