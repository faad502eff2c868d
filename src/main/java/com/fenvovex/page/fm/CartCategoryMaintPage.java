/*
 * Tracks which of three cart-category screens the page shows. Setting the delegator calls init,
 * which puts the page in default mode, and each flag compares the stored pageMode with its
 * constant.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CartCategoryMaintPage
    extends Page
{
    
    
    public static final int CART_CATEGORY_DEFAULT_MODE = 1;
    public static final int CART_CATEGORY_ENTRY_MODE = 2;
    public static final int CART_CATEGORY_UPDATE_MODE = 3;
    
    
    public static final int JOURNAL_INIT_MODE = -1;
    
    /**
     * Starts at 0, which matches none of the mode constants, until init runs from setDelegator.
     */
    private int pageMode;
    
    public void setDelegator(GenericDelegator newDelegator)
    {
        super.setDelegator(newDelegator);
        try
        {
            init();
        }
        catch (GenericEntityException e)
        {
            // init's checked exception is rethrown unchecked because this setter cannot declare
            // it.
            throw new IllegalStateException(e);
        }
    }
    
    
    public void init()
    throws  org.ofbiz.entity.GenericEntityException
    {
        this.setPageMode(CART_CATEGORY_DEFAULT_MODE);
    }  
    
    public CartCategoryMaintPage()
    {
    }
    
    public boolean getIsCartCategoryUpdateMode()
    {
        return (this.getPageMode() == CART_CATEGORY_UPDATE_MODE);
    }
    
    public boolean getIsCartCategoryEntryMode()
    {
        return (this.getPageMode() == CART_CATEGORY_ENTRY_MODE);
    }
    
    public boolean getIsCartCategoryDefaultMode()
    {
        return (this.getPageMode() == CART_CATEGORY_DEFAULT_MODE);
    }  
    
    public int getPageMode()
    {
        return pageMode;
    }
    public void setPageMode(int pageMode)
    {
        this.pageMode  = pageMode ;
    }
    
}
