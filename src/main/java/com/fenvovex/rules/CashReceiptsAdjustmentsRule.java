package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class CashReceiptsAdjustmentsRule extends Rule {

    public CashReceiptsAdjustmentsRule( String description, GenericDelegator delegator )
    {
        super( description, delegator );
    }

    /**
     * @param code bank code entered by the DMS user
     * @return
     * @throws GenericEntityException
     */

    public FeedBackMessage getBankCodeOk( String code ) throws GenericEntityException
    {
        GenericValue bankValue = null;

        try
        {
            // The code is upper-cased before lookup, so a null code throws NullPointerException
            // here. A lookup error is swallowed and reported as not found.
            bankValue = getDelegator().findByPrimaryKey( "Bank", MapMaker.get( "bankCode", code.toUpperCase() ) );
        }
        catch ( GenericEntityException e )
        {
            //it didn't find the value.
        }

        if ( bankValue == null )			
            return new FeedBackMessage( "generic.error.bankcodeNotFound",FeedBackMessage.ERROR,code );
        else if (bankValue.getString("activeFlag").equals("N") )
            return new FeedBackMessage("generic.error.bankAccountInactive" ,FeedBackMessage.ERROR,code );

        return ( FeedBackMessage ) null;				
    }

    /**
     * Business Rule: Check that user enters a Customer Code found in the database.
     * @param code Customer Code number entered by the DMS user
     * @return
     * @throws GenericEntityException
     */
    public FeedBackMessage getCustomerCodeOk( String code ) throws GenericEntityException
    {		
        // A null code is still looked up and reported as not found, with a null argument in the
        // message.
        if ( code != null )	
        {
            code = code.toUpperCase();			
        }

        GenericValue customerValue = getDelegator().findByPrimaryKey("Customer",MapMaker.get("customerCode", code ));						
        if ( customerValue == null )
        {
            return new FeedBackMessage("generic.error.nocustomers",FeedBackMessage.ERROR,code );				
        }

        return ( FeedBackMessage ) null;				
    }

}
