/*
 * Turns UPS XML responses into objects using Commons Digester rules keyed on element paths. Each
 * method builds a fresh Digester, disables DTDs, registers rules and then parses, and parse
 * returns the object created for the root element. Objects created for nested elements sit on the
 * stack above their parent, so call-method rules on deeper paths act on the topmost object.
 * Set-next rules hand a finished child to the object beneath it when its element closes. Both
 * methods return null when parsing fails.
 */
package com.fenvovex.shipping.ups;

import com.fenvovex.shipping.ShippingRates;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class UPSShippingServiceDigester {

    /**
     * Returns a LinkedList of Address objects, one per AddressValidationResult. It returns null
     * when configuration, reading or parsing throws, and each of those failures is logged at
     * SEVERE.
     */
    public static List digestAddress(InputStream responseStream) {
        List addressList = null;
        try {
            Digester digester = new Digester();
            digester.setValidating(false);
            // Classes named in the rules below are loaded through the thread's context class
            // loader.
            digester.setUseContextClassLoader(true);
            // No DOCTYPE, so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            digester.addObjectCreate("AddressValidationResponse", "java.util.LinkedList" );
            digester.addObjectCreate("AddressValidationResponse/AddressValidationResult", "com.fenvovex.util.Address");
            // A parameter count of zero makes each rule pass the element's body text as the only
            // argument. City and state come from the nested Address element, while the zip comes
            // from PostalCodeLowEnd directly under the result.
            digester.addCallMethod("AddressValidationResponse/AddressValidationResult/Address/City", "setCity", 0);
            digester.addCallMethod("AddressValidationResponse/AddressValidationResult/Address/StateProvinceCode", "setState", 0);
            digester.addCallMethod("AddressValidationResponse/AddressValidationResult/PostalCodeLowEnd", "setZip", 0);
            // When a result element closes, its Address is added to the list beneath it on the
            // stack.
            digester.addSetNext("AddressValidationResponse/AddressValidationResult", "add", "com.fenvovex.util.Address");

            addressList = (java.util.List)digester.parse(responseStream);
            System.out.print("UPSShippingServiceDigester.digestAddress() addresses: " + addressList);
        } catch( IOException ex ) {
            Logger.getLogger(UPSShippingServiceDigester.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(UPSShippingServiceDigester.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(UPSShippingServiceDigester.class.getName()).log(Level.SEVERE, null, ex);
        }
        return addressList;
    }

    /**
     * Digests the xml report that is  returned.
     * @param responseStream
     */
    public static ShippingRates digestRates(InputStream responseStream) {
        ShippingRates shippingRates = null;

        try {
            Digester digester = new Digester();
            digester.setValidating(false);
            digester.setUseContextClassLoader(true);
            // No DOCTYPE, so no external entities are resolved
            digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            System.out.println("Began Digesting");
            digester.addObjectCreate("RatingServiceSelectionResponse", "com.fenvovex.shipping.ShippingRates");
            // Status, description and error messages go to the ShippingRates root, and each
            // ErrorDescription element calls addErrorMessage once.
            digester.addCallMethod("RatingServiceSelectionResponse/Response/ResponseStatusCode", "setResponseCode", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/Response/ResponseStatusDescription", "setResponseDescription", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/Error/ErrorDescription", "addErrorMessage", 0);

            digester.addObjectCreate("RatingServiceSelectionResponse/RatedShipment", "com.fenvovex.shipping.ups.UPSRatedShipment");
            // setServiceCode on UPSRatedShipment also sets the description from UPSServiceCodes,
            // and that description is null for an unlisted code.
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/Service/Code", "setServiceCode", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/BillingWeight/UnitOfMeasurement/Code", "setUnitOfWeightAsString", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/BillingWeight/Weight", "setBillingWeight", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/TotalCharges/CurrencyCode", "setCurrencyCodeAsString", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/TotalCharges/MonetaryValue", "setCarrierCharges", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/RatedShipmentWarning", "addSpecialMessage", 0);

            // While a RatedPackage element is open, its object is on top of the stack, so the
            // package paths below call RatedPackage setters rather than those of the enclosing
            // shipment.
            digester.addObjectCreate("RatingServiceSelectionResponse/RatedShipment/RatedPackage", "com.fenvovex.shipping.RatedPackage");
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/RatedPackage/BillingWeight/UnitOfMeasurement/Code", "setUnitOfWeightAsString", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/RatedPackage/BillingWeight/Weight", "setBillingWeight", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/RatedPackage/Weight", "setWeight", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/RatedPackage/ServiceCharges/MonetaryValue", "setServiceCharges", 0);
            digester.addCallMethod("RatingServiceSelectionResponse/RatedShipment/RatedPackage/TotalCharges/CurrencyCode", "setCurrencyCodeAsString", 0);
            // Closing tags fire innermost first: a package is added to its shipment, then the
            // shipment is added to ShippingRates.
            digester.addSetNext("RatingServiceSelectionResponse/RatedShipment/RatedPackage","addRatedPackage", "com.fenvovex.shipping.RatedPackage");
            digester.addSetNext("RatingServiceSelectionResponse/RatedShipment","addRatedShipment", "com.fenvovex.shipping.RatedShipment");

            shippingRates = (ShippingRates)digester.parse(responseStream);
            System.out.print("UPSShippingServiceDigester.digestRates() rated shipments: "+shippingRates.getRatedShipments().size());
        } catch ( Exception ex) {
            // Any exception, including one thrown during rule setup, is printed and gives a null
            // result.
            ex.printStackTrace();
            return null;
        }

        return shippingRates;
    }

}
