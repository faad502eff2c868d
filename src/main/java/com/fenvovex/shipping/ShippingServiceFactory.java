/*
 * Maps a carrier code to its ShippingService implementation and sets the delegator on it: 'UPS'
 * and 'FEDEX' produce services, while 'DHL' and any other code give null. The other overloads
 * derive the code from the company default, an order header, or a carrier or warehouse-carrier
 * record before calling that mapping. Errors are swallowed and become null or the default code.
 */
package com.fenvovex.shipping;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CarrierValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseCarrierValue;
import com.fenvovex.shipping.fedex.FedExShippingService;
import com.fenvovex.shipping.ups.UPSShippingService;
import com.fenvovex.util.MapMaker;

import org.ofbiz.entity.GenericDelegator;

public class ShippingServiceFactory
{

    /**
     * Reads the company's defaultCarrierCode attribute and falls back to 'UPS' when it is empty or
     * reading it throws.
     */
    public static String figureOutDefaultCarrierCode(GenericDelegator delegator)
    {
        String carrierCode = "";
        try
        {
            carrierCode = CompanyInfo.getCompanyInfo(delegator).getAttributeValue("defaultCarrierCode");
        }
        catch (Exception e)
        {
        }
        if (carrierCode.isEmpty())
        {
            carrierCode = "UPS";
        }
        return carrierCode;
    }

    /**
     * Looks up the Carrier record for the default code and returns null if the lookup throws.
     */
    public static CarrierValue getDefaultCarrier(GenericDelegator delegator)
    {
        try
        {
            return (CarrierValue) delegator.findByPrimaryKey("Carrier", MapMaker.get("carrierCode", figureOutDefaultCarrierCode(delegator)));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static ShippingService getShippingService(GenericDelegator delegator)
    {
        return getShippingService(delegator, figureOutDefaultCarrierCode(delegator));
    }

    /**
     * Uses the header's carrier code, or the default carrier's when that is null or empty. It then
     * sets credentials from the header, cast to a sales order header, and turns off the plus-four
     * zip check for cart orders. Any exception is swallowed and whatever service was built so far
     * is returned, possibly null.
     */
    public static ShippingService getShippingService(OrderOrInvoiceHeaderValue header)
    {
        ShippingService ss = null;
        try
        {
            String carrierCode = header.getCarrierCode();
            if (carrierCode == null || carrierCode.isEmpty())
            {
                CarrierValue carrier = getDefaultCarrier(header.getDelegator());
                carrierCode = carrier.getString("carrierCode");
            }
            ss = getShippingService(header.getDelegator(), carrierCode);
            if (ss != null)
            {
                ss.setCredentials((SalesOrderHeaderValue) header);
                if (header.getIsCartOrder())
                {
                    ss.setCheckPlusFourZip(false);
                }
            }
        }
        catch (Exception e)
        {
        }
        return ss;
    }

    /**
     * Codes match exactly and case-sensitively, so 'ups' or 'FedEx' give null.
     */
    public static ShippingService getShippingService(GenericDelegator delegator, String carrierCode)
    {
        String tempShipper = carrierCode;
        ShippingService shippingService = null;
        if (tempShipper.equals("UPS"))
        {
            shippingService = new UPSShippingService();
            shippingService.setDelegator(delegator);
        }
        else if (tempShipper.equals("DHL"))
        {
            // no shipping service for DHL
        }
        else if (tempShipper.equals("FEDEX"))
        {
            shippingService = new FedExShippingService();
            shippingService.setDelegator(delegator);
        }
        return shippingService;
    }

    /**
     * A carrier record supplies its own code, and a warehouse-carrier record is resolved through
     * its related Carrier. A failure there is printed and gives null, as do a null record and any
     * other record type.
     */
    public static ShippingService getShippingService(BaseValue record)
    {

        if (record != null)
        {
            if (record instanceof CarrierValue)
            {
                return getShippingService(record.getDelegator(), record.getStringBlankIfNull("carrierCode"));
            }
            else if (record instanceof WarehouseCarrierValue)
            {
                try
                {
                    CarrierValue carrier = (CarrierValue) ((WarehouseCarrierValue) record).getRelatedOne("Carrier");
                    return getShippingService(record.getDelegator(), carrier.getStringBlankIfNull("carrierCode"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;

    }
}
